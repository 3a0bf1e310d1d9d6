/*
 * Tests PluginMgr under Robolectric by launching it from the package's launcher intent and reading
 * back, through the Android log, what reached the ad SDK and Unity: SDKAgent writes under the tag
 * "SDKAgent" and UnityPlayer under "Unity". Each test launches its own activity, calls invoke with
 * a PluginCode and a string argument, and compares the string it returns. Started intents and
 * dialogs are read through Robolectric's shadows.
 */
package com.alvelix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.telvitro.lib.ads.model.AdBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginMgrTest {

	/** Starts the activity that the manifest's launcher intent names, as the Android host does. */
	@SuppressWarnings("unchecked")
	static ActivityController<PluginMgr> launch() throws ClassNotFoundException {
		// getLaunchIntentForPackage gives null when the manifest names no launcher activity for
		// the package, and the next line then throws NullPointerException.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.alvelix.plugin");
		// The cast is unchecked, so a launcher that names another class is caught only by the
		// class assertion in the first test.
		Class<PluginMgr> activity = (Class<PluginMgr>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, so the activity comes back
		// already resumed.
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/**
	 * Keeps only the message text of each entry under the tag, in the order it was logged.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void launcherStartsPluginMgrAndShowsTheBanner() throws Exception {
		PluginMgr activity = launch().get();
		assertEquals(PluginMgr.class, activity.getClass());
		// SDKAgent.onCreate writes nothing to the log, so launching shows only the banner call
		// followed by the resume.
		assertEquals(List.of("showBanner", "onResume"), logs("SDKAgent"));
	}

	@Test
	public void lifecycleReachesTheSdk() throws Exception {
		ActivityController<PluginMgr> controller = launch();
		// Pausing and resuming must add onPause then onResume after the two launch entries.
		controller.pause().resume();
		assertEquals(List.of("showBanner", "onResume", "onPause", "onResume"), logs("SDKAgent"));
		// After destroy the SDK is stopped, so a video show must send nothing to Unity.
		controller.pause().stop().destroy();
		controller.get().invoke(PluginCode.AD_V_SHOW, "");
		assertTrue(logs("Unity").isEmpty());
	}

	@Test
	public void hasVideoWhileTheSdkRuns() throws Exception {
		ActivityController<PluginMgr> controller = launch();
		assertEquals("true", controller.get().invoke(PluginCode.AD_V_HAS, ""));
		controller.pause().stop().destroy();
		// The answer follows the SDK's running state, which destroy clears, so the same call turns
		// from "true" to "false".
		assertEquals("false", controller.get().invoke(PluginCode.AD_V_HAS, ""));
	}

	@Test
	public void onlyAVideoRewardReachesUnity() throws Exception {
		PluginMgr activity = launch().get();
		// A reward for an ad whose type is not "video" must not reach Unity.
		activity.mAdListener.onRewarded(new AdBase("interstitial"));
		assertTrue(logs("Unity").isEmpty());
		// While the SDK runs, a video show rewards at once, and exactly this one message must
		// reach Unity.
		assertEquals("", activity.invoke(PluginCode.AD_V_SHOW, ""));
		assertEquals(List.of("App.PlatformCallBack(2,true)"), logs("Unity"));
	}

	@Test
	public void interstitialShowsForItsPlacement() throws Exception {
		// The argument is handed on as the interstitial's placement, and the call returns an empty
		// string.
		assertEquals("", launch().get().invoke(PluginCode.AD_N_SHOW, "level_end"));
		assertTrue(logs("SDKAgent").contains("showInterstitial level_end"));
	}

	@Test
	public void shareSendsTheTextThroughAChooser() throws Exception {
		PluginMgr activity = launch().get();
		assertEquals("", activity.invoke(PluginCode.OP_SHARE, "Hello"));
		// The share call starts a chooser that wraps the actual send intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Funny Game via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void unknownCodeGivesAnEmptyString() throws Exception {
		// A code that invoke does not handle must give an empty string rather than throw.
		assertEquals("", launch().get().invoke(9, "x"));
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		PluginMgr activity = launch().get();
		// Back opens the exit dialog; its No button must leave the activity running.
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main looper's pending tasks, so work posted by the click is done before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// The Exit button must finish the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
