/*
 * Settings screen for four push notification types, the passcode, the folder sort order and sort
 * type, whether data is deleted at logout, the thumbnail cache size and the app version.
 * onCreateView inflates the binding once and wires every listener through createLayout, then calls
 * initialValue on each view creation to check the radio buttons that match the stored preferences.
 * Because listeners are already attached, those programmatic checks fire them too, so each
 * listener acts only when the choice differs from what is stored. Sort changes go to the server at
 * once, push changes when the back icon is pressed, and passcode changes through PasscodeActivity,
 * whose result makes initialValue resync every control.
 */
package jp.ad.radix.ac.view.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.FragmentSystemSettingBinding
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.serverinterface.NetworkIFService
import jp.ad.radix.ac.model.serverinterface.PushValid
import jp.ad.radix.ac.model.serverinterface.RetrofitClientApp
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.DirPathUtil
import jp.ad.radix.ac.model.utility.ItemUtil
import jp.ad.radix.ac.model.utility.Utility
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil
import jp.ad.radix.ac.view.activity.PasscodeActivity
import jp.ad.radix.ac.view.custom.BaseFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Instances come from newInstance, which puts the fragment index into the arguments; toString
 * reads it back and throws a NullPointerException through the !! if the arguments were never set.
 */
class SystemSettingVC : BaseFragment() {
    //--------------------------------------
    //region メンバ
    //--------------------------------------
    private var binding: FragmentSystemSettingBinding? = null
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * carries the thumbnail size text from the worker thread back to that thread.
     */
    protected val mHandler = Handler()

    /**
     * Null until the first layoutSetPushRadio call; after that it holds the push parameter string
     * the back button compares against.
     */
    private var initialPushState: String? = null
    //endregion
    //--------------------------------------
    //region Overrides.
    //--------------------------------------
    override fun toString(): String {
        // For an index of 3 this gives "SystemSettingVC#3".
        return TAG + "#" + arguments!!.getString(Const.FRAGMENT_TAG.get())
    }
    //endregion
    //--------------------------------------
    //region Life cycle
    //--------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        DLOG.i("【%s】",TAG)

