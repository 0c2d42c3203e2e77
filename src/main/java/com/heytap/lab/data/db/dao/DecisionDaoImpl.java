/*
 * Implements the decision data-access interface on Room for the `t_decision` table, with each
 * method running one SQL statement against the shared `db`. Every write is handed to
 * `CoroutinesRoom.execute` and runs inside a begin/success/end transaction. Reads turn cursor rows
 * into `DecisionEntity` objects. The one `converter` instance does both directions of the options
 * mapping: it turns the options list into text when writing and turns the text back into a list
 * when reading. The reusable statements and adapters are built once in the constructor and shared
 * by every call afterward.
 */
package com.heytap.lab.data.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.heytap.lab.data.db.Converters;
import com.heytap.lab.data.db.entity.DecisionEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class DecisionDaoImpl implements DecisionDao {
    private final RoomDatabase db;

    /**
     * Builds and binds the insert statement. Because it uses INSERT OR REPLACE, a row that
     * conflicts on a unique or primary key column is replaced instead of failing the insert.
     */
    private final EntityInsertionAdapter<DecisionEntity> insertAdapter;

    /**
     * Deletes by `decisionId` alone. The other fields of the entity passed in play no part in
     * which row is removed.
     */
    private final EntityDeletionOrUpdateAdapter<DecisionEntity> deleteAdapter;

    /**
     * Builds and binds the update statement. OR ABORT means a constraint violation aborts the
     * current statement and raises an error instead of replacing rows.
     */
    private final EntityDeletionOrUpdateAdapter<DecisionEntity> updateAdapter;

    /**
     * Shared by the bind methods and the read methods. `toJson2` writes the options list as text,
     * and `toStringList` reads that text back into a list, so both must agree on the same format.
     */
    private final Converters converter = new Converters();

    /**
     * Reused across calls through acquire/release. Each use must hand the statement back in a
     * finally block so the next caller can reuse it.
     */
    private final SharedSQLiteStatement clearStatement;

    private final SharedSQLiteStatement deleteByIdStatement;

    public DecisionDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertAdapter = new EntityInsertionAdapter<DecisionEntity>(__db) {
            @Override
            public String createQuery() {
                // The eight placeholders are numbered in this column order. The bind indices 1 to
                // 8 below must follow the same order, or values will land in the wrong columns.
                return "INSERT OR REPLACE INTO `t_decision`(`decisionId`,`subject`,`options`,`position`,`type`,`source`,`filed1`,`filed2`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DecisionEntity value) {
                // Each nullable string field gets an explicit bindNull, because a null cannot be
                // passed to bindString.
                if (value.getDecisionId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDecisionId());
                }
                if (value.getSubject() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getSubject());
                }
                // The options list is stored as one text column. If the converter yields null, the
                // column is stored as SQL NULL.
                final String _tmp = converter.toJson2(value.getOptions());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                // The three int fields are bound with bindLong and are never null, so they need no
                // null branch.
                stmt.bindLong(4, value.getPosition());
                stmt.bindLong(5, value.getType());
                stmt.bindLong(6, value.getSource());
                if (value.getFiled1() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getFiled1());
                }
                if (value.getFiled2() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFiled2());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<DecisionEntity>(__db) {
            @Override
            public String createQuery() {
                // If the entity's id is null, the statement binds NULL, and `= NULL` never matches
                // in SQL, so no row is deleted.
                return "DELETE FROM `t_decision` WHERE `decisionId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DecisionEntity value) {
                if (value.getDecisionId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDecisionId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DecisionEntity>(__db) {
            @Override
            public String createQuery() {
                // There are nine placeholders: eight for the SET list and a ninth for the WHERE
                // key. This is why `decisionId` is bound twice.
                return "UPDATE OR ABORT `t_decision` SET `decisionId` = ?,`subject` = ?,`options` = ?,`position` = ?,`type` = ?,`source` = ?,`filed1` = ?,`filed2` = ? WHERE `decisionId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DecisionEntity value) {
                if (value.getDecisionId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDecisionId());
                }
                if (value.getSubject() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getSubject());
                }
                final String _tmp = converter.toJson2(value.getOptions());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                stmt.bindLong(4, value.getPosition());
                stmt.bindLong(5, value.getType());
                stmt.bindLong(6, value.getSource());
                if (value.getFiled1() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getFiled1());
                }
                if (value.getFiled2() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFiled2());
                }
                // Placeholder 9 takes its value from the same getter used for placeholder 1. An
                // update therefore finds the row by the entity's current id and writes that same
                // id back, so this path cannot move a row to a new id.
                if (value.getDecisionId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDecisionId());
                }
            }
        };
        this.clearStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With no WHERE clause, this statement removes every row in the table.
                final String _query = "delete  from t_decision";
                return _query;
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete  from t_decision where decisionId = ?";
                return _query;
            }
        };
    }

    /**
     * The `true` argument runs the callable as transactional work. Wrapping the whole loop in one
     * transaction makes the list all-or-nothing: if one row fails, none of the earlier rows in the
     * list stay written.
     */
    @Override
    public Object insertAll(final List<? extends DecisionEntity> ts,
                            Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The order here matters. If `insert` throws, setTransactionSuccessful is skipped
                // and endTransaction in the finally block rolls back. If it does not throw,
                // endTransaction commits.
                db.beginTransaction();
                try {
                    insertAdapter.insert(ts);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * This is the single-entity form of `insertAll`. It uses the same replace-on-conflict
     * statement and the same commit/rollback pattern.
     */
    @Override
    public Object insert(final DecisionEntity obj, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    insertAdapter.insert(obj);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * `handleMultiple` runs the delete-by-id statement once for each entity in the list. Entities
     * whose id matches no row are skipped without error.
     */
    @Override
    public Object deleteAll(final List<? extends DecisionEntity> ts,
                            Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    deleteAdapter.handleMultiple(ts);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Each entity updates the row whose id matches its own. A list entry with no matching row
     * changes nothing. The shared transaction means a constraint abort partway through rolls back
     * the earlier updates too.
     */
    @Override
    public Object updateAll(final List<? extends DecisionEntity> ts,
                            Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    updateAdapter.handleMultiple(ts);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * The statement is acquired before the transaction opens. It is released only after
     * endTransaction, inside the finally block, so it goes back for reuse even when the delete
     * throws.
     */
    @Override
    public Object clearDecisions(Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = clearStatement.acquire();
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    clearStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * The id is bound before the transaction starts. A null id binds NULL, which matches no row,
     * so the call then deletes nothing.
     */
    @Override
    public Object deleteById(final String decisionId, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
                int _argIndex = 1;
                if (decisionId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, decisionId);
                }
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    deleteByIdStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Returns LiveData that re-runs the query whenever the invalidation tracker reports a change
     * to `t_decision`. The `false` argument means the query is not run inside a transaction. Rows
     * with a null subject are left out, and the rest are ordered by position, highest first. For
     * example, positions 0, 2, 1 come back as 2, 1, 0.
     */
    @Override
    public LiveData<List<DecisionEntity>> observeDecisions() {
        final String _sql = "select * from t_decision where subject is not null order  by position desc";
        // The query is acquired once and reused on every re-run of the callable. For this reason
        // it is not released after each run; it is released only in finalize below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return db.getInvalidationTracker().createLiveData(new String[]{"t_decision"}, false, new Callable<List<DecisionEntity>>() {
            @Override
            public List<DecisionEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false);
                try {
                    final int _cursorIndexOfDecisionId = CursorUtil.getColumnIndexOrThrow(_cursor, "decisionId");
                    final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
                    final int _cursorIndexOfOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "options");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfFiled1 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed1");
                    final int _cursorIndexOfFiled2 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed2");
                    // The list is pre-sized to the cursor's row count, so adding rows never needs
                    // to grow it.
                    final List<DecisionEntity> _result = new ArrayList<DecisionEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DecisionEntity _item;
                        final String _tmpDecisionId;
                        _tmpDecisionId = _cursor.getString(_cursorIndexOfDecisionId);
                        final String _tmpSubject;
                        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
                        final List<String> _tmpOptions;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfOptions);
                        // This turns the stored options text back into a list using the same
                        // converter that wrote it in `bind`.
                        _tmpOptions = converter.toStringList(_tmp);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        final int _tmpSource;
                        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
                        final String _tmpFiled1;
                        _tmpFiled1 = _cursor.getString(_cursorIndexOfFiled1);
                        final String _tmpFiled2;
                        _tmpFiled2 = _cursor.getString(_cursorIndexOfFiled2);
                        _item = new DecisionEntity(_tmpDecisionId, _tmpSubject, _tmpOptions, _tmpPosition, _tmpType, _tmpSource, _tmpFiled1, _tmpFiled2);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The LiveData callable can run many times, so the shared query is released only when
            // the callable object is finalized, rather than in the finally block of `call`.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * The id is bound outside the callable. A null id binds NULL, and `= NULL` matches nothing, so
     * the result is null.
     */
    @Override
    public Object findDecision(final String decisionId,
                               Continuation<? super DecisionEntity> $completion) {
        final String _sql = "select * from t_decision where decisionId = ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (decisionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, decisionId);
        }
        return CoroutinesRoom.execute(db, false, new Callable<DecisionEntity>() {
            @Override
            public DecisionEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false);
                try {
                    final int _cursorIndexOfDecisionId = CursorUtil.getColumnIndexOrThrow(_cursor, "decisionId");
                    final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
                    final int _cursorIndexOfOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "options");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfFiled1 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed1");
                    final int _cursorIndexOfFiled2 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed2");
                    final DecisionEntity _result;
                    // Only the first row is read, and any further matching rows are ignored. An
                    // empty cursor yields null instead of throwing.
                    if (_cursor.moveToFirst()) {
                        final String _tmpDecisionId;
                        _tmpDecisionId = _cursor.getString(_cursorIndexOfDecisionId);
                        final String _tmpSubject;
                        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
                        final List<String> _tmpOptions;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfOptions);
                        _tmpOptions = converter.toStringList(_tmp);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        final int _tmpSource;
                        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
                        final String _tmpFiled1;
                        _tmpFiled1 = _cursor.getString(_cursorIndexOfFiled1);
                        final String _tmpFiled2;
                        _tmpFiled2 = _cursor.getString(_cursorIndexOfFiled2);
                        _result = new DecisionEntity(_tmpDecisionId, _tmpSubject, _tmpOptions, _tmpPosition, _tmpType, _tmpSource, _tmpFiled1, _tmpFiled2);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // This query object is used once, so it is released right after its cursor is
                    // closed.
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object countDecisions(Continuation<? super Integer> $completion) {
        // Returns the highest `position` in the table, not the number of rows. For example,
        // positions 0, 1, 4 give 4. An empty table makes max return NULL, and coalesce turns that
        // into -1. Callers can add 1 to the result to get the next position, which gives 0 for an
        // empty table.
        final String _sql = "select coalesce(max(position),-1 )  from t_decision";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.execute(db, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false);
                try {
                    final Integer _result;
                    // An aggregate query with no GROUP BY always returns exactly one row, so this
                    // first-row read finds a row whether or not the table has data.
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        // Column 0 is the single unnamed aggregate result. The null check keeps
                        // the boxed Integer correct: `getInt` on a NULL would silently give 0
                        // instead of null.
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * A one-shot, suspending form of `observeDecisions`, with the same filter and the same order.
     * Because it runs once, the query is released in its own finally block instead of in a
     * finalizer.
     */
    @Override
    public Object getDecisions(Continuation<? super List<DecisionEntity>> $completion) {
        final String _sql = "select * from t_decision where subject is not null order  by position desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.execute(db, false, new Callable<List<DecisionEntity>>() {
            @Override
            public List<DecisionEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false);
                try {
                    final int _cursorIndexOfDecisionId = CursorUtil.getColumnIndexOrThrow(_cursor, "decisionId");
                    final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
                    final int _cursorIndexOfOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "options");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfFiled1 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed1");
                    final int _cursorIndexOfFiled2 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed2");
                    final List<DecisionEntity> _result = new ArrayList<DecisionEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DecisionEntity _item;
                        final String _tmpDecisionId;
                        _tmpDecisionId = _cursor.getString(_cursorIndexOfDecisionId);
                        final String _tmpSubject;
                        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
                        final List<String> _tmpOptions;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfOptions);
                        // The rows are built the same way as in `observeDecisions`. The options
                        // text is converted back into a list, and the remaining columns are copied
                        // into the entity's constructor in the order of its parameters.
                        _tmpOptions = converter.toStringList(_tmp);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        final int _tmpSource;
                        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
                        final String _tmpFiled1;
                        _tmpFiled1 = _cursor.getString(_cursorIndexOfFiled1);
                        final String _tmpFiled2;
                        _tmpFiled2 = _cursor.getString(_cursorIndexOfFiled2);
                        _item = new DecisionEntity(_tmpDecisionId, _tmpSubject, _tmpOptions, _tmpPosition, _tmpType, _tmpSource, _tmpFiled1, _tmpFiled2);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }
}
