/*
 * Keeps this object's process-wide record of notification channel settings, merged from two
 * sources and serving later lookups. loadCustomSettings runs the sequence: remote settings come
 * from the gateway or a cache in PushNotificationDataManager, and local settings are parsed from
 * the XML resource custom_notification_settings. It then compares the current channel ids with the
 * last saved id set to find removed channels. The object holds shared mutable lists and two loaded
 * flags, so the getters only return useful data after loadCustomSettings has reached its listener.
 * NotificationSettings holds one channel and turns its strings into platform importance, priority,
 * colour and localized text values.
 */
package com.zalvovan.pushnotification.notification

import android.app.NotificationManager
import android.content.Context
import android.content.res.XmlResourceParser
import android.graphics.Color
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.base.PlatformDetails
import com.zalvovan.core.SessionImpl
import com.zalvovan.network.NetworkHelper
import com.zalvovan.pushnotification.PushNotificationPayload
import com.zalvovan.pushnotification.impl.PushNotificationDataManager
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * A Kotlin object, so every list and flag below is one shared instance for the whole process and
 * is never cleared here.
 */
internal object NotificationCustomSettings {
    private const val TAG = "CustomSettings"
    private const val XML_FILE_NAME = "custom_notification_settings"

    /**
     * Fallback refresh period for remote settings, used when pushChannelRefreshHour is missing,
     * not a number, or not positive.
     */
    private const val DEFAULT_REMOTE_CUSTOM_SETTINGS_REFRESH_INTERVAL_HOUR = 24L

    private const val IMPORTANCE_DEFAULT = "default"
    private const val IMPORTANCE_HIGH = "high"
    private const val IMPORTANCE_LOW = "low"
    private const val IMPORTANCE_MIN = "min"

    /**
     * Holds ids that were saved on an earlier run but are absent now; checkRemovedChannel fills it
     * and the getter hands out this same list, not a copy.
     */
    private val removedChannelIdList: ArrayList<String> = ArrayList()
    private val localNotificationSettingsList: ArrayList<NotificationSettings> = ArrayList()
    private val remoteNotificationSettingsList: ArrayList<NotificationSettings> = ArrayList()

    /**
     * Only set from a defaultNotification tag in the XML, and only its two icon colour fields are
     * read; it stays null when no such tag with attributes exists.
     */
    private var defaultNotificationSettings: NotificationSettings? = null

    /**
     * These flags gate reloading: once true, getLocalSettings and getRemoteSettings return early,
     * so each source is fetched at most once while its flag holds.
     */
    private var isLocalSettingsLoaded: Boolean = false
    private var isRemoteSettingsLoaded: Boolean = false

    fun getRemovedChannelIdList(): ArrayList<String> {
        return removedChannelIdList
    }

    /**
     * TYPE_LOCAL_PUSH searches the local list and every other send type searches the remote list;
     * the first entry with an equal channelId wins, and null means no match.
     */
    fun getNotificationSettingsFromChannelId(sendType: PushNotificationPayload.SendType, channelId: String): NotificationSettings? {
        val targetList: ArrayList<NotificationSettings> = if (sendType == PushNotificationPayload.SendType.TYPE_LOCAL_PUSH) {
            localNotificationSettingsList
        } else {
            remoteNotificationSettingsList
        }

        for (settings in targetList) {
            if (settings.channelId == channelId)
                return settings
        }

        return null
    }

    fun getDefaultNotificationSettings(): NotificationSettings? {
        return defaultNotificationSettings
    }

    /**
     * Returns a fresh list with the local entries first and then the remote ones. Ids that appear
     * in both lists are kept twice, because this method does not remove duplicates.
     */
    fun getAllNotificationSettings(): ArrayList<NotificationSettings> {
        val list = ArrayList<NotificationSettings>()

        list.addAll(localNotificationSettingsList)
        list.addAll(remoteNotificationSettingsList)

        return list
    }

