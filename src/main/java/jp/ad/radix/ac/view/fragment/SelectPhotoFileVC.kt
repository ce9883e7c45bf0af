/*
 * Shows the image files found directly inside the photo home directory as a grid and returns the
 * tapped file's path to the calling screen. onCreateView inflates the binding only once.
 * createLayout sizes the grid, installs the adapter and tap handler, builds the toolbar and then
 * runs the first scan. getCurrentItem lists the folder, sorts it, wraps each file in a FolderForm,
 * keeps only images and hands the list to updateAdapter. mItems and mAdapter are shared between
 * these steps, so the adapter must exist before any scan runs.
 */
package jp.ad.radix.ac.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale

import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.FragmentSelectPhotoBinding
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.constant.ConstChildResponse
import jp.ad.radix.ac.model.form.FolderForm
import jp.ad.radix.ac.model.sort.FileComparator
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.ExtensionUtil
import jp.ad.radix.ac.model.utility.TerminalUtil
import jp.ad.radix.ac.view.adapter.PhotoAdapter
import jp.ad.radix.ac.view.custom.BaseFragment

/**
 * 写真ファイル選択リストFragment
 *
 */
class SelectPhotoFileVC : BaseFragment() {

  /**
   * Reads the index string that newInstance stores under FRAGMENT_TAG; this throws if arguments
   * was never set.
   */
  override fun toString(): String {
    return StringBuilder(TAG).append("#").append(arguments!!.getString(Const.FRAGMENT_TAG.get())).toString()
  }

  /** DataBinding */
  private var binding: FragmentSelectPhotoBinding? = null

  /** NavigationBar */
  private var mNavibar: Toolbar? = null
  /** GridView */
  protected var mGridView: GridView? = null
  /** Adapter */
  protected var mAdapter: PhotoAdapter? = null
  /** アイテム数 */
  protected var mCellNum: Int = 0
  /** リストアイテム */
  protected var mItems: MutableList<FolderForm> = mutableListOf()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    DLOG.i("【%s】", TAG)

