/*
 * Calls UCDataRepository.reqAccountInfo under different tokens, accounts and network states and
 * checks the SignInAccount each call finishes with. A valid token online gives a logged-in result
 * with code 1000, and a token the server refuses gives 3040. Offline, the cached account comes
 * back with 2000, and after sign-out the result is 2001. request turns the callback into a
 * blocking call by pumping the main looper until onReqFinish completes a future.
 */
package com.heytap.usercenter.accountsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.heytap.usercenter.accountsdk.AccountAgent;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UCDataRepositoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SignInAccount request(String token, AccountEntity account) throws Exception {
        // Only onReqFinish completes the future; onReqStart and onReqLoading do nothing.
        CompletableFuture<SignInAccount> result = new CompletableFuture<>();
        UCDataRepository.reqAccountInfo(app, token, account, app.getPackageName(),
                new AccountNameTask.onReqAccountCallback<SignInAccount>() {
                    @Override
                    public void onReqStart() {
                    }

                    @Override
                    public void onReqFinish(SignInAccount signIn) {
                        result.complete(signIn);
                    }

                    @Override
                    public void onReqLoading() {
                    }
                });
        // Pumps the main looper for up to 60 seconds. After that, get with a one-second limit
        // throws TimeoutException if onReqFinish never ran.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!result.isDone() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void accountInfoComesFromTheServerThenFromTheCacheWhenOffline() throws Exception {
        AccountAgent.signIn("ann");
        AccountEntity account = AccountAgent.getAccountEntity();

        SignInAccount online = request(account.authToken, account);
        assertTrue(online.isLogin);
        assertEquals("1000", online.resultCode);
        assertEquals("ann", online.userInfo.accountName);
        // validTime lies in the future, so the account info returned has not already expired.
        assertTrue(online.userInfo.validTime > System.currentTimeMillis());

        // Uses the same account with a token the server does not accept.
        SignInAccount refused = request("stale", account);
        assertFalse(refused.isLogin);
        assertEquals("3040", refused.resultCode);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes later requests run offline, so they are answered from
        // the cached account info.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SignInAccount cached = request(account.authToken, account);
        assertEquals("2000", cached.resultCode);
        assertEquals(account.ssoid, cached.userInfo.ssoid);

        // Still offline and with no account passed, the result code is 2000 again.
        SignInAccount none = request(account.authToken, null);
        assertEquals("2000", none.resultCode);
        AccountAgent.signOut(app);
        // After signOut, still offline and with no account passed, the result is not logged in and
        // has code 2001.
        SignInAccount signedOut = request("", null);
        assertFalse(signedOut.isLogin);
        assertEquals("2001", signedOut.resultCode);
    }
}
