package com.heytap.baselib.database

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Ends only an open transaction, so extra calls or calls after a failed begin are harmless.
 * Anything thrown is swallowed.
 */
internal fun SupportSQLiteDatabase.endTransactionSafety() {
    try {
        if (inTransaction()) {
            endTransaction()
        }
    } catch (throwable: Throwable) {
        // failures while ending the transaction are ignored
    }
}
