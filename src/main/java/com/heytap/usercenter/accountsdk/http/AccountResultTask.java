/*
 * Finishes a basic-info request whose response arrived before the account entity was known. The
 * account lookup run by AccountAsyncTask delivers its result to onPostExecute, which posts the
 * saved response body with that account and the caller's token and callback.
 */
package com.heytap.usercenter.accountsdk.http;

import android.content.Context;

import retrofit2.Response;

import com.heytap.usercenter.accountsdk.AccountAsyncTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.platform.usercenter.basic.core.mvvm.CoreResponse;

/**
 * Loads the account entity first, then posts the request result with it.
 */
public class AccountResultTask extends AccountAsyncTask {

    public final AccountInfoCallback infoCallback;
    public final Response response;

    public AccountResultTask(AccountInfoCallback infoCallback, Context context, String packageName, Response<CoreResponse<BasicUserInfo>> response) {
        super(context, packageName);
        this.infoCallback = infoCallback;
        this.response = response;
    }

    @Override
    public void onPostExecute(AccountEntity account) {
        // The raw Response field needs this cast back to the body type; a null account here yields
        // result code 1002.
        UCDataRepository.postReqAccountInfoResult(infoCallback.context, (CoreResponse<BasicUserInfo>) response.body(), account, infoCallback.token, infoCallback.callback);
    }

}
