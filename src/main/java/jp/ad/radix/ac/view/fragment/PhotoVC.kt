/*
 * Lists the image files in the photo home directory as a grid of checkable cells, and lets the
 * user mail one checked photo or upload the checked photos to a shared folder. createLayout sets
 * up pull-to-refresh and sizes the grid from the display. It then loads the items through
 * getCurrentItem, which rebuilds mItems and hands it to the adapter without losing the scroll
 * position. uploadAction copies the checked forms into mSelectFileList and opens a folder picker;
 * the picker's answer comes back through didFinishedChildResponse to a confirmation dialog and
 * then FileUploadM. The upload callbacks close the progress display and, after a success, clear
 * every check.
 */
package jp.ad.radix.ac.view.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.FragmentPhotoBinding
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.constant.ConstChildResponse
import jp.ad.radix.ac.model.dto.ScriptParameterDto
import jp.ad.radix.ac.model.form.FolderForm
import jp.ad.radix.ac.model.sort.FileComparator
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.ExtensionUtil
import jp.ad.radix.ac.model.utility.ItemUtil
import jp.ad.radix.ac.model.utility.TerminalUtil
import jp.ad.radix.ac.view.adapter.PhotoAdapter
import jp.ad.radix.ac.view.custom.BaseFragment
import jp.ad.radix.ac.viewModel.fragment.FileUploadM

class PhotoVC : BaseFragment(), FileUploadM.FileUploadMListener {

    /**
     * Inflated only on the first onCreateView and kept afterwards, so createLayout and the
     * listeners are not rebuilt when the view is requested again.
     */
    private var binding: FragmentPhotoBinding? = null

    private var mNavibar: Toolbar? = null
    /**
     * Holds a String for the user's own shared folder or a ScriptParameterDto for another user's,
     * set in didFinishedChildResponse and passed unchanged to FileUploadM.
     */
    private var mUploadTargetParam: Any? = null

    private var mGridView: GridView? = null
    private var mAdapter: PhotoAdapter? = null
    /**
     * First visible grid index, written by savePosition and restored by loadPosition around each
     * data change.
     */
    private var mPosition: Int = 0

    /**
     * Image forms in sorted order; this is the adapter's data and the list scanned for checked
     * items.
     */
    protected var mItems: MutableList<FolderForm> = mutableListOf()
    /**
     * Column count chosen in createLayout: 3 or 5 in portrait and 5 or 8 in landscape, depending
     * on the screen size in inches.
     */
    protected var mCellNum: Int = 0
    /**
     * Checked forms captured when upload is pressed; childResponseFunc totals their sizes and the
     * upload sends this list.
     */
    private var mSelectFileList: MutableList<FolderForm> = mutableListOf()

    internal var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Handler() without arguments binds to the Looper of the thread that constructs the fragment,
     * so delayed runnables run on that thread.
     */
    internal val mHandler = Handler()

    // ---------------------------------------------------------------------------------------------------------------------------
    // Super Class Method
    // ---------------------------------------------------------------------------------------------------------------------------

    override fun toString(): String {
        // Reads the index stored by newInstance; arguments!! throws if the fragment was created
        // any other way.
        return StringBuilder(TAG).append("#").append(arguments!!.getString(Const.FRAGMENT_TAG.get())).toString()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        DLOG.i("【%s】", TAG)

        if (binding == null) {
            binding = DataBindingUtil.inflate<FragmentPhotoBinding>(inflater
                    , R.layout.fragment_photo, container, false)

            createLayout()
            binds()
        }
        return binding!!.getRoot()
    }

    // ---------------------------------------------------------------------------------------------------------------------------
    // Private Method
    // ---------------------------------------------------------------------------------------------------------------------------

