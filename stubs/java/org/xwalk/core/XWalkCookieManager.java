/*
 * Stand-in for Crosswalk's XWalkCookieManager (see XWalkView): the stand-in view fetches nothing
 * and so holds no cookies; removing and flushing them has nothing to do.
 */
package org.xwalk.core;

public class XWalkCookieManager {
    public XWalkCookieManager() {
    }

    public void removeAllCookie() {
    }

    public void flushCookieStore() {
    }
}
