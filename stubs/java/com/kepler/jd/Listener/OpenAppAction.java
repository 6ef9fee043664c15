// Stand-in for the JD Kepler SDK, written for this app: told how opening a page in the JD app went.
// Statuses: 1 opening, 0 opened, 2 the JD app took no such link, 3 the JD app is not installed.
package com.kepler.jd.Listener;

public interface OpenAppAction {

    void onStatus(int status, String url);
}
