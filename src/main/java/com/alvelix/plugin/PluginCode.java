/*
 * Integer request codes, 1 to 4, that PluginMgr.invoke dispatches on and SendUnity reports back.
 */
package com.alvelix.plugin;

public class PluginCode{

    public final static int AD_V_HAS = 1;
    public final static int AD_V_SHOW = AD_V_HAS + 1;
    public final static int AD_N_SHOW = AD_V_HAS + 2;

    public final static int OP_SHARE = AD_V_HAS + 3;
}
