package com.heytap.epona.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.heytap.epona.ComponentRouter;
import com.heytap.epona.Request;
import com.heytap.epona.Response;
import com.heytap.epona.ResponseHandler;
import com.heytap.epona.RingtoneShareState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EponaProviderTest {
    private static final Uri PROVIDER = Uri.parse("content://com.heytap.lab.epona");

    /**
     * The component name travels as the arg of call(); the action goes under KEY_ACTION and the
     * payload under "text", which the component reads back from the request's bundle.
     */
    private Bundle call(String component, String action, String text) {
        Bundle extras = new Bundle();
        extras.putString("KEY_ACTION", action);
        extras.putString("text", text);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .call(PROVIDER, "launchComponent", component, extras);
    }

    @Test
    public void aCallThroughTheProviderReachesTheRegisteredComponent() {
        ComponentRouter.register(new RingtoneShareState() {
            @Override
            public String getName() {
                return "Echo";
            }

            @Override
            public Response handle(Request request) {
                Bundle reply = new Bundle();
                // For action "say" and text "hi" the reply is "say:hi", the value asserted below.
                reply.putString("reply", request.getAction() + ":" + request.getBundle().getString("text"));
                return Response.success(reply);
            }

            @Override
            public void handleAsync(Request request, ResponseHandler.Callback callback) {
                callback.onReceive(handle(request));
            }
        });

        Bundle result = call("Echo", "say", "hi");
        assertTrue(result.getBoolean("KEY_LAUNCH_SUCCESS"));
        assertEquals("say:hi", result.getString("reply"));

        Bundle missed = call("Nobody", "say", "hi");
        assertFalse(missed.getBoolean("KEY_LAUNCH_SUCCESS"));
        assertEquals(null, missed.getString("reply"));
    }
}
