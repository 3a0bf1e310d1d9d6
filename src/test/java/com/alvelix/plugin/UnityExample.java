/*
 * Runs PluginMgr as the launcher starts it and feeds it the invoke calls listed in the system
 * property, printing each call with its result. When a call starts an activity, the chooser's
 * title and the text of the send intent it wraps are printed too.
 */
package com.alvelix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Unity's part, for a try: starts PluginMgr from the launcher intent and calls invoke for each
 * "code,args" in the system property invoke, split on ';'. Run it with
 * mvn -q test -Dtest=UnityExample -Dinvoke="1,;2,;3,level_end;4,Hello;9,"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void run() throws Exception {
		// Sends Robolectric's log to standard output, so SDKAgent and Unity lines appear between
		// the printed results.
		ShadowLog.stream = System.out;
		PluginMgr activity = PluginMgrTest.launch().get();
		// Without the property, the empty default splits into a single empty entry, which the
		// check below skips, so nothing is invoked.
		for (String entry : System.getProperty("invoke", "").split(";")) {
			// The limit of 2 keeps any later commas in the argument: "4,a,b" gives code 4 and args
			// "a,b".
			String[] call = entry.split(",", 2);
			if (call[0].isEmpty()) {
				continue;
			}
			// An entry without a comma, such as "5", gets an empty argument.
			String args = call.length > 1 ? call[1] : "";
			// A code that is not a number throws NumberFormatException and ends the run.
			String result = activity.invoke(Integer.parseInt(call[0].trim()), args);
			System.out.println("invoke(" + call[0] + ", \"" + args + "\") = \"" + result + "\"");
			// getNextStartedActivity removes the intent it returns, so each started activity is
			// printed once, after the call that started it.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
				System.out.println(started.getStringExtra(Intent.EXTRA_TITLE) + ": " + send.getStringExtra(Intent.EXTRA_TEXT));
			}
		}
	}
}
