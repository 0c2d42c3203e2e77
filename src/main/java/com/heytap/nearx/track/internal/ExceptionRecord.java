/*
 * Ties a module id to its ExceptionConfig and turns an accepted crash into an ExceptionEvent.
 * handleException must run before buildRecord. It stores the throwable's stack trace text, which
 * buildRecord copies into the event together with its MD5, the config's module version, the
 * current time and the config's annotated properties as JSON.
 */
package com.heytap.nearx.track.internal;

import android.text.TextUtils;
import android.util.Log;

import com.heytap.nearx.track.ExceptionConfig;
import com.heytap.nearx.track.internal.storage.ExceptionEvent;
import com.heytap.nearx.visulization_assist.BaseProperties;
import com.heytap.nearx.visulization_assist.Property;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionRecord {

    private long moduleId;
    private ExceptionConfig config;
    private String stackTrace;

    public ExceptionRecord(long moduleId, ExceptionConfig config) {
        this.moduleId = moduleId;
        this.config = config;
    }

    public ExceptionConfig getConfig() {
        return config;
    }

    boolean handleException(Thread thread, Throwable exception) {
        // The trace is captured even when the config rejects the exception, and each call
        // overwrites the previous one.
        stackTrace = Log.getStackTraceString(exception);
        return config.accept(thread, exception);
    }

    ExceptionEvent buildRecord() {
        ExceptionEvent record = new ExceptionEvent();
        record.moduleId = moduleId;
        try {
            // Null properties, or a reflection or JSON failure, leave kvProperties unset instead
            // of stopping the crash path.
            JSONObject jsonObject = toJsonProperties(config.getKvProperties());
            record.kvProperties = jsonObject.toString();
        } catch (Exception e) {
            // ignore
        }
        record.moduleVersion = config.getModuleVersion();
        record.exception = stackTrace;
        // Hash of the stored trace text; an empty trace gives an empty string.
        record.md5 = Md5Util.md5(stackTrace);
        record.eventTime = System.currentTimeMillis();

        return record;
    }

    // collects the annotated fields of the whole class hierarchy as string values
    private JSONObject toJsonProperties(BaseProperties properties) throws JSONException, IllegalAccessException {
        if (properties == null) {
            return null;
        }
        Class<? extends BaseProperties> cls = properties.getClass();
        JSONObject result = new JSONObject();
        // Walks from the runtime class up through each superclass and stops before Object, so
        // inherited annotated fields are included. If a subclass and a superclass share a key, the
        // superclass value stays, because put overwrites.
        do {
            Field[] fields = cls.getDeclaredFields();
            for (Field f : fields) {
                Property p = f.getAnnotation(Property.class);
                if (p == null) {
                    continue;
                }

                String key = p.value();
                // An empty annotation value falls back to the Java field name.
                if (TextUtils.isEmpty(key)) {
                    key = f.getName();
                }
                // Needed so that private fields can be read.
                f.setAccessible(true);
                // Every value is stored as text, so a null field becomes the string "null".
                result.put(key, String.valueOf(f.get(properties)));
            }

            cls = (Class<? extends BaseProperties>) cls.getSuperclass();

        } while (cls != null && cls != (Class<?>) Object.class);

        return result;
    }
}
