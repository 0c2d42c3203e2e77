/*
 * Receives the Retrofit result of the basic-info request, turns it into a sign-in result through
 * UCDataRepository and reports problems to the statistics builder. When no account entity was
 * supplied and the HTTP call succeeded, AccountResultTask looks the account up before posting;
 * every other outcome is posted at once.
 */
package com.heytap.usercenter.accountsdk.http;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.tools.UCStatisticsHelper;
import com.platform.usercenter.basic.core.mvvm.CoreResponse;
import com.platform.usercenter.tools.log.UCLogUtil;

/**
 * Handles the account info request result and records statistics.
 */
public final class AccountInfoCallback implements Callback<CoreResponse<BasicUserInfo>> {
    public final AccountEntity entity;
    public final Context context;
    public final String token;
    public final AccountNameTask.onReqAccountCallback callback;
    public final String packageName;
    public final UCStatisticsHelper.StatBuilder builder;

    public AccountInfoCallback(AccountEntity entity, Context context, String token, AccountNameTask.onReqAccountCallback listener, String packageName, UCStatisticsHelper.StatBuilder builder) {
        this.entity = entity;
        this.context = context;
        this.token = token;
        this.callback = listener;
        this.packageName = packageName;
        this.builder = builder;
    }

    /**
     * A transport failure is posted as a failed sign-in (code 1003, because the result passed is
     * null) before its message is recorded.
     */
    @Override
    public void onFailure(Call<CoreResponse<BasicUserInfo>> call, Throwable t) {
        UCDataRepository.postReqAccountInfoResult(context, null, entity, token, callback);
        builder.putInfo("onFailure", t == null ? "" : t.getMessage()).statistics();

    }

    @Override
    public void onResponse(Call<CoreResponse<BasicUserInfo>> call, Response<CoreResponse<BasicUserInfo>> response) {
        // An unsuccessful HTTP response has no body, so it is posted straight away and ends as a
        // failure whatever the entity.
        if (entity == null && response.isSuccessful()) {
            UCLogUtil.i("UCDataRepository onResponse failure");
            new AccountResultTask(this, context, packageName, response);
        } else {
            UCLogUtil.i("UCDataRepository onResponse success");
            UCDataRepository.postReqAccountInfoResult(context, response.body(), entity, token, callback);
        }
        // Statistics are sent only for an HTTP error code or a server error object; a clean
        // response records nothing.
        if (!response.isSuccessful()) {
            builder.putInfo("response", response.code() + "  " + response.message()).statistics();
        } else if (response.body() != null && response.body().error != null) {
            builder.putInfo("response", response.body().error.code + "  " + response.body().error.message).statistics();
        }
    }


}
