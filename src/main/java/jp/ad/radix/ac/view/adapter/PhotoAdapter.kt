/*
 * Binds FolderForm entries to square photo cells, each showing a thumbnail and, in edit mode, a
 * check mark. Thumbnails come from ThumbnailDownloadTask under a SHA-1 key of the name plus the
 * update date. onUpdateItem redraws the list when the task calls back. Unlike FolderAdapter, edit
 * mode is fixed at construction and there is no list-style layout.
 */
package jp.ad.radix.ac.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.form.FolderForm
import jp.ad.radix.ac.model.utility.ThumbnailDownloadTask
import jp.ad.radix.ac.model.utility.ThumbnailDownloadTask.ThumbnailDownloadTaskListener
import jp.ad.radix.ac.model.utility.Utility

class PhotoAdapter(
    private val mContext: Context,
    cellSize: Int,
    isEditMode: Boolean
) : ArrayAdapter<FolderForm>(mContext, mViewResourceId), ThumbnailDownloadTaskListener {

    companion object {
        private val mViewResourceId = R.layout.cell_photo_row
    }

    private val mInflater: LayoutInflater
    private val mThumbnail: ThumbnailDownloadTask
    private var mCellSize: Int = 0
    /**
     * Set only in the constructor with no setter, so a different edit mode requires building a new
     * adapter.
     */
    private var mIsEditMode: Boolean = false

    init {
        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mThumbnail = ThumbnailDownloadTask(mContext, cellSize, this)

        mIsEditMode = isEditMode
        mCellSize = cellSize
    }

    /**
     * Replaces every cell, and a null list leaves the adapter empty.
     */
    fun setData(items: List<FolderForm>?) {
        clear()
        if (null != items) addAll(items)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: ViewHolder
        if (null == convertView) {
            // Views are looked up once per inflated cell, and the icon is made mCellSize square
            // only here. Recycled cells reuse the holder kept in the tag.
            convertView = mInflater.inflate(mViewResourceId, null)
            holder = ViewHolder()

            holder.itemCellGrid = convertView!!.findViewById(R.id.itemCellGrid) as LinearLayout
            holder.iconImg = convertView.findViewById(R.id.iconImg) as ImageView
            holder.checkImg = convertView.findViewById(R.id.checkImg) as ImageView
            val layoutParams = holder.iconImg!!.layoutParams
            layoutParams.height = mCellSize
            layoutParams.width = mCellSize
            holder.iconImg!!.layoutParams = layoutParams

            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val item = getItem(position)

        // 写真マスターアイコン設定
        val name = item!!.name
        val updateDate = item.updateDate
        val builder = StringBuilder(name)
        builder.append(updateDate)
        // This uses the same key scheme as FolderAdapter: for example, name "img" and date "y"
        // hash the string "imgy". The key is stored in the icon's tag, and the old image is
        // cleared so a recycled cell does not show the previous photo.
        val key = Utility.sha1(builder.toString())
        holder.iconImg!!.tag = key
        holder.iconImg!!.setImageDrawable(null)
        val bitmap = mThumbnail.getBitmap(item, key)
        holder.iconImg!!.setImageBitmap(bitmap)

        // Outside edit mode the check mark is GONE, and in edit mode it mirrors isCheckedFlg.
        if (!mIsEditMode) {
            holder.checkImg!!.visibility = View.GONE
        } else {
            holder.checkImg!!.visibility = View.VISIBLE
            if (item.isCheckedFlg) {
                holder.checkImg!!.setImageResource(R.mipmap.ico_check_on)
            } else {
                holder.checkImg!!.setImageResource(R.mipmap.ico_check_off)
            }
        }
        return convertView
    }

    /**
     * Thumbnail task callback: the redraw makes visible cells bind again and request their bitmaps
     * anew.
     */
    override fun onUpdateItem() {
        notifyDataSetChanged()
    }

    class ViewHolder {
        var itemCellGrid: LinearLayout? = null
        var iconImg: ImageView? = null
        var checkImg: ImageView? = null
    }
}
