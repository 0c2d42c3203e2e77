package com.heytap.epona.internal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.heytap.epona.ComponentRouter;
import com.heytap.epona.Interceptor;
import com.heytap.epona.Request;
import com.heytap.epona.Response;
import com.heytap.epona.interceptor.CallComponentInterceptor;

import java.util.Collections;
import java.util.List;

/**
 * ContentProvider for Epona component initialization.
 * <p>
 * This provider initializes {@link ComponentRouter} and answers the "launchComponent" call
 * by passing the request to the registered component through the interceptor chain.
 * </p>
 *
 * @see ComponentRouter
 */
public class EponaProvider extends ContentProvider {

    private static final List<Interceptor> INTERCEPTORS =
            Collections.singletonList(new CallComponentInterceptor());

    /**
     * Initializes the {@link ComponentRouter} using the provider's context.
     *
     * @return true.
     */
    @Override
    public boolean onCreate() {
        // The router is set up when Android creates this provider. That happens at process start,
        // before Application.onCreate.
        ComponentRouter.init(getContext());
        return true;
    }

    /**
     * Handles component launch calls.
     *
     * @param method The method name being called.
     * @param arg    The argument passed with the call.
     * @param extras The extra data bundle.
     * @return A bundle containing call results, including whether the component was launched successfully.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // Any other method gets an empty Bundle, never null. A caller reading KEY_LAUNCH_SUCCESS
        // from it gets Bundle's default of false.
        if ("launchComponent".equals(method)) {
            // arg names the component and extras carry the action and its arguments. The flag is
            // true when a registered component answered, and its response bundle comes back with
            // it. A result comes back only if the provider's process is running.
            Request request = new Request(arg, extras == null ? null : extras.getString("KEY_ACTION"), extras);
            final Response[] answer = new Response[1];
            new InterceptorChain(INTERCEPTORS, 0, request, response -> answer[0] = response, false).proceed();
            result.putAll(answer[0].getBundle());
            result.putBoolean("KEY_LAUNCH_SUCCESS", answer[0].isSuccessful());
        }
        return result;
    }

    /**
     * Not implemented.
     *
     * @return 0 by default.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This and the other data operations return neutral values without touching any storage.
        return 0;
    }

    /**
     * Not implemented.
     *
     * @return null by default.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Not implemented.
     *
     * @return null by default.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Not implemented.
     *
     * @return null by default.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    /**
     * Not implemented.
     *
     * @return 0 by default.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