        // Listeners are wired here, before initialValue, so every isChecked assignment in
        // initialValue reaches them.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_system_setting, container, false)
            createLayout()
        }
        initialValue()
        return binding!!.root
    }
    //endregion
    //--------------------------------------
    //region Common Method
    //--------------------------------------
    private fun createLayout() {
        binding?.run {
            navibar.setTitle(getString(R.string.title_system))
            navibar.setNavigationIcon(R.drawable.ic_navigation_back)
            navibar.setNavigationOnClickListener {
                // The push check below runs after onBackPressedFragment returns, reading the
                // stored parameter as the radio listeners left it.
                onBackPressedFragment()
                //プッシュ設定
                val pushParam: String = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM)
                // A push request is sent on leaving only when the stored push parameter differs
                // from the snapshot taken in the first layoutSetPushRadio.
                if (initialPushState != pushParam) PushValid().requestPushValid(TAG)
            }

            // Groups 1 to 4 map to push type indexes 0 to 3; the first button stores "0" and the
            // second "1". layoutSetPushRadio's checks fire these too and write back the same
            // value.
            pushRadio1.setOnCheckedChangeListener { _, checkedId ->
                val pV = PushValid()
                when (checkedId) {
                    R.id.pushRadioButton11 -> pV.setPushTypeStatus(0, "0")
                    R.id.pushRadioButton12 -> pV.setPushTypeStatus(0, "1")
                }
            }
            pushRadio2.setOnCheckedChangeListener { _, checkedId ->
                val pV = PushValid()
                when (checkedId) {
                    R.id.pushRadioButton21 -> pV.setPushTypeStatus(1, "0")
                    R.id.pushRadioButton22 -> pV.setPushTypeStatus(1, "1")
                }
            }
            pushRadio3.setOnCheckedChangeListener { _, checkedId ->
                val pV = PushValid()
                when (checkedId) {
                    R.id.pushRadioButton31 -> pV.setPushTypeStatus(2, "0")
                    R.id.pushRadioButton32 -> pV.setPushTypeStatus(2, "1")
                }
            }
            pushRadio4.setOnCheckedChangeListener { _, checkedId ->
                val pV = PushValid()
                when (checkedId) {
                    R.id.pushRadioButton41 -> pV.setPushTypeStatus(3, "0")
                    R.id.pushRadioButton42 -> pV.setPushTypeStatus(3, "1")
                }
            }

            //----------------------------
            // マナーモード
            //----------------------------
            //パスコード
            passcodeRadio.setOnCheckedChangeListener { _, checkedId ->
                val passCode: String = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_PASS_CODE)
                // PasscodeActivity is launched only when the choice disagrees with the stored
                // code: the first button with a stored code opens delete mode, the second with no
                // code opens create mode. The radio is not reverted here; onActivityResult reruns
                // initialValue, which re-checks the button matching whatever code is now stored,
                // and that re-check launches nothing because the button then agrees with the code.
                when (checkedId) {
                    R.id.passcodeRadioButton1 -> {
                        //パスコードの削除
                        if (passCode.isNotEmpty()) {
                            val intent = Intent(activity, PasscodeActivity::class.java)
                            intent.putExtra("ModeType", PasscodeActivity.ModeType.delete)
                            startActivityForResult(intent, REQUEST_CODE_ENABLE)
                        }
                    }
                    R.id.passcodeRadioButton2 -> {
                        if (passCode.isEmpty()) {
                            val intent = Intent(activity, PasscodeActivity::class.java)
                            intent.putExtra("ModeType", PasscodeActivity.ModeType.create)
                            startActivityForResult(intent, REQUEST_CODE_ENABLE)
                        }
                    }
                }
            }

            //----------------------------
            // 表示切り替え
            //----------------------------
            //写真の並び順
            sortOrderRadio.setOnCheckedChangeListener { _, checkedId ->
                val sortOrder = PrefUserUtil.load(PrefUserUtil.UserConst.FOLDER_SORT_ORDER, "0")
                // The value is read before saving so a change can be detected. Example: stored
                // "0", user taps the second button, "1" is saved, "0" differs from "1", so the
                // server is told. When initialValue checks the already stored button, the values
                // match and no request is made.
                when (checkedId) {
                    R.id.sortOrderRadioButton1 -> PrefUserUtil.save(PrefUserUtil.UserConst.FOLDER_SORT_ORDER, "0")
                    R.id.sortOrderRadioButton2 -> PrefUserUtil.save(PrefUserUtil.UserConst.FOLDER_SORT_ORDER, "1")
                }
                if (sortOrder !=  PrefUserUtil.load(PrefUserUtil.UserConst.FOLDER_SORT_ORDER)) {
                    requestSortSetting()
                }
            }

            //変更する項目
            sortTypeRadio.setOnCheckedChangeListener { _, checkedId ->
                val sortType = PrefUserUtil.load(PrefUserUtil.UserConst.FOLDER_SORT_TYPE, "0")
                // Same change test as the sort order, over three values "0", "1" and "2".
                when (checkedId) {
                    R.id.sortTypeRadioButton1 -> PrefUserUtil.save(PrefUserUtil.UserConst.FOLDER_SORT_TYPE, "0")
                    R.id.sortTypeRadioButton2 -> PrefUserUtil.save(PrefUserUtil.UserConst.FOLDER_SORT_TYPE, "1")
                    R.id.sortTypeRadioButton3 -> PrefUserUtil.save(PrefUserUtil.UserConst.FOLDER_SORT_TYPE, "2")
                }
                if (sortType !=  PrefUserUtil.load(PrefUserUtil.UserConst.FOLDER_SORT_TYPE)) {
                    requestSortSetting()
                }
            }


            // The directory size is measured off the main thread. Since createLayout runs once per
            // binding, it is measured only when the view is first inflated; a later visit shows
            // the last text set.
            Thread {
                //サムネイルを作成するのに使用している容量を表示
                val dirSize = ItemUtil.getDirSize(DirPathUtil.getThumbnailDirectory())
                var txt = "約 "
                txt += ItemUtil.getFormatSizeString(dirSize, false)
                mHandler.post {
                    dirSizeText.text = txt
                }
            }.start()
            //サムネイルを削除するボタン
            thumbnailButton.setOnClickListener {
                //サムネイルファイルの削除
                ItemUtil.deleteUnderItems(DirPathUtil.getThumbnailDirectory())
                //キャッシュファイルの削除
                ItemUtil.deleteUnderItems(DirPathUtil.getCacheTmpDirectory())
                //表示の更新
                dirSizeText.text = "0B"
                // Both directories were emptied on the main thread during the click, and the label
                // was set to "0B" rather than measured again.
                showToast(getString(R.string.message_thumbnail_delete))
            }

            //----------------------------
            // ログアウト時のデータ削除
            //----------------------------
            logoutRadio.setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    // initialValue checks the first button only for exactly "0"; any other stored
                    // value, including none, checks the second.
                    R.id.logoutRadioButton1 -> PrefUserUtil.save(PrefUserUtil.UserConst.LOGOUT_DATA_DELETE, "0")
                    R.id.logoutRadioButton2 -> PrefUserUtil.save(PrefUserUtil.UserConst.LOGOUT_DATA_DELETE, "1")
                }
            }

            //----------------------------
            //アプリバージョン情報
            //----------------------------
            versionText.text = Utility.formatVersion(PrefSystemUtil.load(PrefSystemUtil.SysConst.VERSION)) + "(" + Utility.getAppVersionCode() + ")"
            //----------------------------
            //著作権
            copyrightLayout.setOnClickListener {
                // Both this and the opinion screen take their index from upFragmentIndex; the !!
                // throws if it returns null.
                proceedToNextScreen(LicenseVC.newInstance(upFragmentIndex()!!))
            }
            //ご意見番号
            opinionLayout.setOnClickListener {
                proceedToNextScreen(OpinionVC.newInstance(upFragmentIndex()!!))
            }
        }
    }

    /**
     * Called from onCreateView and from onActivityResult, so it must stay repeatable: every check
     * it sets fires a createLayout listener, which stores the same value again or does nothing.
     */
    private fun initialValue() {
        layoutSetPushRadio()
        // マナーモード
        if (PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_PASS_CODE).isEmpty()) {
            binding!!.passcodeRadioButton1.isChecked = true
        } else {
            binding!!.passcodeRadioButton2.isChecked = true
        }
        // 表示切り替え
        val sortType = PrefUserUtil.load(PrefUserUtil.UserConst.FOLDER_SORT_TYPE)
        // A stored sort type other than "0", "1" or "2" leaves the whole group as it was.
        if (sortType == "0") {
            binding!!.sortTypeRadioButton1.isChecked = true
        } else if (sortType == "1") {
            binding!!.sortTypeRadioButton2.isChecked = true
        } else if (sortType == "2") {
            binding!!.sortTypeRadioButton3.isChecked = true
        }
        // No stored order counts as "0", as in the listener; any other order checks the second button.
        if (PrefUserUtil.load(PrefUserUtil.UserConst.FOLDER_SORT_ORDER, "0") == "0") {
            binding!!.sortOrderRadioButton1.isChecked = true
        } else {
            binding!!.sortOrderRadioButton2.isChecked = true
        }

        // ログアウト時のデータ削除
        if (PrefUserUtil.load(PrefUserUtil.UserConst.LOGOUT_DATA_DELETE) == "0") {
            binding!!.logoutRadioButton1.isChecked = true
        } else {
            binding!!.logoutRadioButton2.isChecked = true
        }
    }

    /**
     * For each push type, a status of "1" checks the second button and anything else, including no
     * stored status, checks the first.
     */
    private fun layoutSetPushRadio() {
        val pV = PushValid()
        if (pV.getPushTypeStatus(0) != "1") {
            binding!!.pushRadioButton11.isChecked = true
        } else {
            binding!!.pushRadioButton12.isChecked = true
        }
        if (pV.getPushTypeStatus(1) != "1") {
            binding!!.pushRadioButton21.isChecked = true
        } else {
            binding!!.pushRadioButton22.isChecked = true
        }
        if (pV.getPushTypeStatus(2) != "1") {
            binding!!.pushRadioButton31.isChecked = true
        } else {
            binding!!.pushRadioButton32.isChecked = true
        }
        if (pV.getPushTypeStatus(3) != "1") {
            binding!!.pushRadioButton41.isChecked = true
        } else {
            binding!!.pushRadioButton42.isChecked = true
        }

        // The snapshot is taken after the push radios are set, so re-applying the stored statuses
        // is not counted as a change when the screen is left. It is taken once, when the screen
        // opens: a view recreated or a passcode result keeps the changes made since.
        initialPushState = initialPushState ?: PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM)
    }
    /**************************************************************************************
     * ＜概　　　　要＞　[写真の並び順の設定] [変更する項目の設定]
     */
    private fun requestSortSetting() {
        // Sends the stored order and type together, so a change to either resends both. Example:
        // order "1" and type "2" post {sort_order=1, sort_type=2} to "setfoldersortsetting" on the
        // cloud client.
        DLOG.i("%s [requestSortSetting]",TAG)
        val sortOrder: String = PrefUserUtil.load(PrefUserUtil.UserConst.FOLDER_SORT_ORDER)
        val sortType: String = PrefUserUtil.load(PrefUserUtil.UserConst.FOLDER_SORT_TYPE)
        //post パラメータ
        val param: MutableMap<String?, String?> = HashMap()
        param["sort_order"] = sortOrder
        param["sort_type"] = sortType
        //Request
        val app = RetrofitClientApp(RetrofitClientApp.Type.cloud, param)
        val service: NetworkIFService = app.retrofit.create(NetworkIFService::class.java)
        val call: Call<String> = service.getServerResponse("setfoldersortsetting", app.params)
        DLOG.i("%s [requestSortSetting] %s", TAG, call.request().url().toString())
        // The call is asynchronous and both callbacks only log, so the local preference stays
        // changed whether the server accepts it or the request fails.
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                DLOG.i("%s [requestSortSetting] onResponse", TAG)
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                DLOG.i("%s [requestSortSetting] onFailure", TAG)
            }
        })
    }
    //endregion
    //--------------------------------------
    //region Class Method
    //--------------------------------------
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code and data are ignored; any return from PasscodeActivity resyncs all
        // controls, and initialPushState survives because layoutSetPushRadio only fills it when
        // null.
        if (requestCode == REQUEST_CODE_ENABLE) {
            initialValue()
        }
    }
    //endregion
    //--------------------------------------
    //region Class Static Method
    //--------------------------------------
    companion object {
        //--------------------------------------
        //region Static objects.
        //--------------------------------------
        val TAG: String = SystemSettingVC::class.java.simpleName
        /**
         * Shared by the create and delete passcode launches, so onActivityResult cannot tell them
         * apart and resyncs for both.
         */
        const val REQUEST_CODE_ENABLE = 1
        //endregion
        //--------------------------------------
        //region Constructor
        //--------------------------------------
        fun newInstance(fragmentIndex: Int): SystemSettingVC {
            // The index is stored as a string under Const.FRAGMENT_TAG, the key toString reads.
            val fragment = SystemSettingVC()
            val args = Bundle()
            args.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
            fragment.arguments = args
            return fragment
        }
        //endregion
    }
//endregion
}
