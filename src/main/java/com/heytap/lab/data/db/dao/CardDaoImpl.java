/*
 * Keeps Card objects in the SQLite table t_card and reads them back through Room, implementing
 * CardDao. Writes go through three entity adapters (insert-or-replace, delete by card_id, full-row
 * update keyed by card_id) and through shared single-column UPDATE and DELETE statements. Each
 * suspending method passes a Callable to CoroutinesRoom.execute, and that Callable wraps its
 * statement in a begin/commit/end transaction. Reads look up every column index by name and
 * rebuild each Card, turning stored integers into booleans and stored strings into List<String>
 * through the shared Converters. Four things must list the 43 columns in one fixed order: the
 * insert SQL, the update SQL, both bind methods and the Card constructor calls, so a change to the
 * column set means changing all of them together.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.heytap.lab.data.db.Converters;
import com.heytap.lab.data.db.entity.Card;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Every adapter and shared statement is created once and bound to the same database, so repeated
 * calls reuse one compiled statement per write shape instead of preparing the SQL each time. Only
 * the IN-list methods at the end build and compile their SQL per call.
 */
public final class CardDaoImpl implements CardDao {
    /**
     * The database every adapter, shared statement and query runs against. It also supplies the
     * transaction calls that wrap each write and the invalidation tracker that keeps observeCards
     * live.
     */
    private final RoomDatabase __db;

    /**
     * Writes a full row of 43 columns. Its bind method must fill parameters 1 to 43 in exactly the
     * column order written in its INSERT text.
     */
    private final EntityInsertionAdapter __insertionAdapterOfCard;

    /**
     * Removes one row per Card, matching on card_id only, so the other fields of the passed Card
     * play no part.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCard;

    /**
     * Overwrites all 43 columns of the row whose card_id equals the Card's own card_id, using 44
     * parameters in total.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfCard;

    /**
     * Holds the unconditional DELETE that clearAll runs. It is acquired and released around each
     * use so that later calls can reuse the compiled statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

    /**
     * Holds the score UPDATE that updateContent runs, taking the score at parameter 1 and the
     * card_id at parameter 2.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateScore;

    /**
     * Holds the dislike UPDATE that updateStatus runs, taking the dislike value at parameter 1 and
     * the card_id at parameter 2.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateDislike;

    /**
     * Holds the instruction UPDATE that updateById runs, taking the instruction text at parameter
     * 1 and the card_id at parameter 2.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateInstruction;

    /**
     * One converter instance serves both directions for the three list columns: toJson2 turns a
     * list into the stored string, and toStringList turns the string back. The two must agree on
     * format, or lists will not survive a round trip.
     */
    private final Converters __converters = new Converters();

