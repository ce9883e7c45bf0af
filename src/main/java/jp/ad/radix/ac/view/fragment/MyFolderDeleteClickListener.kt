/*
 * Asks for confirmation before deleting checked My Folder items, running deleteAction only once
 * confirmed, and shows an error when none are checked.
 */
package jp.ad.radix.ac.view.fragment

import android.view.View

import jp.ad.radix.ac.R

internal class MyFolderDeleteClickListener(private val vc: MyFolderVC) : View.OnClickListener {
  override fun onClick(view: View) {
    if (vc.getSelectCheckCount() > 0) {
      vc.showMessageConfirmDialog(R.string.message_question_delete, { vc.deleteAction() })
    } else {
      vc.showMessageErrorDialog(R.string.message_select_item)
    }
  }
}
