/*
 * Shows the entries of one directory under the documents "my folder" root so the user can pick a
 * file, with folders listed before files and each group ordered by the saved sort preferences.
 * onCreateView reads the path and depth from the arguments, inflates the binding once, and lets
 * createLayout build the header, grid, both toolbar sets and the listing. Tapping a folder pushes
 * a new instance for that subfolder with the depth raised by one. Tapping a file hands its path
 * back through onBackPressedFragment. A search mode swaps the toolbars and filters the cached
 * listing by substring, and the grid/list choice is saved to preferences.
 */
package jp.ad.radix.ac.view.fragment

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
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
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.FragmentSelectMyfolderFileBinding
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.constant.ConstChildResponse
import jp.ad.radix.ac.model.form.FolderForm
import jp.ad.radix.ac.model.sort.FileComparator
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.TerminalUtil
import jp.ad.radix.ac.model.utility.Utility
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import jp.ad.radix.ac.view.adapter.FolderAdapter
import jp.ad.radix.ac.view.custom.BaseFragment

/**
 * マイフォルダのファイル選択画面（内部ストレージエントリーの表示）
 */
class SelectMyFolderFileVC : BaseFragment(){

    private val TAG = "SelectMyFolderFileVC"
    private var binding: FragmentSelectMyfolderFileBinding? = null

    private var mNavibar1: Toolbar? = null
    private var mNavibar2: Toolbar? = null
    private var mToolbar1: LinearLayout? = null
    private var mToolbar2: LinearLayout? = null
    protected var mGridView: GridView? = null
    private var mSearchEdit: EditText? = null
    protected var mIsGridLayout: Boolean = false
    protected var mAdapter: FolderAdapter? = null
    protected var mCellNum: Int = 0
    private var mSearchWord: String = ""

    /**
     * Full, unfiltered listing of the current directory. Search builds a separate filtered list
     * for the adapter, so this list always stays complete.
     */
    protected var mItems = mutableListOf<FolderForm>()
    protected var mHeaderTxt: TextView? = null
    /**
     * Number of pushed instances, taken from the arguments. A folder tap passes it plus one to the
     * next screen, while a file tap and the end button pass it to onBackPressedFragment.
     */
    protected var mAddFragmentCount = 0
    protected var mHeaderTitle: String = ""
    protected var mAbsolutePath: String = ""

    /** ヘッダ/フッタの表示モード  */
    enum class Mode {
        normal,
        search
    }

    override fun toString(): String {
        // Reads the FRAGMENT_TAG argument that newInstance stores as a string. It throws if the
        // arguments were never set.
        return TAG + "#" + arguments!!.getString(Const.FRAGMENT_TAG.get())
    }

