/*
 * Keeps one process-wide table of remote binders by name, and records each stored name under a
 * group key. A name registers once: a second registration under a name still present is refused,
 * and the first binder stays in place. When a registered binder's process dies, its death link
 * removes that name only if that same binder is still stored there. Lookups go by name, and the
 * group table can be rendered as text.
 */
package com.heytap.epona.ipc.remote;

import android.os.IBinder;
import android.os.RemoteException;

import com.heytap.epona.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransferRegistry {

    private static final String TAG = "Dispatcher";

    private static volatile TransferRegistry instance;

    private Map<String, IBinder> binders = new ConcurrentHashMap<>();
    private Map<String, List<String>> namesByGroup = new ConcurrentHashMap<>();

    private TransferRegistry() {
    }

    /**
     * Double-checked locking: the volatile field lets other threads see the instance only once it
     * is fully built, and the lock runs the constructor at most once.
     */
    public static TransferRegistry getInstance() {
        if (null == instance) {
            synchronized (TransferRegistry.class) {
                if (null == instance) {
                    instance = new TransferRegistry();
                }
            }
        }
        return instance;
    }

    private void removeBinder(final String name) {
        IBinder remove = binders.remove(name);
    }

    public boolean registerRemoteTransfer(
            final String name,
            final IBinder binder,
            final String namesOfGroup) {
        boolean registerSuccess = true;
        try {
            // When the registered remote process dies, its name leaves binders, but its group list
            // still holds it.
            binder.linkToDeath(() -> binders.remove(name, binder), 0);
        } catch (RemoteException e) {
            Logger.e(TAG, e.toString());
        } finally {
            // The binder is registered even when linking to its death fails
            if (binders.containsKey(name)) {
                // A name already present keeps its first binder, and the new binder is neither
                // stored nor added to a group.
                registerSuccess = false;
            } else {
                binders.put(name, binder);
                addToGroup(name, namesOfGroup);
            }
        }
        Logger.d(TAG, "registerRemoteTransfer: registerSuccess:"
                + registerSuccess);
        return registerSuccess;
    }

    private void addToGroup(final String name, final String namesOfGroup) {
        List<String> names = namesByGroup.get(namesOfGroup);
        if (null == names) {
            names = new ArrayList<>();
            // The group's list is created the first time a name is added under that key.
            namesByGroup.put(namesOfGroup, names);
        }
        // If a process dies and the same name registers again, the name is appended to its group
        // list a second time.
        names.add(name);
    }

    public IBinder getBinder(final String name) {
        // Gives null for a name never registered or one whose process has died.
        return binders.get(name);
    }

    public String describeGroups() {
        // Shows each group key with its list of names, in the map's own toString format.
        return namesByGroup.toString();
    }
}
