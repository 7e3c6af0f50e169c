/*
 * Builds and posts one push notification from a payload and, on API 24+, a group summary for it.
 * showNotification drops payloads with an empty message, loads the stored character name, resolves
 * the channel through NotificationChannelManager.createChannel and looks up that channel's
 * settings, falling back to the default settings. It then fills a NotificationCompat builder with
 * HTML-parsed text, icon, priority, colour, group and a big-picture or big-text style before
 * posting. The character name and chosen settings are kept in fields that getCharacterText and
 * makeGroupNotification read, so those helpers depend on showNotification setting them first.
 */
package com.zalvovan.pushnotification.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zalvovan.Log
import com.zalvovan.pushnotification.PushNotificationPayload
import com.zalvovan.pushnotification.impl.PushNotificationDataManager

class NotificationController {
    private val TAG = "NotificationController"

    /**
     * Replaced on each showNotification call; makeGroupNotification reads it for the summary
     * colour.
     */
    private var notificationSettings: NotificationCustomSettings.NotificationSettings? = null

    /**
     * Text that replaces the placeholder token in character texts; when empty, the plain payload
     * texts are used.
     */
    private var characterName: String = ""

    enum class TextType {
        TITLE, MESSAGE, BIG_TITLE, BIG_MESSAGE
    }

    fun showNotification(context: Context, payload: PushNotificationPayload, clickIntent: PendingIntent? = null, dismissIntent: PendingIntent? = null) {

        // Nothing happens for an empty message: no channel is created and nothing is posted.
        if (payload.message.isEmpty()) {
            return
        }

        val dataManager = PushNotificationDataManager(context)
        characterName = dataManager.loadPushCharacterName()

        val channelId = NotificationChannelManager.createChannel(context, payload)

        // The lookup uses the resolved channel id, which is "default" whenever createChannel fell
        // back, not necessarily payload.customChannelID.
        notificationSettings = NotificationCustomSettings.getNotificationSettingsFromChannelId(payload.pushSendType, channelId)

        if (notificationSettings == null) {
            notificationSettings = NotificationCustomSettings.getDefaultNotificationSettings()
        }

        val builder = NotificationCompat.Builder(context, channelId)

        builder.setContentTitle(fromHtml(getCharacterText(payload, TextType.TITLE)))
        builder.setContentText(fromHtml(getCharacterText(payload, TextType.MESSAGE)))
        builder.setSmallIcon(getSmallIconResourceId(context))
        // PRIORITY_MAX applies only if the default-settings lookup also returned null; on API 26+
        // the channel's importance governs instead of this priority.
        builder.setPriority(if (notificationSettings != null) notificationSettings!!.priority else NotificationCompat.PRIORITY_MAX)

        notificationSettings?.apply {
            Log.d(TAG, "use customNotificationSettings : ${this}")
            notificationIconColor?.let {
                builder.setColor(it)
            }
        }

        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS or NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_SOUND)
            .setAutoCancel(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // GROUP_ALERT_CHILDREN lets the child alert while the summary posted below stays
            // silent.
            builder.setGroup(payload.groupKey).setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
        }

        // Set Large icon
        val largeIconBitmap = payload.largeIconBitmap
        if (largeIconBitmap != null) {
            builder.setLargeIcon(largeIconBitmap)
        }

        // An empty expanded title falls back to the collapsed title; the expanded message falls
        // back the same way below.
        var bigTitle = getCharacterText(payload, TextType.BIG_TITLE)
        if (bigTitle.isEmpty()) {
            bigTitle = getCharacterText(payload, TextType.TITLE)
        }

        var bigMessage = getCharacterText(payload, TextType.BIG_MESSAGE)
        if (bigMessage.isEmpty()) {
            bigMessage = getCharacterText(payload, TextType.MESSAGE)
        }
        // Big Picture or Big Text style
        val bigPictureBitmap = payload.imageBitmap

