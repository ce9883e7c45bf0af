/*
 * Shows a processing indicator, then pastes the held items into the current path on a new thread
 * before dismissing it.
 */
package jp.ad.radix.ac.view.fragment

import android.view.View

internal class MyFolderPasteClickListener(private val vc: MyFolderVC) : View.OnClickListener {

  override fun onClick(view: View) {
    vc.showIndicator(vc.activity, "処理中")

    Thread(Runnable {
      vc.myFolderCopyMoveM.pasteItems(vc.mAbsolutePath)
      vc.dismissIndicator()
    }).start()
  }
}
