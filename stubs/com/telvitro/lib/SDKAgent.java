// Stand-in for the ad SDK's agent, an ad service that is not rebuilt here: onCreate starts it and
// onDestroy stops it, a video is available while it is started, and what it shows goes to the
// Android log under the tag "SDKAgent".
package com.telvitro.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.telvitro.lib.ads.model.AdBase;

public class SDKAgent {
	private static final String TAG = "SDKAgent";
	private static AdListener adListener;
	private static boolean started;

	public static void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public static void onCreate(Activity activity) {
		started = true;
	}

	public static void onDestroy(Activity activity) {
		started = false;
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void showBanner(Activity activity) {
		Log.i(TAG, "showBanner");
	}

	public static void showInterstitial(String placement) {
		Log.i(TAG, "showInterstitial " + placement);
	}

	public static boolean hasVideo(String placement) {
		return started;
	}

	public static void showVideo(String placement) {
		AdBase video = new AdBase("video");
		if (hasVideo(placement)) {
			adListener.onRewarded(video);
		} else {
			adListener.onAdNoFound(video);
		}
	}

	public static void showExit(Activity activity, final ExitListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage("Exit?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onExit();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNo();
					}
				})
				.show();
	}

	public static void exit(Activity activity) {
		activity.finish();
	}
}