    /**
     * Every add site in this object requires a non-empty channelId, so in practice this is true
     * only when both sources loaded and each produced at least one channel. A missing XML file
     * counts as loaded but leaves the local list empty, so it yields false.
     */
    fun useOnlyCustomChannels(): Boolean {
        if (isRemoteSettingsLoaded && isLocalSettingsLoaded) {
            val isAlreadyHandledLocal: Boolean = localNotificationSettingsList.isNotEmpty() && localNotificationSettingsList.all { it.channelId.isNotEmpty() }
            val isAlreadyHandledRemote: Boolean = remoteNotificationSettingsList.isNotEmpty() && remoteNotificationSettingsList.all { it.channelId.isNotEmpty() }

            return isAlreadyHandledLocal && isAlreadyHandledRemote
        }
        return false
    }

    /**
     * Order matters: remote loading may finish asynchronously, and local parsing, the
     * removed-channel check, the logging and the listener all run inside its callback. The
     * listener is therefore invoked only after both lists are filled.
     */
    fun loadCustomSettings(context: Context, listener: () -> Unit) {
        getRemoteSettings(context) { isSuccess ->
            isRemoteSettingsLoaded = isSuccess
            getLocalSettings(context)

            val allSettingsList = getAllNotificationSettings()

            // The check runs only after both sources loaded with some channels, and only while
            // removedChannelIdList is still empty. Once removed ids are found they are not
            // recomputed on later calls. A HashSet merges ids that occur in both lists.
            if (isRemoteSettingsLoaded && isLocalSettingsLoaded && allSettingsList.isNotEmpty() && removedChannelIdList.isEmpty()) {
                val currentCustomChannelIdSet = HashSet<String>()
                for (settings in allSettingsList) {
                    currentCustomChannelIdSet.add(settings.channelId)
                }
                checkRemovedChannel(context, currentCustomChannelIdSet)
            }

            Log.d(TAG, "isRemoteSettingsLoaded : $isRemoteSettingsLoaded " + "/ size : ${remoteNotificationSettingsList.size}")
            for (i in 0 until remoteNotificationSettingsList.size) {
                Log.d(TAG, "[${i + 1}] ${remoteNotificationSettingsList[i].toJsonObject()}")
            }

            Log.d(TAG, "isLocalSettingsLoaded : $isLocalSettingsLoaded " + "/ size : ${localNotificationSettingsList.size}")
            for (i in 0 until localNotificationSettingsList.size) {
                Log.d(TAG, "[${i + 1}] ${localNotificationSettingsList[i].toJsonObject()}")
            }

            listener()
        }
    }

