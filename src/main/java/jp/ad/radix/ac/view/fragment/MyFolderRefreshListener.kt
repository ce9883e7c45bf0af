/*
 * On swipe refresh, saves the position, calls getCurrentItem, restores the header title, clears
 * the search text and word, and ends the refresh indicator after 1000 ms.
 */
package jp.ad.radix.ac.view.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class MyFolderRefreshListener(val vc: MyFolderVC) : SwipeRefreshLayout.OnRefreshListener {
  override fun onRefresh() {
    // 位置を保存
    vc.savePosition()
    vc.getCurrentItem()
    // ヘッダーテキストを初期化
    vc.mHeaderTxt!!.text = vc.mHeaderTitle
    // 検索ワード初期化
    vc.mSearchEdit!!.setText("")
    vc.mSearchWord = ""

    vc.mHandler.postDelayed(StopRefreshRunnable(this), 1000)
  }
}
