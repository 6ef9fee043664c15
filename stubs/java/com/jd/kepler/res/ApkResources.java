// Stand-in for the JD Kepler SDK, written for this app: the SDK's own texts, looked up by name.
package com.jd.kepler.res;

public class ApkResources {

    private static final ApkResources INSTANCE = new ApkResources();

    public static ApkResources getSingleton() {
        return INSTANCE;
    }

    /** An unknown name gives the name itself. */
    public String getString(String name) {
        if (name.equals("kepler_check_net")) {
            return "网络连接失败，请检查网络";
        }
        return name;
    }
}