    /**
     * The lock covers only the synchronous part of this method; the network callback body runs
     * after the method has returned and is not under this lock. successListener receives true on a
     * fresh fetch and otherwise the result of loading the cache.
     */
    @Synchronized
    private fun getRemoteSettings(context: Context, successListener: (isSuccess: Boolean) -> Unit) {
        Log.d(TAG, "getRemoteSettings : $isRemoteSettingsLoaded")
        // Remote settings already loaded in this process are reused without touching the network
        // or the cache.
        if (isRemoteSettingsLoaded) {
            successListener(true)
            return
        }

        val pushNotificationDataManager = PushNotificationDataManager(context)
        val lastUpdateTimeMS : Long = pushNotificationDataManager.loadLastRemoteSettingUpdateTime()
        val currentTimeMS : Long = System.currentTimeMillis()

        Log.d(TAG, "lastUpdateTimeMS / currentTimeMS : $lastUpdateTimeMS / $currentTimeMS")
        // A stored time of 0 means no successful fetch has been recorded. Example with the 24 hour
        // default: last update at 1,000 ms gives a refetch once the clock reaches 1,000 +
        // 86,400,000 = 86,401,000 ms.
        if (lastUpdateTimeMS == 0L || lastUpdateTimeMS + getCustomChannelRefreshIntervalMS() <= currentTimeMS) {
            Log.d(TAG, "Try to update remote custom Settings.")

            val session = SessionImpl.getInstance()
            var gatewayRestPath = session.getUrl("pushCustomChannelPath")
            // The session-provided path is used when present; otherwise the built-in
            // /push/channels path is appended to the gateway URL.
            if (TextUtils.isEmpty(gatewayRestPath)) {
                gatewayRestPath = "/push/channels"
            }
            val url = NotificationUtils.getGatewayUrlWithPath(gatewayRestPath)
            Log.d(TAG, url)

            val nmNetworkHelper = NetworkHelper(
                url,
                "GET",
                NetworkHelper.CONVERTER_JSON_OBJECT)

            // On transport success the parsed result is saved and reported as success even if
            // resultData or channelList is absent, in which case an empty array is stored. On
            // failure the previously cached settings are used instead.
            nmNetworkHelper.execute(hashMapOf("gameCode" to Configuration.getGameCode())) { result, response ->
                if (result.isSuccess) {
                    Log.d(TAG, "$result, $response")

                    val settingsJsonArray = JSONArray()

                    val errorCode = response.optInt("errorCode")
                    val errorMessage = response.optString("errorMessage")
                    val resultData = response.optJSONObject("resultData")

                    if (resultData != null) {
                        val gameCode: String = resultData.optString("gameCode")
                        val channelType: String = resultData.optString("channelType")
                        val channelList : JSONArray? = resultData.optJSONArray("channelList")
                        val channelDefaultLocale: String = resultData.optString("channelDefaultLocale")

                        val channelDefaultLanguageCode: String = getLanguageFromLocaleStr(channelDefaultLocale)

                        Log.d(TAG, "---- CustomRemoteChannels ----")
                        Log.d(TAG, "errorCode: $errorCode")
                        Log.d(TAG, "errorMessage: $errorMessage")
                        Log.d(TAG, "gameCode: $gameCode")
                        Log.d(TAG, "channelType: $channelType")
                        Log.d(TAG, "channelDefaultLocale: $channelDefaultLocale")

                        // Each channel is an array of per-locale channel entries
                        if (channelList != null) {
                            for (i in 0 until channelList.length()) {
                                // One channel is built from the whole inner array, so several
                                // per-locale entries collapse into one NotificationSettings
                                // object.
                                val innerJsonArray : JSONArray? = channelList.getJSONArray(i)
                                if (innerJsonArray != null) {
                                    val settings = NotificationSettings()
                                    for (innerIdx in 0 until innerJsonArray.length()) {
                                        val channelInfo = innerJsonArray.getJSONObject(innerIdx)

                                        val seq = channelInfo.optInt("seq")
                                        val id = channelInfo.optString("id")
                                        val name = channelInfo.optString("name")
                                        val description = channelInfo.optString("description")
                                        val notificationIconColor = channelInfo.optString("notificationIconColor")
                                        val locale = channelInfo.optString("locale")

                                        val languageCode: String = getLanguageFromLocaleStr(locale)

                                        // The first non-empty id in the inner array becomes the
                                        // channel id, and the icon colour below follows the same
                                        // rule, so later locale entries cannot override them.
                                        // Names and descriptions instead use the language as key,
                                        // so a later entry with the same language overwrites an
                                        // earlier one. Example: locales ko_KR and ko_KP both map
                                        // to the key ko.
                                        if (settings.channelId.isEmpty())
                                            settings.channelId = id

                                        // Store name and description per language
                                        settings.channelNameMap[languageCode] = name
                                        settings.channelDescriptionMap[languageCode] = description

                                        if (settings.notificationIconColor.isEmpty())
                                            settings.notificationIconColor = notificationIconColor

                                        Log.d(TAG, "---- ChannelInfo ----")
                                        Log.d(TAG, "seq: $seq")
                                        Log.d(TAG, "id: $id")
                                        Log.d(TAG, "name: $name")
                                        Log.d(TAG, "description: $description")
                                        Log.d(TAG, "notificationIconColor: $notificationIconColor")
                                        Log.d(TAG, "locale: $locale")
                                        Log.d(TAG, "language: $languageCode")
                                        Log.d(TAG, "---------------------")
                                    }

                                    // "default" is what getLanguageFromLocaleStr returns for an
                                    // empty locale. In that case defaultLanguage keeps its "en"
                                    // default.
                                    if (channelDefaultLanguageCode != "default") {
                                        settings.defaultLanguage = channelDefaultLanguageCode
                                    }

                                    // Channels without an id are left out of the in-memory list
                                    // but are still written to the saved array; loadRemoteSettings
                                    // drops them again when reading the cache.
                                    if (settings.channelId.isNotEmpty())
                                        remoteNotificationSettingsList.add(settings)

                                    settingsJsonArray.put(settings.toJsonObject())
                                }
                            }
                        }
                    }

                    // Saving also stamps the current time, which resets the refresh window checked
                    // above.
                    saveRemoteSettings(context, settingsJsonArray)
                    successListener(true)
                } else {
                    Log.e(TAG, "getting CustomRemoteChannels is failed : $response")
                    // A failed request is not fatal: when a cache exists, its parsed content
                    // stands in and still counts as loaded.
                    successListener(loadRemoteSettings(context))
                }
            }
        } else {
            Log.d(TAG, "It is NOT time to remote custom settings update, Load the previous settings.")
            successListener(loadRemoteSettings(context))
        }
    }

