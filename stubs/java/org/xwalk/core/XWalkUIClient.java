/*
 * Stand-in for Crosswalk's XWalkUIClient (see XWalkView): the JavaScript alert hook the app
 * overrides. XWalkView runs no script, so it never calls it.
 */
package org.xwalk.core;

public class XWalkUIClient {
    public XWalkUIClient(XWalkView view) {
    }

    /** Returns whether the alert was handled; false leaves it to the view. */
    public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }
}