    // The binding outlives view recreation, so layout setup and the folder scan run only on the
    // first call.
    if (binding == null) {
      //-- DataBinding
      binding = DataBindingUtil.inflate(inflater, R.layout.fragment_select_photo, container, false)
      createLayout()
      binds()
    }
    return binding!!.root
  }

  /**
   * Layout調整
   */
  protected fun createLayout() {
    val size = TerminalUtil.getDisplaySize(activity!!)

    // 端末サイズによってアイテム数を変更する
    val width: Int

    val inch = TerminalUtil.getInch(activity!!)
    // Wider than tall counts as landscape. For example, 1920x1080 on a 5.5 inch device gives 5
    // columns of 384 px, and 1080x1920 on the same device gives 3 columns of 360 px.
    if (size.x > size.y) {
      // 横向き
      mCellNum = if (inch < 6.5) 5 else 8
      width = size.x / mCellNum  // 1つあたりのアイテムサイズ
    } else {
      // 縦向き
      mCellNum = if (inch < 6.5) 3 else 5
      width = size.x / mCellNum  // 1つあたりのアイテムサイズ
    }
    binding!!.let {
      // アイテム数を指定
      mGridView = it.itemGrid
      mGridView!!.numColumns = mCellNum
      mGridView!!.emptyView = it.emptyView
      // The computed cell width is passed to the adapter so each cell fills one column.
      mAdapter = PhotoAdapter(activity!!, width, false)
      mGridView!!.adapter = mAdapter

      mGridView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
          val item = parent.getItemAtPosition(position) as FolderForm
          // Collapsing "//" covers a home path that already ends in a slash: "/p/photos/" + "/" +
          // "a.jpg" becomes "/p/photos/a.jpg".
          val path = StringBuilder(DirPathUtil.getPhotoHomePath()).append("/")
              .append(item.name).toString().replace(Regex("//"), "/")
          // Closes this screen and hands the path back under the SELECT_UPLOAD_FILE response code.
          onBackPressedFragment(1, ConstChildResponse.SELECT_UPLOAD_FILE.get(), path)
        }
      }
    }
    // Runs after mAdapter is assigned, because getCurrentItem ends in updateAdapter, which
    // dereferences it with !!.
    makeBar()

    // -- 初回更新
    getCurrentItem()
  }

  //-------------------------------------------------------------------------------------------------//
  // NavigationBar
  //-------------------------------------------------------------------------------------------------//
  private fun makeBar() {
    binding!!.let { binds ->
      mNavibar = binds.navibar
      mNavibar!!.setNavigationIcon(R.drawable.ic_navigation_back)
      //-- 戻る
      mNavibar!!.setNavigationOnClickListener{ onBackPressedFragment() }
      mNavibar!!.setTitle(R.string.title_photo)
      //-- 選択
      binds.endBtn.setOnClickListener { onBackPressedFragment() }
    }
  }

  /**
   * 現在表示する項目リストを取得
   */
  protected fun getCurrentItem() {
    //-- 写真ファイル一覧を更新
    var tmpList: MutableList<File> = mutableListOf()
    val listFile = ArrayList<File>()
    //-- Dirを取得
    val folderPath = DirPathUtil.getPhotoHomePath()
    val folder = File(folderPath)
    // mkdir creates only the last path level; if it fails, listFiles below returns null and the
    // grid stays empty.
    if (!folder.exists()) folder.mkdir()

    //-- 隠しファイルも取得
    val files = folder.listFiles()
    // listFiles is null when the folder cannot be listed; null and empty both leave mItems empty,
    // so the grid's emptyView is shown.
    if (files != null && files.isNotEmpty()) {
      for (file in files) {
        if (!file.isDirectory) {
          listFile.add(file)
        }
      }
    }
    //-- ASC
    Collections.sort(listFile, FileComparator("1", "1"))

    //-- ソートの結果
    tmpList.addAll(listFile)

    mItems.clear()
    for (file in tmpList) {
      // Each entry stores a type, the absolute path, a modified time formatted with kk (hours 1 to
      // 24) and the size in bytes as text.
      val folderForm = FolderForm(
          if (file.isDirectory)
            Const.Folder.get()
          else
            Const.File.get(),
          file.absolutePath,
          SimpleDateFormat("yyyy/MM/dd kk:mm:ss", Locale.JAPANESE).format(file.lastModified()),
          file.length().toString()
      )
      // Only entries whose extension ExtensionUtil treats as an image are kept, so other files in
      // the folder never appear.
      if (ExtensionUtil.isImage(folderForm.extension)) mItems.add(folderForm)
    }
    updateAdapter(mItems)
  }

  /**
   * リストアイテムの内容を更新
   *
   * @param list リストデータ
   */
  protected fun updateAdapter(list: List<FolderForm>) {
    // The adapter receives the shared mItems list itself and is then told to redraw.
    mAdapter!!.setData(list)
    mAdapter!!.notifyDataSetChanged()
  }


  //-------------------------------------------------------------------------------------------------//
  // DataBinding
  //-------------------------------------------------------------------------------------------------//
  private fun binds() {
  }

  //-------------------------------------------------------------------------------------------------//
  // Companion
  //-------------------------------------------------------------------------------------------------//
  companion object {
    val TAG: String = SelectPhotoFileVC::class.java.simpleName

    /**
     * Fragmentインスタンス生成
     *
     * @param fragmentIndex
     * @return
     */
    fun newInstance(fragmentIndex: Int): SelectPhotoFileVC {
      // The index is stored as a string under FRAGMENT_TAG, which toString later reads.
      val vc = SelectPhotoFileVC()

      // Fragment表示に必要なデータの設定
      val args = Bundle()
      args.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
      vc.arguments = args
      return vc
    }
  }
}
