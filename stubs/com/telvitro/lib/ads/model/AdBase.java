// Stand-in for the ad SDK's ad model: only the type that PluginMgr reads.
package com.telvitro.lib.ads.model;

public class AdBase {
	public String type;

	public AdBase(String type) {
		this.type = type;
	}
}
