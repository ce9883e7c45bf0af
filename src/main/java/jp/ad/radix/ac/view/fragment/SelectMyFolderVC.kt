package jp.ad.radix.ac.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale

import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.FragmentSelectMyfolderBinding
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.constant.ConstChildResponse
import jp.ad.radix.ac.model.form.FolderForm
import jp.ad.radix.ac.model.sort.FileComparator
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.TerminalUtil
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import jp.ad.radix.ac.view.adapter.FolderAdapter
import jp.ad.radix.ac.view.custom.BaseFragment

class SelectMyFolderVC() : BaseFragment() {
    /** It's used for binding with XML. */
    private var binding: FragmentSelectMyfolderBinding? = null

    /** Tag with the fragment index. */
    override fun toString(): String {
        // Reads the tag that newInstance stores as a String, so this throws if the fragment was
        // created without arguments.
        return StringBuilder(TAG).append("#").append(arguments!!.getString(Const.FRAGMENT_TAG.get())).toString()
    }

    /** A List to hold Items for a ListView. */
    protected var mItems: MutableList<FolderForm> = ArrayList()

    /** Adapter for items. */
    protected var mAdapter: FolderAdapter? = null

    /** Title for this fragment including the absolute path. */
    protected var mHeaderTitle = ""
    /** Absolute dir path for the current folder. */
    protected var mAbsolutePath = ""

    /** Counter to add a going-through fragment. */
    protected var mAddFragmentCount: Int = 0

    /** Folder view. */
    protected var mGridView: GridView? = null

    /** Header text. */
    protected var mHeaderTxt: TextView? = null

    /** Number of cells. */
    protected var mCellNum: Int = 0

    /** Whether it is a grid view. */
    protected var mIsGridLayout: Boolean = false

    /** Navigation Bar. */
    private var mNavibar: Toolbar? = null

    /** Just save the position here. */
    private var mPosition: Int = 0

    /** Inflate views. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        DLOG.i("【%s】", TAG)

        // Get arguments and parameters.
        val argument = arguments!!
        // A missing path becomes empty, and createLayout then swaps in the default home folder.
        mAbsolutePath = argument.getString("absolutePath").orEmpty()
        mAddFragmentCount = argument.getInt("addFragmentCount")

        // Inflate fragment_select_myfolder.xml and create binding.
        if (binding == null) {
            // The binding is kept across view recreation, so layout setup and the first listing
            // run only once per fragment instance.
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_select_myfolder, container, false)
            createLayout()
            binds()
        }
        return binding!!.getRoot()
    }

    protected fun createLayout() {
        // Fall back to the default home folder when no path is given.
        val defaultHome = DirPathUtil.getDocumentsMyFolderDirectory().absolutePath
        if (mAbsolutePath.length == 0) {
            mAbsolutePath = defaultHome
            // Writing the default back into the arguments means a recreated fragment reads the
            // same path.
            arguments!!.putString("absolutePath", mAbsolutePath)
        }

        // Convert the absolute path into a user-readable text for a folder name.
        val homeTxt: String = mAbsolutePath.replace(defaultHome, getString(R.string.myfolder_default_home))
        // The home prefix is replaced by R.string.myfolder_default_home, then each "/" becomes " >
        // ", so "<home>/a/b" shows as "<label> > a > b".
        mHeaderTitle = homeTxt.replace(Regex("/"), " > ")
        mHeaderTxt = binding!!.headerTxt
        mHeaderTxt!!.setText(mHeaderTitle)

        // Calc cell width dp inch
        var cellWidth: Int
        val size = TerminalUtil.getDisplaySize(activity!!)
        val inch: Double = TerminalUtil.getInch(activity!!)
        // Width greater than height counts as landscape; below 6.5 inches counts as a phone.
        if (size.x > size.y) {
            // landscape
            // cell number will be 8 on tablets and 5 on smartphones
            mCellNum = if (inch < 6.5) 5 else 8
            cellWidth = size.x / mCellNum
        } else {
            // portrait
            // cell number will be 3 on smartphones and 5 on tablets
            mCellNum = if (inch < 6.5) 3 else 5
            // Integer division floors the width, e.g. a 1080 px wide portrait phone gets 3 cells
            // of 360 px each.
            cellWidth = size.x / mCellNum
        }

        // Create Adapter.
        mIsGridLayout = false
        mGridView = binding!!.itemGrid
        // With mIsGridLayout false this is a one-column list, and mCellNum only feeds the cell
        // width.
        mGridView!!.setNumColumns(if (mIsGridLayout) mCellNum else 1)
        mGridView!!.setEmptyView(binding!!.emptyView)
        mAdapter = FolderAdapter(activity!!, cellWidth, mIsGridLayout, false)
        mGridView!!.setAdapter(mAdapter)
        mGridView!!.setOnItemClickListener(AdapterView.OnItemClickListener({ parent, view, position, _id ->
            // Open a file (directory) view by grid view.
            val item = parent.getItemAtPosition(position) as FolderForm

            // DirPath or FilePath
            var nextDirPath = StringBuilder(mAbsolutePath).append("/").append(item.name).toString()
            // Collapses the doubled slash from a trailing or leading "/" in one non-overlapping
            // pass, so "/x//y" becomes "/x/y" but "///" only becomes "//".
            nextDirPath = nextDirPath.replace(Regex("//"), "/")

            // Go to the next Fragment.
            proceedToNextScreen(SelectMyFolderVC.newInstance(upFragmentIndex()!!, nextDirPath, mAddFragmentCount + 1))
        }))

        makeBar()
        getCurrentItem()
    }

    private fun binds() {
    }

    // region: navigation bar.
    /** Make a title bar and its menu. */
    private fun makeBar() {
        // Make a title bar and its menu
        mNavibar = binding!!.navibar
        mNavibar!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar!!.setNavigationOnClickListener {
            onBackPressedFragment()
        }
        mNavibar!!.inflateMenu(R.menu.select_myfolder)
        mNavibar!!.setTitle(R.string.title_myfolder)
        mNavibar!!.setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener({
            // Any menu item returns the current folder as the SELECT_MYFOLDER result.
            onBackPressedFragment(mAddFragmentCount, ConstChildResponse.SELECT_MYFOLDER.get(), mAbsolutePath)
            true /*return true so that it will consume this event.*/
        }))

