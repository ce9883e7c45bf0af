/*
 * Shows an address list and exports the rows the user checks. The list comes from IfCacheManager
 * under interface "getaddresslist", keyed by the current search word, or from the server when the
 * cache has no entry. On export, the checked address ids are queued and fetched one at a time
 * through "getaddressdetail", and each result is handed to AddressBookModel.setAddressBook. Two
 * sets of navigation bar and toolbar, one for normal mode and one for search mode, share the same
 * list and are swapped by exchangeBar. The list request and the export both depend on shared
 * fields: mSearchWord, mAddressList and the id queue.
 */
package jp.ad.radix.ac.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.HashMap

import javax.net.ssl.SSLException

import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.FragmentAddressExportBinding
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.serverinterface.NetworkIFService
import jp.ad.radix.ac.model.serverinterface.RetrofitClientApp
import jp.ad.radix.ac.model.serverinterface.response.AddressDetailResponse
import jp.ad.radix.ac.model.serverinterface.response.AddressListResponse
import jp.ad.radix.ac.model.serverinterface.xml.AddressDetailXml
import jp.ad.radix.ac.model.serverinterface.xml.AddressListXml
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.IfCacheManager
import jp.ad.radix.ac.model.utility.Utility
import jp.ad.radix.ac.view.adapter.AddressDetailAdapter
import jp.ad.radix.ac.view.custom.BaseFragment
import jp.ad.radix.ac.viewModel.fragment.AddressBookModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * アドレス帳エクスポート関係ビューコントローラ
 */
