/*
 * Turns the basic-info request into a SignInAccount result for the caller's callback.
 * reqAccountInfo serves cached user info when offline and otherwise sends the request.
 * AccountInfoCallback or AccountResultTask then calls postReqAccountInfoResult, which maps the
 * response to a result code, caches fresh user info, and falls back to postReqAccountInfoCache
 * when the server returned no data. The cache is keyed by ssoid, or by account name when ssoid is
 * empty, on both the read and write sides.
 */
package com.heytap.usercenter.accountsdk.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.usercenter.accountsdk.AccountAsyncTask;
import com.heytap.usercenter.accountsdk.helper.AccountPrefUtils;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.heytap.usercenter.accountsdk.tools.UCStatisticsHelper;
import com.heytap.usercenter.accountsdk.utils.GsonUtil;
import com.heytap.usercenter.accountsdk.utils.StatusCodeUtil;
import com.heytap.usercenter.helper.NoNetworkUtil;
import com.platform.usercenter.basic.annotation.Keep;
import com.platform.usercenter.basic.core.mvvm.CoreResponse;
import com.platform.usercenter.tools.log.UCLogUtil;

@Keep
public class UCDataRepository {

    public static final String TAG = "UCDataRepository";

    /**
     * Built once, when the class is first initialized, so it uses whatever network module
     * UCNetworkManager supplies at that moment.
     */
    public static UCServiceApi sServiceApi;

    static {
        sServiceApi = UCProviderRepository.provideAccountService(UCServiceApi.class);
    }

    /**
     * Reports a logged-in result (2000) only when the account has a name or ssoid and cached user
     * info exists for it; otherwise it reports not logged in (2001). The callback is invoked
     * exactly once and must be non-null.
     */
    public static void postReqAccountInfoCache(Context context, AccountEntity account, AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        final SignInAccount signInAccount = new SignInAccount();
        if (account != null && (!TextUtils.isEmpty(account.accountName) || !TextUtils.isEmpty(account.ssoid))) {
            Log.i(TAG, "postReqAccountInfoCache account is not null");
            final BasicUserInfo userInfo = AccountPrefUtils.getUserInfo(context, TextUtils.isEmpty(account.ssoid) ? account.accountName : account.ssoid);
            if (userInfo != null) {
                Log.i(TAG, "postReqAccountInfoCache account userInfo = " + userInfo.toJson());
                signInAccount.isLogin = true;
                signInAccount.resultCode = "2000";
                signInAccount.resultMsg = StatusCodeUtil.matchResultMsg("2000");
                signInAccount.userInfo = userInfo;
                signInAccount.token = account.authToken;
                signInAccount.deviceId = account.deviceId;
                callback.onReqFinish(signInAccount);
                return;
            }
        }
        Log.i(TAG, "postReqAccountInfoCache account isLogin = false");
        signInAccount.isLogin = false;
        signInAccount.resultCode = "2001";
        signInAccount.resultMsg = StatusCodeUtil.matchResultMsg("2001");
        callback.onReqFinish(signInAccount);
    }

    public static void postReqAccountInfoResult(Context context, CoreResponse<BasicUserInfo> reqResult, AccountEntity account, String authToken, AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        final SignInAccount signInAccount = new SignInAccount();
        // A null result maps to 1003, while a server-side failure carries the server's own code
        // and message; for example, error code 3001 becomes resultCode "3001".
        if (reqResult == null || !reqResult.isSuccess()) {
            UCLogUtil.i("UCDataRepository postReqAccountInfoResult failure");
            signInAccount.isLogin = false;
            signInAccount.token = authToken;
            if (reqResult != null && reqResult.error != null) {
                signInAccount.resultCode = String.valueOf(reqResult.error.code);
                signInAccount.resultMsg = reqResult.error.message;
            } else {
                signInAccount.resultCode = "1003";
                signInAccount.resultMsg = StatusCodeUtil.matchResultMsg("1003");
            }
        } else {
            UCLogUtil.i("UCDataRepository postReqAccountInfoResult success");
            // A success that cannot be tied to a local account is reported as not logged in with
            // 1002.
            if (account == null) {
                UCLogUtil.i("UCDataRepository postReqAccountInfoResult success account null");
                signInAccount.isLogin = false;
                signInAccount.resultCode = "1002";
                signInAccount.resultMsg = StatusCodeUtil.matchResultMsg("1002");
            } else {
                // An empty payload falls back to the cache, so the caller sees 2000 or 2001
                // instead of 1000.
                if (reqResult.data == null) {
                    UCLogUtil.i("UCDataRepository postReqAccountInfoResult success reqResult.data = null");
                    postReqAccountInfoCache(context, account, callback);
                    return;
                }
                signInAccount.isLogin = true;
                signInAccount.resultCode = "1000";
                signInAccount.resultMsg = StatusCodeUtil.matchResultMsg("1000");
                signInAccount.token = account.authToken;
                signInAccount.deviceId = account.deviceId;
                signInAccount.userInfo = reqResult.data;
                // Backfills the ssoid so the cache key below follows the same ssoid-first rule as
                // the read side.
                if (TextUtils.isEmpty(signInAccount.userInfo.ssoid)) {
                    signInAccount.userInfo.ssoid = account.ssoid;
                }
                // Marks the cached copy valid for ten minutes: 10 * 60 * 1000 = 600000 ms from
                // now.
                signInAccount.userInfo.validTime = System.currentTimeMillis() + 10 * 60 * 1000;
                AccountPrefUtils.saveUserInfo(context, TextUtils.isEmpty(signInAccount.userInfo.ssoid) ? account.accountName : signInAccount.userInfo.ssoid, signInAccount.userInfo);
                UCLogUtil.i("UCDataRepository postReqAccountInfoResult success signInAccount = " + signInAccount.toString());
            }
        }
        callback.onReqFinish(signInAccount);
    }

    public static void reqAccountInfo(final Context context, final String authToken, AccountEntity account, String packageName, AccountNameTask.onReqAccountCallback<SignInAccount> listener) {
        // Without a listener nothing is done, not even the request.
        if (listener == null) {
            return;
        }
        // When offline, the network is skipped and cached info is posted; a missing account is
        // loaded first by an AccountAsyncTask.
        if (!NoNetworkUtil.isConnectNet(context)) {
            UCLogUtil.i("netErr post cache");
            if (account != null) {// 提前拿到account了
                postReqAccountInfoCache(context, account, listener);
            } else {
                new AccountAsyncTask(context, packageName) {
                    @Override
                    public void onPostExecute(AccountEntity account) {
                        postReqAccountInfoCache(context, account, listener);
                    }
                };
            }
            return;
        }
        UCLogUtil.i("UCDataRepository start");

        // The builder travels with AccountInfoCallback, which sends it only on failure or error.
        UCStatisticsHelper.StatBuilder statBuilder = new UCStatisticsHelper.StatBuilder().logTag("106").eventId("reqAccountInfo");

        AccountBasicParam param = new AccountBasicParam(authToken);
        statBuilder.putInfo("param", GsonUtil.toJson(param));
        // The request is asynchronous, so this method returns before the callback runs.
        sServiceApi.reqSignInAccount(param)
                .enqueue(new AccountInfoCallback(account, context, authToken, listener, packageName, statBuilder));
    }
}
