package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.mode.DataMessage;

/**
 * Stand-in for the vendor push SDK's receiving service (com.heytap.msp, not served), which the app
 * extends and declares for HeytapPushManager.ACTION_DATA_MESSAGE: the push service starts it with
 * a data message, and it hands the message to processMessage.
 */
public class DataMessageCallbackService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(HeytapPushManager.EXTRA_CONTENT)) {
            processMessage(this, new DataMessage(
                    intent.getStringExtra(HeytapPushManager.EXTRA_CONTENT),
                    intent.getStringExtra(HeytapPushManager.EXTRA_DESCRIPTION)));
        }
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, DataMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
