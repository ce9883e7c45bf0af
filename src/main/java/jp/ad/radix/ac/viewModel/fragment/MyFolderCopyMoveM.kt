/*
 * Acts as a clipboard for folder items: it keeps a selected list with a copy or move mode, then
 * pastes those items into a target directory on disk. keepSelectItemList must come before
 * pasteItems, which reads the mode, picks a destination name per item and runs the matching copy
 * or move call. State changes go out on a replaying stream and failures on a separate message
 * stream.
 */
package jp.ad.radix.ac.viewModel.fragment

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.io.IOException

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.api.App
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.form.FolderForm
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.ItemUtil

import org.apache.commons.io.FileUtils

class MyFolderCopyMoveM {
    companion object {
        val TAG : String = MyFolderCopyMoveM::class.java.simpleName
        // シングルトン
        @JvmStatic
        val instance = MyFolderCopyMoveM()

        /**
         * Reads the current value synchronously; the subject starts with none, so a value is
         * present from construction.
         */
        val state : ProcessState
            get() = instance.mState.value!!
    }


    enum class ProcessState{
        none,
        copy,
        move,
        paste
    }

    /**
     * BehaviorSubject hands its latest state to each new subscriber, while the PublishSubject only
     * reaches subscribers already listening when a message is sent.
     */
    private val mState: BehaviorSubject<ProcessState> = BehaviorSubject.createDefault(ProcessState.none)
    private val mErrorMessage : PublishSubject<String> = PublishSubject.create()

    val state: Observable<ProcessState> = mState
    val erorMessage : Observable<String> = mErrorMessage

    private var mItems : MutableList<FolderForm> = ArrayList()

    /**
     * アイテムの保持
     * @param items : MutableList<FolderForm>
     * @param state : ProcessState copy:コピー move:切り取り
     */
    fun keepSelectItemList(items : MutableList<FolderForm>, state : ProcessState){
        DLOG.i("%s [keepSelectItemList]", TAG)
        // Keeps a reference to the caller's list rather than a copy, so the clear in pasteCancel
        // also empties the caller's list.
        mItems = items
        mState.onNext(state)
    }

    /**
     * アイテムのペースト
     */
    fun pasteItems(targetPath : String){
        DLOG.i("%s [pasteItems]", TAG)

        // Only copy or move starts work; calling with none or paste changes nothing.
        if(mState.value != ProcessState.none
                && mState.value != ProcessState.paste){

            var src = File("")
            var dst = File("")
            try {
                for (item in mItems) {
                    // 同名チェック
                    val dstFile = File(targetPath, item.name)
                    dst = ItemUtil.renameSameNameFile(dstFile, File(targetPath))
                    src = File(item.absolutePath)

                    if (mState.value == ProcessState.copy) {
                        if (item.type == Const.Folder.get()) {
                            FileUtils.copyDirectory(src, dst)
                        } else {
                            ItemUtil.fileMoveCopy(src, dst, false)
                        }
                    } else if (mState.value == ProcessState.move) {
                        if (item.type == Const.Folder.get()) {
                            // This early return skips the paste and pasteCancel steps below, so
                            // the mode and list stay set after this error.
                            if (src == dst) {
                                mErrorMessage.onNext(
                                        // 同じディレクトリへは移せない
                                        App.context.getString(R.string.myfolder_default_home))
                                return
                            }
                            FileUtils.moveDirectory(src, dst)
                        } else {
                            ItemUtil.fileMoveCopy(src, dst)
                        }
                    }
                }
            } catch (e: IOException) {
                // The loop stops at the first IOException; src and dst still hold the failing
                // item's paths.
                DLOG.i(e, "%s [pasteItems] \n" +
                        "        srcPath:%s \n" +
                        "        dstPath:%s", TAG, src.absolutePath, dst.absolutePath)
                // The items before the failed one are done; the user is told that the rest were not.
                mErrorMessage.onNext(App.context.getString(R.string.error_message_download_myfolder))
            }
            // 処理完了
            mState.onNext(ProcessState.paste)
            // Subscribers see paste and then none at once, and the kept list is cleared.
            pasteCancel()
        }
    }

    /**
     * コピー・切り取り解除
     */
    fun pasteCancel(){
        DLOG.i("%s [pasteCancel]", TAG)
        mItems.clear()
        mState.onNext(ProcessState.none)
    }


}
