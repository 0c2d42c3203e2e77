/*
 * Keeps the signed-in user's identity fields and a set of one-time and status flags in a
 * SharedPreferences file, with each property delegated to a fixed key and the default passed
 * beside it. The constructor is private, so the companion, a LazyWithArg built from ::UserPrefs,
 * is the only way to get an instance from a SharedPreferences. The observe functions build
 * LiveData over the same keys and defaults as the matching properties. clearUserInfo resets the
 * identity fields by assigning through those properties.
 */
package com.heytap.lab.data.decision

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.heytap.lab.data.livedata.booleanLiveData
import com.heytap.lab.data.livedata.stringLiveData
import com.heytap.lab.utils.LazyWithArg
import com.heytap.lab.utils.extensions.booleanPreference
import com.heytap.lab.utils.extensions.intPreference
import com.heytap.lab.utils.extensions.stringPreference

/**
 * Simple SharedPreferences backed key value store.
 */
class UserPrefs  private constructor(private val prefs: SharedPreferences) {

    /**
     * Shares USER_KEY and the empty default with observeUserKey, so both read the same stored
     * value.
     */
    var userKey: String by prefs.stringPreference(USER_KEY, "")

    var userName: String by prefs.stringPreference(USER_NAME, "")

    var userID : String by prefs.stringPreference(USER_ID, "")

    /**
     * clearUserInfo does not reset ssoid, so it keeps its stored value across that call.
     */
    var ssoid : String by prefs.stringPreference(USER_SSOID, "")

    var avatarPath: String by prefs.stringPreference(AVATAR_PATH, "")

    /**
     * Passes true as the default, so a store with no value under IS_FIRST_USE reports first use.
     */
    var isFirstUse: Boolean by prefs.booleanPreference(IS_FIRST_USE, true)

    var updateStatus: Boolean by prefs.booleanPreference(UPDATE_STATUS, false)

    /**
     * Uses CTA_STATUS with default true, the same pair that observeCtaStatus passes, so the
     * property and the LiveData agree before anything is written.
     */
    var ctaStatus: Boolean by prefs.booleanPreference(CTA_STATUS, true)

    var personalStatus: Boolean by prefs.booleanPreference(PERSONAL_STATUS, true)

    var cachedDefaultBg: String by prefs.stringPreference(CACHED_DEFAULT_BG, "")

    var cachedDefaultShortcutIcon: String by prefs.stringPreference(CACHED_DEFAULT_SHORTCUT_ICON, "")

    /**
     * clearUserInfo sets this back to false, its default, together with the identity fields.
     */
    var isDecisionItemClick: Boolean by prefs.booleanPreference(IS_DECISION_ITEM_CLICK, false)

    var isFirstUseDecision: Boolean by prefs.booleanPreference(IS_DECISION_FIRST_USE, true)
    // 登录用户首次点赞体验满意度
    var firstUseLikeSlider: Boolean by prefs.booleanPreference(FIRST_USE_LIKE_SLIDER, true)
    // 登录用户首次使用提醒
    var isFirstLoginPrompt: Boolean by prefs.booleanPreference(IS_DECISION_LOGIN_PROMPT, false)

    var isNeedSyncData: Boolean by prefs.booleanPreference(IS_DECISION_SYNC_DATA, false)

    var isShowToastAlready: Boolean by prefs.booleanPreference(IS_SHOW_TOAST_ALREADY, false)

    /**
     * Stored as a String with an empty default, so callers have to parse it and handle the empty
     * case themselves.
     */
    var lastUseShareTime: String by prefs.stringPreference(LAST_USE_SHARE_TIME, "")

    /**
     * An Int preference starting at 0; nothing in this class increments it, so counting is left to
     * callers.
     */
    var shareCount: Int by prefs.intPreference(SHARE_COUNT, 0)

    // 是否需要清除本地db里的数据
    var shouldRemoveData: Boolean by prefs.booleanPreference(SHOULD_REMOVE_DATA, false)

    // 是否有本地数据
    var hasLocalData: Boolean by prefs.booleanPreference(HAS_LOCAL_DATA, false)

