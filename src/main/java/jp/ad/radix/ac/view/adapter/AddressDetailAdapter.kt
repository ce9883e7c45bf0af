/*
 * Shows imported address entries in a list, each row with a name, the first mail address, the
 * first phone number and a check mark. setData fills the adapter and also keeps its own copy of
 * the full list. The AddressFilter from getFilter matches a search string against that copy and
 * replaces the shown rows with the matches, so each search starts from the full set rather than
 * from an earlier result. setData must have run with a non-null list before any filtering, because
 * the filter reads the copy with !!.
 */
package jp.ad.radix.ac.view.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.Filter
import android.widget.TextView

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.serverinterface.response.AddressDetailResponse
import jp.ad.radix.ac.model.utility.Utility

/**
 * アドレス取り込み一覧 ListView用アダプタ
 */

class AddressDetailAdapter(private val mContext: Context) : ArrayAdapter<AddressDetailResponse>(mContext, mViewResourceId) {

    private val mInflater: LayoutInflater

    // 検索用に編集前のデータを保持しておく
    private var mDataList: ArrayList<AddressDetailResponse>? = null
    /**
     * Created on the first getFilter call and reused after that, so repeated searches go through
     * one filter instance.
     */
    private var mFilter: AddressFilter? = null

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        var textView1: TextView? = null
        var textView2: TextView? = null
        var textView3: TextView? = null
        var checkedTextView1: CheckedTextView? = null
    }

    init {
        this.mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Replaces the shown rows. A null list only empties the adapter and leaves the earlier filter
     * copy as it was.
     */
    fun setData(items: List<AddressDetailResponse>?) {
        clear()
        if (items != null) {
            addAll(items)
            // Copied separately because the filter later clears and refills the adapter's own
            // list.
            this.mDataList = ArrayList(items)
        }
    }

    override fun getFilter(): Filter {
        if (mFilter == null) {
            mFilter = AddressFilter()
        }
        return mFilter!!
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder

        if (convertView == null) {
            // Inflated without a parent, and the child views are looked up only once here.
            convertView = mInflater.inflate(mViewResourceId, null)
            holder = ViewHolder()
            holder.textView1 = convertView!!.findViewById(R.id.textView1) as TextView
            holder.textView2 = convertView.findViewById(R.id.textView2) as TextView
            holder.textView3 = convertView.findViewById(R.id.textView3) as TextView
            holder.checkedTextView1 = convertView.findViewById(R.id.checkedTextView1) as CheckedTextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        run {
            val item = getItem(position)

            // The name is the two name fields joined by one space.
            holder.textView1!!.text = StringBuilder(item!!.addressUji).append(" ").append(item.addressNa).toString()
            holder.textView2!!.text = if (item.mailAddressList.size == 0) "" else item.mailAddressList[0] + "..."
            holder.textView3!!.text = if (item.telNoList.size == 0) "" else item.telNoList[0] + "..."

            holder.checkedTextView1!!.isChecked = item.isCheckedFlg
        }
        return convertView
    }

    /**
     * Ids are positions, so an item's id changes when filtering changes the rows.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    /**
     * 絞り込み検索
     */
    inner class AddressFilter : Filter() {
        /**
         * Runs on a worker thread, as Filter does. An empty or null constraint returns the whole
         * copy. Otherwise it returns each entry whose joined search text contains the lowercased
         * query.
         */
        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            // リスト操作用
            var list: MutableList<AddressDetailResponse> = ArrayList()

            if (TextUtils.isEmpty(constraint)) {
                list = mDataList!!
            } else {
                val query = constraint.toString().toLowerCase()
                val addressList = mDataList!!

                for (ii in 0..addressList.size - 1) {
                    val address = addressList[ii]

                    // Only the two name fields are lowercased; kana, mail and phone parts are
                    // compared as stored. For example, the query "Tan" becomes "tan" and matches
                    // addressUji "Tanaka".
                    val compValues = StringBuilder(address.addressUji.toLowerCase())
                            .append("|").append(address.addressUjiKana)
                            .append("|").append(address.addressNa.toLowerCase())
                            .append("|").append(address.addressNaKana)
                            .append("|").append(Utility.joinedToString(address.mailAddressList, "|"))
                            .append("|").append(Utility.joinedToString(address.telNoList, "|"))
                            .toString()

                    if (compValues.contains(query)) {
                        list.add(address)
                    }
                }
            }
            val results = Filter.FilterResults()
            results.count = list.size
            results.values = list

            return results
        }

        override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
            // Runs on the UI thread. A non-empty result replaces the rows, and zero matches clears
            // them and invalidates the list.
            if (results!!.count > 0) {
                val list = results.values as List<AddressDetailResponse>
                // クリアしてから一覧を追加する
                clear()
                addAll(list)
                notifyDataSetChanged()
            } else {
                clear()
                notifyDataSetInvalidated()
            }
        }
    }

    companion object {

        private val mViewResourceId = R.layout.cell_address_import_row
    }
}
