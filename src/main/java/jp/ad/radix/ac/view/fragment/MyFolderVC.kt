/*
 * Shows one directory level inside the app's my-folder documents tree as a list or a grid, and
 * lets the user open, create, rename, delete, copy, move, mail, share, inspect and upload the
 * entries. getCurrentItem reads the directory into mItems, with folders first and then files, and
 * updateAdapter hands that list to FolderAdapter while keeping the scroll position. Selection
 * lives on each FolderForm's isCheckedFlg, and every action reads it back from mItems. Four bar
 * pairs (normal, edit, search, paste) are built once by makeBar, and only exchangeBar switches
 * between them. Copy and move go through the shared MyFolderCopyMoveM, whose state and error
 * streams this screen observes. An upload runs through SelectShareFolderVC, then
 * didFinishedChildResponse, then a confirmation dialog, then FileUploadM, which calls back the
 * three listener methods.
 */
package jp.ad.radix.ac.view.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.baoyz.actionsheet.ActionSheet

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.HashSet
import java.util.Locale

import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.FragmentMyfolderBinding
import jp.ad.radix.ac.model.api.App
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
import jp.ad.radix.ac.model.utility.Utility
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil.UserConst.FOLDER_SORT_ORDER
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil.UserConst.FOLDER_SORT_TYPE
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil.UserConst.SETTING_FOLDER_LAYOUT
import jp.ad.radix.ac.view.adapter.FolderAdapter
import jp.ad.radix.ac.view.custom.BaseFragment
import jp.ad.radix.ac.viewModel.fragment.FileUploadM
import jp.ad.radix.ac.viewModel.fragment.MyFolderCopyMoveM
import jp.ad.radix.ac.viewModel.fragment.MyFolderCopyMoveM.ProcessState

/**
 * Implements FileUploadMListener to receive the upload's finish, error and progress callbacks, and
 * ActionSheetListener to receive taps on the "other" action sheet built in otherAction.
 */
class MyFolderVC : BaseFragment(), FileUploadM.FileUploadMListener, ActionSheet.ActionSheetListener {
    /**
     * Set on the first onCreateView and kept for the fragment's lifetime, so a view recreated from
     * the back stack reuses the same root, listing and listeners.
     */
    private var binding: FragmentMyfolderBinding? = null
    private var mToolbar1: LinearLayout? = null
    private var mToolbar2: LinearLayout? = null
    private var mToolbar3: LinearLayout? = null
    private var mToolbar4: LinearLayout? = null
    private var mNavibar1: Toolbar? = null
    private var mNavibar2: Toolbar? = null
    private var mNavibar3: Toolbar? = null
    private var mNavibar4: Toolbar? = null
    var mSearchEdit: EditText? = null
    /**
     * The first visible row, written by savePosition and read back by loadPosition around every
     * adapter refresh.
     */
    private var mPosition = 0
    var mSearchWord = ""
    protected var mAdapter: FolderAdapter? = null
    protected var mGridView: GridView? = null
    var mHeaderTxt: TextView? = null
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * The column count used in grid layout, computed in createLayout from the screen orientation
     * and TerminalUtil.getInch.
     */
    protected var mCellNum = 0
    protected var mIsGridLayout = false
    /**
     * The depth of this screen below the root folder: 0 for the root, and one more for each folder
     * opened. It is passed to onBackPressedFragment by the home button and after SELECT_MYFOLDER.
     */
    protected var mAddFragmentCount = 0
    @JvmField
    val mHandler = Handler()
    /**
     * Always the full directory listing. The search filter only narrows what the adapter shows,
     * and all selection-based actions iterate this list.
     */
    protected var mItems: MutableList<FolderForm> = ArrayList()
    var mHeaderTitle = ""
    /**
     * Changed only through exchangeBar. Item clicks, long clicks and addFolderAction branch on it.
     */
    private var mMode = Mode.normal
    /**
     * The files chosen for upload. While this list is non-empty, onResume leaves the bars alone,
     * so edit mode survives the trip to SelectShareFolderVC. closeNaviAction empties it.
     */
    private var mSelectFileList: MutableList<FolderForm> = ArrayList()
    /**
     * The directory being shown. An empty value means the my-folder root, which createLayout fills
     * in.
     */
    var mAbsolutePath = ""
    /**
     * Holds either the String path or the ScriptParameterDto received in didFinishedChildResponse,
     * and is handed unchanged to FileUploadM.execute.
     */
    private var mUploadTargetParam: Any? = null
    /**
     * A shared instance, so items chosen for copy or move on one folder screen can be pasted from
     * another.
     */
    val myFolderCopyMoveM = MyFolderCopyMoveM.instance
    /** This screen's subscriptions to [myFolderCopyMoveM], disposed with the screen. */
    private val mDisposables = CompositeDisposable()

    override fun toString(): String {
        // Produces TAG, "#" and the fragment index stored by newInstance; for example,
        // "MyFolderVC#3". It throws if the fragment has no arguments.
        return StringBuilder(TAG).append("#").append(arguments!!.getString(Const.FRAGMENT_TAG.get())).toString()
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        DLOG.i("【%s】", TAG)
        val args = arguments!!
        // A missing argument becomes "", which createLayout replaces with the root directory.
        mAbsolutePath = args.getString("absolutePath") ?: ""
        mAddFragmentCount = args.getInt("addFragmentCount")

        // Layout creation and the stream subscriptions happen once per fragment instance.
        // createLayout must run before binds and before onResume calls exchangeBar, because both
        // depend on the bars and the grid it sets up.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_myfolder, container, false)
            createLayout()
            binds()
        }

        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        DLOG.i("%s [onResume]", TAG)

