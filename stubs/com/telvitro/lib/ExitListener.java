// Stand-in for the ad SDK's exit listener: the answers of its exit dialog.
package com.telvitro.lib;

public interface ExitListener {
	void onNo();

	void onExit();
}
