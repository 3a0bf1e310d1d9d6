/*
 * Runs the game in an Activity that forwards its create, pause, resume and destroy events to
 * SDKAgent, shows a banner on start and an exit dialog on back. Unity calls invoke with a
 * PluginCode to check for or show a video, show an interstitial or share text. Rewarded-video
 * events travel back through SendUnity as "code,value" strings delivered to the App object's
 * PlatformCallBack method.
 */
package com.alvelix.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.telvitro.lib.AdListener;
import com.telvitro.lib.ExitListener;
import com.telvitro.lib.SDKAgent;
import com.telvitro.lib.ads.model.AdBase;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PluginMgr extends Activity{

	/**
	 * Computed once when the class loads; the trailing slash lets file names be appended directly.
	 */
	private static String sdcardSharePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/share/";

	/**
	 * Only rewarded events reach Unity: for an ad whose type equals "video" ignoring case,
	 * SendUnity sends "2,true", code 2 being AD_V_SHOW.
	 */
	public AdListener mAdListener = new AdListener() {
		@Override
		public void onAdError(AdBase adBase, String message, Exception exception) {

		}

		@Override
		public void onAdLoadSucceeded(AdBase adBase) {

		}

		@Override
		public void onAdNoFound(AdBase adBase) {
		}

		@Override
		public void onRewarded(AdBase adBase) {
			if(adBase.type.equalsIgnoreCase("video")){
				SendUnity(PluginCode.AD_V_SHOW, "true");
			}
		}
	};

	/**
	 * The listener is registered before SDKAgent.onCreate, and the banner is requested after it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKAgent.setAdListener(this.mAdListener);
		SDKAgent.onCreate(this);
		SDKAgent.showBanner(this);
	}

	/**
	 * The SDK is torn down before the Activity's own onDestroy, while pause and resume call the
	 * superclass first.
	 */
	protected void onDestroy() {
		SDKAgent.onDestroy(this);
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
		SDKAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		SDKAgent.onResume(this);
	}

	/**
	 * super.onBackPressed is not called, so back never closes the Activity directly; onNo leaves
	 * it open and only onExit hands shutdown to SDKAgent.exit.
	 */
	public void onBackPressed() {
		SDKAgent.showExit(this, new ExitListener() {
			@Override
			public void onNo() {

			}

			@Override
			public void onExit() {
				SDKAgent.exit(PluginMgr.this);
			}
		});
	}

	/**
	 * The receiver gets one string, e.g. code 2 and "true" become "2,true"; since value may itself
	 * contain commas, it must split on the first comma only.
	 */
	public void SendUnity(int code, String value) {
		String msg = String.format("%d,%s", code, value);
		UnityPlayer.UnitySendMessage("App", "PlatformCallBack", msg);
	}

	/**
	 * Returns "true" or "false" for AD_V_HAS and "" for every other code, unknown codes included;
	 * args is read only by AD_N_SHOW and OP_SHARE.
	 */
	public String invoke(int code, String args) {
		switch(code){
			case PluginCode.AD_V_HAS:
				return SDKAgent.hasVideo("") ? "true" : "false";
			case PluginCode.AD_V_SHOW:
				SDKAgent.showVideo("");
				return "";
			case PluginCode.AD_N_SHOW:
				SDKAgent.showInterstitial(args);
				return "";
			case PluginCode.OP_SHARE:
				// picpath is null here, so the share is always text/plain with args as its text.
				shareInternal(this,args,null);
				return "";
			default:
				break;
		}
		return "";
	}

	/**
	 * A picpath starting with "assets" is copied out of the app's assets to share.png under
	 * sdcardSharePath; any other non-empty picpath is used as a file path. Any exception while
	 * preparing the picture leaves uri null, so the share falls back to text only.
	 */
	private static void shareInternal(Context context, String text, String picpath){
		Uri uri=null;
		if(!TextUtils.isEmpty(picpath)){
			try {
				if(picpath.startsWith("assets")) {
					File f = new File(sdcardSharePath+"share.png");
					if(f.exists()){
						f.delete();
					}
					File file = new File(sdcardSharePath);
					// Creates the share folder if missing; its boolean result is not checked, a
					// failure surfacing when the output stream opens.
					file.mkdirs();
					// Strips the seven-character "assets/" prefix, e.g. "assets/img/a.png" opens
					// "img/a.png"; a bare "assets" throws here and is caught below.
					InputStream is = context.getAssets().open(picpath.substring("assets/".length(),picpath.length()));
					OutputStream os = new FileOutputStream(f);
					byte tmp[] = new byte[1024];
					int len = 0;
					while (true) {
						len = is.read(tmp);
						if (len == -1) {
							break;
						}
						os.write(tmp, 0, len);
					}
					os.flush();
					os.close();
					is.close();

					// Points the share at the fresh copy rather than at the asset itself.
					uri = Uri.parse("file://"+sdcardSharePath+"share.png");
				}else{
					uri = Uri.parse("file://"+picpath);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		if(uri!=null){
			i.setType("image/*");
			i.putExtra(Intent.EXTRA_STREAM, uri);
		}else{
			i.setType("text/plain");
		}

		if(text!=null) {
			i.putExtra(Intent.EXTRA_TEXT, text);
		}
		try {
			// Failure to start the chooser, such as when no activity handles the intent, is
			// printed and not passed on.
			context.startActivity(Intent.createChooser(i, "Share Funny Game via"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