    /**
     * Leaves isLocalSettingsLoaded false when parsing throws, so a later call tries again. A
     * missing resource, by contrast, is marked as loaded so it is not looked up again.
     */
    @Synchronized
    internal fun getLocalSettings(context: Context) {
        Log.d(TAG, "getLocalSettings : $isLocalSettingsLoaded")
        if (isLocalSettingsLoaded)
            return

        val resourceId = context.resources.getIdentifier(XML_FILE_NAME, "xml", context.packageName)

        // getIdentifier returns 0 when no resource of that name and type exists in this package.
        if (resourceId <= 0) {
            Log.e(TAG, "res/xml/$XML_FILE_NAME.xml file is not found.")
            isLocalSettingsLoaded = true
            return
        }

        var parser: XmlResourceParser? = null
        try {
            parser = context.resources.getXml(resourceId)
            var eventType = parser.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    val nodeTag = parser.name

                    // Tag names are matched without regard to case. Only localNotification and
                    // defaultNotification tags with at least one attribute are used; every other
                    // tag is skipped while the parser advances.
                    if (nodeTag.equals("localNotification", true)) {
                        if (parser.attributeCount > 0) {
                            val settings = NotificationSettings()

                            for (idx in 0 until parser.attributeCount) {
                                val attributeName = parser.getAttributeName(idx)
                                val attributeValue = parser.getAttributeValue(idx)
                                // Branch order matters: the exact channelName and
                                // channelDescription checks come before the suffixed checks. For
                                // example, channelName is stored under the key default, while
                                // channelName-ko is stored under the key ko. Unknown attributes
                                // are ignored.
                                when {
                                    attributeName.equals("channelId", true) -> {
                                        settings.channelId = attributeValue
                                    }
                                    attributeName.equals("channelName", true) -> {
                                        settings.channelNameMap["default"] = attributeValue
                                    }
                                    attributeName.equals("channelDescription", true) -> {
                                        settings.channelDescriptionMap["default"] = attributeValue
                                    }
                                    attributeName.contains("channelName-", true) -> {
                                        val languageCode = attributeName.replace("channelName-", "")
                                        settings.channelNameMap[languageCode] = attributeValue
                                    }
                                    attributeName.contains("channelDescription-", true) -> {
                                        val languageCode = attributeName.replace("channelDescription-", "")
                                        settings.channelDescriptionMap[languageCode] = attributeValue
                                    }
                                    attributeName.equals("defaultLanguage", true) -> {
                                        settings.defaultLanguage = attributeValue
                                    }
                                    // Only the value false, in any case, turns the badge off; any
                                    // other value keeps the default of true.
                                    attributeName.equals("showBadge", true) -> {
                                        if (parser.getAttributeValue(idx).equals("false", true))
                                            settings.showBadge = false
                                    }
                                    attributeName.equals("importance", true) -> {
                                        settings.importance = attributeValue
                                    }
                                    attributeName.equals("notificationIconColor", true) -> {
                                        settings.notificationIconColor = attributeValue
                                    }
                                    attributeName.equals("groupNotificationIconColor", true) -> {
                                        settings.groupNotificationIconColor = attributeValue
                                    }
                                }
                            }

                            if (settings.channelId.isNotEmpty())
                                localNotificationSettingsList.add(settings)
                        }
                    } else if (nodeTag.equals("defaultNotification", true)) {
                        if (parser.attributeCount > 0) {
                            // Each defaultNotification tag with attributes replaces the previous
                            // object, so the last such tag in the file wins.
                            defaultNotificationSettings = NotificationSettings()

                            for (idx in 0 until parser.attributeCount) {
                                val attributeName = parser.getAttributeName(idx)
                                val attributeValue = parser.getAttributeValue(idx)

                                if (attributeName.equals("notificationIconColor", true)) {
                                    defaultNotificationSettings?.notificationIconColor = attributeValue
                                } else if (attributeName.equals("groupNotificationIconColor", true)) {
                                    defaultNotificationSettings?.groupNotificationIconColor = attributeValue
                                }
                            }
                        }
                    }
                }
                eventType = parser.next()
            }

