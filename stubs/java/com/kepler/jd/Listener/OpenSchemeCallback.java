// Stand-in for the JD Kepler SDK, written for this app: told the link handed to the JD app.
package com.kepler.jd.Listener;

public interface OpenSchemeCallback {

    void callback(String scheme);
}
