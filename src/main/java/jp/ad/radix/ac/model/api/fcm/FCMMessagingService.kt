/*
 * Handles Firebase Cloud Messaging tokens and data messages. A new token is stored and, if the
 * login flag is "1", passed on through PushValid. Each message's data map is copied into a Bundle.
 * sendNotification then either publishes the fields on RxBus, when the stored app status is "1",
 * or posts a system notification that opens MainActivity with the push fields as extras.
 */
package jp.ad.radix.ac.model.api.fcm

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import jp.ad.radix.ac.R
import jp.ad.radix.ac.model.activity.MainActivity
import jp.ad.radix.ac.model.dto.RxBusPushDto
import jp.ad.radix.ac.model.serverinterface.PushValid
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.RxBus
import jp.ad.radix.ac.model.utility.Utility
import jp.ad.radix.ac.model.utility.preferences.PrefSettingUtil
import jp.ad.radix.ac.model.utility.preferences.PrefSystemUtil

class FCMMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Only a token that differs from the stored one is saved and reported, so a repeated token
        // sends no request.
        if(PrefSystemUtil.load(PrefSystemUtil.SysConst.TOKEN) != token){
            PrefSystemUtil.save(PrefSystemUtil.SysConst.TOKEN, token)
            if(PrefSettingUtil.load(PrefSettingUtil.SetConst.LOGIN_AUTH) == "1"){
                PushValid().requestPushValid(TAG)
            }
            DLOG.i("%s [onNewToken] Get token", TAG)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val bundle = Bundle()
        // Only the data payload is read, and every value is put into the Bundle as a string under
        // its sent key.
        message.data.entries.forEach { bundle.putString(it.key, it.value) }
        sendNotification(bundle)
    }

    private fun sendNotification(extras: Bundle) {
        // alertを含むメッセージは通知しない
        if(extras.get("alert") != null){
            return
        }
        val title = extras.get("title")?.toString() ?: ""
        val body = extras.get("body")?.toString() ?: ""
        val sound = extras.get("sound")?.toString()
        val pushType = extras.get("pushtype")?.toString() ?: ""
        val badgeCount = extras.get("badgecount")?.toString() ?: ""
        val url = extras.get("url")?.toString() ?: ""
        // With app status "1", no notification is shown; RxBus subscribers get the fields instead.
        if ("1" == PrefSystemUtil.load(PrefSystemUtil.SysConst.APP_STATUS)) {
            RxBus.publish(RxBusPushDto(pushType, title, body, url, badgeCount))
        } else {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("pushType", pushType)
            intent.putExtra("pushTitle", title)
            intent.putExtra("pushMessage", body)
            intent.putExtra("pushUrl", Utility.isEmptyDefault(url, ""))
            intent.putExtra("badgeCount", badgeCount)
            // NEW_TASK is needed because a service, not an activity, starts the activity.
            // CLEAR_TOP finishes any activities above an existing MainActivity in that task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new push
            // replaces the extras of the one before.
            val pendingIntent = PendingIntent.getActivity(
                this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            val channelId = getString(R.string.default_notification_channel_id)
            val builder = NotificationCompat.Builder(this, channelId).apply {
                setContentIntent(pendingIntent)
                setTicker(title)
                setSmallIcon(R.drawable.favicon)
                setContentTitle(title)
                setContentText(body)
                setWhen(System.currentTimeMillis())
                setDefaults(NotificationCompat.DEFAULT_ALL)
                setAutoCancel(true)
            }

            with(NotificationManagerCompat.from(this)) {
                // Because the id R.string.app_name is fixed, each notification replaces the last
                // one instead of stacking.
                notify(R.string.app_name, builder.build())
            }
        }
    }

    companion object {
        val TAG: String = FCMMessagingService::class.java.simpleName
    }
}