    protected fun createLayout() {
        mSwipeRefreshLayout = binding!!.swipeRefresh
        // Reloads synchronously, then hides the spinner after a fixed 1000 ms whether or not the
        // reload succeeded.
        mSwipeRefreshLayout!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                savePosition()
                getCurrentItem()
                mHandler.postDelayed(object : Runnable {
                    override fun run() {
                        mSwipeRefreshLayout!!.isRefreshing = false
                    }
                }, 1000)
            }
        })

        if (mSwipeRefreshLayout!!.isRefreshing) {
            mSwipeRefreshLayout!!.isRefreshing = false
        }

        val disSize = TerminalUtil.getDisplaySize(activity!!)
        val inch = TerminalUtil.getInch(activity!!)
        var cellSize = 0

        // Width is divided in both orientations, e.g. 1080x1920 at 5 inches gives 3 columns of 360
        // px, and 1920x1080 gives 5 columns of 384 px.
        if (disSize.x > disSize.y) {
            mCellNum = if (inch < 6.5) 5 else 8
            cellSize = disSize.x / mCellNum
        } else {
            mCellNum = if (inch < 6.5) 3 else 5
            cellSize = disSize.x / mCellNum
        }

        mGridView = binding!!.itemGrid
        mGridView!!.numColumns = mCellNum
        mGridView!!.setEmptyView(binding!!.emptyView)
        mAdapter = PhotoAdapter(activity!!, cellSize, true)
        mGridView!!.adapter = mAdapter
        mGridView!!.onItemClickListener = object : AdapterView.OnItemClickListener {

            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Tapping toggles the form's check flag; saving and restoring the position keeps
                // the grid from jumping when the data is redrawn.
                val form = parent.getItemAtPosition(position) as FolderForm
                form.isCheckedFlg = !form.isCheckedFlg
                savePosition()
                mAdapter!!.notifyDataSetChanged()
                loadPosition()
            }
        }

        //ナビゲーションバー
        makeBar()
        // ファイルリスト
        getCurrentItem()
    }

    private fun makeBar() {

        mNavibar = binding!!.navibar
        mNavibar!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar!!.setNavigationOnClickListener { onBackPressedFragment() } // 戻るボタン
        mNavibar!!.setTitle(R.string.title_photo)

        binding!!.folderMoveBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                directoryChangeAction()
            }
        })

        // メール送信ボタン
        binding!!.mailBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mailAction()
            }
        })

        // アップロードボタン
        binding!!.uploadBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                uploadAction()
            }
        })
    }

    private fun closeNaviAction() {
        DLOG.i("%s [closeNaviAction]", TAG)

        // Clears both the captured list and every flag in mItems, so no cell stays checked.
        mSelectFileList.clear()
        setAllSelectCheck(false)
        mAdapter!!.notifyDataSetChanged()
    }

    private fun uploadAction() {
        DLOG.i("%s [uploadAction]", TAG)

        // form収集
        mSelectFileList = mutableListOf()
        for (form in mItems) {
            if (form.isCheckedFlg) {
                mSelectFileList.add(form)
            }
        }

        if (mSelectFileList.size == 0) {
            showMessageErrorDialog(R.string.error_message_file_select)
        } else {
            // The folder chosen here comes back as SELECT_SHAREFOLDER or SELECT_SHAREFOLDER_OTHER
            // in didFinishedChildResponse.
            proceedToNextScreen(SelectShareFolderVC.newInstance(upFragmentIndex()!!))
        }
    }

    private fun directoryChangeAction() {
        DLOG.i("%s [directoryChangeAction]", TAG)
        
        // When a SELECT_PHOTO response arrives, didFinishedChildResponse schedules a reload.
        proceedToNextScreen(AlbumVC.newInstance(upFragmentIndex()!!, "photo"))
    }

    private fun mailAction() {
        DLOG.i("%s [mailAction]", TAG)

        // form収集
        val sItems = mutableListOf<FolderForm>()
        for (form in mItems) {
            if (form.isCheckedFlg) {
                sItems.add(form)
            }
        }

        // Exactly one checked file is required; more than one is reported before the zero case is
        // checked.
        if (sItems.size > 1)  {
            showMessageErrorDialog(R.string.error_message_select_file_1)
            return
        }

        if (sItems.size == 0) {
            showMessageErrorDialog(R.string.error_message_selected_file)
            return
        }
        val form = sItems.get(0)

        // The chosen file's path is passed on, and all checks are then cleared.
        proceedToNextScreen(MailMyFolderFileVC.newInstance(upFragmentIndex()!!, form.absolutePath))

        // ナヴィーバーを閉じる
        closeNaviAction()
    }


    private fun setAllSelectCheck(isCheck: Boolean) {
        DLOG.i("%s [setAllSelectCheck] %s", TAG, isCheck.toString())

        for (form in mItems) {
            form.isCheckedFlg = isCheck
        }
    }

    protected fun getCurrentItem() {
        DLOG.i("%s [getCurrentItem]", TAG)

        val sortedList = mutableListOf<File>()
        val fileList = mutableListOf<File>()

        try {
            // The directory is created if it is missing, so a first run gets an empty grid instead
            // of an error.
            val path = DirPathUtil.getPhotoHomePath()
            val dir = File(path)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val files = dir.listFiles()

            if (files != null) {

                for (file in files) {
                    if (!file.isDirectory) {
                        fileList.add(file)
                    }
                }

                // The comparator arguments are used as they stand; the sort runs before image
                // filtering, so filtering keeps this order.
                val fileComparator = FileComparator("1", "1")
                Collections.sort(fileList, fileComparator)

                sortedList.addAll(fileList)

                // mItems is cleared only after listFiles has succeeded, so a failed listing leaves
                // the previous items on screen.
                mItems.clear()

                for (file in sortedList) {
                    val type = if (file.isDirectory) Const.Folder.get() else Const.File.get()
                    // The kk pattern gives the hour of day from 1 to 24, so midnight is shown as
                    // 24.
                    val date = SimpleDateFormat("yyyy/MM/dd kk:mm:ss", Locale.JAPANESE).format(file.lastModified())
                    val form = FolderForm(type, file.absolutePath, date, file.length().toString())

                    // 写真データのみ取り込み
                    if (ExtensionUtil.isImage(form.extension)) {
                        mItems.add(form)
                    }
                }

                updateAdapter(mItems)
            } else {
                // A null listing is turned into a NullPointerException so it reaches the toast
                // branch; any other exception is only logged.
                throw NullPointerException(dir.absolutePath)
            }
        } catch (e: NullPointerException) {
            showToast("写真の読み込みに失敗しました。\n再度、画面を開きなおしてください。")
            DLOG.i(e, "%s [getCurrentItem] warn", TAG)
        } catch (e: Exception) {
            DLOG.e(e, "%s [getCurrentItem]", TAG)
        }
    }

    protected fun updateAdapter(list: List<FolderForm>) {
        DLOG.i("%s [updateAdapter]", TAG)

        // The first visible position is saved before setData and restored after, so reloading does
        // not scroll the grid back to the top.
        savePosition()
        mAdapter!!.setData(list)
        mAdapter!!.notifyDataSetChanged()
        loadPosition()
    }

    /**
     * Requires createLayout to have run, since mGridView!! throws before that.
     */
    internal fun savePosition() {
        // 最初に表示されている位置を保存
        mPosition = mGridView!!.firstVisiblePosition
    }

    private fun loadPosition() {
        // 保存した位置へ移動
        mGridView!!.setSelection(mPosition)
    }


    // ---------------------------------------------------------------------------------------------------------------------------
    // Public Method
    // ---------------------------------------------------------------------------------------------------------------------------

    override fun didFinishedChildResponse(resultId: Int, vararg args: Any?) {
        DLOG.i("%s [didFinishedChildResponse]", TAG)

        if (resultId == ConstChildResponse.SELECT_SHAREFOLDER.get()) {
            // 自分のの共有フォルダー
            mUploadTargetParam = args[0] as String
            childResponseFunc((mUploadTargetParam as String))
        } else if (resultId == ConstChildResponse.SELECT_SHAREFOLDER_OTHER.get()) {
            // 他者共有フォルダー
            mUploadTargetParam = args[0] as ScriptParameterDto
            // value3 is only the path shown in the dialog; the whole DTO stays in
            // mUploadTargetParam for the upload.
            childResponseFunc((mUploadTargetParam as ScriptParameterDto).value3)
        } else if (resultId == ConstChildResponse.SELECT_PHOTO.get()) {
            // 写真選択
            mHandler.postDelayed({ getCurrentItem() }, 500)
        }
    }

    private fun childResponseFunc(path: String) {
        DLOG.i("%s [childResponseFunc]", TAG)

        var size: Long = 0
        for (form in mSelectFileList) {
            // form.size holds the text of file.length(), so this sums bytes; text that is not a
            // number throws NumberFormatException.
            size += java.lang.Long.valueOf(form.size)!!
        }

        val message = StringBuilder()
        message.append("アップロードを行いますか？")
        message.append("\n\n")
        message.append("【共有フォルダ】　")
        message.append(path)
        message.append("\n")
        message.append("【サイズ　　　】　約")
        message.append(ItemUtil.getFormatSizeString(size, false))
        message.append("\n")
        message.append("【ファイル数　】　")
        message.append(mSelectFileList.size)
        message.append("件")

        // Example: 1,500,000 + 800,000 = 2,300,000 bytes, which is over 2,000,000, so the
        // slow-connection note is added.
        if (size > 2000000) {
            message.append("\n")
            message.append("\n")
            message.append("※ WiFi や LET 以外では５分以上の時間がかかる可能性があります。")
        }

        // The upload starts only when the user confirms, and the progress display is shown before
        // execute is called.
        showMessageConfirmDialog(message.toString(), {
            showProgress(activity, "アップロード")
            FileUploadM(this@PhotoVC).execute(mUploadTargetParam!!, mSelectFileList)
        })
    }

    override fun finishFileUploadTask() {
        dismissProgress()

        // After a successful upload, the captured list and all checks are cleared, as in
        // closeNaviAction.
        showToast("アップロードが完了しました。")
        // 未選択に戻す
        mSelectFileList.clear()
        setAllSelectCheck(false)
        mAdapter!!.notifyDataSetChanged()
    }

    override fun errorFileUploadTask(mssage: String) {
        dismissProgress()

        // On error the checks are kept, so the same files stay selected.
        showMessageErrorDialog(mssage)
    }


    override fun progressFileUploadTask(value: Int) {
        // Each value reported by FileUploadM is passed straight to the progress display.
        setValueProgress(value)
    }



    companion object {
        val TAG = PhotoVC::class.java.getSimpleName()

        fun newInstance(fragmentIndex: Int): PhotoVC {
            val fragment = PhotoVC()
            val args = Bundle()
            // The index is stored as a String under FRAGMENT_TAG, which toString reads back.
            args.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
            fragment.arguments = args
            return fragment
        }
    }

    private fun binds() {

    }
}
