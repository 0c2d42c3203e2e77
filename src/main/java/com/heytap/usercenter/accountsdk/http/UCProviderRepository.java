/*
 * Creates a Retrofit implementation of the given service interface from the network module's
 * normal Retrofit instance; each call builds a new proxy.
 */
package com.heytap.usercenter.accountsdk.http;

import com.platform.usercenter.basic.annotation.Keep;

@Keep
public class UCProviderRepository {

    public static <T> T provideAccountService(Class<T> accountClass) {
        return UCNetworkManager.getInstance()
                .getNetworkModule()
                .provideNormalRetrofit()
                .create(accountClass);
    }
}
