// Stand-in for the JD Kepler SDK, written for this app: extra parameters of an open request. The app
// sets none.
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
