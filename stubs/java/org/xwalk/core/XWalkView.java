/*
 * Stand-in for Crosswalk's XWalkView (a web renderer this host lacks; the app uses it through
 * XWebView only below SDK 21). A FrameLayout that keeps the page state the app reads: the loaded
 * url and the back/forward history. Nothing is fetched, rendered or run as script: load() records
 * the url and reports the load as started and finished to the resource client.
 */
package org.xwalk.core;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class XWalkView extends FrameLayout {
    public static final int RELOAD_NORMAL = 0;

    private static final String STATE_URLS = "org.xwalk.core.XWalkView.urls";
    private static final String STATE_INDEX = "org.xwalk.core.XWalkView.index";

    private final XWalkNavigationHistory mHistory = new XWalkNavigationHistory(this);
    private XWalkResourceClient mResourceClient;
    private XWalkUIClient mUIClient;

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        mUIClient = client;
    }

    /** The url of the current history entry, or null before the first load. */
    public String getUrl() {
        return mHistory.currentUrl();
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return mHistory;
    }

    /** Records url as a new history entry; content (inline page data) is not shown. */
    public void load(String url, String content) {
        if (url == null) {
            return;
        }
        mHistory.push(url);
        reportLoad(url);
    }

    public void reload(int mode) {
        String url = getUrl();
        if (url != null) {
            reportLoad(url);
        }
    }

    /** No script engine here: the script is not run, and a callback receives null. */
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }

    /** Nothing is cached, so there is nothing to clear. */
    public void clearCache(boolean includeDiskFiles) {
    }

    public void resumeTimers() {
    }

    public void pauseTimers() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onDestroy() {
        mResourceClient = null;
        mUIClient = null;
    }

    public boolean saveState(Bundle outState) {
        if (outState == null) {
            return false;
        }
        outState.putStringArrayList(STATE_URLS, mHistory.urls());
        outState.putInt(STATE_INDEX, mHistory.index());
        return true;
    }

    public boolean restoreState(Bundle inState) {
        if (inState == null || !inState.containsKey(STATE_URLS)) {
            return false;
        }
        ArrayList<String> urls = inState.getStringArrayList(STATE_URLS);
        mHistory.restore(urls, inState.getInt(STATE_INDEX, urls.size() - 1));
        return true;
    }

    void reportLoad(String url) {
        XWalkResourceClient client = mResourceClient;
        if (client != null) {
            client.onLoadStarted(this, url);
            client.onLoadFinished(this, url);
        }
    }
}
