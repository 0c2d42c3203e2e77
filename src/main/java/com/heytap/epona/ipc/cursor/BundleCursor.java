/*
 * Wraps a Bundle as the extras of an empty one-column MatrixCursor so it can travel as a cursor,
 * and reads that Bundle back from any cursor.
 */
package com.heytap.epona.ipc.cursor;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

public class BundleCursor extends MatrixCursor {

    public static final String[] COLUMNS = { "col" };

    private Bundle extras;

    public BundleCursor(String[] columnNames, Bundle extras) {
        super(columnNames);
        // The Bundle is copied, so later changes to the caller's Bundle do not show through
        // getExtras.
        this.extras = new Bundle(extras);
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static BundleCursor create(Bundle extras) {
        return new BundleCursor(COLUMNS, extras);
    }

    public static Bundle extrasOf(Cursor cursor) {
        // A null cursor gives null instead of throwing.
        return cursor == null ? null : cursor.getExtras();
    }
}
