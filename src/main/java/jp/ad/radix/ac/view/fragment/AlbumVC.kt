/*
 * Shows a grid of folders that hold images and lets the user pick one, add custom folders or
 * remove them. The grid lists built-in album folders from DirPathUtil first, then custom folders
 * kept in preferences as one "|"-separated string. createLayout sizes the grid, wires both bar
 * sets, loads the items and starts in normal mode. mMode, changed only through exchangeBar,
 * decides whether a tap returns the folder or toggles its check mark. Adding and deleting both
 * rewrite the stored string, then rebuild mItems through getAlbumItem.
 */
package jp.ad.radix.ac.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.FragmentAlbumBinding
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.constant.ConstChildResponse
import jp.ad.radix.ac.model.form.AlbumForm
import jp.ad.radix.ac.model.form.FolderForm
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.ExtensionUtil
import jp.ad.radix.ac.model.utility.ItemUtil
import jp.ad.radix.ac.model.utility.TerminalUtil
import jp.ad.radix.ac.model.utility.Utility
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import jp.ad.radix.ac.view.adapter.AlbumAdapter
import jp.ad.radix.ac.view.custom.BaseFragment

class AlbumVC : BaseFragment() {

    /**
     * Kept across onCreateView calls, so the layout and listeners are built only once and later
     * calls return the same root.
     */
    private var binding: FragmentAlbumBinding? = null

    protected var mCellNum: Int = 0
    /**
     * Rebuilt in place by getAlbumItem and handed to the adapter. deleteAction reads the check
     * flags from these items.
     */
    protected var mItems: MutableList<AlbumForm> = ArrayList<AlbumForm>()
    protected var mAdapter: AlbumAdapter? = null
    protected var mGridView: GridView? = null

    private var mNavibar1: Toolbar? = null
    private var mNavibar2: Toolbar? = null
    private var mToolbar1: LinearLayout? = null
    private var mToolbar2: LinearLayout? = null

    private var mMode: Mode = Mode.normal

    /**
     * "photo" selects the photo paths and response code; any other value uses the documents
     * my-folder paths.
     */
    private var mViewCode: String = ""

    private fun binds() {}

    /**
     * 表示モード
     */
    enum class Mode {
        normal, delete;
    }

