/*
 * Tests AccountTokenClient against an AccountTokenService that Robolectric binds in-process. One
 * test makes a token request followed at once by a second one; the other makes app-code requests
 * whose service cannot be bound. Results come back as UserEntity objects in Handler messages on
 * the main looper. collect gathers them into lists, and await pumps the looper for up to 30
 * seconds. The tests check each result code, the token of the successful request, and that no
 * AppCodeThread is left running.
 */
package com.heytap.service.accountsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.heytap.usercenter.accountsdk.AccountAgent;
import com.heytap.usercenter.accountsdk.AccountTokenService;
import com.nearme.aidl.UserEntity;
import com.platform.usercenter.basic.provider.UCCommonXor8Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountTokenClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * add returns true, so the Handler callback reports the message as handled and
     * Handler.handleMessage is not called.
     */
    private Handler collect(List<UserEntity> into) {
        return new Handler(Looper.getMainLooper(), msg -> into.add((UserEntity) msg.obj));
    }

    /**
     * Returns as soon as one result arrives or 30 seconds pass. It does not fail on timeout; the
     * assertions on list sizes catch that.
     */
    private void await(List<UserEntity> results) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (results.isEmpty() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aSecondRequestIsToldOccupiedAndTheFirstGetsItsToken() throws Exception {
        // The token that signIn returns is the one the first request must get back.
        String token = AccountAgent.signIn("ann").token;
        // The intent matches the client's bind by action and package, so Robolectric routes that
        // bindService to the AccountTokenService set up here.
        Intent intent = new Intent(ServiceConstants.getTokenServiceAction())
                .setPackage(UCCommonXor8Provider.getUCServicePackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, AccountTokenService.class),
                Robolectric.setupService(AccountTokenService.class).onBind(intent));
        AccountTokenClient client = new AccountTokenClient(app);
        List<UserEntity> first = new ArrayList<>();
        List<UserEntity> second = new ArrayList<>();

        // Both requests are made before the looper runs, so the second one arrives while the first
        // is still pending.
        client.requestToken(collect(first));
        client.requestToken(collect(second));
        await(first);

        // second gets exactly one answer, with 30001005, while first still receives RESULT_OK and
        // the token.
        assertEquals(1, second.size());
        assertEquals(30001005, second.get(0).result);
        assertEquals(1, first.size());
        assertEquals(AccountTokenService.RESULT_OK, first.get(0).result);
        assertEquals(token, first.get(0).authToken);
    }

    @Test
    public void aFailedBindEndsTheRequestAndFreesTheClient() throws Exception {
        // With the app-code action marked unbindable, every bind attempt for it fails.
        shadowOf(app).declareActionUnbindable(ServiceConstants.getAppCodeServiceAction());
        AccountTokenClient client = new AccountTokenClient(app);
        List<UserEntity> first = new ArrayList<>();
        List<UserEntity> next = new ArrayList<>();

        client.requestAppCodeToken(collect(first), "code");
        await(first);
        // This request is made only after first has its answer, to show that the failed bind
        // leaves the client able to take a new request.
        client.requestAppCodeToken(collect(next), "code");
        await(next);

        assertEquals(1, first.size());
        assertEquals(30001006, first.get(0).result);
        assertEquals(1, next.size());
        assertEquals(30001006, next.get(0).result);
        // No AppCodeThread may still be alive in the JVM after both failures.
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof AccountTokenClient.AppCodeThread));
    }
}