        // The bars are reset only when no upload selection is pending. A copy or move still
        // pending in MyFolderCopyMoveM brings back the paste bar, for example after opening a
        // subfolder to paste into.
        if (mSelectFileList.isEmpty()) {
            if (MyFolderCopyMoveM.state == ProcessState.none) {
                exchangeBar(Mode.normal)
            } else {
                exchangeBar(Mode.paste)
            }
        }

        // Another MyFolderVC may have toggled the shared layout preference, where "1" means grid.
        // When it differs from this screen's flag, the flag and columns are re-applied.
        if (mIsGridLayout != (PrefUserUtil.load(SETTING_FOLDER_LAYOUT) == "1")) {
            mIsGridLayout = PrefUserUtil.load(SETTING_FOLDER_LAYOUT) == "1"
            layoutChangeAction(mNavibar1!!.menu.findItem(R.id.exchenge))
        }
    }

    /**
     * UIを生成する
     */
    protected fun createLayout() {
        val base = DirPathUtil.getDocumentsMyFolderDirectory().absolutePath
        if (mAbsolutePath.isEmpty()) {
            mAbsolutePath = base
            // Written back into the arguments so that a recreated instance starts from the same
            // resolved root.
            arguments!!.putString("absolutePath", mAbsolutePath)
        }

        // ヘッダータイトルを設定
        val home = getString(R.string.myfolder_default_home)
        // The root prefix is replaced by the home label, and every "/" becomes " > ". For example,
        // with home label "H", the path root+"/photos/trip" becomes "H > photos > trip".
        mHeaderTitle = mAbsolutePath.replace(base, home).replace("/".toRegex(), " \u003e ")
        mHeaderTxt = binding!!.headerTxt
        mHeaderTxt!!.text = mHeaderTitle
        mSwipeRefreshLayout = binding!!.swipeRefresh
        mSwipeRefreshLayout!!.setOnRefreshListener(MyFolderRefreshListener(this))
        if (mSwipeRefreshLayout!!.isRefreshing) mSwipeRefreshLayout!!.isRefreshing = false

        // 端末ごとの1ボタンあたりの幅を算出
        val point = TerminalUtil.getDisplaySize(activity!!)
        val inch = TerminalUtil.getInch(activity!!)
        val buttonWidth: Int
        // Landscape uses 5 columns, or 8 from 6.5 inches up; portrait uses 3, or 5 from 6.5 inches
        // up. Cell width is the screen width divided by the column count; for example, 1080 px
        // portrait at 7 inches gives 5 columns of 216 px.
        if (point.x > point.y) {
            mCellNum = if (inch < 6.5) 5 else 8
            buttonWidth = point.x / mCellNum
        } else {
            mCellNum = if (inch < 6.5) 3 else 5
            buttonWidth = point.x / mCellNum
        }
        mIsGridLayout = PrefUserUtil.load(SETTING_FOLDER_LAYOUT, "0") == "1"
        mGridView = binding!!.itemGrid
        // List layout is a grid with one column, so a single GridView serves both layouts.
        mGridView!!.numColumns = if (mIsGridLayout) mCellNum else 1
        // The GridView shows this view instead of the grid whenever the adapter is empty.
        mGridView!!.emptyView = binding!!.emptyView

        // The adapter is created with edit mode equal to the current mode check, which is false at
        // first because mMode starts as normal.
        mAdapter = FolderAdapter(activity!!, buttonWidth, mIsGridLayout, mMode == Mode.edit)
        mGridView!!.adapter = mAdapter
        mGridView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            val form = parent.getItemAtPosition(position) as FolderForm
            // In edit mode, a tap only toggles the item's check. The refresh sits between
            // savePosition and loadPosition so the grid does not jump.
            if (mMode == Mode.edit) {
                form.isCheckedFlg = !form.isCheckedFlg
                savePosition()
                mAdapter!!.notifyDataSetChanged()
                loadPosition()
            } else {
                val path = StringBuilder(mAbsolutePath).append("/").append(form.name).toString()
                // Doubled slashes are collapsed for the child screen's path; for example,
                // mAbsolutePath "/" plus "a" gives "//a", then "/a". File opening uses the
                // uncollapsed path.
                val nextPath = path.replace("//".toRegex(), "/")
                if (form.type == Const.Folder.get()) {
                    // フォルダの場合は下の階層へ移動する
                    proceedToNextScreen(newInstance(upFragmentIndex()!!, nextPath, mAddFragmentCount + 1))
                } else {
                    val context = mContext
                    // The error dialog appears only when a context exists and ItemUtil.fileOpen
                    // reports failure.
                    if (context != null && !ItemUtil.fileOpen(context, path)) {
                        showMessageErrorDialog(R.string.error_message_no_disp)
                    }
                }
            }
        }
        // A long press outside edit mode enters edit mode with the pressed item already checked.
        // Returning true consumes the event, so no click follows the long press.
        mGridView!!.onItemLongClickListener = AdapterView.OnItemLongClickListener { parent, _, position, _ ->
            val form = parent.getItemAtPosition(position) as FolderForm
            if (mMode != Mode.edit) {
                // 長押しで編集モードにする
                exchangeBar(Mode.edit)
                form.isCheckedFlg = true
                mAdapter!!.setEditMode(true)
                savePosition()
                mAdapter!!.notifyDataSetChanged()
                loadPosition()
            }
            true
        }
        // makeBar needs mGridView and mAdapter, set above, because makeBarNomal calls
        // layoutChangeAction.
        makeBar()
        getCurrentItem()

        // テンポラリフォルダのデータを消す
        ItemUtil.deleteUnderItems(DirPathUtil.getCacheTmpDirectory())
    }

    /**
     * データバインディング
     */
    private fun binds() {
        // skip(1) drops the first emission, so only later state changes act. When the state
        // becomes paste, the listing is reloaded and the normal bar comes back.
        mDisposables.add(myFolderCopyMoveM.state
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ state ->
                    if (state == ProcessState.paste) {
                        getCurrentItem()
                        exchangeBar(Mode.normal)
                    }
                }, MyFolderStateLogger))
        // Errors from the copy/move model are shown as dialogs on the main thread, by the screen
        // shown only (the screens below it in the back stack stay attached).
        mDisposables.add(myFolderCopyMoveM.erorMessage
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ error -> if (isResumed) showMessageErrorDialog(error) }, MyFolderErrorMessageLogger))
    }

    override fun onDestroy() {
        // Subscriptions are cleared in onDestroy rather than onDestroyView, to match the binding,
        // which also lives as long as the fragment.
        mDisposables.clear()
        super.onDestroy()
    }

    /**
     * バーを生成する
     */
    protected fun makeBar() {
        // Builds all four bar pairs up front. Afterwards, mode changes only toggle their
        // visibility in exchangeBar.
        makeBarNomal()
        makeBarEdit()
        makeBarSearch()
        makeBarPeast()
    }

    /**
     * 通常バーの生成
     */
    private fun makeBarNomal() {
        mNavibar1 = binding!!.navibar
        mNavibar1!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar1!!.setNavigationOnClickListener(View.OnClickListener {
            onBackPressedFragment()
        })
        mNavibar1!!.inflateMenu(R.menu.myfolder_mode_nomal)
        mNavibar1!!.setTitle(R.string.title_myfolder)
        // Brings the toggle icon and column count in line with the layout read from preferences in
        // createLayout.
        layoutChangeAction(mNavibar1!!.menu.findItem(R.id.exchenge))
        // The normal menu's only handled action toggles grid or list. It saves "1" or "0", which
        // createLayout and onResume read back.
        mNavibar1!!.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem): Boolean {
                mIsGridLayout = !mIsGridLayout
                layoutChangeAction(item)
                PrefUserUtil.save(SETTING_FOLDER_LAYOUT, if (mIsGridLayout) "1" else "0")
                return true
            }

        })
        mToolbar1 = binding!!.toolbar
        //検索ボタン
        binding!!.searchBtn.setOnClickListener(View.OnClickListener {
            exchangeBar(Mode.search)
            showKeyBoard(mSearchEdit!!)
        })
        // 新規フォルダ
        binding!!.addFolderBtn.setOnClickListener(View.OnClickListener {
            addFolderAction()
        })
        // フォルダ選択
        binding!!.folderMoveBtn.setOnClickListener(View.OnClickListener {
            directoryChangeAction()
        })
        binding!!.homeBtn.setOnClickListener(View.OnClickListener {
            // Passes this screen's depth, so the back action unwinds to the root folder.
            onBackPressedFragment(mAddFragmentCount)
        })
    }

    /**
     * 項目編集時バーの生成
     */
    private fun makeBarEdit() {
        mNavibar2 = binding!!.navibarEdit
        mNavibar2!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar2!!.setNavigationOnClickListener(View.OnClickListener {
            onBackPressedFragment()
        })
        mNavibar2!!.inflateMenu(R.menu.myfolder_mode_edit)
        mNavibar2!!.setTitle(R.string.title_myfolder)
        // Any item in the edit menu leaves edit mode and clears all checks.
        mNavibar2!!.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                closeNaviAction()
                return true
            }

        })
        mToolbar2 = binding!!.toolbarEdit
        //コピーボタン
        binding!!.copyBtn.setOnClickListener(View.OnClickListener {
            copyMoveAction(true)
        })
        // 削除ボタン
        binding!!.deleteBtn.setOnClickListener(MyFolderDeleteClickListener(this))
        // 名前変更ボタン
        binding!!.renameBtn.setOnClickListener(View.OnClickListener {
            renameAction()
        })

        // アップロードボタン
        binding!!.uploadBtn.setOnClickListener(View.OnClickListener {
            uploadAction()
        })
        // その他
        binding!!.otherBtn.setOnClickListener(View.OnClickListener {
            otherAction()
        })
    }

    /**
     * 検索時バーの生成
     */
    private fun makeBarSearch() {
        mNavibar3 = binding!!.navibarSearch
        mNavibar3!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar3!!.setNavigationOnClickListener(View.OnClickListener {
            onBackPressedFragment()
        })
        mNavibar3!!.inflateMenu(R.menu.myfolder_mode_search)
        mNavibar3!!.setTitle("")
        mNavibar3!!.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // Clears the typed word while staying in search mode.
                mSearchEdit!!.setText("")
                mSearchWord = ""
                return true
            }
        })
        mSearchEdit = binding!!.searchEdit
        mSearchEdit!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Filtering runs only on the key-down Enter event. Other keys return false, so the
                // EditText handles them normally.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        mSearchWord = (v as EditText).text.toString()
                        // キーボードを閉じる
                        hideKeyBoard()
                        val filterList: MutableList<FolderForm> = ArrayList()
                        for (form in mItems) {
                            // A case-sensitive substring match, because indexOf is called with
                            // ignoreCase false; for example, "Doc" matches "MyDoc.pdf" but not
                            // "doc.txt". An empty word matches every name.
                            val index = form.name.indexOf(mSearchWord, 0, false)
                            if (index != -1) {
                                filterList.add(form)
                            }
                        }
                        // Only the adapter sees the filtered list; mItems keeps the full listing.
                        updateAdapter(filterList)
                        exchangeBar(Mode.normal)
                        val headerStr = "[フィルター] $mSearchWord"
                        // The header shows the filter label only when at least one entry was
                        // filtered out. Otherwise it shows the normal path title.
                        mHeaderTxt!!.text = if (mItems.size == filterList.size) mHeaderTitle else headerStr
                        return true
                    }
                }
                return false
            }

        })
        mToolbar3 = binding!!.toolbarSearch
        //キャンセルボタン
        binding!!.cancelBtn.setOnClickListener(View.OnClickListener {
            exchangeBar(Mode.normal)
            mSearchWord = ""
            hideKeyBoard()
        })
    }

    /**
     * ペーストモード時バーの生成
     */
    private fun makeBarPeast() {
        mNavibar4 = binding!!.navibarPeast
        mNavibar4!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar4!!.setNavigationOnClickListener(View.OnClickListener {
            onBackPressedFragment()
        })
        // The paste bar reuses the normal menu, so grid or list can still be toggled while a paste
        // is pending.
        mNavibar4!!.inflateMenu(R.menu.myfolder_mode_nomal)
        mNavibar4!!.setTitle(R.string.title_myfolder)
        mNavibar4!!.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem): Boolean {
                mIsGridLayout = !mIsGridLayout
                layoutChangeAction(item)
                PrefUserUtil.save(SETTING_FOLDER_LAYOUT,if (mIsGridLayout) "1" else "0")
                return true
            }
        })
        mToolbar4 = binding!!.toolbarPeast
        //ペーストボタン
        binding!!.peastBtn.setOnClickListener(MyFolderPasteClickListener(this))
        // Clears the text filter by re-listing the directory, restoring the path header and
        // emptying the search field and word.
        binding!!.addFolder2Btn.setOnClickListener(View.OnClickListener {
            // テキストフィルターを解除
            savePosition()
            getCurrentItem()
            mHeaderTxt!!.text = mHeaderTitle
            mSearchEdit!!.setText("")
            mSearchWord = ""
        })
        // 閉じる
        binding!!.closeBtn.setOnClickListener(View.OnClickListener {
            closeNaviAction()
        })
    }

    /**
     * ナビバーの切り替え
     */
    private fun exchangeBar(mode: Mode) {
        // The mode is stored before the views change, and the click listeners read it on the next
        // tap.
        mMode = mode
        when (mode) {
            Mode.normal -> {
                mNavibar1!!.visibility = View.VISIBLE
                mNavibar2!!.visibility = View.GONE
                mNavibar3!!.visibility = View.GONE
                mNavibar4!!.visibility = View.GONE
                mToolbar1!!.visibility = View.VISIBLE
                mToolbar2!!.visibility = View.GONE
                mToolbar3!!.visibility = View.GONE
                mToolbar4!!.visibility = View.GONE
                mGridView!!.isEnabled = true
                mGridView!!.setBackgroundColor(Utility.getColor(mContext!!, R.color.grid_default))
            }
            Mode.edit -> {
                mNavibar1!!.visibility = View.GONE
                mNavibar2!!.visibility = View.VISIBLE
                mNavibar3!!.visibility = View.GONE
                mNavibar4!!.visibility = View.GONE
                mToolbar1!!.visibility = View.GONE
                mToolbar2!!.visibility = View.VISIBLE
                mToolbar3!!.visibility = View.GONE
                mToolbar4!!.visibility = View.GONE
                mGridView!!.isEnabled = true
                mGridView!!.setBackgroundColor(Utility.getColor(mContext!!, R.color.grid_default))
            }
            Mode.search -> {
                mNavibar1!!.visibility = View.GONE
                mNavibar2!!.visibility = View.GONE
                mNavibar3!!.visibility = View.VISIBLE
                mNavibar4!!.visibility = View.GONE
                mToolbar1!!.visibility = View.GONE
                mToolbar2!!.visibility = View.GONE
                mToolbar3!!.visibility = View.VISIBLE
                mToolbar4!!.visibility = View.GONE
                // Search mode disables and greys the grid, so items cannot be tapped while the
                // search field is in use.
                mGridView!!.isEnabled = false
                mGridView!!.setBackgroundColor(Color.LTGRAY)
            }
            Mode.paste -> {
                mNavibar1!!.visibility = View.GONE
                mNavibar2!!.visibility = View.GONE
                mNavibar3!!.visibility = View.GONE
                mNavibar4!!.visibility = View.VISIBLE
                mToolbar1!!.visibility = View.GONE
                mToolbar2!!.visibility = View.GONE
                mToolbar3!!.visibility = View.GONE
                mToolbar4!!.visibility = View.VISIBLE
                mGridView!!.isEnabled = true
                mGridView!!.setBackgroundColor(Utility.getColor(mContext!!, R.color.grid_default))
            }
        }
    }

    /**
     * ディレクトリを変更する
     */
    private fun directoryChangeAction() {
        DLOG.i("%s [directoryChangeAction]", TAG)
        proceedToNextScreen(AlbumVC.newInstance(upFragmentIndex()!!, "myfolder"))
    }

    /**
     * 閉じるボタンのが押された時
     */
    private fun closeNaviAction() {
        // Leaves edit mode completely: clears the upload selection, unchecks every entry in
        // mItems, turns off the adapter's edit mode and refreshes in place.
        mSelectFileList.clear()
        exchangeBar(Mode.normal)
        setAllSelectCheck(false)
        mAdapter!!.setEditMode(false)
        savePosition()
        mAdapter!!.notifyDataSetChanged()
        loadPosition()
    }

    /**
     * レイアウトを変更する
     */
    private fun layoutChangeAction(item: MenuItem) {
        item.setIcon(if (mIsGridLayout) R.drawable.ic_list else R.drawable.ic_grid)
        mGridView!!.numColumns = if (mIsGridLayout) mCellNum else 1
        mAdapter!!.setGridLayout(mIsGridLayout)
    }

    /**
     * 新規フォルダを作成する
     */
    private fun addFolderAction() {
        // Does nothing in search mode or while the activity is finishing.
        if (mMode == Mode.search) return
        if (activity!!.isFinishing) return
        MaterialDialog(context!!).show {
            title(R.string.create_folder)
            input(prefillRes = R.string.default_folder_name) { _, text ->
                var name = text.toString()
                if (TextUtils.isEmpty(name)) {
                    showMessageErrorDialog(R.string.error_message_input)
                    return@input
                }
                // A true result from ItemUtil.checkInputText means the name is rejected for its
                // characters.
                if (ItemUtil.checkInputText(name)) {
                    showMessageErrorDialog(R.string.error_message_invalid_character)
                    return@input

                }
                // Names are checked for clashes only against existing subdirectories.
                val dirNames: MutableSet<String> = HashSet() //存在チェック用
                val file = File(mAbsolutePath)
                if (file.listFiles() != null) {
                    for (child in file.listFiles()) {
                        if (child.isDirectory) {
                            dirNames.add(child.name)
                        }
                    }
                }
                // Suffixes start at 2. For example, if "New" and "New(2)" exist, "New(2)" is tried
                // and then "New(3)" is used.
                var i = 2
                val originName = name
                while (dirNames.contains(name)) {
                    name = "$originName($i)"
                    i++
                }
                val newDir = File("$mAbsolutePath/$name")
                newDir.mkdir()
                // Reloads the listing so the new folder appears in sorted order.
                getCurrentItem()
                showToast(getString(R.string.message_create_folder))
            }
            positiveButton(R.string.create_folder)
        }
    }

    /**
     * 指定したファイルをコピーモードにする
     *
     * @param copy 移動の場合はfalseにする
     */
    private fun copyMoveAction(copy: Boolean) {
        val itemList: MutableList<FolderForm> = ArrayList()
        for (i in mItems.indices) {
            val form = mItems[i]
            if (form.isCheckedFlg) {
                itemList.add(form)
            }
        }
        // With nothing checked, the model is not touched.
        if (itemList.size == 0) {
            showMessageErrorDialog(R.string.error_message_select_file_1)
            return
        }
        val state = if (copy) ProcessState.copy else ProcessState.move
        // The selection is handed to the model before closeNaviAction unchecks the flags.
        myFolderCopyMoveM.keepSelectItemList(itemList, state)
        closeNaviAction()
        // The paste bar is shown last, overriding the normal bar that closeNaviAction just set.
        exchangeBar(Mode.paste)
        Toast.makeText(context, getString(R.string.message_paste_cancel), Toast.LENGTH_LONG).show()
    }

    /**
     * ファイルを削除する
     */
    fun deleteAction() {
        // Deletes every checked entry in mItems, including any hidden by the search filter, then
        // reloads the listing.
        for (form in mItems) {
            if (form.isCheckedFlg) {
                ItemUtil.delete(File(form.absolutePath))
            }
        }
        closeNaviAction()
        getCurrentItem()
    }

    /**
     * ダイアログを表示してファイルをリネームする
     */
    private fun renameAction() {
        if (activity!!.isFinishing) return
        // Two or more checked items are rejected. The first checked item in mItems becomes the
        // rename source.
        if (isMultiCheck()) {
            showMessageErrorDialog(R.string.error_message_multiple_item_rename)
            return
        }
        var myFolderForm: FolderForm? = null
        for (fileForm in mItems) {
            if (fileForm.isCheckedFlg) {
                myFolderForm = fileForm
                break
            }
        }
        MaterialDialog(context!!).show {
            title(R.string.rename)
            val myFolderFormObj = myFolderForm!!
            input(prefill = myFolderFormObj.name) { _, text ->
                val name = text.toString()
                if (TextUtils.isEmpty(name)) {
                    showMessageErrorDialog(R.string.error_message_input)
                    return@input
                }
                if (ItemUtil.checkInputText(name)) {
                    showMessageErrorDialog(R.string.error_message_invalid_character)
                    return@input

                }
                // The new name must not equal the name of any file or folder in the current
                // listing; the comparison is exact and case-sensitive.
                for (form in mItems) {
                    if (form.name == name) {
                        showMessageErrorDialog(R.string.error_message_same_file_name)
                        return@input
                    }
                }
                val renameFile = File("$mAbsolutePath/$name")
                val srcFile = File(myFolderFormObj.absolutePath)
                // File.renameTo reports failure by returning false rather than throwing, so its
                // result chooses between the toast and the error.
                if (srcFile.renameTo(renameFile)) {
                    showToast(getString(R.string.message_complete_rename))
                } else {
                    showMessageErrorDialog(R.string.error_message_rename)
                }
                // The listing is reloaded after both success and failure.
                getCurrentItem()
            }
        }
    }

    /**
     * アップロードボタンが押された時
     */
    private fun uploadAction() {
        // A fresh list is built on every press. The scan stops at the first checked folder, and
        // that folder produces the folder-upload error.
        mSelectFileList = ArrayList()
        val folderList: MutableList<FolderForm> = ArrayList()
        for (i in mItems.indices) {
            val form = mItems[i]
            if (form.isCheckedFlg) {
                if (form.type == Const.Folder.get()) {
                    folderList.add(form)
                    break
                }
                mSelectFileList.add(form)
            }
        }
        if (folderList.size > 0) {
            showMessageErrorDialog(R.string.error_message_folder_upload)
        } else {
            if (mSelectFileList.size == 0) {
                showMessageErrorDialog(R.string.error_message_select_file_0)
            } else {
                // The chosen target comes back through didFinishedChildResponse.
                proceedToNextScreen(SelectShareFolderVC.newInstance(upFragmentIndex()!!))
            }
        }
    }

    /**
     * メール添付
     */
    private fun mailAction() {
        // Mailing needs a single checked file that is not a folder.
        if (isMultiCheck()) {
            showMessageErrorDialog(R.string.error_message_select_file_1)
            return
        }
        if (mItems.size == 0) {
            showMessageErrorDialog(R.string.error_message_selected_file)
            return
        }
        var thisForm: FolderForm? = null
        for (form in mItems) {
            if (form.isCheckedFlg) {
                thisForm = form
                break
            }
        }
        if (thisForm == null) {
            showMessageErrorDialog(R.string.error_message_selected_file)
            return
        }
        if (thisForm.type == Const.Folder.get()) {
            showMessageErrorDialog(R.string.error_message_folder_not_select)
            return
        }
        val size = ItemUtil.getFileSize(File(thisForm.absolutePath))
        // Only files whose ItemUtil.getFileSize is below 3145728 go on to MailMyFolderFileVC. Edit
        // mode is closed after that screen is pushed.
        if (size < 3145728) {
            proceedToNextScreen(MailMyFolderFileVC.newInstance(upFragmentIndex()!!, thisForm.absolutePath))
            closeNaviAction()
        } else {
            showMessageErrorDialog(R.string.error_message_temp_over_size)
        }
    }

    /**
     * ファイルのプロパティを表示する
     */
    private fun propertyAction() {
        val itemList: MutableList<FolderForm> = ArrayList()
        for (form in mItems) {
            if (form.isCheckedFlg) {
                itemList.add(form)
            }
        }
        // Exactly one checked item is required; zero or several show the same error.
        if (itemList.size != 1) {
            showMessageErrorDialog(R.string.error_message_select_file_1)
            return
        }
        val form = itemList[0]
        val documentsDir = DirPathUtil.getDocumentsMyFolderDirectory().absolutePath
        // Shows the path with the root prefix replaced by "マイフォルダ". The size string was stored by
        // getCurrentItem from file.length(), so toLong can parse it.
        val path = form.absolutePath.replace(documentsDir, "マイフォルダ")
        val message = "【ファイル名】" + form.name +
                "\n【パス　　　】" + path +
                "\n【作成日時　】" + form.updateDate +
                "\n【サイズ　　】" + ItemUtil.getFormatSizeString(form.size.toLong())
        showMessageErrorDialog(message)
    }

    /**
     * ファイルを共有する
     */
    private fun shareFileAction() {
        if (isMultiCheck()) {
            showMessageErrorDialog(R.string.error_message_select_file_1)
            return
        }
        if (mItems.size == 0) {
            showMessageErrorDialog(R.string.error_message_selected_file)
            return
        }
        var thisForm: FolderForm? = null
        for (form in mItems) {
            if (form.isCheckedFlg) {
                thisForm = form
                break
            }
        }
        if (thisForm == null) {
            showMessageErrorDialog(R.string.error_message_selected_file)
            return
        }
        if (thisForm.type == Const.Folder.get()) {
            showMessageErrorDialog(R.string.error_message_folder_not_select)
            return
        }
        try {
            val srcFile = File(thisForm.absolutePath)
            // The file goes through ItemUtil.fileMoveCopy into the cache tmp directory under its
            // own name, and the content URI is built for that file. createLayout empties the
            // directory again later.
            val tmpFile = File(DirPathUtil.getCacheTmpDirectory(), thisForm.name)
            ItemUtil.fileMoveCopy(srcFile, File(tmpFile.absolutePath), false)
            var fileUri: Uri? = null
            try {
                // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
                // outside the paths configured for that authority. That case falls through to the
                // error dialog below.
                fileUri = FileProvider.getUriForFile(App.context, "jp.ad.radix.ac.fileprovider", tmpFile)
            } catch (e: IllegalArgumentException) {
                DLOG.e(e, "%s [shareFileAction] fileUri", WebMainVC.TAG)
            }
            if (fileUri != null) {
                val mimeType = ExtensionUtil.getMimeType(srcFile.extension)
                val intent = Intent().apply {
                    // An ACTION_SEND with the file as EXTRA_STREAM and a MIME type taken from the
                    // extension, offered through a chooser.
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    type = mimeType
                }
                startActivity(Intent.createChooser(intent, resources.getText(R.string.message_to_send)))
            } else {
                showMessageErrorDialog(R.string.error_message_download_other)
            }
        } catch (e: IOException) {
            DLOG.e(e, "%s [shareFileAction]", WebMainVC.TAG)
            showMessageErrorDialog(R.string.error_message_download_other)
        }
        // Edit mode ends whether sharing succeeded or not.
        closeNaviAction()
        exchangeBar(Mode.normal)
    }

    /**
     * モーダルでその他ボタンを表示する
     */
    private fun otherAction() {
        // The button order fixes the indexes that onOtherButtonClick maps: 0 cut, 1 mail, 2 share,
        // 3 property. Both places must change together.
        ActionSheet.createBuilder(mContext, fragmentManager)
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles(getString(R.string.cut),
                        getString(R.string.mail),
                        getString(R.string.share_file),
                        getString(R.string.property))
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show()
    }

    /**
     * 複数選択されているかどうか
     */
    private fun isMultiCheck(): Boolean {
        // For example, with flags [true, false, true], the function returns true on the third
        // item.
        var checkedCount = 0
        for (form in mItems) {
            // checkedCount counts only checked items and returns as soon as a second one is found.
            if (form.isCheckedFlg && ++checkedCount > 1) {
                return true
            }
        }
        return false
    }

    /**
     * 選択している数を取得する
     */
    fun getSelectCheckCount(): Int {
        // Counts every checked entry in mItems, including entries hidden by the search filter.
        var count = 0
        for (form in mItems) {
            if (form.isCheckedFlg) {
                count += 1
            }
        }
        return count
    }

    /**
     * すべての選択状態を変更する
     */
    private fun setAllSelectCheck(isCheck: Boolean) {
        for (form in mItems) {
            form.isCheckedFlg = isCheck
        }
    }

    /**
     * 表示しているアイテムを取得する
     */
    fun getCurrentItem() {
        // Builds the listing from the disk. Every FolderForm is recreated, so all check flags come
        // back false.
        val fileList: MutableList<File> = ArrayList()
        val folderList: MutableList<File> = ArrayList()
        val notFolderList: MutableList<File> = ArrayList()
        try {
            DLOG.d("%s [getCurrentItem] %s", TAG, mAbsolutePath)
            val baseDir = File(mAbsolutePath)
            // 無ければ作成する
            if (!baseDir.exists()) {
                baseDir.mkdir()
            } else if (baseDir.isFile) {
                ItemUtil.delete(baseDir)
                baseDir.mkdir()
            }
            // A null listing is turned into a NullPointerException so that the catch below shows
            // the read-error toast.
            val files = baseDir.listFiles() ?: throw NullPointerException(mAbsolutePath)

            // フォルダとファイルに振り分ける
            for (f in files) {
                if (f.isDirectory) {
                    folderList.add(f)
                } else {
                    notFolderList.add(f)
                }
            }
            // ファイル並び替え処理
            val type = PrefUserUtil.load(FOLDER_SORT_TYPE, "0")
            val order = PrefUserUtil.load(FOLDER_SORT_ORDER, "0")
            // Folders and files are sorted separately with the same comparator, using type and
            // order preferences that default to "0". The folders are then placed before all files.
            Collections.sort(folderList, FileComparator(type, order))
            Collections.sort(notFolderList, FileComparator(type, order))
            fileList.addAll(folderList)
            fileList.addAll(notFolderList)
            mItems.clear()
            for (file in fileList) {
                val itemType = (if (file.isDirectory) Const.Folder else Const.File).get()
                // "kk" is the 1 to 24 hour, so a file modified at 00:05 shows as 24:05:00.
                val dateFormat = SimpleDateFormat("yyyy/MM/dd kk:mm:ss", Locale.JAPANESE)
                val date = dateFormat.format(file.lastModified())
                mItems.add(FolderForm(itemType, file.absolutePath, date, file.length().toString()))
            }
            updateAdapter(mItems)
        } catch (e: NullPointerException) {
            showToast(getString(R.string.error_message_myfolder_read))
            DLOG.e(e, "%s [getCurrentItem1]", TAG)
        } catch (e: Exception) {
            DLOG.e(e, "%s [getCurrentItem2]", TAG)
        }
    }

    /**
     * アダプターを更新する
     */
    protected fun updateAdapter(items: List<FolderForm>) {
        // Saving and restoring the first visible row keeps the grid from jumping to the top on
        // each refresh.
        savePosition()
        mAdapter!!.setData(items)
        mAdapter!!.notifyDataSetChanged()
        loadPosition()
    }

    /**
     * スクロールの位置を保存する
     */
    fun savePosition() {
        // Records the first visible row. loadPosition later passes it to setSelection after the
        // data changes, so that row stays at the top.
        mPosition = mGridView!!.firstVisiblePosition
    }

    /**
     * スクロールの位置を戻す
     */
    private fun loadPosition() {
        // setSelection scrolls so that the saved row is the first one visible.
        mGridView!!.setSelection(mPosition)
    }

    override fun didFinishedChildResponse(resultId: Int, vararg args: Any?) {
        // args[0] is cast to String here and to ScriptParameterDto in the next branch. Each branch
        // stores the upload target before childResponseFunc, which relies on it.
        if (resultId == ConstChildResponse.SELECT_SHAREFOLDER.get()) {
            val path = args[0] as String
            mUploadTargetParam = path
            childResponseFunc(path)

        } else if (resultId == ConstChildResponse.SELECT_SHAREFOLDER_OTHER.get()) {
            val dto = args[0] as ScriptParameterDto
            mUploadTargetParam = dto
            childResponseFunc(dto.value3)

        } else if (resultId == ConstChildResponse.SELECT_MYFOLDER.get()) {
            // After 500 ms, edit mode is closed and the back stack is unwound by this screen's
            // depth.
            mHandler.postDelayed({
                closeNaviAction()
                onBackPressedFragment(mAddFragmentCount)
            }, 500)
        }
    }

    /**
     * アップロードするダイアログを表示する
     */
    private fun childResponseFunc(path: String) {
        // Adds up the stored byte counts of the selected files for the dialog. A total above
        // 2000000 adds the slow-network warning.
        var size = 0L
        for (form in mSelectFileList) {
            size += form.size.toLong()
        }
        val sb = StringBuilder("アップロードを行いますか？\n\n")
        sb.append("【共有フォルダ】　").append(path).append("\n")
        sb.append("【サイズ　　　】　約").append(ItemUtil.getFormatSizeString(size, false)).append("\n")
        sb.append("【ファイル数　】　").append(mSelectFileList.size).append("件")
        if (size > 2000000) {
            sb.append("\n\n※ WiFi や LET 以外では５分以上の時間がかかる可能性があります。")
        }
        showMessageConfirmDialog(sb.toString(), {
            showProgress(activity, getString(R.string.upload))
            // Upload starts only after confirmation. FileUploadM reports back through the three
            // listener methods below.
            FileUploadM(this).execute(mUploadTargetParam!!, mSelectFileList)
        })
    }

    /**
     * その他ボタンが押された時
     */
    override fun onOtherButtonClick(actionSheet: ActionSheet?, index: Int) {
        // 少し遅らせて処理する
        mHandler.postDelayed({
            // Runs 500 ms after the sheet button is tapped. The index follows the button order set
            // in otherAction.
            when (index) {
                0 -> copyMoveAction(false)
                1 -> mailAction()
                2 -> shareFileAction()
                3 -> propertyAction()
                else -> {}
            }
        }, 500)
    }

    /**
     * Nothing needs undoing when the sheet closes.
     */
    override fun onDismiss(actionSheet: ActionSheet?, isCancel: Boolean) {

    }

    /**
     * After success, closeNaviAction empties mSelectFileList, so later onResume calls reset the
     * bars again.
     */
    override fun finishFileUploadTask() {
        dismissProgress()
        showToast(getString(R.string.message_upload))
        closeNaviAction()
    }

    /**
     * An error leaves the selection and edit mode unchanged.
     */
    override fun errorFileUploadTask(mssage: String) {
        dismissProgress()
        showMessageErrorDialog(mssage)
    }

    override fun progressFileUploadTask(value: Int) {
        setValueProgress(value)
    }

    /**
     * Chooses which bar pair is visible and how taps on the grid behave.
     */
    enum class Mode {
        normal, edit, search, paste
    }

    companion object {
        val TAG: String = MyFolderVC::class.java.simpleName

        /**
         * Stores the fragment index as a string, which toString reads, along with the directory
         * and depth. Passing "" as the path opens the my-folder root.
         */
        fun newInstance(fragmentIndex: Int, absolutePath: String, addFragmentCount: Int): MyFolderVC {
            val v = MyFolderVC()
            val b = Bundle()
            b.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
            b.putString("absolutePath", absolutePath)
            b.putInt("addFragmentCount", addFragmentCount)
            v.arguments = b
            return v
        }
    }
}
