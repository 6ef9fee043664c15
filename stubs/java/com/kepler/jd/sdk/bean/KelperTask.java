// Stand-in for the JD Kepler SDK, written for this app: the handle of one open request. The request
// ends as soon as the JD app is started, so there is nothing to hold.
package com.kepler.jd.sdk.bean;

public class KelperTask {
}
