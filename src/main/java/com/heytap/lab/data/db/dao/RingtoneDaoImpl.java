/*
 * Maps SavedRingtone objects to rows of t_saved_ringtone and back through Room. The constructor
 * builds one insert adapter, one delete adapter, one update adapter and two shared delete
 * statements, all tied to the same RoomDatabase. The write methods are coroutine-style: each wraps
 * its work in a Callable and hands it to CoroutinesRoom.execute along with the caller's
 * Continuation. That Callable opens a transaction, commits only if the statement finishes without
 * throwing, and always ends the transaction. getRingtones is the one blocking call: it reads every
 * row with a plain cursor and rebuilds each entity column by column.
 */
package com.heytap.lab.data.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.heytap.lab.data.db.entity.SavedRingtone;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class RingtoneDaoImpl implements RingtoneDao {
    /**
     * Shared by every adapter and method here; all transactions and cursors go through this one
     * database.
     */
    private final RoomDatabase __db;

    /**
     * Binds all thirteen columns of an entity in order, so its placeholder order must stay aligned
     * with the INSERT column list.
     */
    private final EntityInsertionAdapter<SavedRingtone> __insertionAdapterOfSavedRingtone;

    /**
     * Matches rows by ringtone_uri only, so the other fields of a passed entity play no part in a
     * delete.
     */
    private final EntityDeletionOrUpdateAdapter<SavedRingtone> __deletionAdapterOfSavedRingtone;

    /**
     * Rewrites all thirteen columns of the row whose ringtone_uri equals the entity's own
     * ringtone_uri.
     */
    private final EntityDeletionOrUpdateAdapter<SavedRingtone> __updateAdapterOfSavedRingtone;

    /**
     * A single reusable statement that empties the table; no method below uses it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * A reusable parameterised delete, acquired and released on each deleteByUri call so that
     * concurrent callers do not share bound arguments.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByUri;

    /**
     * Only prepares the SQL holders here; no query runs until an adapter or statement is first
     * used.
     */
    public RingtoneDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSavedRingtone = new EntityInsertionAdapter<SavedRingtone>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, an insert that hits a unique or primary-key conflict removes
                // the old row and writes this one, so repeat inserts overwrite instead of failing.
                return "INSERT OR REPLACE INTO `t_saved_ringtone`(`ringtone_uri`,`icon`,`title_color`,`content_color`,`filed1`,`filed2`,`filed3`,`filed4`,`filed5`,`filed6`,`filed7`,`filed8`,`filed9`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SavedRingtone value) {
                // Every column is nullable text: a null getter binds SQL NULL instead of calling
                // bindString, which would reject null. Each of the thirteen blocks follows the
                // same pattern, with the index set to the column's place in the VALUES list.
                if (value.getRingtoneUri() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getRingtoneUri());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getIcon());
                }
                if (value.getTitleColor() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitleColor());
                }
                if (value.getContentColor() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getContentColor());
                }
                if (value.getFiled1() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFiled1());
                }
                if (value.getFiled2() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getFiled2());
                }
                if (value.getFiled3() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getFiled3());
                }
                if (value.getFiled4() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFiled4());
                }
                if (value.getFiled5() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getFiled5());
                }
                if (value.getFiled6() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getFiled6());
                }
                if (value.getFiled7() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getFiled7());
                }
                if (value.getFiled8() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getFiled8());
                }
                if (value.getFiled9() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getFiled9());
                }
            }
        };
        this.__deletionAdapterOfSavedRingtone = new EntityDeletionOrUpdateAdapter<SavedRingtone>(__db) {
            @Override
            public String createQuery() {
                // If ringtone_uri is NULL, the = comparison is never true in SQL, so an entity
                // with a null uri deletes nothing.
                return "DELETE FROM `t_saved_ringtone` WHERE `ringtone_uri` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SavedRingtone value) {
                if (value.getRingtoneUri() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getRingtoneUri());
                }
            }
        };
        this.__updateAdapterOfSavedRingtone = new EntityDeletionOrUpdateAdapter<SavedRingtone>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw. Because setTransactionSuccessful is
                // then skipped, the surrounding transaction rolls back the whole batch.
                return "UPDATE OR ABORT `t_saved_ringtone` SET `ringtone_uri` = ?,`icon` = ?,`title_color` = ?,`content_color` = ?,`filed1` = ?,`filed2` = ?,`filed3` = ?,`filed4` = ?,`filed5` = ?,`filed6` = ?,`filed7` = ?,`filed8` = ?,`filed9` = ? WHERE `ringtone_uri` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SavedRingtone value) {
                if (value.getRingtoneUri() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getRingtoneUri());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getIcon());
                }
                if (value.getTitleColor() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitleColor());
                }
                if (value.getContentColor() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getContentColor());
                }
                if (value.getFiled1() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFiled1());
                }
                if (value.getFiled2() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getFiled2());
                }
                if (value.getFiled3() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getFiled3());
                }
                if (value.getFiled4() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFiled4());
                }
                if (value.getFiled5() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getFiled5());
                }
                if (value.getFiled6() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getFiled6());
                }
                if (value.getFiled7() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getFiled7());
                }
                if (value.getFiled8() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getFiled8());
                }
                if (value.getFiled9() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getFiled9());
                }
                // Parameter 14 is the WHERE key and takes the same uri as the SET value in
                // parameter 1. An update therefore finds a row only by the entity's current uri
                // and cannot move a row to a new uri; an unmatched uri updates zero rows without
                // error.
                if (value.getRingtoneUri() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getRingtoneUri());
                }
            }
        };
        // A plain table-wide delete with no placeholders, so acquire would need no binding.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM t_saved_ringtone";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByUri = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Uses the same = comparison as the delete adapter, so a null argument matches
                // nothing.
                final String _query = "DELETE FROM t_saved_ringtone where ringtone_uri = ?";
                return _query;
            }
        };
    }

    @Override
    public Object insertAll(final List<? extends SavedRingtone> entities,
            Continuation<? super Unit> arg1) {
        // Passing true asks Room to run the Callable on its transaction executor, off the caller's
        // thread. The Continuation is resumed with the Callable's result, or with its exception.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The whole list is written in one transaction, so either every entity is stored
                // or, if any insert throws, none are.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfSavedRingtone.insert(entities);
                    // Marks the commit only after every row succeeded; without it, endTransaction
                    // in finally rolls everything back.
                    __db.setTransactionSuccessful();
                    // Unit.INSTANCE is the value the Continuation resumes with, since the Kotlin
                    // side returns nothing.
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, arg1);
    }

    @Override
    public Object insert(final SavedRingtone entity, Continuation<? super Unit> arg1) {
        // Single-entity form of insertAll; it wraps one row in its own transaction for the same
        // commit-or-rollback behaviour.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfSavedRingtone.insert(entity);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, arg1);
    }

    @Override
    public Object deleteAll(final List<? extends SavedRingtone> entities,
            Continuation<? super Unit> arg1) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // handleMultiple runs the delete once per entity inside this transaction. An
                    // empty list runs nothing and still commits cleanly.
                    __deletionAdapterOfSavedRingtone.handleMultiple(entities);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, arg1);
    }

    @Override
    public Object updateAll(final List<? extends SavedRingtone> list,
            Continuation<? super Unit> arg1) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // Each entity is updated by its own uri. Entities with no matching row are
                    // skipped silently, while an OR ABORT failure rolls back the earlier updates
                    // in the same list.
                    __updateAdapterOfSavedRingtone.handleMultiple(list);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, arg1);
    }

    @Override
    public Object deleteByUri(final String ringtoneUri, Continuation<? super Unit> arg1) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired and bound before the transaction opens. It must be
                // handed back in finally, or later deleteByUri calls cannot reuse it.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUri.acquire();
                int _argIndex = 1;
                // Room's bind calls index parameters from 1; a null uri is bound as NULL and the
                // delete then affects zero rows.
                if (ringtoneUri == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, ringtoneUri);
                }
                __db.beginTransaction();
                try {
                    // executeUpdateDelete returns the number of rows removed, but that count is
                    // dropped and callers only see Unit.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    // Release comes after endTransaction so the statement is not reused while the
                    // transaction might still be rolling back.
                    __preparedStmtOfDeleteByUri.release(_stmt);
                }
            }
        }, arg1);
    }

    /**
     * Unlike the writes, this read is blocking and runs on the calling thread, so callers must
     * keep it off the main thread themselves.
     */
    @Override
    public List<SavedRingtone> getRingtones() {
        final String _sql = "select * from t_saved_ringtone";
        // The 0 is the count of bind arguments; the query has no placeholders, so none are bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Fails fast if this blocking read is issued while a suspending Room transaction is in
        // progress, where it could not join that transaction.
        __db.assertNotSuspendingTransaction();
        // The false argument returns the live cursor without copying it into memory first, so the
        // cursor must be closed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indexes are looked up once by name before the loop. A missing column throws
            // here, before any rows are read, rather than yielding wrong data later.
            final int _cursorIndexOfRingtoneUri = CursorUtil.getColumnIndexOrThrow(_cursor, "ringtone_uri");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfTitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "title_color");
            final int _cursorIndexOfContentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "content_color");
            final int _cursorIndexOfFiled1 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed1");
            final int _cursorIndexOfFiled2 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed2");
            final int _cursorIndexOfFiled3 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed3");
            final int _cursorIndexOfFiled4 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed4");
            final int _cursorIndexOfFiled5 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed5");
            final int _cursorIndexOfFiled6 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed6");
            final int _cursorIndexOfFiled7 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed7");
            final int _cursorIndexOfFiled8 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed8");
            final int _cursorIndexOfFiled9 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed9");
            // Pre-sized from the cursor's row count; an empty table yields an empty list, never
            // null.
            final List<SavedRingtone> _result = new ArrayList<SavedRingtone>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SavedRingtone _item;
                final String _tmpRingtoneUri;
                // getString returns null for SQL NULL, which matches the nullable bindings used
                // when rows are written.
                _tmpRingtoneUri = _cursor.getString(_cursorIndexOfRingtoneUri);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmpTitleColor;
                _tmpTitleColor = _cursor.getString(_cursorIndexOfTitleColor);
                final String _tmpContentColor;
                _tmpContentColor = _cursor.getString(_cursorIndexOfContentColor);
                final String _tmpFiled1;
                _tmpFiled1 = _cursor.getString(_cursorIndexOfFiled1);
                final String _tmpFiled2;
                _tmpFiled2 = _cursor.getString(_cursorIndexOfFiled2);
                final String _tmpFiled3;
                _tmpFiled3 = _cursor.getString(_cursorIndexOfFiled3);
                final String _tmpFiled4;
                _tmpFiled4 = _cursor.getString(_cursorIndexOfFiled4);
                final String _tmpFiled5;
                _tmpFiled5 = _cursor.getString(_cursorIndexOfFiled5);
                final String _tmpFiled6;
                _tmpFiled6 = _cursor.getString(_cursorIndexOfFiled6);
                final String _tmpFiled7;
                _tmpFiled7 = _cursor.getString(_cursorIndexOfFiled7);
                final String _tmpFiled8;
                _tmpFiled8 = _cursor.getString(_cursorIndexOfFiled8);
                final String _tmpFiled9;
                _tmpFiled9 = _cursor.getString(_cursorIndexOfFiled9);
                // Constructor argument order must follow the entity's declared field order.
                // Passing the temporaries in the wrong order would silently swap columns, because
                // every field is a String.
                _item = new SavedRingtone(_tmpRingtoneUri,_tmpIcon,_tmpTitleColor,_tmpContentColor,_tmpFiled1,_tmpFiled2,_tmpFiled3,_tmpFiled4,_tmpFiled5,_tmpFiled6,_tmpFiled7,_tmpFiled8,_tmpFiled9);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed first and the pooled query is then returned to Room's pool.
            // Both run even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
