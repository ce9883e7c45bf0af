/*
 * Shows album items in a grid of square cells, each with a title, a thumbnail or a folder icon,
 * and a check mark in edit mode. Thumbnails come from one ThumbnailDownloadTask built with this
 * adapter as its listener. getView asks the task for a bitmap by key, and when the task reports an
 * update through onUpdateItem, the adapter redraws. That redraw runs getView again, which asks the
 * task once more.
 */
package jp.ad.radix.ac.view.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.form.AlbumForm
import jp.ad.radix.ac.model.utility.ExtensionUtil
import jp.ad.radix.ac.model.utility.ThumbnailDownloadTask
import jp.ad.radix.ac.model.utility.Utility

/**
 * サムネイル一覧表示用アダプタ
 */
class AlbumAdapter(private val mContext: Context, cellSize: Int, isEditMode: Boolean) : ArrayAdapter<AlbumForm>(mContext, mViewResourceId), ThumbnailDownloadTask.ThumbnailDownloadTaskListener {

    private val mInflater: LayoutInflater

    /**
     * Edge length, in layout pixels, given to each icon when its row is inflated.
     */
    private var mCellSize: Int = 0

    // 編集モードフラグ
    private var mIsEditMode: Boolean = false

    /**
     * Built once per adapter with this adapter as its listener, so one task serves every cell.
     */
    private val mThumbnail: ThumbnailDownloadTask

    init {
        this.mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.mThumbnail = ThumbnailDownloadTask(this.mContext, cellSize, this)
        this.mIsEditMode = isEditMode
        this.mCellSize = cellSize
    }

    fun setData(items: List<AlbumForm>?) {
        clear()
        if (items != null) {
            addAll(items)
        }
    }

    /**
     * 編集モードをセット
     * @param isEditMode true:編集可、false:編集不可
     */
    fun setEditMode(isEditMode: Boolean) {
        // Only stores the flag. Rows pick it up on their next getView, so shown cells change only
        // once the list is redrawn.
        this.mIsEditMode = isEditMode
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // variables
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            convertView = mInflater.inflate(mViewResourceId, null)
            holder = ViewHolder()
            holder.itemCellGrid = convertView!!.findViewById(R.id.itemCellGrid) as LinearLayout
            holder.iconImg = convertView.findViewById(R.id.iconImg) as ImageView
            holder.checkImg = convertView.findViewById(R.id.checkImg) as ImageView
            holder.title = convertView.findViewById(R.id.titleTxt) as TextView
            // アイコンをセルサイズに合わせる
            val lp = holder.iconImg!!.layoutParams
            lp.height = mCellSize
            lp.width = mCellSize
            holder.iconImg!!.layoutParams = lp
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        run {
            // data
            val item = getItem(position)

            holder.title!!.text = item!!.title

            // 名前があればサムネイル、無ければフォルダアイコンを表示
            if (!TextUtils.isEmpty(item.item.name)) {
                //サムネイル設定
                val allPath = StringBuilder(item.item.name).append(item.item.updateDate).toString()
                val key = Utility.sha1(allPath)
                // タグに名前を保存
                holder.iconImg!!.tag = key
                holder.iconImg!!.setImageDrawable(null)
                holder.iconImg!!.setImageBitmap(mThumbnail.getBitmap(item.item, key))
            } else {
                // An empty tag marks the cell as holding a folder icon rather than a thumbnail
                // key.
                holder.iconImg!!.tag = ""
                holder.iconImg!!.setImageDrawable(null)
                holder.iconImg!!.setImageBitmap(ExtensionUtil.getDirectoryBitmap(mContext.resources))
            }

            // チェックマーク表示処理
            if (mIsEditMode && item.isCheckEnable) {
                // Shown only when edit mode is on and the item allows checking. Otherwise it is
                // set to GONE and takes no space.
                holder.checkImg!!.visibility = View.VISIBLE
                // ON/OFF
                if (item.isCheckedFlg) {
                    holder.checkImg!!.setImageResource(R.mipmap.ico_check_on)
                } else {
                    holder.checkImg!!.setImageResource(R.mipmap.ico_check_off)
                }
            } else {
                holder.checkImg!!.visibility = View.GONE
            }
        }
        return convertView
    }
    /**
     * サムネイルタスクリスナー
     */
    override fun onUpdateItem() {
        // 非同期でサムネイル取得完了
        notifyDataSetChanged()
    }

    class ViewHolder {
        var itemCellGrid: LinearLayout? = null
        var iconImg: ImageView? = null
        var checkImg: ImageView? = null
        var title: TextView? = null
    }

    companion object {

        private val mViewResourceId = R.layout.cell_album_row
    }
}
