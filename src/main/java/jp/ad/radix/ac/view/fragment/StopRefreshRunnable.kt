/*
 * Ends the swipe refresh animation of the listener's fragment when run.
 */
package jp.ad.radix.ac.view.fragment

internal class StopRefreshRunnable(private val listener: MyFolderRefreshListener) : Runnable {
  override fun run() {
    listener.vc.mSwipeRefreshLayout!!.isRefreshing = false
  }
}