        // With an image, the expanded view shows the picture, hides the large icon and puts the
        // message in the summary line; without one, the full message is shown as big text.
        val styleBuilder =
            if (bigPictureBitmap != null)
                NotificationCompat.BigPictureStyle()
                    .bigPicture(bigPictureBitmap)
                    .bigLargeIcon(null)
                    .setBigContentTitle(fromHtml(bigTitle))
                    .setSummaryText(fromHtml(bigMessage))
            else
                NotificationCompat.BigTextStyle()
                    .setBigContentTitle(fromHtml(bigTitle))
                    .bigText(fromHtml(bigMessage))
        builder.setStyle(styleBuilder)

        clickIntent?.let { builder.setContentIntent(it) }
        dismissIntent?.let { builder.setDeleteIntent(it) }

        val notification = builder.build()
        // Posting under payload.notificationID replaces an earlier notification with that id; the
        // summary is re-posted under groupID, so each group keeps a single summary.
        NotificationManagerCompat.from(context).apply {
            notify(payload.notificationID, notification)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val summaryNotification = makeGroupNotification(context, payload, channelId)
                notify(payload.groupID, summaryNotification)
            }
        }
    }

    /**
     * The summary shares the child's channel and group key and is titled with the app label; its
     * colour comes from the settings chosen by the most recent showNotification.
     */
    private fun makeGroupNotification(context: Context, payload: PushNotificationPayload, channelId: String): Notification {
        val appName = NotificationUtils.getApplicationName(context)

        val builder = NotificationCompat.Builder(context, channelId)
        builder.apply {
            setContentTitle(appName)
            setContentText(appName)
            setSmallIcon(getSmallIconResourceId(context))
            setPriority(NotificationCompat.PRIORITY_MAX)
            setGroup(payload.groupKey)
            setGroupSummary(true)
            setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            setAutoCancel(true)

            notificationSettings?.groupNotificationIconColor?.let { iconColor ->
                setColor(iconColor)
            }
        }

        return builder.build()
    }

    /**
     * getIdentifier returns 0 when no "push_icon" drawable exists in the app package, and then the
     * app's own icon is used.
     */
    private fun getSmallIconResourceId(context: Context): Int {
        val smallIconId = context.resources.getIdentifier("push_icon", "drawable", context.packageName)
        return if (smallIconId != 0) smallIconId else context.applicationInfo.icon
    }

    @Suppress("DEPRECATION")
    private fun fromHtml(source: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        else
            Html.fromHtml(source)
    }

    /**
     * For each text type the character variant is used, with every token occurrence replaced by
     * characterName, only when the name and that variant are non-empty and the variant contains
     * the token. Example: characterTitle "Hi NMG_KEY_CHARACTER" with name "Rex" gives "Hi Rex";
     * with an empty name payload.title is used.
     */
    private fun getCharacterText(payload: PushNotificationPayload, type: TextType): String {
        val characterKey = "NMG_KEY_CHARACTER"
        fun hasCharacterKey(string: String): Boolean {
            return if (characterName.isNotEmpty() && string.isNotEmpty()) {
                string.contains(characterKey)
            } else
                false
        }
        return when (type) {
            TextType.TITLE -> {
                if (hasCharacterKey(payload.characterTitle))
                    payload.characterTitle.replace(characterKey, characterName)
                else payload.title
            }
            TextType.MESSAGE -> {
                if (hasCharacterKey(payload.characterMessage))
                    payload.characterMessage.replace(characterKey, characterName)
                else payload.message
            }
            TextType.BIG_TITLE -> {
                if (hasCharacterKey(payload.characterBigTitle))
                    payload.characterBigTitle.replace(characterKey, characterName)
                else payload.bigTitle
            }
            TextType.BIG_MESSAGE -> {
                if (hasCharacterKey(payload.characterBigMessage))
                    payload.characterBigMessage.replace(characterKey, characterName)
                else payload.bigMessage
            }
        }
    }
}
