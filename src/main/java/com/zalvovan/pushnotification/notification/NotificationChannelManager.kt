/*
 * Creates the app's Android notification channels for pushes and keeps them in step with custom
 * channel settings. createChannel uses a custom channel when settings for the payload's send type
 * and custom channel id exist with a non-empty id, and otherwise uses the "default" channel; both
 * paths register through NotificationManager.createNotificationChannel and return the channel id.
 * updateCustomChannels works inside the settings-load callback: it creates or updates channels
 * (every configured one when the app targets API 33+, only already-registered ones otherwise),
 * then deletes channels listed as removed and, when only custom channels are used, the default
 * one. Channel calls run only on API 26+, but ids are still returned below that.
 */
package com.zalvovan.pushnotification.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import com.zalvovan.pushnotification.PushNotificationPayload

class NotificationChannelManager {
    companion object {
        fun createChannel(context: Context, payload: PushNotificationPayload): String {
            // An empty id means no custom channel was chosen; below API 26 it stays empty, so the
            // default id is returned.
            var channelId = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The callback passed here is empty, so the lookup on the next statement reads
                // whatever settings state exists once loadCustomSettings returns.
                NotificationCustomSettings.loadCustomSettings(context) { }
                val customNotificationSettings = NotificationCustomSettings.getNotificationSettingsFromChannelId(
                    payload.pushSendType, payload.customChannelID)

                // Settings whose channelId is empty count as missing, so such payloads fall
                // through to the default channel.
                if (customNotificationSettings != null && customNotificationSettings.channelId.isNotEmpty()) {
                    channelId = createCustomChannel(context = context, notificationSettings = customNotificationSettings)
                }
            }

            // Example: a payload with no matching custom settings leaves channelId as "", so
            // "default" is registered and returned.
            channelId = channelId.ifEmpty {
                createDefaultChannel(context)
            }

            return channelId
        }

        /**
         * Registers the fixed id "default", named after the app label, at high importance. The
         * platform allows re-registering an existing id; the user's importance choice for it is
         * kept.
         */
        fun createDefaultChannel(context: Context): String {
            val channelId = "default"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                val channelName = NotificationUtils.getApplicationName(context)

                val channel = NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH)
                channel.description = ""
                channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                channel.lightColor = Color.GREEN
                channel.enableLights(true)
                channel.enableVibration(true)

                notificationManager.createNotificationChannel(channel)
            }
            return channelId
        }

        // update custom notification channel info
        fun updateCustomChannels(context: Context) {
            NotificationCustomSettings.loadCustomSettings(context) {
                val notificationSettingList = NotificationCustomSettings.getAllNotificationSettings()

                // This early return also skips the deletions below, so on API < 26 or with an
                // empty settings list no channel is removed either.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notificationSettingList.size <= 0) {
                    return@loadCustomSettings
                }

                // When targeting API 33+ every configured channel is created or updated. Otherwise
                // only settings whose channel the app already registered are applied, so a new
                // channel id is not created here and waits for createChannel.
                if (isTargetingMoreThanTiramisu(context)) {
                    // just update/create channel
                    for (notificationSettings in notificationSettingList) {
                        createCustomChannel(context, notificationSettings)
                    }
                } else {
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val existingChannelList = notificationManager.notificationChannels
                    // Each existing channel is compared with each setting; if two settings share a
                    // channelId, createCustomChannel runs once per match and the later one wins.
                    for (channel in existingChannelList) {
                        for (notificationSettings in notificationSettingList) {
                            // update exist channel
                            if (channel.id == notificationSettings.channelId) {
                                createCustomChannel(context, notificationSettings)
                            }
                        }
                    }
                }

                // delete removed custom channels
                val deleteChannelIdList = NotificationCustomSettings.getRemovedChannelIdList()
                if (deleteChannelIdList.isNotEmpty()) {
                    deleteNotificationChannel(context, deleteChannelIdList)
                }

                // delete default channel if it exist
                if (NotificationCustomSettings.useOnlyCustomChannels()) {
                    // Removes the channel made by createDefaultChannel; a later payload that falls
                    // back to "default" would register it again through createChannel.
                    val list = arrayListOf<String>()
                    list.add("default")
                    deleteNotificationChannel(context, list)
                }
            }
        }

        /**
         * Reads the app's targetSdkVersion, not the device's API level, and compares it with 33.
         */
        internal fun isTargetingMoreThanTiramisu(context: Context): Boolean {
            val targetSdkVersion = context.applicationInfo.targetSdkVersion
            return (targetSdkVersion >= Build.VERSION_CODES.TIRAMISU)
        }

        /**
         * Builds the channel from the settings' language-specific name and description, importance
         * and badge flag, with the same lock-screen, light and vibration values as the default
         * channel. The settings' channelId is returned even below API 26, where nothing is
         * registered.
         */
        internal fun createCustomChannel(context: Context, notificationSettings: NotificationCustomSettings.NotificationSettings): String {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    notificationSettings.channelId, notificationSettings.channelNameByDeviceLanguage,
                    notificationSettings.importance
                )
                channel.description = notificationSettings.channelDescriptionByDeviceLanguage
                channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                channel.lightColor = Color.GREEN
                channel.enableLights(true)
                channel.enableVibration(true)
                channel.setShowBadge(notificationSettings.showBadge)

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
            return notificationSettings.channelId
        }

        /**
         * Deletes the ids in list order; does nothing below API 26.
         */
        internal fun deleteNotificationChannel(context: Context, deleteChannelIdList: ArrayList<String>) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                for (channelId in deleteChannelIdList) {
                    notificationManager.deleteNotificationChannel(channelId)
                }
            }
        }
    }
}
