/*
 * Stand-in for Crosswalk's XWalkResourceClient (see XWalkView): the page-load hooks the app
 * overrides. XWalkView reports onLoadStarted/onLoadFinished for each url it records; it fetches
 * nothing, so onReceivedLoadError is never reported by it.
 */
package org.xwalk.core;

public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }
}
