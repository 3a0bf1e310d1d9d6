// Stand-in for the ad SDK's ad listener: the methods that PluginMgr overrides.
package com.telvitro.lib;

import com.telvitro.lib.ads.model.AdBase;

public interface AdListener {
	void onAdError(AdBase adBase, String message, Exception exception);

	void onAdLoadSucceeded(AdBase adBase);

	void onAdNoFound(AdBase adBase);

	void onRewarded(AdBase adBase);
}
