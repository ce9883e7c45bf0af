/*
 * Lets the user pick contacts from the device address book and upload the chosen ones to the cloud
 * address book. When the view is first created, the device contacts are loaded into the list. At
 * the same time the cloud list is read from the interface cache, or fetched with a
 * "getaddresslist" request, into mAddressList. Tapping rows or the select-all item sets
 * isCheckedFlg on device entries, and the upload button compares the checked entries with
 * mAddressList by company and name. The new ones are queued in mAddressQueueList and sent one
 * "saveaddress" request at a time, while a second toolbar handles search mode and filters only
 * what the adapter shows.
 */
package jp.ad.radix.ac.view.fragment

import android.app.Activity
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
import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.FragmentAddressImportBinding
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.serverinterface.NetworkIFService
import jp.ad.radix.ac.model.serverinterface.RetrofitClientApp
import jp.ad.radix.ac.model.serverinterface.response.AddressDetailResponse
import jp.ad.radix.ac.model.serverinterface.response.AddressListResponse
import jp.ad.radix.ac.model.serverinterface.xml.AddressListXml
import jp.ad.radix.ac.model.serverinterface.xml.ResultXml
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.IfCacheManager
import jp.ad.radix.ac.model.utility.Utility
import jp.ad.radix.ac.view.adapter.AddressDetailAdapter
import jp.ad.radix.ac.view.custom.BaseFragment
import jp.ad.radix.ac.viewModel.fragment.AddressBookModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.ArrayList
import java.util.HashMap
import javax.net.ssl.SSLException

/**
 * 端末のアドレス帳をクラウドのアドレス帳へ取り込む画面
 */
class AddressImportVC : BaseFragment(),SwipeRefreshLayout.OnRefreshListener {

    /**
     * Builds a label such as "AddressImportVC#3" from the index that newInstance stored in the
     * arguments; a fragment created without newInstance has no arguments, so the !! throws here.
     */
    override fun toString(): String {
        val id = arguments!!.getString(Const.FRAGMENT_TAG.get())
        return StringBuilder(TAG).append("#").append(id).toString()
    }

    /**
     * The two toolbar states switched by exchangeBar: normal shows the title bar and action
     * buttons, search shows the search field.
     */
    enum class Mode {
        normal,search
    }

    // DataBinding
    private var binding : FragmentAddressImportBinding? = null
    /**
     * These views are looked up once from binding in createLayout and the other methods
     * dereference them with !!, so none of those methods may run before onCreateView.
     */
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var mNavibar1: Toolbar? = null
    private var mNavibar2: Toolbar? = null
    private var mToolbar1: LinearLayout? = null
    private var mToolbar2: LinearLayout? = null
    private var mSearchEdit: EditText? = null
    private var mListView: ListView? = null
    private var mAdapter: AddressDetailAdapter? = null
    private var mFooter: View? = null
    /**
     * Current select-all state; each tap of the all_select item flips it and copies it onto every
     * device contact.
     */
    private var mIsAllSelect = false

    private var mSearchWord = ""
    /**
     * Full device contact list from AddressBookModel; searching only changes what the adapter
     * shows, so select-all, search and upload all walk every entry here, including rows hidden by
     * a filter.
     */
    var mAddressBookList: List<AddressDetailResponse>? = null
    /**
     * Contacts still waiting to be uploaded; the upload button fills it and requestSaveAddress
     * takes entries from its head until it is empty.
     */
    var mAddressQueueList: MutableList<AddressDetailResponse>? = null
    /**
     * Contacts already in the cloud, taken from the cache or the server; it stays null until
     * requestGetAddressList gets a usable reply and is used only for duplicate checks.
     */
    var mAddressList: List<AddressDetailResponse>? = null
    private var mPosition = 0

