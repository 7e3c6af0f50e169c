/*
 * Stateless helpers for push handling: a foreground check, a wrapping notification id counter
 * stored through PushNotificationDataManager, an enabled check covering both the app switch and
 * one channel, PendingIntent flags, the app label and gateway URL building.
 */
package com.zalvovan.pushnotification.notification

import android.app.ActivityManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import com.zalvovan.base.PlatformDetails
import com.zalvovan.core.SessionImpl
import com.zalvovan.pushnotification.impl.PushNotificationDataManager

object NotificationUtils {
    private val NOTIFICATION_ID_LIMIT = 200000000

    /**
     * Finds this process in runningAppProcesses; false when the list is null, the process is
     * missing or its importance is anything but foreground.
     */
    fun isAppForeground(context: Context): Boolean {
        val myPid = Process.myPid()
        var isForeground = false

        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).let {
            it.runningAppProcesses?.firstOrNull { info -> info.pid == myPid }?.let { info ->
                isForeground = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }
        }

        return isForeground
    }

    /**
     * Reads the last stored id, wraps it to 0 once it reaches the limit, increments and stores it,
     * so ids run 1 to 200000000. Example: stored 5 gives 6; stored 200000000 gives 1.
     */
    fun getNotificationId(context: Context): Int {
        val dataManager = PushNotificationDataManager(context)
        var id = dataManager.notificationID
        if (id >= NOTIFICATION_ID_LIMIT) {
            id = 0
        }
        id++
        dataManager.setNextNotificationID(id)

        return id
    }

    /**
     * Both the app-level switch and the channel's importance must allow posting; an empty id
     * checks "default". A lookup that throws, including reading importance from a missing channel,
     * counts as IMPORTANCE_DEFAULT, so an unregistered channel reports enabled.
     */
    fun isNotificationEnabled(context: Context, receivedChannelId: String = ""): Boolean {
        val notificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        var channelImportanceEnabled = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            var importance: Int
            try {
                val channelId = receivedChannelId.ifEmpty { "default" }
                val channel = manager.getNotificationChannel(channelId)
                importance = channel.importance
            } catch (e: Exception) {
                importance = NotificationManager.IMPORTANCE_DEFAULT
            }
            channelImportanceEnabled = importance != NotificationManager.IMPORTANCE_NONE
        }

        return (notificationEnabled && channelImportanceEnabled)
    }

    fun getUpdateCurrentFlag(): Int {
        var flags = 0
        // From API 23 the intent is also marked immutable, so receivers cannot fill in its extras;
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent.
        flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            flags or PendingIntent.FLAG_UPDATE_CURRENT
        }

        return flags
    }

    /**
     * Returns an empty string when the package manager is null.
     */
    fun getApplicationName(context: Context): String {
        var applicationName = ""
        val packageManager: PackageManager? = context.packageManager
        if (packageManager != null) {
            applicationName = context.applicationInfo.loadLabel(packageManager).toString()
        }
        return applicationName
    }

    /**
     * Uses the session's "gatewayUrl_push" when it is non-empty, else the platform gateway URL.
     * The path is split on "/" and each piece is appended as an encoded segment, so "v1/push" adds
     * two segments after the base path.
     */
    fun getGatewayUrlWithPath(path: String): String {
        var url = SessionImpl.getInstance().getUrl("gatewayUrl_push")

        if (TextUtils.isEmpty(url)) {
            url = PlatformDetails.getGatewayUrl()
        }

        val uriBuilder = Uri.parse(url).buildUpon()
        path.split("/").forEach { pathSegment ->
            uriBuilder.appendPath(pathSegment)
        }

        return uriBuilder.build().toString()
    }

}
