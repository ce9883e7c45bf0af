/*
 * Lets the user type feedback in a text field, confirm it, and send it to the server through the
 * cloud Retrofit client, with login, server and version details appended to the message. The view
 * binding is inflated once and kept, and createLayout wires the toolbar, the send button and a
 * text watcher on the first inflate. The watcher keeps mUnfixed up to date with whether the text
 * holds an underlined, not yet committed composition, and the send button reads that flag. A
 * confirmed send goes to requestSendOpinion, which checks connectivity, builds the body with
 * sendMessage and enqueues the call. Its callbacks dismiss the progress indicator and show a
 * result or error dialog.
 */
package jp.ad.radix.ac.view.fragment

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import java.io.IOException
import java.net.SocketTimeoutException

import javax.net.ssl.SSLException

import jp.ad.radix.ac.R
import jp.ad.radix.ac.databinding.FragmentOpinionBinding
import jp.ad.radix.ac.model.constant.Const
import jp.ad.radix.ac.model.serverinterface.NetworkIFService
import jp.ad.radix.ac.model.serverinterface.RetrofitClientApp
import jp.ad.radix.ac.model.serverinterface.xml.LoginXml
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.NetworkUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.view.custom.BaseFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OpinionVC : BaseFragment() {

    private var mNavibar: Toolbar? = null
    private var binding: FragmentOpinionBinding? = null
    /**
     * True while the text holds an UnderlineSpan. It is recomputed only when the text grows, and
     * while it is true the send button shows a toast instead of sending.
     */
    private var mUnfixed = false

    private val mHandler = Handler()

    companion object {
        val TAG: String = OpinionVC::class.java.simpleName
        // Stores the index as a string under the FRAGMENT_TAG key, and toString reads it back with
        // arguments!!, so toString relies on the arguments this factory sets.
        fun newInstance(fragmentIndex: Int): OpinionVC {
            val vc = OpinionVC()
            val bundle = Bundle()
            bundle.putString(Const.FRAGMENT_TAG.get(), fragmentIndex.toString())
            vc.arguments = bundle
            return vc
        }
    }

    override fun toString(): String {
        return TAG + "#" + arguments!!.getString(Const.FRAGMENT_TAG.get())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        DLOG.i("【$TAG】")

        // The binding outlives view recreation. Layout and listeners are set up only on the first
        // inflate, so a return from the back stack reuses the same view with its typed text.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_opinion, container, false)
            createLayout()
            binds()
        }

        return binding!!.root
    }

    private fun binds(){

    }

    protected fun createLayout() {
        mNavibar = binding!!.navibar
        mNavibar!!.setNavigationIcon(R.drawable.ic_navigation_back)
        mNavibar!!.setNavigationOnClickListener { onBackPressedFragment() }
        mNavibar!!.setTitle(R.string.title_opinion)

        binding!!.sendBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // An unconfirmed composition is checked before emptiness. Only committed,
                // non-empty text reaches the confirm dialog, whose positive action calls
                // requestSendOpinion.
                if (!mUnfixed) {

                    if (binding!!.opinionText.text.isNotEmpty()) {
                        showMessageConfirmDialog(R.string.message_question_send_opinion, {
                            requestSendOpinion()
                        })
                    } else {
                        showToast(getString(R.string.error_message_input))
                    }

                } else {
                    showToast(getString(R.string.error_message_input_confirm))
                }
            }
        })

        binding!!.opinionText.addTextChangedListener(object : TextWatcher {
            // currentLength holds the length before each edit. keycodeFlag marks an edit that
            // inserted no characters, such as a backspace.
            internal var currentLength = 0
            internal var keycodeFlag = false

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count == 0)
                    keycodeFlag = true
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                currentLength = s.toString().length
            }

            override fun afterTextChanged(s: Editable) {

                // 文字数が増えた時以外、もしくは文字数が増えて削除が行われた時は何もしない
                if (s.toString().length < currentLength || keycodeFlag) {
                    // The flag is cleared so the next edit is judged on its own. For example,
                    // "abc" becoming "ab" returns here, and mUnfixed keeps its earlier value.
                    keycodeFlag = false
                    return
                }

                // Cleared before the scan, so once the input method commits its text and the
                // underline span is gone, the next added character turns the flag back to false.
                mUnfixed = false
                // 全スパンを調べ、下線スパンがあれば未確定とみなす
                val spans = s.getSpans(0, s.length, Any::class.java)
                if (spans != null) {
                    for (i in spans.indices) {
                        if (spans[i] is UnderlineSpan) {
                            mUnfixed = true
                        }
                    }
                }
            }
        })

        binding!!.opinionText.requestFocus()
        // Posted rather than called directly, so the keyboard is shown after the current message
        // finishes and the focus request has taken effect.
        mHandler.post {
            showKeyBoard(binding!!.opinionText)
        }
    }

    /**
     * Builds the request body: the user's text, then a block framed by hash lines with the saved
     * login and server settings, the app version from system preferences and the numeric SDK level
     * (for example "Android OS ：30"), then a blank line.
     */
    fun sendMessage(): String{
        var osversion = android.os.Build.VERSION.SDK_INT

        return binding!!.opinionText.text.toString() + "\n" +
                "########################\n" +
                "LOGIN_COMPANY  ："+ PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_COMPANY) + "\n" +
                "LOGIN_ID       ："+ PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_ID) + "\n" +
                "LOGIN_NAME     ："+ PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_NAME) + "\n" +
                "ALRIT_CUSTOMER ："+ PrefSettingUtil.load(PrefSettingUtil.SetConst.ALRIT_CUSTOMER) + "\n" +
                "ALRIT_DDNS     ："+ PrefSettingUtil.load(PrefSettingUtil.SetConst.ALRIT_DDNS) + "\n" +
                "ALRIT_PORT     ："+ PrefSettingUtil.load(PrefSettingUtil.SetConst.ALRIT_PORT) + "\n" +
                "ALRIT_VERSION  ："+ PrefSettingUtil.load(PrefSettingUtil.SetConst.ALRIT_VERSION) + "\n" +
                "APP_VERSION    ："+ PrefSystemUtil.load(PrefSystemUtil.SysConst.VERSION) + "\n" +
                "Android OS     ："+ osversion + "\n" +
                "########################\n" +
                "\n"
    }

    fun requestSendOpinion() {
        DLOG.i("%s [requestSendOpinion]", TAG)
        // The indicator is shown before the connectivity check, so each path below dismisses it,
        // including the offline return.
        showIndicator(activity as Activity, getString(R.string.connecting))
        if (!NetworkUtil.isConnection()) {
            dismissIndicator()
            showMessageErrorDialog(getString(R.string.error_message_network_error))
            return
        }

        val params = HashMap<String, String>()

        params["opinion_text"] = sendMessage()

        // The map goes into the client, and the call below sends client.params rather than the
        // local map.
        val client = RetrofitClientApp(RetrofitClientApp.Type.cloud, params)

        val service = client.retrofit.create(NetworkIFService::class.java)
        val call = service.getServerResponse("getappliopinion", client.params)

        DLOG.i("%s [requestSendOpinion] %s", TAG, call.request().url().toString())

        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, resp: Response<String>) {
                try {
                    dismissIndicator()

                    when {
                        resp.isSuccessful -> {
                            DLOG.d("%s [requestSendOpinion] %s", TAG, resp.body().toString())
                            // A null body makes the !! throw. The catch block then dismisses the
                            // indicator and shows the access error dialog.
                            val response = LoginXml.toResponse(resp.body()!!)

                            // A result of "-1" is treated as a server error and stores "0" under
                            // LOGIN_AUTH. Any other result shows message_send through the same
                            // dialog helper.
                            if (response.result == "-1") {
                                showMessageErrorDialog(R.string.error_message_server)
                                PrefSettingUtil.save(PrefSettingUtil.SetConst.LOGIN_AUTH, "0")
                                DLOG.i("%s [requestSendOpinion] warn:%s", TAG, response.message)
                            } else {
                                showMessageErrorDialog(R.string.message_send)
                            }

                        }
                        else -> {
                            showMessageErrorDialog(R.string.error_message_server)
                            DLOG.e("%s [requestSendOpinion1] %s", TAG, resp.errorBody().toString())
                        }
                    }

                } catch (e: Exception) {
                    DLOG.e(e, "%s [requestSendOpinion]", TAG)
                    dismissIndicator()

                    // The callback can run after the fragment is detached, so the dialog is shown
                    // only while it is still attached.
                    if (activity == null || !isAdded) return
                    showMessageErrorDialog(R.string.error_message_network_alrit_access)
                }

            }

            // Maps the failure to a message resource. Branch order matters because
            // SocketTimeoutException and SSLException are both IOException subclasses; with
            // IOException first, both would get the generic network message.
            override fun onFailure(call: Call<String>, t: Throwable) {
                // A resource id, read only once the fragment is known to be attached.
                val message = when (t) {
                    is SocketTimeoutException -> {
                        DLOG.i("%s [requestSendOpinion] SocketTimeoutException", TAG)
                        R.string.error_message_network_alrit_access
                    }
                    is SSLException -> {
                        DLOG.i("%s [requestSendOpinion] SSLException", TAG)
                        R.string.error_message_network_ssl_access
                    }
                    is IOException -> {
                        DLOG.i("%s [requestSendOpinion] IOException", TAG)
                        R.string.error_message_network_alrit
                    }
                    else -> {
                        DLOG.e(t, "%s [requestSendOpinion2] %s", TAG, t.localizedMessage)
                        R.string.error_message_server
                    }
                }

                // The indicator is dismissed whether or not the fragment is still attached, and
                // only the dialog depends on attachment.
                dismissIndicator()

                if (activity == null || !isAdded) return
                showMessageErrorDialog(message)
            }
        })
    }
}