    /**
     * onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        DLOG.i("【%s】", TAG)

        // The binding outlives the view, so when the fragment's view is recreated the same root is
        // returned and createLayout, with its listeners and requests, runs only once.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_address_import, container, false)
            createLayout()
        }
        return binding!!.root
    }


    private fun createLayout() {
        // ＜スワイプ＞
        mSwipeRefreshLayout = binding!!.swipeRefreshLayout
        mSwipeRefreshLayout!!.setOnRefreshListener(this)

        // ＜ナビゲーションツールバー１＞
        makeBarNomal()

        // ＜ナビゲーションツールバー２＞
        makeBarSearch()

        // ＜リストビュー＞
        mListView = binding!!.listView
        mListView!!.setItemsCanFocus(false)
        mAdapter = AddressDetailAdapter(activity!!)
        mListView!!.adapter = mAdapter
        // Toggles the tapped contact's check flag and has the adapter rebind just that row into
        // its existing view, so the check mark updates without refreshing the whole list.
        mListView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val listView = parent as ListView
            val item = listView.getItemAtPosition(position) as AddressDetailResponse
            item.isCheckedFlg = !item.isCheckedFlg
            listView.adapter.getView(position, view, mListView)
        }
        // 端末アドレス帳を初期表示
        initGetAddressBook()
        // Started after the device list is shown; the cloud list arrives asynchronously, so an
        // upload tapped before it lands meets the null check in the upload handler.
        requestGetAddressList()
        exchangeBar(Mode.normal)
    }

    // ＜ナビゲーションツールバー１＞
    private fun makeBarNomal(){
        // ツールバー１
        mNavibar1 = binding!!.navibar
        mNavibar1!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar1!!.setNavigationOnClickListener { onBackPressedFragment() }
        mNavibar1!!.inflateMenu(R.menu.address_import_menu)
        mNavibar1!!.setTitle(R.string.title_address_import)
        // Only all_select is handled, but the listener returns true for every item, marking each
        // menu click as consumed.
        mNavibar1!!.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.all_select -> {
                    mIsAllSelect = !mIsAllSelect
                    for (data in mAddressBookList!!) {
                        data.isCheckedFlg = mIsAllSelect
                    }
                    // The icon shows what the next tap will do: after selecting all it shows the
                    // clear-all icon, and the reverse.
                    item.setIcon(if (mIsAllSelect) R.drawable.ic_action_check_all_off else R.drawable.ic_action_check_all_on)
                    mAdapter!!.notifyDataSetChanged()
                }
            }
            true
        }
        // 検索をボタンクリック
        mToolbar1 = binding!!.toolbar
        binding!!.searchBtn.setOnClickListener {
            exchangeBar(Mode.search)
            showKeyBoard(mSearchEdit!!)
        }
        // 更新ボタンクリック
        binding!!.refreshBtn.setOnClickListener {
            // Drops the cached cloud list before refreshing; onRefresh itself reloads only the
            // device contacts.
            IfCacheManager.getInstance().deleteIfCache("getaddresslist")
            onRefresh() }
        // 取込ボタンクリック
        binding!!.uploadBtn.setOnClickListener {
            // Runs only after the user confirms, and splits the checked contacts into ones already
            // in the cloud and ones to send.
            showMessageConfirmDialog(R.string.message_import, {
                val nameMap: MutableMap<String,AddressDetailResponse> = HashMap()
                // This relies on mAddressList having been filled by requestGetAddressList, either
                // from the cache or from the server response. Without it (not yet arrived, or its
                // request failed) nothing can be checked for duplicates, so nothing is sent.
                if (mAddressList == null) return@showMessageConfirmDialog showMessageErrorDialog(R.string.error_message_list)
                for(data in mAddressList!!){
                    // The duplicate key is company, family name and given name joined by single
                    // spaces, e.g. "ABC", "Sato", "Ken" give "ABC Sato Ken"; two cloud entries
                    // with the same key just overwrite one map slot, which does not change the
                    // check.
                    val key = StringBuilder(data.companyName).append(" " ).append(data.addressUji)
                        .append(" " ).append(data.addressNa).toString()
                    nameMap[key] = data
                }
                // cnt counts checked contacts whose key already exists in the cloud; those are
                // skipped rather than sent again.
                var cnt = 0
                mAddressQueueList = java.util.ArrayList()
                for (data in mAddressBookList!!) {
                    if (data.isCheckedFlg) {
                        val key = StringBuilder(data.companyName).append(" " )
                            .append(data.addressUji).append(" " ).append(data.addressNa).toString()
                        if(nameMap.containsKey(key)){
                            cnt++
                        }else{
                            mAddressQueueList!!.add(data)
                        }
                    }
                }
                // Three outcomes. Anything new is uploaded behind the progress indicator. If every
                // checked contact was already in the cloud, the import is reported as finished and
                // the screen closes. If nothing was checked, an error asks the user to select
                // contacts.
                if(mAddressQueueList!!.size > 0){
                    showIndicator(activity as Activity, getString(R.string.connecting))
                    requestSaveAddress()
                }else if(cnt > 0){
                    showToast(getString(R.string.message_finish_import))
                    initGetAddressBook()
                    onBackPressedFragment()
                }else{
                    showMessageErrorDialog(R.string.error_message_address_select)
                }
            })
        }
    }

    // ＜ナビゲーションツールバー２＞
    private fun makeBarSearch(){
        // ツールバー２
        mNavibar2 = binding!!.navibarSerach
        mNavibar2!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar2!!.setNavigationOnClickListener { onBackPressedFragment() }
        mNavibar2!!.inflateMenu(R.menu.myfolder_mode_search)
        mNavibar2!!.title = ""
        // Any item of this menu clears the field and the stored word but does not refilter, so the
        // list keeps its current filter until the next search or refresh.
        mNavibar2!!.setOnMenuItemClickListener { item: MenuItem? ->
            mSearchEdit!!.setText("")
            mSearchWord = ""
            true
        }
        // ソフトキーボードEnter時
        mSearchEdit = binding!!.searchEdit
        // Only Enter on key-down applies the search: it stores the text, filters and returns to
        // normal mode. Returning false for other keys lets the field handle them itself.
        mSearchEdit!!.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                mSearchWord = (v as EditText).text.toString()
                hideKeyBoard()
                searchAddressBook()
                exchangeBar(Mode.normal)
                true
            } else false
        }

        mToolbar2 = binding!!.toolbarSearch
        // Leaves search mode and clears the stored word, but the adapter keeps whatever filter was
        // last applied.
        binding!!.cancelBtn.setOnClickListener{
            exchangeBar(Mode.normal)
            mSearchWord = ""
            hideKeyBoard()
        }
    }
    //////////////////////////////////////////////////////////
    /**
     * UIの状態を変化させます.
     * @param mode 変化させるUIの状態を指定してください.
     */
    private fun exchangeBar(mode: Mode) {
        // Search mode also disables the list and grays it so rows cannot be toggled while the
        // search bar is open; normal mode restores the grid_default color.
        when (mode) {
            Mode.normal -> {
                mNavibar1!!.visibility = View.VISIBLE
                mNavibar2!!.visibility = View.GONE
                mToolbar1!!.visibility = View.VISIBLE
                mToolbar2!!.visibility = View.GONE
                mListView!!.isEnabled = true
                mListView!!.setBackgroundColor(Utility.getColor(mContext!!, R.color.grid_default))

            }
            Mode.search -> {
                mNavibar1!!.visibility = View.GONE
                mNavibar2!!.visibility = View.VISIBLE
                mToolbar1!!.visibility = View.GONE
                mToolbar2!!.visibility = View.VISIBLE
                mListView!!.isEnabled = false
                mListView!!.setBackgroundColor(Color.LTGRAY)

            }
        }
    }