            // Reached only after the whole document is parsed without an exception.
            isLocalSettingsLoaded = true
        } catch (e: Exception) {
            Log.w(TAG, "$XML_FILE_NAME.xml file parsing fail.")
            e.printStackTrace()
        } finally {
            parser?.close()
        }
    }

    /**
     * Computes the previous ids minus the current ids, then saves the current set for the next
     * run. Example: previous {a, b} and current {b, c} add a to removedChannelIdList and store {b,
     * c}.
     */
    internal fun checkRemovedChannel(context: Context, currentCustomChannelIdList: HashSet<String>) {
        val customSettingsDataManager = PushNotificationDataManager(context)
        val previousCustomChannelIdList = PushNotificationDataManager(context).loadCustomChannelIdList()
        if (previousCustomChannelIdList.isNotEmpty()) {
            for (channelId in previousCustomChannelIdList) {
                if (!currentCustomChannelIdList.contains(channelId))
                    removedChannelIdList.add(channelId)
            }
        }

        // An empty current set is not saved, so the previous id list stays on record.
        if (currentCustomChannelIdList.size > 0) {
            customSettingsDataManager.saveCustomChannelIdList(currentCustomChannelIdList)
        }
    }

    /**
     * Each array element is a JSON string produced by toJsonObject rather than a nested object,
     * which is why loadRemoteSettings reads elements with getString.
     */
    internal fun saveRemoteSettings(context: Context, remoteSettingsJsonArray: JSONArray) {
        val customSettingsDataManager = PushNotificationDataManager(context)
        customSettingsDataManager.saveRemoteCustomSettings(remoteSettingsJsonArray.toString())
        customSettingsDataManager.saveLastRemoteSettingUpdateTime(System.currentTimeMillis())
    }

    /**
     * Returns true when the cache parsed, even if it held no usable channel. It returns false when
     * nothing is cached or parsing throws, and entries added before the throw remain in the list.
     */
    internal fun loadRemoteSettings(context: Context): Boolean {
        val customSettingsDataManager = PushNotificationDataManager(context)
        val savedRemoteSettings: String = customSettingsDataManager.loadRemoteCustomSettings()
        if (savedRemoteSettings.length > 0) {
            try {
                val savedRemoteSettingsJsonArray = JSONArray(savedRemoteSettings)
                for (i in 0 until savedRemoteSettingsJsonArray.length()) {
                    // Elements were stored as strings, so each one is parsed again into a
                    // JSONObject before conversion.
                    val settingsJsonObject = JSONObject(savedRemoteSettingsJsonArray.getString(i))
                    val settings: NotificationSettings? = NotificationSettings.getNotificationSettingsFromJsonObject(settingsJsonObject)
                    if (settings != null && settings.channelId.length > 0)
                        remoteNotificationSettingsList.add(settings)
                }

                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return false
    }

    /**
     * Reads the refresh period in hours from PlatformDetails; a non-numeric value or a value of 0
     * or less falls back to 24 hours. Example: "6" gives 6 × 3,600,000 = 21,600,000 ms.
     */
    private fun getCustomChannelRefreshIntervalMS(): Long {
        val channelRefreshIntervalHourStr = PlatformDetails.get("pushChannelRefreshHour")
        if (!channelRefreshIntervalHourStr.isNullOrEmpty()) {
            try {
                val refreshIntervalHour = channelRefreshIntervalHourStr.toLong()

                if (refreshIntervalHour > 0) {
                    Log.d(TAG, "pushChannelRefreshHour : $refreshIntervalHour hour")
                    return convertHourToMS(refreshIntervalHour)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        Log.d(TAG, "pushChannelRefreshHour : ${DEFAULT_REMOTE_CUSTOM_SETTINGS_REFRESH_INTERVAL_HOUR} hour (default)")
        return convertHourToMS(DEFAULT_REMOTE_CUSTOM_SETTINGS_REFRESH_INTERVAL_HOUR)
    }

    /**
     * The factor 3,600,000 is an Int, but multiplying it by the Long argument makes the result a
     * Long.
     */
    private fun convertHourToMS(hour: Long): Long = hour * (60 * 60 * 1000)

    /**
     * Keeps the part before the first underscore, lowercased: en_US gives en and ja gives ja. An
     * empty string gives default, the same key that unsuffixed local names use.
     */
    internal fun getLanguageFromLocaleStr(localeStr: String): String {
        return if (localeStr.isNotEmpty())
            localeStr.split("_")[0].toLowerCase()
        else
            "default"
    }

    /**
     * Defaults apply when a source omits a field: high importance, badge shown, en as the fallback
     * language and no colours. The two maps are keyed by language code, with default as the key
     * for unlocalized text.
     */
    data class NotificationSettings(
        var channelId: String = "",
        var channelNameMap: HashMap<String, String> = HashMap<String, String>(),
        var channelDescriptionMap: HashMap<String, String> = HashMap<String, String>(),
        var defaultLanguage: String = "en",
        var showBadge: Boolean = true,
        var importance: String = IMPORTANCE_HIGH,
        var notificationIconColor: String = "",
        var groupNotificationIconColor: String = ""
    ) {
        companion object {
            /**
             * Reverses toJsonObject. The two maps are read as string-valued fields and parsed
             * again, so a missing map makes JSONObject("") throw, and the result is then null.
             * Missing scalar fields become "" or false rather than the constructor defaults.
             */
            fun getNotificationSettingsFromJsonObject(jsonObj: JSONObject): NotificationSettings? {
                try {
                    val settings = NotificationSettings()

                    settings.channelId = jsonObj.optString("channelId")

                    // optString on a nested object returns that object's JSON text, which is
                    // parsed again here.
                    val channelNameMapObj = JSONObject(jsonObj.optString("channelNameMap"))
                    val channelNameMap = HashMap<String, String>()
                    for (key in channelNameMapObj.keys()) {
                        channelNameMap[key] = channelNameMapObj.getString(key)
                    }
                    settings.channelNameMap = channelNameMap

                    val channelDescriptionMapObj = JSONObject(jsonObj.optString("channelDescriptionMap"))
                    val channelDescriptionMap = HashMap<String, String>()
                    for (key in channelDescriptionMapObj.keys()) {
                        channelDescriptionMap[key] = channelDescriptionMapObj.getString(key)
                    }
                    settings.channelDescriptionMap = channelDescriptionMap

                    // An empty importance read from here still works, because getImportance and
                    // getPriority treat any unknown value as high.
                    settings.defaultLanguage = jsonObj.optString("defaultLanguage")
                    settings.showBadge = jsonObj.optBoolean("showBadge")
                    settings.importance = jsonObj.optString("importance")
                    settings.notificationIconColor = jsonObj.optString("notificationIconColor")
                    settings.groupNotificationIconColor = jsonObj.optString("groupNotificationIconColor")

                    return settings
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }
            }
        }

        /**
         * Matching ignores case, and an unrecognised or empty string maps to
         * NotificationManager.IMPORTANCE_HIGH.
         */
        fun getImportance(): Int {
            return if (importance.equals(IMPORTANCE_HIGH, true)) {
                NotificationManager.IMPORTANCE_HIGH
            } else if (importance.equals(IMPORTANCE_DEFAULT, true)) {
                NotificationManager.IMPORTANCE_DEFAULT
            } else if (importance.equals(IMPORTANCE_LOW, true)) {
                NotificationManager.IMPORTANCE_LOW
            } else if (importance.equals(IMPORTANCE_MIN, true)) {
                NotificationManager.IMPORTANCE_MIN
            } else {
                NotificationManager.IMPORTANCE_HIGH
            }
        }

        /**
         * Maps the same importance string to the NotificationCompat priority scale used for
         * notifications without channels. Note that high maps to PRIORITY_MAX, and any unknown
         * value does too.
         */
        fun getPriority(): Int {
            return if (importance.equals(IMPORTANCE_HIGH, true)) {
                NotificationCompat.PRIORITY_MAX
            } else if (importance.equals(IMPORTANCE_DEFAULT, true)) {
                NotificationCompat.PRIORITY_DEFAULT
            } else if (importance.equals(IMPORTANCE_LOW, true)) {
                NotificationCompat.PRIORITY_LOW
            } else if (importance.equals(IMPORTANCE_MIN, true)) {
                NotificationCompat.PRIORITY_MIN
            } else {
                NotificationCompat.PRIORITY_MAX
            }
        }

        /**
         * In localized mode the lookup order is the device language, then defaultLanguage, then
         * en, then any non-default entry. Otherwise it uses the default key, and "Channel" is the
         * last fallback. Example: {default, ko} has size 2 and contains default, so it is not
         * localized. On a ja device, {ko, en} yields the en name.
         */
        fun getChannelNameByDeviceLanguage(): String {
            return if (getUseLocalizationInLocalChannelName()) {
                channelNameMap[Locale.getDefault().language]
                        ?: channelNameMap[defaultLanguage]
                        ?: channelNameMap["en"]
                        ?: channelNameMap.entries.firstOrNull { it.key != "default" }?.value
            } else {
                channelNameMap["default"]
            } ?: "Channel"
        }

        fun getChannelDescriptionByDeviceLanguage(): String {
            return if (getUseLocalizationInLocalChannelDescription()) {
                channelDescriptionMap[Locale.getDefault().language]
                        ?: channelDescriptionMap[defaultLanguage]
                        ?: channelDescriptionMap["en"]
                        ?: channelDescriptionMap.entries.firstOrNull { it.key != "default" }?.value
            } else {
                channelDescriptionMap["default"]
            } ?: ""
        }

        fun getNotificationIconColor(): Int? {
            return getColorInt(notificationIconColor)
        }

        fun getGroupNotificationIconColor(): Int? {
            return getColorInt(groupNotificationIconColor)
        }

        /**
         * Empty or unparseable strings yield null instead of throwing, because Color.parseColor's
         * IllegalArgumentException is caught here. Callers must therefore handle a missing colour.
         */
        private fun getColorInt(hexColor: String): Int? {
            var colorValue: Int? = null

            if (hexColor.length > 0) {
                try {
                    colorValue = Color.parseColor(hexColor)
                } catch (e: IllegalArgumentException) {
                }
            }

            return colorValue
        }

        /**
         * Localized mode applies when the map has more than two entries, or when it is non-empty
         * and has no default key. A lone unlocalized name therefore always uses the default entry.
         */
        private fun getUseLocalizationInLocalChannelName(): Boolean {
            return channelNameMap.size > 2 || (channelNameMap.isNotEmpty() && !channelNameMap.containsKey("default"))
        }

        private fun getUseLocalizationInLocalChannelDescription(): Boolean {
            return channelDescriptionMap.size > 2 || (channelDescriptionMap.isNotEmpty() && !channelDescriptionMap.containsKey("default"))
        }

        /**
         * Returns the JSON text rather than a JSONObject. The keys match what
         * getNotificationSettingsFromJsonObject reads, so renaming one side breaks reading the
         * saved remote cache.
         */
        fun toJsonObject(): String {
            val jsonObject = JSONObject()

            jsonObject.put("channelId", channelId)

            val channelNameMapJsonObject = JSONObject()
            for (i in this.channelNameMap) {
                channelNameMapJsonObject.put(i.key, i.value)
            }
            jsonObject.put("channelNameMap", channelNameMapJsonObject)

            val channelDescriptionMapJsonObject = JSONObject()
            for (i in this.channelDescriptionMap) {
                channelDescriptionMapJsonObject.put(i.key, i.value)
            }
            jsonObject.put("channelDescriptionMap", channelDescriptionMapJsonObject)

            jsonObject.put("defaultLanguage", defaultLanguage)
            jsonObject.put("showBadge", showBadge)
            jsonObject.put("importance", importance)
            jsonObject.put("notificationIconColor", notificationIconColor)
            jsonObject.put("groupNotificationIconColor", groupNotificationIconColor)

            return jsonObject.toString()
        }
    }
}
