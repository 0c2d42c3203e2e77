/*
 * Wraps the account SDK (AccountAgent) for sign-in state, tokens and profile lookup, and also
 * wipes local user data when an account logout is broadcast. All reads go through one shared
 * UserPrefs instance: whenever its ctaStatus is true, every account query short-circuits to a
 * logged-out or empty result without touching the SDK. The singleton's init block registers the
 * broadcast receiver on first access, which is why callers touch init() early. Token and profile
 * requests are asynchronous and report back through SDK callbacks rather than return values.
 */
package com.heytap.lab.utils.account

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import com.heytap.lab.BaseApp
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.permission.PrivacyPolicyDialog
import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.http.AccountNameTask
import com.heytap.usercenter.accountsdk.model.SignInAccount
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AccountHelper {

    /**
     * Application-wide context; it backs the receiver registration and every AccountAgent call, so
     * the package name passed to the SDK is always this app's.
     */
    private val mContext: Context = BaseApp.INSTANCE
    private val accountRepository: UserPrefs

    /**
     * Runs once, on first access to the object; the receiver only reads accountRepository when a
     * broadcast arrives, which is after the assignment at the end of this block.
     */
    init {
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "com.heytap.usercenter.account_logout" -> {
                        OLabLogger.warn("AccountHelper", "action = Logout")
                        // Clearing prefs first and then resetting the database mirrors logout();
                        // this path uses GlobalScope because the receiver has no lifecycle-bound
                        // scope.
                        GlobalScope.launch {
                            accountRepository.clearUserInfo()
                            // Resolved from the Koin root scope
                            val appDataBase: AppDataBase =
                                org.koin.core.context.GlobalContext.get().koin.get<AppDataBase>()
                            appDataBase.resetData(true)
                        }
                    }
                    "com.usercenter.action.broadcast.USERCENTER_ACCOUNT_REFRESH_SUCCESS" -> {
                        // Refresh-success and the older logout action are only logged; neither
                        // clears any data.
                        OLabLogger.warn("AccountHelper", "action = Login")
                    }
                    "com.oppo.usercenter.account_logout" -> {
                        OLabLogger.warn("AccountHelper", "action = Logout OLD")
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.heytap.usercenter.account_logout")
        intentFilter.addAction("com.usercenter.action.broadcast.USERCENTER_ACCOUNT_REFRESH_SUCCESS")
        intentFilter.addAction("com.oppo.usercenter.account_logout")
        intentFilter.addCategory("android.intent.category.DEFAULT")
        // Passing a permission name restricts delivery to senders that hold that permission; the
        // last argument null means onReceive runs on the main thread.
        mContext.registerReceiver(
            broadcastReceiver,
            intentFilter,
            "oppo.permission.OPPO_COMPONENT_SAFE",
            null
        )
        // Resolved from the Koin root scope
        accountRepository = org.koin.core.context.GlobalContext.get().koin.get<UserPrefs>()
    }

    fun getAccountRepository() = accountRepository

    /**
     * Loads this helper, which registers the account broadcast receiver above.
     */
    fun init() {
        OLabLogger.warn("AccountHelper", "init")
    }

    /**
     * The device's unique id (the system's ANDROID_ID), "" while the system has none.
     */
    fun getDUID(): String =
        Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * The server no longer takes the user's token: the stored user info and the user's synced
     * data are dropped, as on the account's logout broadcast.
     */
    fun logout(scope: CoroutineScope) {
        // Runs in the caller's scope, so cancelling that scope before the launch completes can
        // leave user info cleared but the database not yet reset.
        scope.launch {
            accountRepository.clearUserInfo()
            org.koin.core.context.GlobalContext.get().koin.get<AppDataBase>().resetData(true)
        }
    }

    /**
     * A true ctaStatus forces a logged-out answer even if the SDK holds a session.
     */
    fun isLoggedIn(): Boolean {
        return if (accountRepository.ctaStatus) {
            false
        } else {
            AccountAgent.isLogin(mContext, mContext.packageName)
        }
    }

    /**
     * Returns "" both when ctaStatus is true and when the SDK has no token, so callers cannot tell
     * the two apart.
     */
    fun getToken(): String {
        return if (accountRepository.ctaStatus) {
            ""
        } else {
            AccountAgent.getToken(mContext, mContext.packageName) ?: ""
        }
    }

    /**
     * 登录账号
     */
    fun signIn(
        coroutineScope: CoroutineScope,
        activity: Activity? = null,
        callback: (() -> Unit)? = null
    ) {
        OLabLogger.warn("AccountHelper", "actionForSingIn")
        // Already signed in opens the SDK's account settings screen; otherwise it starts a token
        // request, whose callback fires when that request finishes.
        val signInAction: () -> Unit = {
            if (isLoggedIn()) {
                AccountAgent.startAccountSettingActivity(
                    mContext,
                    mContext.packageName
                )
            } else {
                requestToken(callback = callback, coroutineScope = coroutineScope)
            }
        }
        // With an activity, the action is handed to PrivacyPolicyDialog instead of running here,
        // and ctaStatus is not checked on this path; without one, nothing happens while ctaStatus
        // is true.
        if (activity != null) {
            PrivacyPolicyDialog(
                WeakReference<Activity>(activity)
            ).showAgreementDialog({ signInAction() })
        } else if (!accountRepository.ctaStatus) {
            signInAction()
        }
    }

    /**
     * 获取帐号token
     */
    fun requestToken(
        onToken: ((token: String) -> Unit)? = null,
        callback: (() -> Unit)? = null,
        coroutineScope: CoroutineScope
    ) {
        if (!accountRepository.ctaStatus) {
            // Issued on Dispatchers.Default; the SDK callbacks below may run on another thread, so
            // onToken and callback must not assume the main thread.
            coroutineScope.launch(Dispatchers.Default) {
                AccountAgent.reqSignInAccount(
                    mContext,
                    mContext.packageName,
                    object : AccountNameTask.onReqAccountCallback<SignInAccount> {

                        override fun onReqStart() {
                            OLabLogger.warn("AccountHelper", "getSignInAccount onReqStart")
                        }

                        override fun onReqFinish(reqResult: SignInAccount?) {
                            // callback runs before any result check, so it fires on every finished
                            // request, including null or logged-out results, while onToken fires
                            // only for a signed-in account.
                            callback?.invoke()
                            if (reqResult == null) {
                                OLabLogger.warn(
                                    "AccountHelper",
                                    "getSignInAccount onReqFinish. reqResult is null, return"
                                )
                                return
                            }
                            if (!reqResult.isLogin) {
                                OLabLogger.warn(
                                    "AccountHelper",
                                    "getSignInAccount onReqFinish. not login, return"
                                )
                                return
                            }
                            onToken?.invoke(reqResult.token)
                        }

                        override fun onReqLoading() {
                            OLabLogger.warn("AccountHelper", "getSignInAccount onReqLoading")
                        }
                    })
            }
        }
    }

    /**
     * 异步获取帐户信息
     */
    fun requestAccountInfo(callback: (AccountInfo?) -> Unit) {
        OLabLogger.warn("AccountHelper", "asyncAccountInfo")
        // With ctaStatus true the callback is never invoked, unlike the null and logged-out cases
        // below, which report null.
        if (accountRepository.ctaStatus) {
            return
        }
        AccountAgent.getSignInAccount(
            mContext,
            mContext.packageName,
            object : AccountNameTask.onReqAccountCallback<SignInAccount> {
                override fun onReqStart() {}

                override fun onReqFinish(reqResult: SignInAccount?) {
                    if (reqResult == null) {
                        OLabLogger.warn(
                            "AccountHelper",
                            "getSignInAccount onReqFinish. reqResult is null, return"
                        )
                        callback(null)
                        return
                    }
                    if (!reqResult.isLogin) {
                        OLabLogger.warn(
                            "AccountHelper", "getSignInAccount onReqFinish. not login, return"
                        )
                        callback(null)
                        return
                    }
                    val userInfo = reqResult.userInfo
                    // Each field falls back to accountName when empty; for example userName "" and
                    // accountName "abc" give name "abc", and an empty boundPhone likewise gives
                    // num "abc".
                    val name =
                        if (userInfo.userName.isNullOrEmpty()) userInfo.accountName
                        else userInfo.userName
                    val num =
                        if (userInfo.boundPhone.isNullOrEmpty()) userInfo.accountName
                        else userInfo.boundPhone
                    val accountInfo = AccountInfo(name, num, userInfo.avatarUrl, userInfo.ssoid)
                    OLabLogger.warn("AccountHelper", "callback.invoke")
                    callback(accountInfo)
                }

                override fun onReqLoading() {}
            })
    }

    /**
     * Plain holder built by requestAccountInfo; every field defaults to "" when omitted.
     */
    class AccountInfo(
        val accountName: String = "",
        val accountNum: String = "",
        val iconPath: String = "",
        val ssoid: String = "",
    ) {
        /**
         * ssoid is left out of the text form, so logged AccountInfo values carry only name, number
         * and icon path.
         */
        override fun toString(): String {
            return "AccountInfo{" +
                    "mAccountName='" + accountName + '\'' +
                    ", mAccountNum='" + accountNum + '\'' +
                    ", mIconPath='" + iconPath + '\'' +
                    '}'
        }
    }
}