    /**
     * Only wires the anonymous adapters and statements to the database. The SQL text is handed to
     * SQLite only when a statement is first acquired, so building this object does no database
     * work.
     */
    public CardDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCard = new EntityInsertionAdapter<Card>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that conflicts on a unique or primary key is deleted
                // before the new row is inserted. Inserting a Card whose card_id already exists
                // therefore overwrites every column, and null fields in the new Card become NULL
                // rather than keeping their old values.
                return "INSERT OR REPLACE INTO `t_card`(`card_id`,`title`,`summary`,`instruction`,`bgImage`,`def_bgImage`,`package_name`,`usage_count`,`status`,`debug_versions`,`release_versions`,`positions`,`router`,`score`,`link_type`,`like_bar_color`,`like_bar_bg_color`,`share_url`,`support_short_cut`,`sort_flag`,`match_debug_version`,`match_release_version`,`def_shortcut_icon`,`usage_percent`,`compatible`,`dislike`,`share_title`,`share_summary`,`share_picture`,`extra_status`,`upgrade_type`,`latest_version`,`uninstallable`,`find_type`,`transitionName`,`transitionType`,`transition_icon`,`support_transition`,`filed1`,`filed2`,`filed3`,`filed4`,`filed5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Card value) {
                // card_id is parameter 1. A null id is written as NULL here rather than rejected,
                // so any constraint on that column decides what happens next.
                if (value.getCardId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCardId());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getSummary() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSummary());
                }
                if (value.getInstruction() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getInstruction());
                }
                if (value.getBgImage() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBgImage());
                }
                if (value.getDefBgImage() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDefBgImage());
                }
                if (value.getPackageName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPackageName());
                }
                // usage_count and status come from primitive ints, so they are bound as longs with
                // no null branch. A Card cannot store NULL in these two columns.
                stmt.bindLong(8, value.getUsageCount());
                stmt.bindLong(9, value.getStatus());
                // The three list columns at 10, 11 and 12 are first turned into strings by the
                // converter. If the converter returns null, the column gets NULL, which
                // toStringList later receives on the read path.
                final String _tmp;
                _tmp = __converters.toJson2(value.getDebugVersions());
                if (_tmp == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = __converters.toJson2(value.getReleaseVersions());
                if (_tmp_1 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = __converters.toJson2(value.getPositions());
                if (_tmp_2 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp_2);
                }
                // router is parameter 13, right after the three list columns. Shifting any of
                // these indexes would silently write values into the wrong columns, because SQLite
                // only checks the count of parameters, not their meaning.
                if (value.getRouter() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getRouter());
                }
                // score and link_type are primitive ints bound without a null check. This matches
                // the read side, where both are read with a plain getInt.
                stmt.bindLong(14, value.getScore());
                stmt.bindLong(15, value.getLinkType());
                if (value.getLikeBarColor() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getLikeBarColor());
                }
                if (value.getLikeBarBgColor() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getLikeBarBgColor());
                }
                if (value.getShareUrl() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getShareUrl());
                }
                final int _tmp_3;
                // A boolean is stored as an integer: true binds 1 and false binds 0. The read side
                // treats any nonzero value as true, so 1 round-trips to true and 0 to false.
                _tmp_3 = value.getSupportShortCut() ? 1 : 0;
                stmt.bindLong(19, _tmp_3);
                stmt.bindLong(20, value.getSortFlag());
                final int _tmp_4;
                // match_debug_version and match_release_version at 21 and 22 use the same 1/0
                // encoding as support_short_cut, because all three are non-nullable booleans.
                _tmp_4 = value.getMatchDebugVersion() ? 1 : 0;
                stmt.bindLong(21, _tmp_4);
                final int _tmp_5;
                _tmp_5 = value.getMatchReleaseVersion() ? 1 : 0;
                stmt.bindLong(22, _tmp_5);
                if (value.getDefShortcutIcon() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getDefShortcutIcon());
                }
                if (value.getUsagePercent() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getUsagePercent());
                }
                // compatible is a boxed Integer. The null check must come before bindLong, because
                // unboxing a null Integer throws NullPointerException. dislike, extra_status,
                // upgrade_type, uninstallable and find_type below follow the same pattern.
                if (value.getCompatible() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindLong(25, value.getCompatible());
                }
                // dislike at 26 keeps NULL apart from 0, so a Card with no dislike value reads
                // back as null, not as 0.
                if (value.getDislike() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindLong(26, value.getDislike());
                }
                if (value.getShareTitle() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getShareTitle());
                }
                if (value.getShareSummary() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getShareSummary());
                }
                if (value.getSharePicture() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getSharePicture());
                }
                if (value.getExtraStatus() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindLong(30, value.getExtraStatus());
                }
                if (value.getUpgradeType() == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindLong(31, value.getUpgradeType());
                }
                // latest_version is text, unlike the nullable integer columns around it, so it
                // binds with bindString. An absent value still binds NULL.
                if (value.getLatestVersion() == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindString(32, value.getLatestVersion());
                }
                if (value.getUninstallable() == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindLong(33, value.getUninstallable());
                }
                if (value.getFindType() == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindLong(34, value.getFindType());
                }
                if (value.getTransitionName() == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindString(35, value.getTransitionName());
                }
                if (value.getTransitionType() == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindString(36, value.getTransitionType());
                }
                if (value.getTransitionIcon() == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindString(37, value.getTransitionIcon());
                }
                // support_transition has three states. Null maps to NULL, true to 1 and false to
                // 0, passing through a nullable Integer so that the null case survives instead of
                // collapsing to false.
                final Integer _tmp_6;
                if (value.getSupportTransition() == null) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = value.getSupportTransition() ? 1 : 0;
                }
                if (_tmp_6 == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindLong(38, _tmp_6);
                }
                // Parameter 39 fills the column named filed1, even though its getter has a
                // different name. On read, filed1 becomes the 39th constructor argument, so the
                // value lines up by position on the way back.
                if (value.getOppoStoreToken() == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, value.getOppoStoreToken());
                }
                // Parameters 40 to 43 fill filed2 to filed5 in order, and these are the last four
                // columns of the INSERT list.
                if (value.getFiled2() == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, value.getFiled2());
                }
                if (value.getFiled3() == null) {
                    stmt.bindNull(41);
                } else {
                    stmt.bindString(41, value.getFiled3());
                }
                if (value.getFiled4() == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindString(42, value.getFiled4());
                }
                if (value.getFiled5() == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindString(43, value.getFiled5());
                }
            }
        };
        // Delete adapter keyed only on card_id. Passing a Card whose other fields are stale still
        // removes the stored row, as long as the id matches.
        this.__deletionAdapterOfCard = new EntityDeletionOrUpdateAdapter<Card>(__db) {
            @Override
            public String createQuery() {
                // If a Card has a null id, this binds NULL, and `card_id = NULL` is never true in
                // SQL, so no row is deleted.
                return "DELETE FROM `t_card` WHERE `card_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Card value) {
                if (value.getCardId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCardId());
                }
            }
        };
        // Update adapter that rewrites a whole row. Unlike the insert adapter, it changes only
        // rows that already exist and never adds one.
        this.__updateAdapterOfCard = new EntityDeletionOrUpdateAdapter<Card>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT means a constraint violation stops this statement and undoes its
                // partial change. A card_id with no matching row changes nothing and raises no
                // error.
                return "UPDATE OR ABORT `t_card` SET `card_id` = ?,`title` = ?,`summary` = ?,`instruction` = ?,`bgImage` = ?,`def_bgImage` = ?,`package_name` = ?,`usage_count` = ?,`status` = ?,`debug_versions` = ?,`release_versions` = ?,`positions` = ?,`router` = ?,`score` = ?,`link_type` = ?,`like_bar_color` = ?,`like_bar_bg_color` = ?,`share_url` = ?,`support_short_cut` = ?,`sort_flag` = ?,`match_debug_version` = ?,`match_release_version` = ?,`def_shortcut_icon` = ?,`usage_percent` = ?,`compatible` = ?,`dislike` = ?,`share_title` = ?,`share_summary` = ?,`share_picture` = ?,`extra_status` = ?,`upgrade_type` = ?,`latest_version` = ?,`uninstallable` = ?,`find_type` = ?,`transitionName` = ?,`transitionType` = ?,`transition_icon` = ?,`support_transition` = ?,`filed1` = ?,`filed2` = ?,`filed3` = ?,`filed4` = ?,`filed5` = ? WHERE `card_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Card value) {
                // Parameters 1 to 43 follow exactly the insert order. Parameter 44 is the WHERE
                // key, so the bound argument count is one more than the column count.
                if (value.getCardId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCardId());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getSummary() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSummary());
                }
                if (value.getInstruction() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getInstruction());
                }
                if (value.getBgImage() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBgImage());
                }
                if (value.getDefBgImage() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDefBgImage());
                }
                if (value.getPackageName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPackageName());
                }
                stmt.bindLong(8, value.getUsageCount());
                stmt.bindLong(9, value.getStatus());
                final String _tmp;
                _tmp = __converters.toJson2(value.getDebugVersions());
                if (_tmp == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = __converters.toJson2(value.getReleaseVersions());
                if (_tmp_1 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = __converters.toJson2(value.getPositions());
                if (_tmp_2 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp_2);
                }
                if (value.getRouter() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getRouter());
                }
                stmt.bindLong(14, value.getScore());
                stmt.bindLong(15, value.getLinkType());
                if (value.getLikeBarColor() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getLikeBarColor());
                }
                if (value.getLikeBarBgColor() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getLikeBarBgColor());
                }
                if (value.getShareUrl() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getShareUrl());
                }
                final int _tmp_3;
                _tmp_3 = value.getSupportShortCut() ? 1 : 0;
                stmt.bindLong(19, _tmp_3);
                stmt.bindLong(20, value.getSortFlag());
                final int _tmp_4;
                _tmp_4 = value.getMatchDebugVersion() ? 1 : 0;
                stmt.bindLong(21, _tmp_4);
                final int _tmp_5;
                _tmp_5 = value.getMatchReleaseVersion() ? 1 : 0;
                stmt.bindLong(22, _tmp_5);
                if (value.getDefShortcutIcon() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getDefShortcutIcon());
                }
                if (value.getUsagePercent() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getUsagePercent());
                }
                if (value.getCompatible() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindLong(25, value.getCompatible());
                }
                if (value.getDislike() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindLong(26, value.getDislike());
                }
                if (value.getShareTitle() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getShareTitle());
                }
                if (value.getShareSummary() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getShareSummary());
                }
                if (value.getSharePicture() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getSharePicture());
                }
                if (value.getExtraStatus() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindLong(30, value.getExtraStatus());
                }
                if (value.getUpgradeType() == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindLong(31, value.getUpgradeType());
                }
                if (value.getLatestVersion() == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindString(32, value.getLatestVersion());
                }
                if (value.getUninstallable() == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindLong(33, value.getUninstallable());
                }
                if (value.getFindType() == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindLong(34, value.getFindType());
                }
                if (value.getTransitionName() == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindString(35, value.getTransitionName());
                }
                if (value.getTransitionType() == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindString(36, value.getTransitionType());
                }
                if (value.getTransitionIcon() == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindString(37, value.getTransitionIcon());
                }
                final Integer _tmp_6;
                if (value.getSupportTransition() == null) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = value.getSupportTransition() ? 1 : 0;
                }
                if (_tmp_6 == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindLong(38, _tmp_6);
                }
                if (value.getOppoStoreToken() == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, value.getOppoStoreToken());
                }
                if (value.getFiled2() == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, value.getFiled2());
                }
                if (value.getFiled3() == null) {
                    stmt.bindNull(41);
                } else {
                    stmt.bindString(41, value.getFiled3());
                }
                if (value.getFiled4() == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindString(42, value.getFiled4());
                }
                if (value.getFiled5() == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindString(43, value.getFiled5());
                }
                // Parameter 44 is the WHERE card_id. Parameter 1 sets card_id to the same value,
                // so an update can never move a row to a different id.
                if (value.getCardId() == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindString(44, value.getCardId());
                }
            }
        };
        // No WHERE clause, so running this removes every row of t_card.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM t_card";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM t_card where card_id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE t_card SET status = ?  where card_id = ?";
                return _query;
            }
        };
        // Example: binding 7 and "c1" gives UPDATE t_card SET score = 7 where card_id = 'c1',
        // which changes at most the rows holding that id.
        this.__preparedStmtOfUpdateScore = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE t_card SET score = ?  where card_id = ?";
                return _query;
            }
        };
        // Same shape as the score statement, but it writes the dislike column, which the read side
        // maps to the nullable dislike field.
        this.__preparedStmtOfUpdateDislike = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE t_card SET dislike = ?  where card_id = ?";
                return _query;
            }
        };
        // Writes only the instruction text column. Binding NULL at parameter 1 clears it.
        this.__preparedStmtOfUpdateInstruction = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE t_card SET instruction = ?  where card_id = ?";
                return _query;
            }
        };
    }

    /**
     * Inserts the whole list in one transaction. If any card fails, the cards already inserted are
     * rolled back as well; an empty list commits a transaction that changed nothing.
     */
    @Override
    public Object insertAll(final List<? extends Card> cards, final Continuation<? super Unit> continuation) {
        // The true flag asks CoroutinesRoom to run the Callable as a write inside the database's
        // transaction handling rather than on the plain query path. The method returns whatever
        // execute returns, which suspends the caller until the write finishes.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // If insert throws, setTransactionSuccessful is skipped, and endTransaction in the
                // finally block then rolls back instead of committing.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfCard.insert(cards);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * A single-card form of insertAll with the same replace-on-conflict behaviour and its own
     * transaction.
     */
    @Override
    public Object insert(final Card card, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfCard.insert(card);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Despite its name, this deletes only the listed cards, matched by card_id, not the whole
     * table; clearAll is the method that empties t_card.
     */
    @Override
    public Object deleteAll(final List<? extends Card> card, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // handleMultiple runs the keyed DELETE once per card inside this one
                    // transaction. Its affected-row total is dropped, so callers cannot tell how
                    // many rows went.
                    __deletionAdapterOfCard.handleMultiple(card);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Rewrites each listed card's row in one transaction. Cards that are not already stored stay
     * absent, because UPDATE does not insert.
     */
    @Override
    public Object updateAll(final List<? extends Card> card, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // If one card triggers a constraint abort, the exception skips
                    // setTransactionSuccessful, so the updates made earlier in the list are rolled
                    // back too.
                    __updateAdapterOfCard.handleMultiple(card);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Empties t_card through the shared DELETE statement inside a transaction. Any observeCards
     * LiveData that is being watched will requery and see an empty list.
     */
    @Override
    public Object clearAll(final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired before the transaction begins and released only after
                // it ends. This keeps it out of another caller's hands while it executes.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    // Release has to run in the finally block. Otherwise an exception would leave
                    // the shared statement marked in use, and later calls would compile a fresh
                    // copy instead of reusing it.
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Writes the score column of one card, not any other content. The parameter order is score
     * first, card id second.
     */
    @Override
    public Object updateContent(final int score, final String cardId,
            final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateScore.acquire();
                // Parameter indexes follow the placeholder order in the SQL: score=5 and
                // cardId="a" bind 1→5 and 2→"a".
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, score);
                _argIndex = 2;
                // A null cardId binds NULL, which matches no row, so the call completes without
                // changing anything.
                if (cardId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, cardId);
                }
                // Binding happens before the transaction starts. Only the execution is inside it,
                // so a failed execute rolls back just this single update.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfUpdateScore.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Writes the dislike column from the dislike argument. The status column is not touched here;
     * updateOptions is the method that sets status.
     */
    @Override
    public Object updateStatus(final int dislike, final String cardId,
            final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Uses the dislike statement, so the value at parameter 1 lands in dislike.
                // Example: dislike=1, cardId="a" sets dislike to 1 on card "a".
                final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDislike.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, dislike);
                _argIndex = 2;
                if (cardId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, cardId);
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfUpdateDislike.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Replaces the instruction text of the card with the given id and leaves every other column as
     * it was.
     */
    @Override
    public Object updateById(final String instruction, final String cardId,
            final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInstruction.acquire();
                int _argIndex = 1;
                // A null instruction is stored as SQL NULL, and findById later reads that back as
                // a null instruction.
                if (instruction == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, instruction);
                }
                _argIndex = 2;
                if (cardId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, cardId);
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfUpdateInstruction.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Returns the Card with the given id, or null when no row matches. The caller receives the
     * value through the continuation.
     */
    @Override
    public Object findById(final String cardId, final Continuation<? super Card> continuation) {
        // The query is taken from Room's pool and bound on the calling thread before execute is
        // called. The Callable then only reads from it and releases it when done.
        final String _sql = "select * from t_card where card_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (cardId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cardId);
        }
        // The false flag marks this as a read, so no transaction is opened around the single
        // SELECT.
        return CoroutinesRoom.execute(__db, false, new Callable<Card>() {
            @Override
            public Card call() throws Exception {
                // The false argument passes the cursor back as the query returns it, without
                // asking for an in-memory copy. The cursor is closed in the finally block below.
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    // Columns are found by name rather than by position, so the order of columns
                    // that `select *` returns does not matter. A missing column throws instead of
                    // reading the wrong data.
                    final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
                    final int _cursorIndexOfInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction");
                    final int _cursorIndexOfBgImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImage");
                    final int _cursorIndexOfDefBgImage = CursorUtil.getColumnIndexOrThrow(_cursor, "def_bgImage");
                    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
                    final int _cursorIndexOfUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_count");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfDebugVersions = CursorUtil.getColumnIndexOrThrow(_cursor, "debug_versions");
                    final int _cursorIndexOfReleaseVersions = CursorUtil.getColumnIndexOrThrow(_cursor, "release_versions");
                    final int _cursorIndexOfPositions = CursorUtil.getColumnIndexOrThrow(_cursor, "positions");
                    final int _cursorIndexOfRouter = CursorUtil.getColumnIndexOrThrow(_cursor, "router");
                    final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
                    final int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "link_type");
                    final int _cursorIndexOfLikeBarColor = CursorUtil.getColumnIndexOrThrow(_cursor, "like_bar_color");
                    final int _cursorIndexOfLikeBarBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "like_bar_bg_color");
                    final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "share_url");
                    final int _cursorIndexOfSupportShortCut = CursorUtil.getColumnIndexOrThrow(_cursor, "support_short_cut");
                    final int _cursorIndexOfSortFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_flag");
                    final int _cursorIndexOfMatchDebugVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "match_debug_version");
                    final int _cursorIndexOfMatchReleaseVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "match_release_version");
                    final int _cursorIndexOfDefShortcutIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "def_shortcut_icon");
                    final int _cursorIndexOfUsagePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_percent");
                    final int _cursorIndexOfCompatible = CursorUtil.getColumnIndexOrThrow(_cursor, "compatible");
                    final int _cursorIndexOfDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "dislike");
                    final int _cursorIndexOfShareTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "share_title");
                    final int _cursorIndexOfShareSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "share_summary");
                    final int _cursorIndexOfSharePicture = CursorUtil.getColumnIndexOrThrow(_cursor, "share_picture");
                    final int _cursorIndexOfExtraStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_status");
                    final int _cursorIndexOfUpgradeType = CursorUtil.getColumnIndexOrThrow(_cursor, "upgrade_type");
                    final int _cursorIndexOfLatestVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "latest_version");
                    final int _cursorIndexOfUninstallable = CursorUtil.getColumnIndexOrThrow(_cursor, "uninstallable");
                    final int _cursorIndexOfFindType = CursorUtil.getColumnIndexOrThrow(_cursor, "find_type");
                    final int _cursorIndexOfTransitionName = CursorUtil.getColumnIndexOrThrow(_cursor, "transitionName");
                    final int _cursorIndexOfTransitionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transitionType");
                    final int _cursorIndexOfTransitionIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "transition_icon");
                    final int _cursorIndexOfSupportTransition = CursorUtil.getColumnIndexOrThrow(_cursor, "support_transition");
                    final int _cursorIndexOfFiled1 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed1");
                    final int _cursorIndexOfFiled2 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed2");
                    final int _cursorIndexOfFiled3 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed3");
                    final int _cursorIndexOfFiled4 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed4");
                    final int _cursorIndexOfFiled5 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed5");
                    final Card _result;
                    // Only the first row is used. If the table had more than one row with this id,
                    // the extra rows would be ignored; with no row at all, the result is null.
                    if (_cursor.moveToFirst()) {
                        final String _tmpCardId;
                        _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpSummary;
                        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                        final String _tmpInstruction;
                        _tmpInstruction = _cursor.getString(_cursorIndexOfInstruction);
                        final String _tmpBgImage;
                        _tmpBgImage = _cursor.getString(_cursorIndexOfBgImage);
                        final String _tmpDefBgImage;
                        _tmpDefBgImage = _cursor.getString(_cursorIndexOfDefBgImage);
                        final String _tmpPackageName;
                        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                        final int _tmpUsageCount;
                        // usage_count and status are read with plain getInt into primitive fields,
                        // matching the primitive binding on the write side.
                        _tmpUsageCount = _cursor.getInt(_cursorIndexOfUsageCount);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final List<String> _tmpDebugVersions;
                        final String _tmp;
                        // Each list column is read as a string and handed to toStringList. A NULL
                        // column gives toStringList a null argument, and whatever it returns
                        // becomes the list.
                        _tmp = _cursor.getString(_cursorIndexOfDebugVersions);
                        _tmpDebugVersions = __converters.toStringList(_tmp);
                        final List<String> _tmpReleaseVersions;
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfReleaseVersions);
                        _tmpReleaseVersions = __converters.toStringList(_tmp_1);
                        final List<String> _tmpPositions;
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfPositions);
                        _tmpPositions = __converters.toStringList(_tmp_2);
                        final String _tmpRouter;
                        _tmpRouter = _cursor.getString(_cursorIndexOfRouter);
                        final int _tmpScore;
                        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
                        final int _tmpLinkType;
                        _tmpLinkType = _cursor.getInt(_cursorIndexOfLinkType);
                        final String _tmpLikeBarColor;
                        _tmpLikeBarColor = _cursor.getString(_cursorIndexOfLikeBarColor);
                        final String _tmpLikeBarBgColor;
                        _tmpLikeBarBgColor = _cursor.getString(_cursorIndexOfLikeBarBgColor);
                        final String _tmpShareUrl;
                        _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
                        final boolean _tmpSupportShortCut;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfSupportShortCut);
                        // Any nonzero integer reads as true. A stored 1 gives true, 0 gives false,
                        // and a value such as 2 written by other code would also read as true.
                        _tmpSupportShortCut = _tmp_3 != 0;
                        final int _tmpSortFlag;
                        _tmpSortFlag = _cursor.getInt(_cursorIndexOfSortFlag);
                        final boolean _tmpMatchDebugVersion;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfMatchDebugVersion);
                        _tmpMatchDebugVersion = _tmp_4 != 0;
                        final boolean _tmpMatchReleaseVersion;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfMatchReleaseVersion);
                        _tmpMatchReleaseVersion = _tmp_5 != 0;
                        final String _tmpDefShortcutIcon;
                        _tmpDefShortcutIcon = _cursor.getString(_cursorIndexOfDefShortcutIcon);
                        final String _tmpUsagePercent;
                        _tmpUsagePercent = _cursor.getString(_cursorIndexOfUsagePercent);
                        final Integer _tmpCompatible;
                        // isNull is checked before getInt, because getInt cannot signal NULL.
                        // Without this check, a NULL compatible would come back as 0 instead of
                        // null.
                        if (_cursor.isNull(_cursorIndexOfCompatible)) {
                            _tmpCompatible = null;
                        } else {
                            _tmpCompatible = _cursor.getInt(_cursorIndexOfCompatible);
                        }
                        final Integer _tmpDislike;
                        if (_cursor.isNull(_cursorIndexOfDislike)) {
                            _tmpDislike = null;
                        } else {
                            _tmpDislike = _cursor.getInt(_cursorIndexOfDislike);
                        }
                        final String _tmpShareTitle;
                        _tmpShareTitle = _cursor.getString(_cursorIndexOfShareTitle);
                        final String _tmpShareSummary;
                        _tmpShareSummary = _cursor.getString(_cursorIndexOfShareSummary);
                        final String _tmpSharePicture;
                        _tmpSharePicture = _cursor.getString(_cursorIndexOfSharePicture);
                        final Integer _tmpExtraStatus;
                        if (_cursor.isNull(_cursorIndexOfExtraStatus)) {
                            _tmpExtraStatus = null;
                        } else {
                            _tmpExtraStatus = _cursor.getInt(_cursorIndexOfExtraStatus);
                        }
                        final Integer _tmpUpgradeType;
                        if (_cursor.isNull(_cursorIndexOfUpgradeType)) {
                            _tmpUpgradeType = null;
                        } else {
                            _tmpUpgradeType = _cursor.getInt(_cursorIndexOfUpgradeType);
                        }
                        final String _tmpLatestVersion;
                        _tmpLatestVersion = _cursor.getString(_cursorIndexOfLatestVersion);
                        final Integer _tmpUninstallable;
                        if (_cursor.isNull(_cursorIndexOfUninstallable)) {
                            _tmpUninstallable = null;
                        } else {
                            _tmpUninstallable = _cursor.getInt(_cursorIndexOfUninstallable);
                        }
                        final Integer _tmpFindType;
                        if (_cursor.isNull(_cursorIndexOfFindType)) {
                            _tmpFindType = null;
                        } else {
                            _tmpFindType = _cursor.getInt(_cursorIndexOfFindType);
                        }
                        final String _tmpTransitionName;
                        _tmpTransitionName = _cursor.getString(_cursorIndexOfTransitionName);
                        final String _tmpTransitionType;
                        _tmpTransitionType = _cursor.getString(_cursorIndexOfTransitionType);
                        final String _tmpTransitionIcon;
                        _tmpTransitionIcon = _cursor.getString(_cursorIndexOfTransitionIcon);
                        final Boolean _tmpSupportTransition;
                        final Integer _tmp_6;
                        // support_transition is rebuilt in two steps: NULL becomes a null Integer
                        // and then a null Boolean, 0 becomes false, and any other value becomes
                        // true.
                        if (_cursor.isNull(_cursorIndexOfSupportTransition)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getInt(_cursorIndexOfSupportTransition);
                        }
                        if (_tmp_6 == null) {
                            _tmpSupportTransition = null;
                        } else {
                            _tmpSupportTransition = _tmp_6 != 0;
                        }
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
                        // The argument order here must match the Card constructor exactly. Two
                        // adjacent String arguments swapped would compile and silently mix up
                        // fields.
                        _result = new Card(_tmpCardId,_tmpTitle,_tmpSummary,_tmpInstruction,_tmpBgImage,_tmpDefBgImage,_tmpPackageName,_tmpUsageCount,_tmpStatus,_tmpDebugVersions,_tmpReleaseVersions,_tmpPositions,_tmpRouter,_tmpScore,_tmpLinkType,_tmpLikeBarColor,_tmpLikeBarBgColor,_tmpShareUrl,_tmpSupportShortCut,_tmpSortFlag,_tmpMatchDebugVersion,_tmpMatchReleaseVersion,_tmpDefShortcutIcon,_tmpUsagePercent,_tmpCompatible,_tmpDislike,_tmpShareTitle,_tmpShareSummary,_tmpSharePicture,_tmpExtraStatus,_tmpUpgradeType,_tmpLatestVersion,_tmpUninstallable,_tmpFindType,_tmpTransitionName,_tmpTransitionType,_tmpTransitionIcon,_tmpSupportTransition,_tmpFiled1,_tmpFiled2,_tmpFiled3,_tmpFiled4,_tmpFiled5);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Both the cursor and the pooled query are released in finally, so they are
                    // returned whether the mapping succeeds or throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Returns a LiveData list of all cards that reloads whenever t_card changes while the LiveData
     * has active observers.
     */
    @Override
    public LiveData<List<Card>> observeCards() {
        // Rows come back in ascending sort_flag order. Rows with equal sort_flag have no defined
        // order among themselves.
        final String _sql = "select * from t_card order by sort_flag";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The LiveData watches only the t_card table. Each committed write to it, through this DAO
        // or elsewhere in the same database, triggers a new run of the Callable. The false flag
        // runs each query outside a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"t_card"}, false, new Callable<List<Card>>() {
            @Override
            public List<Card> call() throws Exception {
                // Each run opens a new cursor on the same bound query object, which is why the
                // query cannot be released at the end of a run.
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
                    final int _cursorIndexOfInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction");
                    final int _cursorIndexOfBgImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImage");
                    final int _cursorIndexOfDefBgImage = CursorUtil.getColumnIndexOrThrow(_cursor, "def_bgImage");
                    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
                    final int _cursorIndexOfUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_count");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfDebugVersions = CursorUtil.getColumnIndexOrThrow(_cursor, "debug_versions");
                    final int _cursorIndexOfReleaseVersions = CursorUtil.getColumnIndexOrThrow(_cursor, "release_versions");
                    final int _cursorIndexOfPositions = CursorUtil.getColumnIndexOrThrow(_cursor, "positions");
                    final int _cursorIndexOfRouter = CursorUtil.getColumnIndexOrThrow(_cursor, "router");
                    final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
                    final int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "link_type");
                    final int _cursorIndexOfLikeBarColor = CursorUtil.getColumnIndexOrThrow(_cursor, "like_bar_color");
                    final int _cursorIndexOfLikeBarBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "like_bar_bg_color");
                    final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "share_url");
                    final int _cursorIndexOfSupportShortCut = CursorUtil.getColumnIndexOrThrow(_cursor, "support_short_cut");
                    final int _cursorIndexOfSortFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_flag");
                    final int _cursorIndexOfMatchDebugVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "match_debug_version");
                    final int _cursorIndexOfMatchReleaseVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "match_release_version");
                    final int _cursorIndexOfDefShortcutIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "def_shortcut_icon");
                    final int _cursorIndexOfUsagePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_percent");
                    final int _cursorIndexOfCompatible = CursorUtil.getColumnIndexOrThrow(_cursor, "compatible");
                    final int _cursorIndexOfDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "dislike");
                    final int _cursorIndexOfShareTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "share_title");
                    final int _cursorIndexOfShareSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "share_summary");
                    final int _cursorIndexOfSharePicture = CursorUtil.getColumnIndexOrThrow(_cursor, "share_picture");
                    final int _cursorIndexOfExtraStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_status");
                    final int _cursorIndexOfUpgradeType = CursorUtil.getColumnIndexOrThrow(_cursor, "upgrade_type");
                    final int _cursorIndexOfLatestVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "latest_version");
                    final int _cursorIndexOfUninstallable = CursorUtil.getColumnIndexOrThrow(_cursor, "uninstallable");
                    final int _cursorIndexOfFindType = CursorUtil.getColumnIndexOrThrow(_cursor, "find_type");
                    final int _cursorIndexOfTransitionName = CursorUtil.getColumnIndexOrThrow(_cursor, "transitionName");
                    final int _cursorIndexOfTransitionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transitionType");
                    final int _cursorIndexOfTransitionIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "transition_icon");
                    final int _cursorIndexOfSupportTransition = CursorUtil.getColumnIndexOrThrow(_cursor, "support_transition");
                    final int _cursorIndexOfFiled1 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed1");
                    final int _cursorIndexOfFiled2 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed2");
                    final int _cursorIndexOfFiled3 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed3");
                    final int _cursorIndexOfFiled4 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed4");
                    final int _cursorIndexOfFiled5 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed5");
                    final List<Card> _result;
                    // The list is sized from the row count up front, so adding the rows does not
                    // cause it to grow and copy.
                    _result = new ArrayList<Card>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits every row. An
                    // empty table yields an empty list, not null.
                    while (_cursor.moveToNext()) {
                        final Card _item;
                        final String _tmpCardId;
                        _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpSummary;
                        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                        final String _tmpInstruction;
                        _tmpInstruction = _cursor.getString(_cursorIndexOfInstruction);
                        final String _tmpBgImage;
                        _tmpBgImage = _cursor.getString(_cursorIndexOfBgImage);
                        final String _tmpDefBgImage;
                        _tmpDefBgImage = _cursor.getString(_cursorIndexOfDefBgImage);
                        final String _tmpPackageName;
                        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                        final int _tmpUsageCount;
                        _tmpUsageCount = _cursor.getInt(_cursorIndexOfUsageCount);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final List<String> _tmpDebugVersions;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfDebugVersions);
                        _tmpDebugVersions = __converters.toStringList(_tmp);
                        final List<String> _tmpReleaseVersions;
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfReleaseVersions);
                        _tmpReleaseVersions = __converters.toStringList(_tmp_1);
                        final List<String> _tmpPositions;
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfPositions);
                        _tmpPositions = __converters.toStringList(_tmp_2);
                        final String _tmpRouter;
                        _tmpRouter = _cursor.getString(_cursorIndexOfRouter);
                        final int _tmpScore;
                        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
                        final int _tmpLinkType;
                        _tmpLinkType = _cursor.getInt(_cursorIndexOfLinkType);
                        final String _tmpLikeBarColor;
                        _tmpLikeBarColor = _cursor.getString(_cursorIndexOfLikeBarColor);
                        final String _tmpLikeBarBgColor;
                        _tmpLikeBarBgColor = _cursor.getString(_cursorIndexOfLikeBarBgColor);
                        final String _tmpShareUrl;
                        _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
                        final boolean _tmpSupportShortCut;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfSupportShortCut);
                        _tmpSupportShortCut = _tmp_3 != 0;
                        final int _tmpSortFlag;
                        _tmpSortFlag = _cursor.getInt(_cursorIndexOfSortFlag);
                        final boolean _tmpMatchDebugVersion;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfMatchDebugVersion);
                        _tmpMatchDebugVersion = _tmp_4 != 0;
                        final boolean _tmpMatchReleaseVersion;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfMatchReleaseVersion);
                        _tmpMatchReleaseVersion = _tmp_5 != 0;
                        final String _tmpDefShortcutIcon;
                        _tmpDefShortcutIcon = _cursor.getString(_cursorIndexOfDefShortcutIcon);
                        final String _tmpUsagePercent;
                        _tmpUsagePercent = _cursor.getString(_cursorIndexOfUsagePercent);
                        final Integer _tmpCompatible;
                        if (_cursor.isNull(_cursorIndexOfCompatible)) {
                            _tmpCompatible = null;
                        } else {
                            _tmpCompatible = _cursor.getInt(_cursorIndexOfCompatible);
                        }
                        final Integer _tmpDislike;
                        if (_cursor.isNull(_cursorIndexOfDislike)) {
                            _tmpDislike = null;
                        } else {
                            _tmpDislike = _cursor.getInt(_cursorIndexOfDislike);
                        }
                        final String _tmpShareTitle;
                        _tmpShareTitle = _cursor.getString(_cursorIndexOfShareTitle);
                        final String _tmpShareSummary;
                        _tmpShareSummary = _cursor.getString(_cursorIndexOfShareSummary);
                        final String _tmpSharePicture;
                        _tmpSharePicture = _cursor.getString(_cursorIndexOfSharePicture);
                        final Integer _tmpExtraStatus;
                        if (_cursor.isNull(_cursorIndexOfExtraStatus)) {
                            _tmpExtraStatus = null;
                        } else {
                            _tmpExtraStatus = _cursor.getInt(_cursorIndexOfExtraStatus);
                        }
                        final Integer _tmpUpgradeType;
                        if (_cursor.isNull(_cursorIndexOfUpgradeType)) {
                            _tmpUpgradeType = null;
                        } else {
                            _tmpUpgradeType = _cursor.getInt(_cursorIndexOfUpgradeType);
                        }
                        final String _tmpLatestVersion;
                        _tmpLatestVersion = _cursor.getString(_cursorIndexOfLatestVersion);
                        final Integer _tmpUninstallable;
                        if (_cursor.isNull(_cursorIndexOfUninstallable)) {
                            _tmpUninstallable = null;
                        } else {
                            _tmpUninstallable = _cursor.getInt(_cursorIndexOfUninstallable);
                        }
                        final Integer _tmpFindType;
                        if (_cursor.isNull(_cursorIndexOfFindType)) {
                            _tmpFindType = null;
                        } else {
                            _tmpFindType = _cursor.getInt(_cursorIndexOfFindType);
                        }
                        final String _tmpTransitionName;
                        _tmpTransitionName = _cursor.getString(_cursorIndexOfTransitionName);
                        final String _tmpTransitionType;
                        _tmpTransitionType = _cursor.getString(_cursorIndexOfTransitionType);
                        final String _tmpTransitionIcon;
                        _tmpTransitionIcon = _cursor.getString(_cursorIndexOfTransitionIcon);
                        final Boolean _tmpSupportTransition;
                        final Integer _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfSupportTransition)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getInt(_cursorIndexOfSupportTransition);
                        }
                        if (_tmp_6 == null) {
                            _tmpSupportTransition = null;
                        } else {
                            _tmpSupportTransition = _tmp_6 != 0;
                        }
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
                        // Uses the same column-to-argument mapping as findById. A change to Card's
                        // fields has to be mirrored in all three read methods.
                        _item = new Card(_tmpCardId,_tmpTitle,_tmpSummary,_tmpInstruction,_tmpBgImage,_tmpDefBgImage,_tmpPackageName,_tmpUsageCount,_tmpStatus,_tmpDebugVersions,_tmpReleaseVersions,_tmpPositions,_tmpRouter,_tmpScore,_tmpLinkType,_tmpLikeBarColor,_tmpLikeBarBgColor,_tmpShareUrl,_tmpSupportShortCut,_tmpSortFlag,_tmpMatchDebugVersion,_tmpMatchReleaseVersion,_tmpDefShortcutIcon,_tmpUsagePercent,_tmpCompatible,_tmpDislike,_tmpShareTitle,_tmpShareSummary,_tmpSharePicture,_tmpExtraStatus,_tmpUpgradeType,_tmpLatestVersion,_tmpUninstallable,_tmpFindType,_tmpTransitionName,_tmpTransitionType,_tmpTransitionIcon,_tmpSupportTransition,_tmpFiled1,_tmpFiled2,_tmpFiled3,_tmpFiled4,_tmpFiled5);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here. The query stays bound for later runs,
                    // because this Callable repeats for as long as the LiveData lives.
                    _cursor.close();
                }
            }

            // The query lives as long as the LiveData and is released when this callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * A blocking version of observeCards' query. It runs on the caller's thread and returns a
     * single snapshot.
     */
    @Override
    public List<Card> getCards() {
        final String _sql = "select * from t_card order by sort_flag";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Fails fast if the calling code is inside a suspending transaction, where a blocking
        // query on this thread could not take part in that transaction.
        __db.assertNotSuspendingTransaction();
        // The query runs immediately on the current thread. Room's query path rejects the main
        // thread unless the database was built to allow main-thread queries.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
            final int _cursorIndexOfInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction");
            final int _cursorIndexOfBgImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImage");
            final int _cursorIndexOfDefBgImage = CursorUtil.getColumnIndexOrThrow(_cursor, "def_bgImage");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_count");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfDebugVersions = CursorUtil.getColumnIndexOrThrow(_cursor, "debug_versions");
            final int _cursorIndexOfReleaseVersions = CursorUtil.getColumnIndexOrThrow(_cursor, "release_versions");
            final int _cursorIndexOfPositions = CursorUtil.getColumnIndexOrThrow(_cursor, "positions");
            final int _cursorIndexOfRouter = CursorUtil.getColumnIndexOrThrow(_cursor, "router");
            final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
            final int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "link_type");
            final int _cursorIndexOfLikeBarColor = CursorUtil.getColumnIndexOrThrow(_cursor, "like_bar_color");
            final int _cursorIndexOfLikeBarBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "like_bar_bg_color");
            final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "share_url");
            final int _cursorIndexOfSupportShortCut = CursorUtil.getColumnIndexOrThrow(_cursor, "support_short_cut");
            final int _cursorIndexOfSortFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_flag");
            final int _cursorIndexOfMatchDebugVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "match_debug_version");
            final int _cursorIndexOfMatchReleaseVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "match_release_version");
            final int _cursorIndexOfDefShortcutIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "def_shortcut_icon");
            final int _cursorIndexOfUsagePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_percent");
            final int _cursorIndexOfCompatible = CursorUtil.getColumnIndexOrThrow(_cursor, "compatible");
            final int _cursorIndexOfDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "dislike");
            final int _cursorIndexOfShareTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "share_title");
            final int _cursorIndexOfShareSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "share_summary");
            final int _cursorIndexOfSharePicture = CursorUtil.getColumnIndexOrThrow(_cursor, "share_picture");
            final int _cursorIndexOfExtraStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_status");
            final int _cursorIndexOfUpgradeType = CursorUtil.getColumnIndexOrThrow(_cursor, "upgrade_type");
            final int _cursorIndexOfLatestVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "latest_version");
            final int _cursorIndexOfUninstallable = CursorUtil.getColumnIndexOrThrow(_cursor, "uninstallable");
            final int _cursorIndexOfFindType = CursorUtil.getColumnIndexOrThrow(_cursor, "find_type");
            final int _cursorIndexOfTransitionName = CursorUtil.getColumnIndexOrThrow(_cursor, "transitionName");
            final int _cursorIndexOfTransitionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transitionType");
            final int _cursorIndexOfTransitionIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "transition_icon");
            final int _cursorIndexOfSupportTransition = CursorUtil.getColumnIndexOrThrow(_cursor, "support_transition");
            final int _cursorIndexOfFiled1 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed1");
            final int _cursorIndexOfFiled2 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed2");
            final int _cursorIndexOfFiled3 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed3");
            final int _cursorIndexOfFiled4 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed4");
            final int _cursorIndexOfFiled5 = CursorUtil.getColumnIndexOrThrow(_cursor, "filed5");
            final List<Card> _result;
            // An empty table gives an empty list. Callers can iterate the result without a null
            // check.
            _result = new ArrayList<Card>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Card _item;
                final String _tmpCardId;
                _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpSummary;
                _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                final String _tmpInstruction;
                _tmpInstruction = _cursor.getString(_cursorIndexOfInstruction);
                final String _tmpBgImage;
                _tmpBgImage = _cursor.getString(_cursorIndexOfBgImage);
                final String _tmpDefBgImage;
                _tmpDefBgImage = _cursor.getString(_cursorIndexOfDefBgImage);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final int _tmpUsageCount;
                _tmpUsageCount = _cursor.getInt(_cursorIndexOfUsageCount);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final List<String> _tmpDebugVersions;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfDebugVersions);
                _tmpDebugVersions = __converters.toStringList(_tmp);
                final List<String> _tmpReleaseVersions;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfReleaseVersions);
                _tmpReleaseVersions = __converters.toStringList(_tmp_1);
                final List<String> _tmpPositions;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfPositions);
                _tmpPositions = __converters.toStringList(_tmp_2);
                final String _tmpRouter;
                _tmpRouter = _cursor.getString(_cursorIndexOfRouter);
                final int _tmpScore;
                _tmpScore = _cursor.getInt(_cursorIndexOfScore);
                final int _tmpLinkType;
                _tmpLinkType = _cursor.getInt(_cursorIndexOfLinkType);
                final String _tmpLikeBarColor;
                _tmpLikeBarColor = _cursor.getString(_cursorIndexOfLikeBarColor);
                final String _tmpLikeBarBgColor;
                _tmpLikeBarBgColor = _cursor.getString(_cursorIndexOfLikeBarBgColor);
                final String _tmpShareUrl;
                _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
                final boolean _tmpSupportShortCut;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfSupportShortCut);
                _tmpSupportShortCut = _tmp_3 != 0;
                final int _tmpSortFlag;
                _tmpSortFlag = _cursor.getInt(_cursorIndexOfSortFlag);
                final boolean _tmpMatchDebugVersion;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfMatchDebugVersion);
                _tmpMatchDebugVersion = _tmp_4 != 0;
                final boolean _tmpMatchReleaseVersion;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfMatchReleaseVersion);
                _tmpMatchReleaseVersion = _tmp_5 != 0;
                final String _tmpDefShortcutIcon;
                _tmpDefShortcutIcon = _cursor.getString(_cursorIndexOfDefShortcutIcon);
                final String _tmpUsagePercent;
                _tmpUsagePercent = _cursor.getString(_cursorIndexOfUsagePercent);
                final Integer _tmpCompatible;
                if (_cursor.isNull(_cursorIndexOfCompatible)) {
                    _tmpCompatible = null;
                } else {
                    _tmpCompatible = _cursor.getInt(_cursorIndexOfCompatible);
                }
                final Integer _tmpDislike;
                if (_cursor.isNull(_cursorIndexOfDislike)) {
                    _tmpDislike = null;
                } else {
                    _tmpDislike = _cursor.getInt(_cursorIndexOfDislike);
                }
                final String _tmpShareTitle;
                _tmpShareTitle = _cursor.getString(_cursorIndexOfShareTitle);
                final String _tmpShareSummary;
                _tmpShareSummary = _cursor.getString(_cursorIndexOfShareSummary);
                final String _tmpSharePicture;
                _tmpSharePicture = _cursor.getString(_cursorIndexOfSharePicture);
                final Integer _tmpExtraStatus;
                if (_cursor.isNull(_cursorIndexOfExtraStatus)) {
                    _tmpExtraStatus = null;
                } else {
                    _tmpExtraStatus = _cursor.getInt(_cursorIndexOfExtraStatus);
                }
                final Integer _tmpUpgradeType;
                if (_cursor.isNull(_cursorIndexOfUpgradeType)) {
                    _tmpUpgradeType = null;
                } else {
                    _tmpUpgradeType = _cursor.getInt(_cursorIndexOfUpgradeType);
                }
                final String _tmpLatestVersion;
                _tmpLatestVersion = _cursor.getString(_cursorIndexOfLatestVersion);
                final Integer _tmpUninstallable;
                if (_cursor.isNull(_cursorIndexOfUninstallable)) {
                    _tmpUninstallable = null;
                } else {
                    _tmpUninstallable = _cursor.getInt(_cursorIndexOfUninstallable);
                }
                final Integer _tmpFindType;
                if (_cursor.isNull(_cursorIndexOfFindType)) {
                    _tmpFindType = null;
                } else {
                    _tmpFindType = _cursor.getInt(_cursorIndexOfFindType);
                }
                final String _tmpTransitionName;
                _tmpTransitionName = _cursor.getString(_cursorIndexOfTransitionName);
                final String _tmpTransitionType;
                _tmpTransitionType = _cursor.getString(_cursorIndexOfTransitionType);
                final String _tmpTransitionIcon;
                _tmpTransitionIcon = _cursor.getString(_cursorIndexOfTransitionIcon);
                final Boolean _tmpSupportTransition;
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfSupportTransition)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getInt(_cursorIndexOfSupportTransition);
                }
                if (_tmp_6 == null) {
                    _tmpSupportTransition = null;
                } else {
                    _tmpSupportTransition = _tmp_6 != 0;
                }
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
                _item = new Card(_tmpCardId,_tmpTitle,_tmpSummary,_tmpInstruction,_tmpBgImage,_tmpDefBgImage,_tmpPackageName,_tmpUsageCount,_tmpStatus,_tmpDebugVersions,_tmpReleaseVersions,_tmpPositions,_tmpRouter,_tmpScore,_tmpLinkType,_tmpLikeBarColor,_tmpLikeBarBgColor,_tmpShareUrl,_tmpSupportShortCut,_tmpSortFlag,_tmpMatchDebugVersion,_tmpMatchReleaseVersion,_tmpDefShortcutIcon,_tmpUsagePercent,_tmpCompatible,_tmpDislike,_tmpShareTitle,_tmpShareSummary,_tmpSharePicture,_tmpExtraStatus,_tmpUpgradeType,_tmpLatestVersion,_tmpUninstallable,_tmpFindType,_tmpTransitionName,_tmpTransitionType,_tmpTransitionIcon,_tmpSupportTransition,_tmpFiled1,_tmpFiled2,_tmpFiled3,_tmpFiled4,_tmpFiled5);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The pooled query is released after the cursor closes. It was acquired at the top of
            // this method, so every exit path has to give it back.
            _statement.release();
        }
    }

    /**
     * Returns only the card_id values, in whatever order SQLite gives them, since the query has no
     * ORDER BY.
     */
    @Override
    public Object getAllIds(final Continuation<? super List<String>> continuation) {
        final String _sql = "select card_id from t_card";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.execute(__db, false, new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final List<String> _result;
                    // One row of the result becomes one list entry. A row whose card_id is NULL
                    // becomes a null entry.
                    _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        // Column 0 is used directly, because the SELECT names exactly one column.
                        _item = _cursor.getString(0);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Deletes every row whose card_id is in ids in a single statement. A null ids list throws when
     * its size is read, before any SQL runs.
     */
    @Override
    public Object deleteByIds(final List<String> ids, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The SQL is built on every call, because the number of placeholders equals the
                // list size. For ids ["a","b"] it reads DELETE FROM t_card where card_id in (?,?).
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                _stringBuilder.append("DELETE FROM t_card where card_id in (");
                final int _inputSize = ids.size();
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                // The statement is compiled anew on each call instead of coming from a shared
                // slot, because its text differs with each list length.
                final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                // Placeholders are numbered from 1 in list order. A null element binds NULL, which
                // matches no row, and duplicate ids simply match the same row twice.
                for (String _item : ids) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindString(_argIndex, _item);
                    }
                    _argIndex ++;
                }
                // The delete runs as one transaction, so either all matching rows are removed or,
                // if it throws, none are.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Sets the status column to one value on every card whose id is in ids, all in one statement.
     */
    @Override
    public Object updateOptions(final int status, final List<String> ids,
            final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                _stringBuilder.append("UPDATE t_card SET status = ");
                // status takes the first placeholder, so the id placeholders start at 2. The total
                // parameter count is ids.size() + 1 and must stay within SQLite's host-parameter
                // limit.
                _stringBuilder.append("?");
                _stringBuilder.append("  where card_id in (");
                final int _inputSize = ids.size();
                // Example: status=3 and ids ["x","y","z"] produce UPDATE t_card SET status = ?
                // where card_id in (?,?,?) and bind 1→3, 2→"x", 3→"y", 4→"z".
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, status);
                // The index is reset to 2 before the loop, so the ids never overwrite the status
                // value at parameter 1.
                _argIndex = 2;
                for (String _item : ids) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindString(_argIndex, _item);
                    }
                    _argIndex ++;
                }
                // The update executes inside a transaction. If it throws, endTransaction rolls it
                // back and no status changes remain.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }
}
