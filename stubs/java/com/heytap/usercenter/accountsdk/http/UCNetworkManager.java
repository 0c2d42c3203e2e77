/*
 * Serves the account SDK's Retrofit from an OkHttp interceptor that never calls chain.proceed, so
 * no request leaves the process; every call gets HTTP 200, with the signed-in user's info only for
 * a basic-info request carrying its token, else success false and error 3040.
 */
package com.heytap.usercenter.accountsdk.http;

import com.google.gson.Gson;
import com.heytap.usercenter.accountsdk.AccountAgent;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.platform.usercenter.basic.core.mvvm.CoreResponse;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Stand-in for the account SDK's network module and the account server it reaches (part of the
 * sign-in stand-in, see AccountAgent): the Retrofit it provides is answered in this process by
 * the sign-in stand-in, which knows the signed-in account's user info by its token.
 */
public class UCNetworkManager {
    private static final UCNetworkManager instance = new UCNetworkManager();
    private final NetworkModule networkModule = new NetworkModule();

    public static UCNetworkManager getInstance() {
        return instance;
    }

    public NetworkModule getNetworkModule() {
        return networkModule;
    }

    public static class NetworkModule {
        private final Gson gson = new Gson();

        public Retrofit provideNormalRetrofit() {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Buffer body = new Buffer();
                        if (chain.request().body() != null) {
                            chain.request().body().writeTo(body);
                        }
                        CoreResponse<BasicUserInfo> answer = new CoreResponse<>();
                        if (chain.request().url().encodedPath().endsWith("/sdk/basic-info")) {
                            AccountBasicParam param = gson.fromJson(body.readUtf8(), AccountBasicParam.class);
                            answer.data = AccountAgent.getUserInfo(param == null ? null : param.authToken);
                        }
                        answer.success = answer.data != null;
                        if (!answer.success) {
                            answer.error = new CoreResponse.ErrorResp();
                            answer.error.code = 3040;
                            answer.error.message = "token invalid";
                        }
                        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                                .code(200).message("OK")
                                .body(ResponseBody.create(MediaType.get("application/json"), gson.toJson(answer)))
                                .build();
                    })
                    .build();
            return new Retrofit.Builder()
                    .baseUrl("https://account.stand-in/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
    }
}