        // Set up cancel btn.
        binding!!.cancelBtn.setOnClickListener({
            // Cancel pops all pushed folder screens without returning a path.
            onBackPressedFragment(mAddFragmentCount)
        })
    }
    // endregion

    /** Update list view. */
    protected fun getCurrentItem() {
        // Directories, other files and all listed items.
        val dirlist: MutableList<File> = ArrayList()
        val files: MutableList<File> = ArrayList()
        val listall: MutableList<File> = ArrayList()

        // Files.
        val file = File(mAbsolutePath)
        // mkdir creates only the last segment and its result is ignored; if that fails, listFiles
        // returns null and the list stays empty.
        if (file.exists() == false) file.mkdir()
        val lstFile = file.listFiles()
        if (lstFile != null && lstFile.size > 0) {
            for (fl in lstFile) {
                if (fl.isDirectory()) dirlist.add(fl) else files.add(fl)
            }
        }

        // Sort folders; only folders are listed.
        val sortType = PrefUserUtil.load(PrefUserUtil.UserConst.FOLDER_SORT_TYPE, "0")
        val sortOrder = PrefUserUtil.load(PrefUserUtil.UserConst.FOLDER_SORT_ORDER, "0")
        Collections.sort(dirlist, FileComparator(sortType, sortOrder))
        // Only directories go into listall, so plain files are never shown.
        listall.addAll(dirlist)

        // Create form list.
        mItems.clear()
        for (item in listall) {
            mItems.add(FolderForm(
                    if (item.isDirectory()) Const.Folder.get() else Const.File.get(), // resource
                    item.getAbsolutePath(), // name (absolute path)
                    SimpleDateFormat("yyyy/MM/dd kk:mm:ss", Locale.JAPANESE).format(item.lastModified()), // last modified date
                    item.length().toString() // size
            ))
        }

        // Update listview with accessing adapter.
        updateAdapter(mItems)
    }

    protected fun updateAdapter(updateItems: MutableList<FolderForm>) {
        // The last visible row is saved before the data is replaced and restored afterwards, and
        // setSelection makes that row the first visible one.
        savePosition()
        mAdapter!!.setData(updateItems)
        mAdapter!!.notifyDataSetChanged()
        loadPosition()
    }

    private fun savePosition() {
        mPosition = mGridView!!.lastVisiblePosition
    }

    private fun loadPosition() {
        mGridView!!.setSelection(mPosition)
    }

    companion object {
        val TAG: String = SelectMyFolderVC::class.java.getSimpleName()

        fun newInstance(fragmentIndex: Int, absolutePath: String, addFragmentCount: Int): SelectMyFolderVC {
            val vc = SelectMyFolderVC()
            // Passes the index information so that it can back onto the right fragment.
            val args = Bundle()
            // The index is stored as a String, and toString reads it back with getString.
            args.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
            args.putString("absolutePath", absolutePath)
            args.putInt("addFragmentCount", addFragmentCount)
            vc.setArguments(args)
            return vc
        }
    }
}