    /**
     * デフォルト電話帳情報を取得
     */
    internal fun initGetAddressBook() {
        // Rereads the device contacts and replaces both mAddressBookList and the adapter data,
        // which also removes any search filter. It ends a running swipe refresh because onRefresh
        // calls it.
        val addressBookModel = AddressBookModel(activity!!)
        mAddressBookList = addressBookModel.getAddressBookList()
        mAdapter!!.setData(mAddressBookList)
        mAdapter!!.notifyDataSetChanged()
        if (mSwipeRefreshLayout!!.isRefreshing) mSwipeRefreshLayout!!.isRefreshing = false
    }

    /**
     * アドレス帳検索
     */
    private fun searchAddressBook() {
        // All check flags are cleared first, so after filtering no hidden contact stays checked.
        for (data in mAddressBookList!!) {
            data.isCheckedFlg = false
        }

        val filterList: MutableList<AddressDetailResponse> = ArrayList()
        // An empty word shows every contact.
        if (TextUtils.isEmpty(mSearchWord)) {
            for (data in mAddressBookList!!) filterList.add(data)
        } else {
            for (data in mAddressBookList!!) {
                // Missing fields are compared as a run of @ signs instead; an empty string would
                // be found by indexOf in any search word and would match every contact.
                val uji = Utility.isEmptyDefault(data.addressUji, "@@@@@@@@@@")
                val na = Utility.isEmptyDefault(data.addressNa, "@@@@@@@@@@")
                val ujiKana = Utility.isEmptyDefault(data.addressUjiKana, "@@@@@@@@@@")
                val naKana = Utility.isEmptyDefault(data.addressNaKana, "@@@@@@@@@@")
                val company = Utility.isEmptyDefault(data.companyName, "@@@@@@@@@@")
                // A contact is kept when the search word contains one of its name, reading or
                // company fields. Searching "Sato Ken" keeps a contact whose uji is "Sato", while
                // searching "Sa" does not, because the field must appear inside the word.
                if (mSearchWord.indexOf(uji) == -1 &&
                    mSearchWord.indexOf(na) == -1 &&
                    mSearchWord.indexOf(ujiKana) == -1 &&
                    mSearchWord.indexOf(naKana) == -1 &&
                    mSearchWord.indexOf(company) == -1
                ) {
                    continue
                }
                filterList.add(data)
            }
        }
        mAdapter!!.setData(filterList)
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     *スワイプ時のリフレッシュ処理
     */
    override fun onRefresh() {
        // Resets the search and reloads the device contacts; both the swipe gesture and the
        // refresh button end up here.
        mSearchEdit!!.setText("")
        mSearchWord = ""
        initGetAddressBook()
    }

    // /////////////////////////////////////////////////////////
    /**
     * アドレス帳取得
     */
    private fun requestGetAddressList() {
        DLOG.i("%s [requestGetAddressList]", TAG)
        // Every filter is blank and search_way is "0", so the request asks for the cloud list
        // without narrowing it.
        val params: MutableMap<String, String> = HashMap()
        params["tag_id"] = ""
        params["search_name"] = ""
        params["search_mail"] = ""
        params["search_company"] = ""
        params["search_way"] = "0"
        params["max_num"] = ""
        // キャッシュのチェックを行う.ないキャッシュ最新に更新する
        // ＜キャッシュチェック＞
        val response = IfCacheManager.getInstance().loadData("getaddresslist", "") as AddressListResponse?
        if (response != null) {
            mAddressList = response.addressList
            return
        }
        // 更新を行う.
        val client = RetrofitClientApp(RetrofitClientApp.Type.cloud, params)
        val call = client.retrofit.create(NetworkIFService::class.java).getServerResponse("getaddresslist", client.params)
        DLOG.i("%s [requestGetAddressList] %s", TAG, call.request().url().toString())
        call.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, resp: Response<String?>) {
                try {
                    if (resp.isSuccessful) {
                        DLOG.d("%s [requestGetAddressList] %s", TAG, resp.body().toString())

                        // XMLパース
                        val res = AddressListXml.toResponse(resp.body()!!)

                        // ＜メッセージチェック＞
                        if (res.result == "-1") {
                            DLOG.i("%s [requestGetAddressList] warn:%s", TAG, res.message)
                            return
                        }
                        IfCacheManager.getInstance().saveData("getaddresslist", "", res) // キャッシュ保存
                        mAddressList = res.addressList
                    } else {
                        DLOG.e("%s [requestGetAddressList1] %s", TAG, resp.errorBody().toString())
                    }
                } catch (e: Exception) {
                    DLOG.e(e, "%s [requestGetAddressList1]", TAG)
                    // Errors while parsing or handling a reply show an access error only while the
                    // fragment is still attached, since the callback can arrive after it has left.
                    if (activity != null && isAdded) showMessageErrorDialog(R.string.error_message_network_alrit_access)
                }
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                val message: String
                // SocketTimeoutException and SSLException are both IOExceptions, so they must be
                // tested before the IOException branch or they would get its generic network
                // message.
                if (t is SocketTimeoutException) {
                    DLOG.i("%s [requestGetAddressList] SocketTimeoutException", TAG)
                    message = mContext!!.getString(R.string.error_message_network_alrit_access)
                } else if (t is SSLException) {
                    DLOG.i("%s [requestGetAddressList] SSLException", TAG)
                    message = mContext!!.getString(R.string.error_message_network_ssl_access)
                } else if (t is IOException) {
                    DLOG.i("%s [requestGetAddressList] IOException", TAG)
                    message = mContext!!.getString(R.string.error_message_network_alrit)
                } else {
                    DLOG.e(t, "%s [requestGetAddressList2] %s", TAG, t.localizedMessage)
                    message = t.localizedMessage
                }
                if (activity != null && isAdded) showMessageErrorDialog(message)
            }
        })
    }

    /**
     * Sends one queued contact per call and is called again from the response handler, so uploads
     * run strictly one after another. The empty-queue branch finishes the import.
     */
    internal fun requestSaveAddress() {
        DLOG.i("%s [requestSaveAddress]", TAG)

        // ＜終了チェック＞
        if (mAddressQueueList!!.size == 0) {
            dismissIndicator()
            showToast(getString(R.string.message_finish_import))
            onBackPressedFragment()
            return
        }
        // ＜パラメータ生成＞
        val resp = mAddressQueueList!![0]
        // The head is removed before sending, so after a failed request the queue holds only the
        // contacts not yet tried.
        mAddressQueueList!!.removeAt(0)
        val params: MutableMap<String, String> = HashMap()
        // Every field is sent with empty values filled in: share_address_flg falls back to "0" and
        // the others to an empty string.
        params["address_id"] = Utility.isEmptyDefault(resp.addressId, "")
        params["share_address_flg"] = Utility.isEmptyDefault(resp.shareAddressFlg, "0")
        params["tag_id"] = Utility.isEmptyDefault(resp.getTagString(), "")
        params["company_name"] = Utility.isEmptyDefault(resp.companyName, "")
        params["address_uji"] = Utility.isEmptyDefault(resp.addressUji, "")
        params["address_na"] = Utility.isEmptyDefault(resp.addressNa, "")
        params["address_uji_kana"] = Utility.isEmptyDefault(resp.addressUjiKana, "")
        params["address_na_kana"] = Utility.isEmptyDefault(resp.addressNaKana, "")
        params["official_position"] = Utility.isEmptyDefault(resp.officialPosition, "")
        params["user_group"] = Utility.isEmptyDefault(resp.userGroup, "")
        params["address_no"] = Utility.isEmptyDefault(resp.addressNo, "")
        params["user_address"] = Utility.isEmptyDefault(resp.userAddress, "")
        params["homepage_url"] = Utility.isEmptyDefault(resp.homepageUrl, "")
        params["mail_address"] = Utility.isEmptyDefault(resp.getMailAddressString(), "")
        params["tel_no"] = Utility.isEmptyDefault(resp.getTelNoString(), "")
        params["fax_no"] = Utility.isEmptyDefault(resp.faxNo, "")
        params["address_remarks"] = Utility.isEmptyDefault(resp.addressRemarks, "")
        params["image"] = Utility.isEmptyDefault(resp.image, "")
        // 送信
        val client = RetrofitClientApp(RetrofitClientApp.Type.cloud, params)
        val call = client.retrofit.create(NetworkIFService::class.java).getServerResponse("saveaddress", client.params)
        DLOG.i("%s [requestSaveAddress] %s", TAG, call.request().url().toString())
        call.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, resp: Response<String?>) {
                try {
                    // The indicator is dismissed on every reply, before success or failure is
                    // known.
                    dismissIndicator()
                    if (resp.isSuccessful) {
                        DLOG.d("%s [requestSaveAddress] %s", TAG, resp.body().toString())
                        val res = ResultXml.toResponse(resp.body()!!)
                        // A "-1" result shows the server message and stops the chain; contacts
                        // still queued are not sent.
                        if (res.result == "-1") {
                            showMessageErrorDialog(res.message)
                            DLOG.i("%s [requestSaveAddress] warn:%s", TAG, res.message)
                            return
                        }
                        // More contacts are left, so the next one is sent instead of finishing.
                        if (mAddressQueueList!!.size > 0) {
                            requestSaveAddress()
                            return
                        }
                        // The last contact was saved: report success, reload the device contacts
                        // and close the screen.
                        showToast(getString(R.string.message_finish_import))
                        initGetAddressBook()
                        onBackPressedFragment()
                    } else {
                        DLOG.e("%s [requestSaveAddress1] %s", TAG, resp.errorBody().toString())
                        showMessageErrorDialog(R.string.error_message_network_alrit_access)
                    }
                } catch (e: Exception) {
                    DLOG.e(e, "%s [requestSaveAddress]", TAG)
                    dismissIndicator()
                    if (activity != null && isAdded) showMessageErrorDialog(R.string.error_message_network_alrit_access)
                }
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                val message: String
                if (t is SocketTimeoutException) {
                    DLOG.i("%s [requestSaveAddress] SocketTimeoutException", TAG)
                    message = mContext!!.getString(R.string.error_message_network_alrit_access)
                } else if (t is SSLException) {
                    DLOG.i("%s [requestSaveAddress] SSLException", TAG)
                    message = mContext!!.getString(R.string.error_message_network_ssl_access)
                } else if (t is IOException) {
                    DLOG.i("%s [requestSaveAddress] IOException", TAG)
                    message = mContext!!.getString(R.string.error_message_network_alrit)
                } else {
                    DLOG.e(t, "%s [requestSaveAddress2] %s", TAG, t.localizedMessage)
                    message = t.localizedMessage
                }
                // This error path also ends the chain; the remaining queue stays unsent until the
                // user taps upload again, which rebuilds it from the checked contacts.
                dismissIndicator()
                if (activity != null && isAdded) showMessageErrorDialog(message)
            }
        })
    }

    companion object{
        val TAG: String = AddressImportVC::class.java.simpleName

        /**
         * Stores the index as a string under Const.FRAGMENT_TAG; toString reads it back, so index
         * 3 yields "AddressImportVC#3".
         */
        fun newInstance(fragmentIndex: Int): AddressImportVC {
            val vc = AddressImportVC()
            val bundle = Bundle()
            bundle.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
            vc.arguments = bundle
            return vc
        }
    }
}
