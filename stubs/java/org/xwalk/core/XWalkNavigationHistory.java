/*
 * Stand-in for Crosswalk's XWalkNavigationHistory (see XWalkView): the list of urls an XWalkView
 * has loaded and the position in it, with the back/forward moves the app uses.
 */
package org.xwalk.core;

import java.util.ArrayList;

public class XWalkNavigationHistory {
    public enum Direction {
        BACKWARD,
        FORWARD
    }

    private final XWalkView mView;
    private final ArrayList<String> mUrls = new ArrayList<>();
    private int mIndex = -1;

    XWalkNavigationHistory(XWalkView view) {
        mView = view;
    }

    public boolean canGoBack() {
        return mIndex > 0;
    }

    /** Moves steps entries back or forward, as far as the history goes, and reloads that entry. */
    public void navigate(Direction direction, int steps) {
        if (mUrls.isEmpty()) {
            return;
        }
        int target = direction == Direction.BACKWARD ? mIndex - steps : mIndex + steps;
        target = Math.max(0, Math.min(target, mUrls.size() - 1));
        if (target == mIndex) {
            return;
        }
        mIndex = target;
        mView.reportLoad(mUrls.get(mIndex));
    }

    /** Drops every entry but the current one. */
    public void clear() {
        if (mIndex < 0) {
            return;
        }
        String current = mUrls.get(mIndex);
        mUrls.clear();
        mUrls.add(current);
        mIndex = 0;
    }

    String currentUrl() {
        return mIndex < 0 ? null : mUrls.get(mIndex);
    }

    void push(String url) {
        while (mUrls.size() > mIndex + 1) {
            mUrls.remove(mUrls.size() - 1);
        }
        mUrls.add(url);
        mIndex = mUrls.size() - 1;
    }

    ArrayList<String> urls() {
        return new ArrayList<>(mUrls);
    }

    int index() {
        return mIndex;
    }

    void restore(ArrayList<String> urls, int index) {
        mUrls.clear();
        mUrls.addAll(urls);
        mIndex = mUrls.isEmpty() ? -1 : Math.max(0, Math.min(index, mUrls.size() - 1));
    }
}
