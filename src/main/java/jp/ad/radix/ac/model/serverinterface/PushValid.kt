/*
 * Keeps per-type push flags as a comma-separated string in user preferences and sends them to the
 * server's setpushcontrol interface. setPushTypeStatus and getPushTypeStatus edit or read one slot
 * by index. requestPushValid sends the whole string and treats SETTING_REMOTE_PUSH_PARAM_SUB as
 * the last accepted copy: on success that backup is advanced, and on rejection, HTTP error,
 * network failure or exception the working value is rolled back to it and an error dialog may be
 * published over RxBus. Callers set slots first, then call requestPushValid.
 */
package jp.ad.radix.ac.model.serverinterface

import java.io.IOException
import java.net.SocketTimeoutException

import javax.net.ssl.SSLException

import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.api.App
import jp.ad.radix.ac.model.constant.DialogTag
import jp.ad.radix.ac.model.dto.RxBusDialogDto
import jp.ad.radix.ac.model.serverinterface.xml.ResultXml
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.RxBus
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil
import jp.ad.radix.ac.model.utility.preferences.PrefUserUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * プッシュ許可
 */
class PushValid {
    /**
     * Rewrites one slot of the stored list: with "1,1,1,1", typeNo 2 and "0" the saved value is
     * "1,1,0,1". A typeNo outside the list leaves every slot unchanged, but the list is still
     * saved.
     */
    fun setPushTypeStatus(typeNo: Int, typeVal: String) {
        val typeStr = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM, "1,1,1,1")
        val valueBuilder = StringBuilder()
        var cur = 0

        val split = typeStr.split(",")
        for (str in split) {
            // The comma goes before every item except the first, so the slot count stays the same.
            if (valueBuilder.isNotEmpty()) valueBuilder.append(",")
            if (cur == typeNo) {
                valueBuilder.append(typeVal)
            } else {
                valueBuilder.append(str)
            }
            cur++
        }
        PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM, valueBuilder.toString())
    }

    /**
     * Returns the slot at index typeNo, or an empty string when typeNo is negative or not below
     * the slot count.
     */
    fun getPushTypeStatus(typeNo: Int): String {
        var result = ""
        val typeStr = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM, "1,1,1,1")
        var cur = 0

        val split = typeStr.split(",")
        for (str in split) {
            if (cur == typeNo) {
                result = str
                break
            }
            cur++
        }
        return result
    }

    /**
     * Sends all four types at once; with logoutFlg the request turns every flag off and sends an
     * empty token, without changing the stored flags.
     */
    fun requestPushValid(tag: String, logoutFlg: Boolean = false) {
        DLOG.i("%s [requestPushValid]", tag)

        try {
            // Read before the call, so the value sent is the same one later saved as the backup.
            val pushFlg = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM, "1,1,1,1")
            val regId = PrefSystemUtil.load(PrefSystemUtil.SysConst.TOKEN)
            val params = HashMap<String, String>()
            params.put("type", "0,1,2,3")
            params.put("push_flg", if (logoutFlg) "0,0,0,0" else pushFlg)
            params.put("apns_push_token", if (logoutFlg) "" else regId)
            val client = RetrofitClientApp(RetrofitClientApp.Type.cloud, params)
            val service = client.retrofit.create(NetworkIFService::class.java)
            service.getServerResponse("setpushcontrol", client.params).enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, resp: Response<String>) {
                    if (resp.isSuccessful) {
                        DLOG.d("%s [requestPushValid] %s", tag, resp.body().toString())
                        val bodyStr = resp.body()!!
                        val result = ResultXml.toResponse(bodyStr)
                        // A result of "-1" in the XML body counts as a rejection: the working
                        // flags are rolled back to the backup, and the dialog appears only when
                        // the caller's tag is SystemSettingVC.
                        if (result.result == "-1") {
                            if (tag == "SystemSettingVC") {
                                RxBus.publish(RxBusDialogDto(App.instance.getString(R.string.error_message_server), DialogTag.ERROR.get()))
                            }
                            DLOG.i("%s [requestPushValid] warn:%s", tag, resp.errorBody().toString())
                            val backUp = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM_SUB, "1,1,1,1")
                            PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM, backUp)
                        } else {
                            // Accepted: the sent flags become the backup that later failures roll
                            // back to; on logout this is still the stored flags, not the zeros
                            // that were sent.
                            PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM_SUB, pushFlg)
                        }
                    } else {
                        // A non-2xx HTTP status shows the dialog whatever the tag, then rolls
                        // back.
                        RxBus.publish(RxBusDialogDto(App.instance.getString(R.string.error_message_server), DialogTag.ERROR.get()))
                        DLOG.e("%s [requestPushValid1] %s", tag, resp.errorBody().toString())
                        val backUp = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM_SUB, "1,1,1,1")
                        PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM, backUp)
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    val message: String
                    // SocketTimeoutException and SSLException are both IOException subclasses, so
                    // they must be tested before IOException to get their own messages.
                    when (t) {
                        is SocketTimeoutException -> {
                            DLOG.i("%s [requestPushValid] SocketTimeoutException", tag)
                            message = App.instance.getString(R.string.error_message_network_alrit_access)
                        }
                        is SSLException -> {
                            DLOG.i("%s [requestPushValid] SSLException", tag)
                            message = App.instance.getString(R.string.error_message_network_ssl_access)
                        }
                        is IOException -> {
                            DLOG.i("%s [requestPushValid] IOException", tag)
                            message = App.instance.getString(R.string.error_message_network_alrit)
                        }
                        else -> {
                            // Falls back to the generic server message when the throwable has no
                            // localized message.
                            val localizedMessage: String = t.localizedMessage ?: App.instance.getString(R.string.error_message_server)
                            DLOG.e(t, "%s [requestPushValid2] %s", tag, localizedMessage)
                            message = localizedMessage
                        }
                    }
                    val backUp = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM_SUB, "1,1,1,1")
                    PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM, backUp)
                    RxBus.publish(RxBusDialogDto(message, DialogTag.ERROR.get()))
                }
            })
        } catch (e: Exception) {
            // An exception while building or enqueuing the request also rolls back and shows the
            // generic server error.
            val backUp = PrefUserUtil.load(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM_SUB, "1,1,1,1")
            PrefUserUtil.save(PrefUserUtil.UserConst.SETTING_REMOTE_PUSH_PARAM, backUp)
            RxBus.publish(RxBusDialogDto(App.instance.getString(R.string.error_message_server), DialogTag.ERROR.get()))
        }
    }
}
