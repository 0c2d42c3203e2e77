package com.heytap.usercenter.accountsdk.http;

import c.b_2;
import c.b.a_2;
import c.b.o;

import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.platform.usercenter.basic.core.mvvm.CoreResponse;

public interface UCServiceApi {

    @o("api/profile/v8.0/sdk/basic-info")
    b_2<CoreResponse<BasicUserInfo>> reqSignInAccount(@a_2 AccountBasicParam basicParam);
}