    // 是否需要重置数据库
    var resetDateBase: Boolean by prefs.booleanPreference(RESET_DATA_BASE, false)

    // 铃声分享首次使用的标识
    var firstUseRingtoneShare: Boolean by prefs.booleanPreference(FIRST_USE_RINGTONE_SHARE, false)

    // 是否已首次拒绝权限并选择不再询问
    var firstDenyAndNotAskPermission: Boolean by prefs.booleanPreference(FIRST_DENY_AND_NOT_ASK_PERMISSION, false)

    /**
     * Existing stored values are found under these key strings. Changing one, including the
     * camelCase user keys, leaves the old value unread and the property back at its default.
     */
    companion object : LazyWithArg<UserPrefs, SharedPreferences>(::UserPrefs) {
        // 是否需要重置数据库
        private const val RESET_DATA_BASE = "reset_data_base"
        // 是否有本地数据
        private const val HAS_LOCAL_DATA = "has_local_data"
        // 是否需要清除本地db里的数据
        private const val SHOULD_REMOVE_DATA = "should_remove_data"
        // 分享次数
        private const val SHARE_COUNT = "share_count"
        // 上次使用分享时间
        private const val LAST_USE_SHARE_TIME = "last_use_share_time"
        // toast是否已经展示过
        private const val IS_SHOW_TOAST_ALREADY = "is_show_toast_already"
        // 需要同步本地数据
        private const val IS_DECISION_SYNC_DATA = "is_decision_sync_data"
        // 用户登录提示
        private const val IS_DECISION_LOGIN_PROMPT = "is_decision_login_prompt"
        // 登录用户首次点赞体验满意度
        private const val FIRST_USE_LIKE_SLIDER = "first_use_like_slider"
        // 第一次进入推荐
        private const val IS_DECISION_FIRST_USE = "is_decision_first_use"
        // 第一次进入决策列表表示
        private const val IS_DECISION_ITEM_CLICK = "is_decision_item_click"
        // 用户key
        private const val USER_KEY = "userKey"
        // 用户名称
        private const val USER_NAME = "userName"
        // 用户id
        private const val USER_ID = "userID"
        // ssoid
        private const val USER_SSOID = "ssoid"
        // 头像本地路径
        private const val AVATAR_PATH = "avatarPath"
        // 是否首次使用
        private const val IS_FIRST_USE = "is_first_use"
        // CTA状态
        private const val CTA_STATUS = "cta_status"
        // 个人信息
        private const val PERSONAL_STATUS = "personal_status"
        // 升级状态
        private const val UPDATE_STATUS = "update_status"
        // 缓存的默认壁纸
        private const val CACHED_DEFAULT_BG = "cached_default_bg"
        // 缓存的默认快捷方式图标
        private const val CACHED_DEFAULT_SHORTCUT_ICON = "cached_default_shortcut_icon"
        // 铃声分享首次使用的标识
        private const val FIRST_USE_RINGTONE_SHARE = "first_use_ringtone_share"
        // 是否已首次拒绝权限并选择不再询问
        private const val FIRST_DENY_AND_NOT_ASK_PERMISSION = "first_deny_and_not_ask_permission"
    }

    // 用来监听需要更新database的情况
    fun observeResetDataBase(): LiveData<Boolean> = prefs.booleanLiveData(RESET_DATA_BASE, false)

    // 用来监听是否有本地数据
    fun observeHasLocalData(): LiveData<Boolean> = prefs.booleanLiveData(HAS_LOCAL_DATA, false)

    // 用来监听用户key
    fun observeUserKey(): LiveData<String> = prefs.stringLiveData(USER_KEY, "")

    // 监听用户cta的开启/关闭
    fun observeCtaStatus(): LiveData<Boolean> = prefs.booleanLiveData(CTA_STATUS,true)

    /**
     * Clear the user info
     */
    fun clearUserInfo(){
        // Writes empty strings and false, the same values the delegates use as defaults, so a
        // cleared store reads like a fresh one for these five fields; the other flags are left as
        // they are.
        userKey = ""
        userName = ""
        userID = ""
        avatarPath = ""
        isDecisionItemClick = false
    }

}