    /**
     * Requires a "viewCode" argument, as newInstance supplies; without it the non-null assertion
     * throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        DLOG.i("【%s】", TAG)
        // Inflate the layout for this fragment
        mViewCode = arguments!!.getString("viewCode")!!

        if (binding == null) {
            binding = DataBindingUtil.inflate<FragmentAlbumBinding>(inflater, R.layout.fragment_album, container, false)
            createLayout()
            binds()
        }
        return binding!!.root
    }

    protected fun createLayout() {
        val cellSize: Int
        val disp = TerminalUtil.getDisplaySize(activity!!)
        // Wider than tall gives 4 columns, otherwise 3; e.g. 1080 px portrait gives 360 px cells,
        // 1920 px landscape gives 480 px cells.
        if (disp.x > disp.y) {
            mCellNum = 4
            cellSize = disp.x / mCellNum
        } else {
            mCellNum = 3
            cellSize = disp.x / mCellNum
        }

        mGridView = binding!!.itemGrid
        mGridView!!.numColumns = mCellNum
        mAdapter = AlbumAdapter(activity!!, cellSize, false)
        mGridView!!.adapter = mAdapter
        mGridView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = parent.getItemAtPosition(position) as AlbumForm
            if (mMode == Mode.delete) {
                // Items whose isCheckEnable is false cannot be marked for deletion.
                if (item.isCheckEnable) {
                    item.isCheckedFlg = !item.isCheckedFlg
                }
                mAdapter!!.notifyDataSetChanged()
            } else {
                //Value 選ばれたフォルダの絶対パス
                if (mViewCode == "photo") {
                    // The chosen path is both stored through DirPathUtil and returned to the
                    // caller with the matching response code.
                    DirPathUtil.setPhotoHomePath(item.absolutePath)
                    onBackPressedFragment(1, ConstChildResponse.SELECT_PHOTO.get(), item.absolutePath)
                } else {
                    //SELECT_MYFOLDER
                    DirPathUtil.setDocumentsMyFolderPath(item.absolutePath)
                    onBackPressedFragment(1, ConstChildResponse.SELECT_MYFOLDER.get(), item.absolutePath)
                }
            }
        }
        // Enters delete mode with the pressed item pre-checked. Returning true consumes the long
        // press, so the tap listener does not also fire.
        mGridView!!.onItemLongClickListener = AdapterView.OnItemLongClickListener { parent, view, position, id ->
            val item = parent.getItemAtPosition(position) as AlbumForm
            if (mMode != Mode.delete) {
                if (item.isCheckEnable) {
                    item.isCheckedFlg = true
                }
                exchangeBar(Mode.delete)
                mAdapter!!.setEditMode(true)
                mAdapter!!.notifyDataSetChanged()
            }
            true
        }

        // makeBar must run before exchangeBar, which dereferences all four bar fields;
        // getAlbumItem needs mAdapter, which is set above.
        makeBar()

        getAlbumItem()

        exchangeBar(Mode.normal)

    }

    //------------------------------------------------------------------
    // ナビゲーションバー
    //------------------------------------------------------------------
    private fun makeBar() {
        // Both bar sets are built up front, and exchangeBar only switches their visibility.
        makeBarNomal()
        makeBarDelete()
    }

    private fun makeBarNomal() {
        mNavibar1 = binding!!.navibar
        mNavibar1!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar1!!.setNavigationOnClickListener { view -> onBackPressedFragment() }
        mNavibar1!!.setTitle(R.string.shortcut)

        mToolbar1 = binding!!.toolbar
        // Enters delete mode with nothing checked, unlike a long press.
        binding!!.delBtn.setOnClickListener {
            exchangeBar(Mode.delete)
            mAdapter!!.setEditMode(true)
            mAdapter!!.notifyDataSetChanged()
        }
        binding!!.addBtn.setOnClickListener { addAction() }
    }


    private fun makeBarDelete() {
        mNavibar2 = binding!!.navibarDelete
        mNavibar2!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar2!!.setNavigationOnClickListener { view -> onBackPressedFragment() }
        mNavibar2!!.inflateMenu(R.menu.album_close)
        mNavibar2!!.setTitle(R.string.shortcut)
        // Any item of the album_close menu leaves delete mode.
        mNavibar2!!.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                closeNaviAction()
                return true
            }
        })
        mToolbar2 = binding!!.toolbar2
        binding!!.deleteBtn.setOnClickListener { deleteAction() }
    }

    private fun exchangeBar(mode: Mode) {
        mMode = mode
        when (mMode) {
            AlbumVC.Mode.normal -> {
                mNavibar1!!.visibility = View.VISIBLE
                mNavibar2!!.visibility = View.GONE
                mToolbar1!!.visibility = View.VISIBLE
                mToolbar2!!.visibility = View.GONE
            }
            AlbumVC.Mode.delete -> {
                mNavibar1!!.visibility = View.GONE
                mNavibar2!!.visibility = View.VISIBLE
                mToolbar1!!.visibility = View.GONE
                mToolbar2!!.visibility = View.VISIBLE
            }
        }
    }

    //------------------------------------------------------------------
    // 編集
    //------------------------------------------------------------------


    private fun closeNaviAction() {
        exchangeBar(Mode.normal)
        setAllSelectCheck(false)
        mAdapter!!.setEditMode(false)
        mAdapter!!.notifyDataSetChanged()
    }


    //------------------------------------------------------------------
    // ツールバー
    //------------------------------------------------------------------
    /**
     * 登録アクション
     */