    // ---------------------------------------------------------------------
    // 本メソッドをオーバーライトして自身のXMLを生成する。
    // DataBindingUtil#inflate(resource, root, attachToParent) でレイアウトを生成する。
    // ---------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        DLOG.i("【%s】",TAG)
        // A missing path becomes "", which createLayout treats as a request to open the root.
        mAbsolutePath = arguments!!.getString("absolutePath") ?: ""
        mAddFragmentCount = arguments!!.getInt("addFragmentCount")
        // The binding survives view recreation, so the layout and listing are built only once and
        // a screen the user returns to is not rescanned.
        if (null == binding){
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_select_myfolder_file, container, false)
            createLayout()
            binds()
        }
        return binding!!.root
    }

    /** Viewアクションの設定 */
    private fun binds() {
    }

    /** 画面項目の生成 */
    protected fun createLayout() {
        // ルートとなるディレクトリの確認
        val rootPath = DirPathUtil.getDocumentsMyFolderDirectory().absolutePath
        // An empty path means this is the first screen. The root is written back into the
        // arguments so a recreated fragment reopens the same place.
        if (0 == mAbsolutePath.length) {
            // 初回だけはルート(internal)
            mAbsolutePath = rootPath
            arguments!!.putString("absolutePath", mAbsolutePath)
        }

        // Headerタイトルの生成
        val defaultRoot: String = this.getString(R.string.myfolder_default_home)
        // Example: root "/r", path "/r/a/b" and home label "Home" give "Home/a/b", then "Home > a
        // > b". Every occurrence of the root string is replaced, not only the prefix.
        mHeaderTitle = mAbsolutePath.replace(rootPath, defaultRoot, false).replace("/", " > ")

        // 画面の共通項目
        mHeaderTxt = binding!!.headerTxt
        mHeaderTxt!!.text = mHeaderTitle

        // グリッド設定
        val displaySize: Point = TerminalUtil.getDisplaySize(activity!!)
        val inch: Double = TerminalUtil.getInch(activity!!)
        var imageWidth = 0
        // Wider than tall counts as landscape. Example: a 1080-pixel-wide portrait screen under
        // 6.5 inches gets 3 cells of 1080 / 3 = 360 pixels each. Integer division drops any
        // remainder.
        if (displaySize.x > displaySize.y) {
            // Landscape
            mCellNum = if (inch < 6.5) 5 else 8
            imageWidth = displaySize.x / mCellNum
        } else {
            // Portrait
            mCellNum = if (inch < 6.5) 3 else 5
            imageWidth = displaySize.x / mCellNum
        }

        // Only the stored value "1" selects the grid; any other value shows a one-column list. The
        // cell width is computed either way.
        mIsGridLayout = "1" == PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_FOLDER_LAYOUT, "0")
        mGridView = binding!!.itemGrid
        mGridView!!.numColumns = if (mIsGridLayout) mCellNum else 1
        mGridView!!.emptyView = binding!!.emptyView
        mAdapter = FolderAdapter(activity!!, imageWidth, mIsGridLayout, false)
        mGridView!!.adapter = mAdapter
        mGridView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = parent.getItemAtPosition(position) as FolderForm
            // Collapses a doubled separator; for example, "/a/" joined with "x" gives "/a//x" and
            // then "/a/x".
            var path = "$mAbsolutePath/${item.name}"
            path = path.replace("//", "/")
            if (Const.Folder.get() == item.type) {
                // フォルダ
                proceedToNextScreen(newInstance(upFragmentIndex()!!, path, mAddFragmentCount+1))
            } else {
                // ファイル　：　パスを戻す
                onBackPressedFragment(mAddFragmentCount, ConstChildResponse.SELECT_UPLOAD_FILE.get(), path)
            }
        }

        // Order matters here. exchangeBar dereferences the toolbars that makeBar assigns, and
        // getCurrentItem needs mAdapter, which is created above.
        makeBar()
        getCurrentItem()
        exchangeBar(Mode.normal)
    }

    /** ヘッダー、フッターの設定とイベント設定 */
    protected fun makeBar(){
        // Both header/footer sets are built up front. exchangeBar afterwards only toggles their
        // visibility.
        makeBarNomal()
        makeBarSearch()
    }

    /** ヘッダー、フッタ表示（通常モード）*/
    private fun makeBarNomal() {
        // ヘッダー（通常）
        mNavibar1 = binding!!.navibar
        mNavibar1!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar1!!.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The header back arrow calls the no-argument form, unlike the end button, which
                // passes the depth.
                onBackPressedFragment()
            }
        })
        mNavibar1!!.inflateMenu(R.menu.myfolder_mode_nomal)
        mNavibar1!!.apply { setTitle(R.string.title_myfolder) }
        mNavibar1!!.setOnMenuItemClickListener(object :Toolbar.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Every item in the normal menu toggles the layout, and the click is always
                // reported as consumed.
                layoutChangeAction(item)
                return true
            }
        })

        // フッター（通常）
        mToolbar1 = binding!!.toolbar

        // フッタークリック
        binding!!.searchBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                exchangeBar(Mode.search)
                // mSearchEdit is assigned in makeBarSearch, which makeBar runs right after this
                // method. The click can only happen later, so the field is set by then.
                showKeyBoard(mSearchEdit!!)
            }
        })
        binding!!.endBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressedFragment(mAddFragmentCount)
            }
        })

    }

    /** ヘッダー、フッタ表示（検索モード）*/
    private fun makeBarSearch() {
        // ヘッダー（検索）
        mNavibar2 = binding!!.navibarSearch
        mNavibar2!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar2!!.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressedFragment()
            }
        })
        mNavibar2!!.inflateMenu(R.menu.myfolder_mode_search)
        mNavibar2!!.apply { setTitle("") }
        mNavibar2!!.setOnMenuItemClickListener(object :Toolbar.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Clears the field and the stored word but leaves the adapter showing its current
                // list.
                mSearchEdit!!.setText("")
                mSearchWord = ""
                return true
            }
        })
        mSearchEdit = binding!!.searchEdit
        mSearchEdit!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, keyEvent: KeyEvent): Boolean {
                // Only the ACTION_DOWN of Enter runs the search. The key-up and all other keys
                // return false, so the EditText still handles them normally.
                if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    mSearchWord = (view as EditText).text.toString()
                    hideKeyBoard()
                    val items = mutableListOf<FolderForm>()
                    for (item in mItems) {
                        // The match is a case-sensitive substring test. An empty word matches
                        // every item, because indexOf("") returns 0.
                        if (item.name.indexOf(mSearchWord) != -1) {
                            items.add(item)
                        }
                    }
                    updateAdapter(items)
                    exchangeBar(Mode.normal)
                    val filter: String = "[フィルター] $mSearchWord"
                    // Example: with 10 entries and 4 matches, the header reads "[フィルター] word". If
                    // all 10 match, the folder title is shown again.
                    mHeaderTxt!!.text = if (mItems.size == items.size) mHeaderTitle else filter
                    return true
                }
                return false
            }
        })

        // フッター（検索）
        mToolbar2 = binding!!.toolbarSearch
        // フッタークリック
        binding!!.cancelBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Returns to the normal bars. The grid keeps whatever list was last passed to the
                // adapter.
                exchangeBar(Mode.normal)
                mSearchWord = ""
                hideKeyBoard()
            }
        })
    }

    /** ヘッダー、フッタの切り替え */
    private fun exchangeBar(mode: Mode) {
        when (mode) {
            Mode.normal -> {
                mNavibar1!!.visibility = View.VISIBLE
                mNavibar2!!.visibility = View.GONE
                mToolbar1!!.visibility = View.VISIBLE
                mToolbar2!!.visibility = View.GONE
                // The grid accepts taps only in normal mode, so an item cannot be opened while the
                // search bar is showing.
                mGridView!!.isEnabled = true
                mGridView!!.setBackgroundColor(Utility.getColor(mContext!!,R.color.grid_default))
            }
            Mode.search -> {
                mNavibar1!!.visibility = View.GONE
                mNavibar2!!.visibility = View.VISIBLE
                mToolbar1!!.visibility = View.GONE
                mToolbar2!!.visibility = View.VISIBLE
                mGridView!!.isEnabled = false
                mGridView!!.setBackgroundColor(Color.LTGRAY)
            }
        }
    }

    /** グリッドとリストの切り替え */
    private fun layoutChangeAction(item: MenuItem){
        // Flips the mode, shows the icon for the other mode, resets the column count and the
        // adapter, then saves "1" or "0" for createLayout to read next time.
        mIsGridLayout = !mIsGridLayout
        item.setIcon(if (mIsGridLayout) R.drawable.ic_list else R.drawable.ic_grid)
        mGridView!!.numColumns = if (mIsGridLayout) mCellNum else 1
        mAdapter!!.setGridLayout(mIsGridLayout)
        PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_FOLDER_LAYOUT, if (mIsGridLayout) "1" else "0")
    }

    /** ディレクトリのファイルを取得して表示 */
    protected fun getCurrentItem(){
        val allFiles : MutableList<File> = mutableListOf<File>()
        val dirFiles : MutableList<File> = mutableListOf<File>()
        val files: MutableList<File> = mutableListOf<File>()

        var directory = File(mAbsolutePath)
        // mkdir creates only the last path level. If it fails, listFiles returns null, which is
        // handled below.
        if (!directory.exists()) {
            directory.mkdir()
        }
        val entries = directory.listFiles()
        // listFiles returns null when the path is not a directory or cannot be read. In that case
        // the list stays empty and the empty view is shown.
        if (entries != null) {
            for (file in entries) {
                if (file.isDirectory) {
                    dirFiles.add(file)
                } else {
                    files.add(file)
                }
            }
        }
        val sortType = PrefUserUtil.load(PrefUserUtil.UserConst.FOLDER_SORT_TYPE, "0")
        val sortOrder = PrefUserUtil.load(PrefUserUtil.UserConst.FOLDER_SORT_ORDER, "0")
        // Folders and files are sorted separately with the same comparator, so folders always come
        // first whatever the sort order.
        Collections.sort(dirFiles, FileComparator(sortType, sortOrder))
        Collections.sort(files, FileComparator(sortType, sortOrder))

        allFiles.addAll(dirFiles)
        allFiles.addAll(files)

        mItems.clear()
        for (file in allFiles) {
            val type = if (file.isDirectory) Const.Folder.get() else Const.File.get()
            // The "kk" pattern gives hours 1–24, so midnight prints as 24.
            val sdf = SimpleDateFormat("yyyy/MM/dd kk:mm:ss", Locale.JAPANESE)
            // The size is the raw byte count from File.length as a string, and the timestamp comes
            // from lastModified in milliseconds.
            mItems.add(FolderForm(type, file.absolutePath, sdf.format(file.lastModified()), file.length().toString()))
        }
        updateAdapter(mItems)
    }

    /** 表示リストの更新 */
    protected fun updateAdapter(list:MutableList<FolderForm>){
        mAdapter!!.setData(list)
        // Without this notification the grid would keep drawing the previous data.
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * 遷移時のパラメータ引き継ぎ
     */
    companion object {
        /**
         * 引数を設定したインスタンスを生成する
         * @param fragmentIndex　－　フラグメントのインデックス
         */
        fun newInstance(fragmentIndex:Int, absolutePath:String, addFragmentCount:Int): SelectMyFolderFileVC {
            val fragment = SelectMyFolderFileVC()
            val args = Bundle()
            // Stored as a string because toString reads it back with getString.
            args.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
            args.putString("absolutePath", absolutePath)
            args.putInt("addFragmentCount", addFragmentCount)
            fragment.arguments = args
            return fragment
        }
    }

}