class AddressExportVC : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept across view recreation, so createLayout and all listener wiring run only on the first
     * onCreateView; later calls return the same root view.
     */
    private var binding: FragmentAddressExportBinding? = null
    private var mNavibar1: Toolbar? = null
    private var mNavibar2: Toolbar? = null
    private var mToolbar1: LinearLayout? = null
    private var mToolbar2: LinearLayout? = null
    private var mListView: ListView? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Set only from a cache hit or a successful getaddresslist response and passed to the adapter
     * with setData. The isCheckedFlg of its items is the selection state that export reads.
     */
    private var mAddressList: List<AddressDetailResponse>? = null
    private var mAdapter: AddressDetailAdapter? = null
    /**
     * Ids still waiting for a getaddressdetail request; requestGetAddressDetail removes the head
     * before each request.
     */
    private var mAddressIdQueueList: MutableList<String>? = null
    private var addressBookData: AddressBookModel? = null
    private var mIsAllSelect = false
    /**
     * An empty value means an unfiltered list. The value is also the cache key for getaddresslist.
     */
    private var mSearchWord = ""
    private var mSearchEdit: EditText? = null

    /**
     * Chooses which navigation bar and toolbar pair exchangeBar shows.
     */
    enum class Mode {
        normal,
        search
    }

    /**
     * toString
     * @return new String
     */
    override fun toString(): String {
        // Reads back the string that newInstance stored, e.g. index 3 gives "AddressExportVC#3";
        // the !! means the fragment must have been created with arguments.
        return TAG + "#" + arguments!!.getString(Const.FRAGMENT_TAG.get())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        DLOG.i("【%s】", TAG)

        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_address_export, container, false)
            createLayout()
        }
        return binding!!.root
    }

    /**
     * createLayout
     */
    private fun createLayout() {
        mSwipeRefreshLayout = binding!!.swipeRefreshLayout
        mSwipeRefreshLayout!!.setOnRefreshListener(this)


        //ナビゲーションバー
        makeBarNomal()
        // Both bar sets are built before exchangeBar, because exchangeBar touches mNavibar2 and
        // mToolbar2, which are assigned here.
        makeBarSearch()


        //リストビュー
        mListView = binding!!.listView
        // Child views of a row do not take focus, so a tap on a row goes to the
        // onItemClickListener below.
        mListView!!.itemsCanFocus = false
        mAdapter = AddressDetailAdapter(activity!!)
        mListView!!.adapter = mAdapter
        mListView!!.onItemClickListener = object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                val listView = parent as ListView
                val item = listView.getItemAtPosition(position) as AddressDetailResponse
                // Toggles selection on the data item itself, so the state survives scrolling and
                // is what the export button later collects.
                item.isCheckedFlg = !item.isCheckedFlg
                // Re-runs the adapter for this single row, passing the tapped view as convert
                // view, instead of notifying the whole list; the returned view is not used.
                listView.adapter.getView(position, selectedView, mListView)
            }
        }

        //アドレス帳モデル
        addressBookData = AddressBookModel(activity!!)

        // On first layout mSearchWord is empty, so the unfiltered list is loaded (from cache if
        // present) and normal mode is shown.
        requestGetAddressList()
        exchangeBar(Mode.normal)
    }

    /**
     * make_bar_nomal
     */
    private fun makeBarNomal() {
        //ナビゲーションバー
        mNavibar1 = binding!!.navibar
        mNavibar1!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar1!!.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressedFragment()
            }
        })
        mNavibar1!!.inflateMenu(R.menu.address_export_menu)
        mNavibar1!!.setTitle(R.string.title_address_export)
        mNavibar1!!.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Each press flips the flag and applies it to every loaded row; e.g. the first
                // press checks all rows and switches the icon to check_all_off, the second
                // unchecks them.
                if (item.itemId == R.id.all_select) {
                    mIsAllSelect = !mIsAllSelect
                    // mAddressList stays null until a list has arrived from the cache or the
                    // server; until then there is no row to check.
                    for (temp in mAddressList.orEmpty()) {
                        temp.isCheckedFlg = mIsAllSelect
                    }
                    item.setIcon(if (mIsAllSelect) R.drawable.ic_action_check_all_off else R.drawable.ic_action_check_all_on)
                    mAdapter!!.notifyDataSetChanged()
                }
                return true
            }
        })

        //ツールバー
        mToolbar1 = binding!!.toolbar

        //＞検索
        binding!!.searchBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                exchangeBar(Mode.search)
                // mSearchEdit is assigned in makeBarSearch, which createLayout runs before any
                // click can happen.
                showKeyBoard(mSearchEdit!!)
            }
        })

        //＞リロード
        binding!!.refreshBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Clears the cached getaddresslist data first, so the request that onRefresh makes
                // misses the cache and goes to the server; a swipe refresh skips this step.
                IfCacheManager.getInstance().deleteIfCache("getaddresslist")
                onRefresh()
            }
        })

        //＞エクスポートボタン
        binding!!.downloadBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The queue is rebuilt on every press from the checked rows, in list order; before
                // a list has arrived it stays empty.
                mAddressIdQueueList = ArrayList()
                for (temp in mAddressList.orEmpty()) {
                    if (temp.isCheckedFlg) {
                        mAddressIdQueueList!!.add(temp.addressId)
                    }
                }

                // With no checked rows no request is made; only the error dialog appears.
                if (mAddressIdQueueList!!.size == 0) {
                    showMessageErrorDialog(R.string.error_message_address_select)
                } else {

                    // The indicator is shown once for the whole export and is dismissed when the
                    // queue has drained in requestGetAddressDetail or when a request fails.
                    showMessageConfirmDialog(R.string.message_export, {
                        showIndicator(activity, getString(R.string.connecting))
                        requestGetAddressDetail()
                    })
                }
            }
        })
    }

    /**
     * make_bar_search
     */
    private fun makeBarSearch() {
        //ナビゲーションバー
        mNavibar2 = binding!!.navibarSerach
        mNavibar2!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar2!!.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressedFragment()
            }
        })
        mNavibar2!!.inflateMenu(R.menu.myfolder_mode_search)
        mNavibar2!!.setTitle("")
        mNavibar2!!.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // Any menu item on the search bar clears the field and the word but does not
                // reload the list.
                mSearchEdit!!.setText("")
                mSearchWord = ""
                return true
            }
        })

        //サーチ入力フィールド
        mSearchEdit = binding!!.searchEdit
        mSearchEdit!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Only the key-down of Enter is handled. The word is stored before
                // requestGetAddressList because that method reads it for both the parameters and
                // the cache key. Returning false for other keys leaves them to the EditText.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        mSearchWord = (v as EditText).text.toString();
                        hideKeyBoard();

                        requestGetAddressList();

                        exchangeBar(Mode.normal);

                        return true;
                    }
                }
                return false;
            }
        })

        //ツールバー
        mToolbar2 = binding!!.toolbarSearch

        //＞ キャン セ ル
        binding!!.cancelBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Leaving search clears the word without reloading, so the list keeps whatever the
                // last request returned.
                exchangeBar(Mode.normal)
                mSearchWord = ""
                hideKeyBoard()
            }
        })
    }

    /**
     * exchange_bar
     */
    private fun exchangeBar(mode: Mode) {
        // In search mode the list is disabled and greyed, while the normal bars are hidden.
        when (mode) {
            Mode.normal -> {
                mNavibar1!!.visibility = View.VISIBLE
                mNavibar2!!.visibility = View.GONE
                mToolbar1!!.visibility = View.VISIBLE
                mToolbar2!!.visibility = View.GONE
                mListView!!.setEnabled(true)
                mListView!!.setBackgroundColor(Utility.getColor(mContext!!, R.color.grid_default))
            }
            Mode.search -> {
                mNavibar1!!.visibility = View.GONE
                mNavibar2!!.visibility = View.VISIBLE
                mToolbar1!!.visibility = View.GONE
                mToolbar2!!.visibility = View.VISIBLE
                mListView!!.setEnabled(false)
                mListView!!.setBackgroundColor(Color.LTGRAY)
            }
            else -> {
            }
        }
    }

    /**
     * Called by swipe-to-refresh and by the reload button. It always resets the search, so a
     * refresh reloads the unfiltered list under the empty-word cache key.
     */
    override fun onRefresh() {
        mSearchEdit!!.setText("")
        mSearchWord = ""

        requestGetAddressList()
    }


    /**
     * リクガス getaddresslist
     */
    private fun requestGetAddressList() {
        DLOG.i("%s [requestGetAddressList]", TAG)

        //リクガスパラメータ
        val param = HashMap<String, String>()
        // Filter fields are always sent empty. Only search_way and esearch_text change: for the
        // word "abc" the request carries esearch_text=abc and search_way=1, and for no word it
        // carries search_way=0 and no esearch_text.
        param["tag_id"] = ""
        param["search_name"] = ""
        param["search_mail"] = ""
        param["search_company"] = ""
        param["max_num"] = ""
        if (TextUtils.isEmpty(mSearchWord)) {
            param["search_way"] = "0"
        } else {
            param["esearch_text"] = mSearchWord
            param["search_way"] = "1"
        }

        //キャッシュチェク
        val key = mSearchWord
        // The key is captured in a local value, so the server response is saved under the word
        // that was actually requested, even if mSearchWord changes before the reply. A hit returns
        // before the indicator or any network call.
        val response = IfCacheManager.getInstance().loadData("getaddresslist", key) as AddressListResponse?
        if (response != null) {
            //データの適応
            mAddressList = response.addressList
            mAdapter!!.setData(mAddressList)
            mAdapter!!.notifyDataSetChanged()

            //ロ ー ド 状 態 の 終 了
            if (mSwipeRefreshLayout!!.isRefreshing) mSwipeRefreshLayout!!.isRefreshing = false //ロ ー ド 中 の 場 合 念 の た め 終 了

            return  //ここで終わってI/Fは走らない
        }

        //インジケータ表示
        showIndicator(activity, getString(R.string.connecting))

        //リクガスインタフェースイニシャライザ
        val client = RetrofitClientApp(RetrofitClientApp.Type.cloud, param)
        val service = client.retrofit.create(NetworkIFService::class.java)

        //リクガス送信
        val call = service.getServerResponse("getaddresslist", client.params)
        DLOG.i("%s [requestGetAddressList] %s", TAG, call.request().url().toString())

        //リクガスコールバックの指定
        call.enqueue(object : Callback<String> {

            // The indicator is dismissed before parsing, so every path below, including the catch,
            // starts with it gone. A result of "-1" is an error reported by the server with its
            // own message. Any other result is cached and shown.
            override fun onResponse(call: Call<String>?, resp: Response<String>?) {
                try {
                    //インジケータを消す
                    dismissIndicator()

                    if (resp!!.isSuccessful) {
                        //通信が成功した
                        DLOG.d("%s [requestGetAddressList] %s", TAG, resp.body().toString())

                        //xml解析
                        val response = AddressListXml.toResponse(resp.body()!!)
                        // On "-1" the cache and mAddressList stay untouched, so the previously
                        // shown list remains.
                        if (response.result == "-1") {
                            //通信失敗
                            showMessageErrorDialog(response.message)
                            DLOG.i("%s [requestGetAddressList] warn:%s", TAG, resp.errorBody().toString())
                        } else {
                            //通信成功
                            IfCacheManager.getInstance().saveData("getaddresslist", key, response)

                            //データの適応
                            mAddressList = response.addressList
                            mAdapter!!.setData(mAddressList)
                            mAdapter!!.notifyDataSetChanged()
                        }

                        //ロ ー ド 状 態 の 終 了
                        if (mSwipeRefreshLayout!!.isRefreshing) mSwipeRefreshLayout!!.isRefreshing = false //ロ ー ド 中 の 場 合 念 の た め 終 了
                    } else {
                        //通信失敗
                        DLOG.e("[requestGetAddressList1] %s", resp.errorBody().toString())
                        if (mSwipeRefreshLayout!!.isRefreshing) mSwipeRefreshLayout!!.isRefreshing = false
                        showMessageErrorDialog(R.string.error_message_network_alrit_access)
                    }
                } catch (e: Exception) {
                    DLOG.e(e, "%s [requestGetAddressList1]", TAG)
                    //インジケータを消す
                    dismissIndicator()
                    // The callback can arrive after the fragment is detached, so the dialog is
                    // shown only while it is still attached.
                    if (activity != null && isAdded) {
                        showMessageErrorDialog(R.string.error_message_network_alrit_access)
                    }
                }

            }

            override fun onFailure(call: Call<String>?, t: Throwable?) {
                //通信失敗

                val errMes: String
                // SocketTimeoutException and SSLException are both subclasses of IOException, so
                // they must be tested before the IOException branch or they would get its generic
                // message. Throwables outside these types show their own localized message.
                if (t is SocketTimeoutException) {
                    //通信タイムアウト
                    DLOG.i("%s [requestGetAddressLists] SocketTimeoutException", TAG)

                    errMes = mContext!!.getString(R.string.error_message_network_alrit_access)

                } else if (t is SSLException) {
                    //SSL通信エラー
                    DLOG.i("%s [requestGetAddressList] SSLException", TAG)

                    errMes = mContext!!.getString(R.string.error_message_network_ssl_access)

                } else if (t is IOException) {
                    //IOエラーは一律『通信状態を確認し』
                    DLOG.i("%s [requestGetAddressList] IOException", TAG)

                    errMes = mContext!!.getString(R.string.error_message_network_alrit)

                } else {
                    //その他エラー
                    val message = t!!.localizedMessage
                    DLOG.e(t, "%s [requestGetAddressList2] %s", TAG, message)

                    errMes = t.localizedMessage

                }

                //インジケータを消す
                dismissIndicator()
                // The swipe spinner is stopped here as well, so a failed refresh does not leave it
                // running.
                if (mSwipeRefreshLayout!!.isRefreshing) mSwipeRefreshLayout!!.isRefreshing = false

                if (activity != null && isAdded) {
                    showMessageErrorDialog(errMes)
                }
            }
        })
    }


    /**
     * requestGetAddressDetail
     */
    fun requestGetAddressDetail() {
        DLOG.i("%s [requestGetAddressDetail]", TAG)

        // An empty queue means every queued id has been processed. The method then unchecks all
        // rows, removes the indicator shown by the export button, shows the finish toast and
        // leaves the fragment.
        if (mAddressIdQueueList!!.size == 0) {
            for (temp in mAddressList!!) {
                temp.isCheckedFlg = false
            }
            dismissIndicator()
            mAdapter!!.notifyDataSetChanged()
            showToast(getString(R.string.message_finish_export))

            onBackPressedFragment()

            return
        }

        // The head is removed before the request is sent. The next call happens only from this
        // request's success callback, so exactly one detail request is in flight at a time. For
        // ids [a, b, c] there are three requests, and a fourth call finds the queue empty and
        // finishes.
        val addressId = mAddressIdQueueList!![0]
        mAddressIdQueueList!!.removeAt(0)

        //リクガスパラメータ
        val param = HashMap<String, String>()
        param["address_id"] = addressId

        //リクガスインタフェースイニシャライザ
        val client = RetrofitClientApp(RetrofitClientApp.Type.cloud, param)
        val service = client.retrofit.create(NetworkIFService::class.java)

        //リクガス送信
        val call = service.getServerResponse("getaddressdetail", client.params)
        DLOG.i("%s [requestGetAddressDetail] %s", TAG, call.request().url().toString())

        //リクガスコールバックの指定
        call.enqueue(object : Callback<String> {

            override fun onResponse(call: Call<String>?, resp: Response<String>?) {
                try {
                    if (resp!!.isSuccessful) {
                        //通信が成功した
                        DLOG.d("%s [requestGetAddressDetail] %s", TAG, resp.body().toString())

                        //xml解析
                        val response = AddressDetailXml.toResponse(resp.body()!!)

                        // A "-1" result ends the chain with the remaining ids left in the queue.
                        // The next press of the export button rebuilds the queue from the checked
                        // rows.
                        if (response.result == "-1") {
                            //通信失敗
                            dismissIndicator()
                            showMessageErrorDialog(response.message)
                            DLOG.i("%s [requestGetAddressDetail] warn:%s", TAG, response.message)
                        } else {
                            //通信成功
                            addressBookData!!.setAddressBook(response)

                            //再帰
                            requestGetAddressDetail()
                        }
                    } else {
                        //通信失敗
                        DLOG.e("%s [requestGetAddressDetail1] %s", TAG, resp.errorBody().toString())
                        dismissIndicator()
                        showMessageErrorDialog(R.string.error_message_network_alrit_access)
                    }
                } catch (e: Exception) {
                    DLOG.e(e, "%s [requestGetAddressDetail1]", TAG)
                    dismissIndicator()
                    if (getActivity() != null && isAdded) {
                        showMessageErrorDialog(R.string.error_message_network_alrit_access)
                    }
                }

            }

            override fun onFailure(call: Call<String>?, t: Throwable?) {
                //通信失敗

                val errMes: String
                // The same exception mapping as for the list request; here any failure also ends
                // the export chain after dismissing the indicator.
                if (t is SocketTimeoutException) {
                    //通信タイムアウト
                    DLOG.i("%s [requestGetAddressDetails] SocketTimeoutException", TAG)

                    errMes = mContext!!.getString(R.string.error_message_network_alrit_access)

                } else if (t is SSLException) {
                    //SSL通信エラー
                    DLOG.i("%s [requestGetAddressDetail] SSLException", TAG)

                    errMes = mContext!!.getString(R.string.error_message_network_ssl_access)

                } else if (t is IOException) {
                    //IOエラーは一律『通信状態を確認し』
                    DLOG.i("%s [requestGetAddressDetail] IOException", TAG)

                    errMes = mContext!!.getString(R.string.error_message_network_alrit)

                } else {
                    //その他エラー
                    val message = t!!.localizedMessage
                    DLOG.e(t, "%s [requestGetAddressDetail2] %s", TAG, message)

                    errMes = t.localizedMessage
                }
                dismissIndicator()
                if (getActivity() != null && isAdded) {
                    showMessageErrorDialog(errMes)
                }
            }
        })
    }

    companion object {

        val TAG = AddressExportVC::class.java.simpleName

        /**
         * new instance
         * @return new AddressExportVC
         */
        fun newInstance(fragmentIndex: Int): AddressExportVC {
            // The index is stored as a string under the Const.FRAGMENT_TAG key; toString reads it
            // back, so instances need to come from here.
            val fragment = AddressExportVC()
            val args = Bundle()
            args.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
            fragment.setArguments(args)
            return fragment
        }
    }
}