    private fun addAction() {
        DLOG.i("%s [addAction]", TAG)

        // Skips opening the dialog while the activity is shutting down.
        if (activity!!.isFinishing()) {
            return
        }

        // The chooser opens in the photo default directory for "photo" and in the documents
        // my-folder directory otherwise.
        val defaultDirectory: File?
        if (mViewCode == "photo") {
            DirPathUtil.getPhotoDefaultDirectory()
            defaultDirectory = DirPathUtil.getPhotoDefaultDirectory()
        } else {
            DirPathUtil.getDocumentsDefaultDirectory(true)
            defaultDirectory = DirPathUtil.getDocumentsMyFolderDirectory()
        }

        MaterialDialog(context!!).show {
            folderChooser(
                context = windowContext,
                initialDirectory = defaultDirectory,
                emptyTextRes = R.string.message_empty_folder
            ) { dialog, folder ->
                DLOG.i("%s [doClickReload]", TAG)
                var path: String = folder.absolutePath
                if(path.isBlank()) return@folderChooser;

                // Folders already in the built-in or the stored list are skipped. A new folder is
                // appended to the stored string, e.g. "/a" plus "/b" becomes "/a|/b".
                val stored = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_CUSTOM_ALBUM_LIST)
                // Built-in folders are compared as File objects. Stored entries are compared as
                // exact strings, so a path differing only by a trailing slash counts as new.
                if (DirPathUtil.getAlbumList().indexOf(File(path)) < 0 && path !in stored.split("|")) {
                    if(!TextUtils.isEmpty(stored)) {
                        path = "$stored|$path"
                    }
                    PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_CUSTOM_ALBUM_LIST, path)
                    // Reloads the grid so the new folder appears after the existing custom ones.
                    getAlbumItem()
                }
            }
        }
    }

    /**
     * 削除アクション
     */
    private fun deleteAction() {
        DLOG.i("%s [deleteAction]", TAG)
        var path: String = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_CUSTOM_ALBUM_LIST)
        if(!TextUtils.isEmpty(path)) {
            val customList: MutableList<String> = ArrayList<String>()
            val storedPaths: MutableMap<String, String> = HashMap()
            // The bracket makes the pipe a literal separator rather than regex alternation;
            // trailing empty pieces are dropped.
            var paths = path.split("[|]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (item in paths) {
                storedPaths.put(item, "")
            }
            for (item in mItems) {
                if (item.isCheckEnable && !item.isCheckedFlg) {
                    if (storedPaths.containsKey(item.absolutePath)) {
                        customList.add(item.absolutePath)
                    }
                }
            }

            path = Utility.joinedToString(customList, "|")
            PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_CUSTOM_ALBUM_LIST, path)
            // Leaving delete mode first clears the flags on the current items; the reload then
            // builds fresh items from the rewritten string.
            closeNaviAction()
            getAlbumItem()
        }
    }

    /**
     * アルバムリスト
     */

    protected fun getAlbumItem() {
        // Built-in folders are added with the last AlbumForm argument false and custom folders
        // with it true, in that order. Empty stored pieces are skipped, so an empty string adds no
        // custom items.
        DLOG.i("%s [getAlbumItem]", TAG)
        mItems.clear()

        var list: MutableList<File> = ArrayList<File>()
        list.addAll(DirPathUtil.getAlbumList())

        addAlbumItem(list, false)

        var path: String = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_CUSTOM_ALBUM_LIST)
        list = ArrayList<File>()
        var paths = path.split("[|]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (item in paths) {
            if (!TextUtils.isEmpty(item)) {
                list.add(File(item))
            }
        }
        addAlbumItem(list, true)

        updateAdapter(mItems)
    }

    /**
     * Counts only image files directly inside each folder, judged by extension and not
     * recursively, and appends the count to the name, e.g. "Camera(12)". The first image returned
     * by listFiles supplies the thumbnail date and size. A folder whose listFiles returns null
     * still gets an item, with a count of 0 and an empty FolderForm.
     */
    private fun addAlbumItem(folderList: List<File>, isEnable: Boolean) {
        DLOG.i("%s [addAlbumItem]", TAG)
        for (valDir in folderList) {
            val fileList = ArrayList<File>()
            val subDirList = valDir.listFiles()
            if (subDirList != null && subDirList.size > 0) {
                for (valFile in subDirList) {
                    if (valFile.isFile) {
                        val ext = ItemUtil.getExtension(valFile.name)
                        if (ExtensionUtil.isImage(ext)) {
                            fileList.add(valFile)
                        }
                    }
                }
            }
            var name = valDir.getName()!!
            name = name + "(" + fileList.size + ")"
            if (fileList.size > 0) {
                val f = fileList[0]
                // "kk" is the 1–24 hour field, so a file modified just after midnight shows hour
                // 24.
                val df = SimpleDateFormat("yyyy/MM/dd kk:mm:ss", Locale.JAPANESE)
                val dateString = df.format(f.lastModified())

                //Form詰め替え
                val selectItem = FolderForm(
                    Const.File.get(), f.absolutePath, dateString, f.length().toString()
                )
                mItems.add(
                    AlbumForm(
                        name, valDir.absolutePath, selectItem, isEnable
                    )
                )
            } else {
                mItems.add(
                    AlbumForm(
                        name, valDir.absolutePath, FolderForm(), isEnable
                    )
                )
            }
        }
    }

    /**
     * adapterの変更を通知
     */
    protected fun updateAdapter(items: MutableList<AlbumForm>) {
        // Passes the list to setData, then triggers a redraw; both calls are needed for the grid
        // to show the change.
        DLOG.i("%s [updateAdapter]", TAG)
        mAdapter!!.setData(items)
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * 全項目のチェック状態を設定する
     * @param flag
     */
    private fun setAllSelectCheck(flag: Boolean) {
        // Sets the flag on every item, whatever its isCheckEnable value.
        DLOG.i("%s [setAllSelectCheck]", TAG)
        for (item in mItems) {
            item.isCheckedFlg = flag
        }
    }


    companion object {
        val TAG = AlbumVC::class.java.simpleName


        /**
         * The index is stored as a string under the FRAGMENT_TAG key, where toString reads it
         * back.
         */
        fun newInstance(fragmentIndex: Int, viewCode: String): AlbumVC {
            val bundle = Bundle()
            bundle.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
            bundle.putString("viewCode", viewCode)
            val instance = AlbumVC()
            instance.arguments = bundle
            return instance
        }
    }

    override fun toString(): String {
        // Produces the tag plus the index, e.g. "AlbumVC#2" for index 2.
        val builder = StringBuilder(TAG)
        builder.append("#").append(arguments!!.getString(Const.FRAGMENT_TAG.get()))
        return builder.toString()

    }

}
