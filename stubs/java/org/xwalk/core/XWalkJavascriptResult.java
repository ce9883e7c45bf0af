/*
 * Stand-in for Crosswalk's XWalkJavascriptResult (see XWalkView): the answer handed back to a
 * JavaScript dialog; the app only cancels it.
 */
package org.xwalk.core;

public interface XWalkJavascriptResult {
    void cancel();
}
