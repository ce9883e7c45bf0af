/*
 * Binds a list of FolderForm entries to rows of a single layout that holds both a list-style cell
 * and a grid-style cell, showing one and hiding the other according to the grid flag. Each row
 * asks ThumbnailDownloadTask for a bitmap under a SHA-1 key built from the item's name and update
 * date. The task reports back through onUpdateItem, which redraws the list. Callers load items
 * with setData and change grid or edit mode with the setters. The setters only store a field, so
 * the list shows the new mode after its next redraw. Rows are recycled through a ViewHolder kept
 * in each row's tag.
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
import jp.ad.radix.ac.model.form.FolderForm
import jp.ad.radix.ac.model.utility.ItemUtil
import jp.ad.radix.ac.model.utility.ThumbnailDownloadTask
import jp.ad.radix.ac.model.utility.ThumbnailDownloadTask.ThumbnailDownloadTaskListener
import jp.ad.radix.ac.model.utility.Utility

class FolderAdapter(
    private val mContext: Context,
    cellSize: Int,
    isGridLayout: Boolean,
    isEditMode: Boolean
) : ArrayAdapter<FolderForm>(mContext, mViewResourceId), ThumbnailDownloadTaskListener {

    /**
     * FOLDER and FILE are compared with FolderForm.type in getView. FOLDER rows get a date memo
     * and an arrow, and FILE rows get the date plus the size. A type matching neither leaves the
     * memo and arrow views as the recycled row last had them.
     */
    companion object {
        val FOLDER = "0"
        val FILE = "1"
        private val mViewResourceId = R.layout.cell_myfolder_row
    }

    private val mInflater: LayoutInflater
    private val mThumbnail: ThumbnailDownloadTask
    /**
     * This is set only in the constructor and sizes the grid icon in both width and height; the
     * same value is also passed to ThumbnailDownloadTask.
     */
    private var mCellSize: Int = 0
    private var mIsGridLayout: Boolean = false
    private var mIsEditMode: Boolean = false

    init {
        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mThumbnail = ThumbnailDownloadTask(mContext, cellSize, this)

        mIsGridLayout = isGridLayout
        mIsEditMode = isEditMode
        mCellSize = cellSize
    }

    /**
     * Replaces every row, and a null list leaves the adapter empty. ArrayAdapter's clear and
     * addAll notify the list themselves by default.
     */
    fun setData(items: List<FolderForm>?) {
        clear()
        if (null != items) addAll(items)
    }

    /**
     * Stores the flag only; rows switch layout only once the list is redrawn, for example by
     * notifyDataSetChanged. setEditMode below behaves the same way.
     */
    fun setGridLayout(isGridLayout: Boolean) {
        mIsGridLayout = isGridLayout
    }

    fun setEditMode(isEditMode: Boolean) {
        mIsEditMode = isEditMode
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: ViewHolder
        if (null == convertView) {
            // A new row is inflated without a parent, and its views are looked up once and cached
            // in the holder. The grid icon is sized to mCellSize by mCellSize only here, since
            // recycled rows keep these layout params.
            convertView = mInflater.inflate(mViewResourceId, null)
            holder = ViewHolder()

            holder.itemCellList = convertView!!.findViewById(R.id.itemCellList) as LinearLayout
            holder.iconImg1 = convertView.findViewById(R.id.iconImg1) as ImageView
            holder.nameTxt1 = convertView.findViewById(R.id.nameTxt1) as TextView
            holder.memoTxt = convertView.findViewById(R.id.memoTxt) as TextView
            holder.arrowImg = convertView.findViewById(R.id.arrowImg) as ImageView
            holder.separator = convertView.findViewById(R.id.separator)
            holder.itemCellGrid = convertView.findViewById(R.id.itemCellGrid) as LinearLayout
            holder.iconImg2 = convertView.findViewById(R.id.iconImg2) as ImageView
            holder.nameTxt2 = convertView.findViewById(R.id.nameTxt2) as TextView
            holder.checkImg = convertView.findViewById(R.id.checkImg) as ImageView
            val layoutParams = holder.iconImg2!!.layoutParams
            layoutParams.height = mCellSize
            layoutParams.width = mCellSize
            holder.iconImg2!!.layoutParams = layoutParams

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
        // The thumbnail key is the name followed directly by updateDate, then hashed. For example,
        // name "photo" and date "x" give sha1("photox"), so a renamed or re-dated item gets a new
        // key.
        val key = Utility.sha1(builder.toString())

        if (!mIsGridLayout) {
            // The key goes into the icon's tag, and the old image is cleared before the fetch so a
            // recycled row does not keep the previous item's picture.
            holder.iconImg1!!.tag = key
            holder.iconImg1!!.setImageDrawable(null)
            val bitmap = mThumbnail.getBitmap(item, key)
            holder.iconImg1!!.setImageBitmap(bitmap)
            holder.nameTxt1!!.text = item.name
            // Folders show the update date only when it is non-empty. The right-hand image is the
            // arrow in normal mode and the check state in edit mode.
            if (FOLDER == item.type) {
                if (TextUtils.isEmpty(item.updateDate)) {
                    holder.memoTxt!!.visibility = View.GONE
                } else {
                    holder.memoTxt!!.visibility = View.VISIBLE
                    holder.memoTxt!!.text = item.updateDate
                }
                holder.arrowImg!!.visibility = View.VISIBLE
                if (!mIsEditMode) {
                    holder.arrowImg!!.setImageResource(R.mipmap.ico_arrow_big)
                } else {
                    if (item.isCheckedFlg) {
                        holder.arrowImg!!.setImageResource(R.mipmap.ico_check_on)
                    } else {
                        holder.arrowImg!!.setImageResource(R.mipmap.ico_check_off)
                    }
                }
            } else if (FILE == item.type) {
                // Files always show a memo made of the date and the formatted byte size, and show
                // the check image only in edit mode. INVISIBLE keeps the image's space in the row
                // when it is hidden.
                holder.memoTxt!!.visibility = View.VISIBLE
                holder.memoTxt!!.text = (item.updateDate
                        + ", " + ItemUtil.getFormatSizeString(item.size.toLong(), false))
                if (!mIsEditMode) {
                    holder.arrowImg!!.visibility = View.INVISIBLE
                } else {
                    holder.arrowImg!!.visibility = View.VISIBLE
                    if (item.isCheckedFlg) {
                        holder.arrowImg!!.setImageResource(R.mipmap.ico_check_on)
                    } else {
                        holder.arrowImg!!.setImageResource(R.mipmap.ico_check_off)
                    }
                }
            }
            // Both cells live in one layout, so every bind sets the visibility of both, undoing
            // whichever mode a recycled row was last bound in.
            holder.itemCellList!!.visibility = View.VISIBLE
            holder.separator!!.visibility = View.VISIBLE
            holder.itemCellGrid!!.visibility = View.GONE
        } else {
            // Grid cells show only the icon and name, and the check overlay is removed entirely
            // outside edit mode.
            holder.iconImg2!!.tag = key
            holder.iconImg2!!.setImageDrawable(null)
            val bitmap = mThumbnail.getBitmap(item, key)
            holder.iconImg2!!.setImageBitmap(bitmap)
            holder.nameTxt2!!.text = item.name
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
            holder.itemCellList!!.visibility = View.GONE
            holder.separator!!.visibility = View.GONE
            holder.itemCellGrid!!.visibility = View.VISIBLE
        }

        return convertView
    }

    /**
     * This is the callback from ThumbnailDownloadTask. The redraw makes getView run again for the
     * visible rows, which call getBitmap again with the same keys.
     */
    override fun onUpdateItem() {
        notifyDataSetChanged()
    }

    /**
     * The fields are null only until a row is first inflated; getView fills all of them before
     * storing the holder in the tag.
     */
    class ViewHolder {
        var itemCellList: LinearLayout? = null
        var itemCellGrid: LinearLayout? = null
        var iconImg1: ImageView? = null
        var iconImg2: ImageView? = null
        var arrowImg: ImageView? = null
        var checkImg: ImageView? = null
        var nameTxt1: TextView? = null
        var nameTxt2: TextView? = null
        var memoTxt: TextView? = null
        var separator: View? = null
    }
}
