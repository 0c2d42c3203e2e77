/*
 * Backs the app's Room database with three tables: cards, decisions and saved ringtones.
 * createOpenHelper wires a RoomOpenHelper callback that creates or drops the tables, checks their
 * shape after a migration and hooks the invalidation tracker in when the database opens.
 * createInvalidationTracker names the same three tables so that observers of DAO queries are told
 * when their rows change. clearAllTables empties all three in one transaction. Each DAO accessor
 * builds its implementation on first use and then keeps returning that one instance, sharing this
 * database object with it.
 */
package com.heytap.lab.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.heytap.lab.data.db.dao.CardDao;
import com.heytap.lab.data.db.dao.CardDaoImpl;
import com.heytap.lab.data.db.dao.DecisionDao;
import com.heytap.lab.data.db.dao.DecisionDaoImpl;
import com.heytap.lab.data.db.dao.RingtoneDao;
import com.heytap.lab.data.db.dao.RingtoneDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The table names, column lists and identity hashes below have to agree across createAllTables,
 * dropAllTables, validateMigration, the tracker and clearAllTables; changing a column in one place
 * alone makes the schema check fail on the next open or migration.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataBase_Impl extends AppDataBase {
  // Cached DAO, null until cardDao() first runs; volatile so a thread that reads it outside the
  // lock sees a fully built instance.
  private volatile CardDao cardDao;

  // Cached DAO for decisions, set once under the lock in decisionDao().
  private volatile DecisionDao decisionDao;

  // Cached DAO for saved ringtones, set once under the lock in savedRingtoneDao().
  private volatile RingtoneDao savedRingtoneDao;

  @SuppressWarnings("deprecation")
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 passed to the delegate is the schema version; the first hash string is what
    // createAllTables writes into room_master_table, and RoomOpenHelper compares the stored hash
    // with these strings to tell whether the file on disk matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must mirror the TableInfo entries for t_card in
        // validateMigration, or a migrated database would be rejected as different.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_card` (`card_id` TEXT NOT NULL, `title` TEXT, `summary` TEXT, `instruction` TEXT, `bgImage` TEXT, `def_bgImage` TEXT, `package_name` TEXT, `usage_count` INTEGER NOT NULL, `status` INTEGER NOT NULL, `debug_versions` TEXT, `release_versions` TEXT, `positions` TEXT, `router` TEXT, `score` INTEGER NOT NULL, `link_type` INTEGER NOT NULL, `like_bar_color` TEXT, `like_bar_bg_color` TEXT, `share_url` TEXT, `support_short_cut` INTEGER NOT NULL, `sort_flag` INTEGER NOT NULL, `match_debug_version` INTEGER NOT NULL, `match_release_version` INTEGER NOT NULL, `def_shortcut_icon` TEXT, `usage_percent` TEXT, `compatible` INTEGER, `dislike` INTEGER, `share_title` TEXT, `share_summary` TEXT, `share_picture` TEXT, `extra_status` INTEGER, `upgrade_type` INTEGER, `latest_version` TEXT, `uninstallable` INTEGER, `find_type` INTEGER, `transitionName` TEXT, `transitionType` TEXT, `transition_icon` TEXT, `support_transition` INTEGER, `filed1` TEXT, `filed2` TEXT, `filed3` TEXT, `filed4` TEXT, `filed5` TEXT, PRIMARY KEY(`card_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_decision` (`decisionId` TEXT NOT NULL, `subject` TEXT, `options` TEXT NOT NULL, `position` INTEGER NOT NULL, `type` INTEGER NOT NULL, `source` INTEGER NOT NULL, `filed1` TEXT, `filed2` TEXT, PRIMARY KEY(`decisionId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_saved_ringtone` (`ringtone_uri` TEXT NOT NULL, `icon` TEXT, `title_color` TEXT, `content_color` TEXT, `filed1` TEXT, `filed2` TEXT, `filed3` TEXT, `filed4` TEXT, `filed5` TEXT, `filed6` TEXT, `filed7` TEXT, `filed8` TEXT, `filed9` TEXT, PRIMARY KEY(`ringtone_uri`))");
        // Bookkeeping table that holds the identity hash of the schema that created the file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps a single row, so calling this again
        // overwrites the hash rather than adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a261eeceee2cdec5b641341d9763c207')");
      }

      // Drops only the three data tables; room_master_table stays, and createAllTables rewrites
      // its row when the tables are built again.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `t_card`");
        _db.execSQL("DROP TABLE IF EXISTS `t_decision`");
        _db.execSQL("DROP TABLE IF EXISTS `t_saved_ringtone`");
      }

      // Runs only when the file is created for the first time, after the tables exist, and passes
      // the database to each registered callback in list order.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is set and the tracker is initialised before user callbacks run, so a callback
      // that queries or observes tables during onOpen already has a working database and change
      // tracking.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Clears full-text-search sync triggers before migrations run; none of the three tables here
      // is declared with FTS.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected shape of each table and compares it with what TableInfo.read finds in
      // the database, throwing IllegalStateException with both shapes on the first table that
      // differs.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 43 matches the 43 t_card columns put below, from card_id to filed5.
        final HashMap<String, TableInfo.Column> _columnsTCard = new HashMap<String, TableInfo.Column>(43);
        // Arguments are name, declared type, NOT NULL and primary-key position; card_id with true
        // and 1 matches "card_id TEXT NOT NULL" plus PRIMARY KEY(card_id) in createAllTables,
        // while 0 marks a column outside the key.
        _columnsTCard.put("card_id", new TableInfo.Column("card_id", "TEXT", true, 1));
        _columnsTCard.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsTCard.put("summary", new TableInfo.Column("summary", "TEXT", false, 0));
        _columnsTCard.put("instruction", new TableInfo.Column("instruction", "TEXT", false, 0));
        _columnsTCard.put("bgImage", new TableInfo.Column("bgImage", "TEXT", false, 0));
        _columnsTCard.put("def_bgImage", new TableInfo.Column("def_bgImage", "TEXT", false, 0));
        _columnsTCard.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0));
        _columnsTCard.put("usage_count", new TableInfo.Column("usage_count", "INTEGER", true, 0));
        _columnsTCard.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsTCard.put("debug_versions", new TableInfo.Column("debug_versions", "TEXT", false, 0));
        _columnsTCard.put("release_versions", new TableInfo.Column("release_versions", "TEXT", false, 0));
        _columnsTCard.put("positions", new TableInfo.Column("positions", "TEXT", false, 0));
        _columnsTCard.put("router", new TableInfo.Column("router", "TEXT", false, 0));
        _columnsTCard.put("score", new TableInfo.Column("score", "INTEGER", true, 0));
        _columnsTCard.put("link_type", new TableInfo.Column("link_type", "INTEGER", true, 0));
        _columnsTCard.put("like_bar_color", new TableInfo.Column("like_bar_color", "TEXT", false, 0));
        _columnsTCard.put("like_bar_bg_color", new TableInfo.Column("like_bar_bg_color", "TEXT", false, 0));
        _columnsTCard.put("share_url", new TableInfo.Column("share_url", "TEXT", false, 0));
        _columnsTCard.put("support_short_cut", new TableInfo.Column("support_short_cut", "INTEGER", true, 0));
        _columnsTCard.put("sort_flag", new TableInfo.Column("sort_flag", "INTEGER", true, 0));
        _columnsTCard.put("match_debug_version", new TableInfo.Column("match_debug_version", "INTEGER", true, 0));
        _columnsTCard.put("match_release_version", new TableInfo.Column("match_release_version", "INTEGER", true, 0));
        _columnsTCard.put("def_shortcut_icon", new TableInfo.Column("def_shortcut_icon", "TEXT", false, 0));
        _columnsTCard.put("usage_percent", new TableInfo.Column("usage_percent", "TEXT", false, 0));
        // compatible and the following INTEGER columns are nullable (false), unlike usage_count or
        // score, which matches their lack of NOT NULL in the CREATE statement.
        _columnsTCard.put("compatible", new TableInfo.Column("compatible", "INTEGER", false, 0));
        _columnsTCard.put("dislike", new TableInfo.Column("dislike", "INTEGER", false, 0));
        _columnsTCard.put("share_title", new TableInfo.Column("share_title", "TEXT", false, 0));
        _columnsTCard.put("share_summary", new TableInfo.Column("share_summary", "TEXT", false, 0));
        _columnsTCard.put("share_picture", new TableInfo.Column("share_picture", "TEXT", false, 0));
        _columnsTCard.put("extra_status", new TableInfo.Column("extra_status", "INTEGER", false, 0));
        _columnsTCard.put("upgrade_type", new TableInfo.Column("upgrade_type", "INTEGER", false, 0));
        _columnsTCard.put("latest_version", new TableInfo.Column("latest_version", "TEXT", false, 0));
        _columnsTCard.put("uninstallable", new TableInfo.Column("uninstallable", "INTEGER", false, 0));
        _columnsTCard.put("find_type", new TableInfo.Column("find_type", "INTEGER", false, 0));
        _columnsTCard.put("transitionName", new TableInfo.Column("transitionName", "TEXT", false, 0));
        _columnsTCard.put("transitionType", new TableInfo.Column("transitionType", "TEXT", false, 0));
        _columnsTCard.put("transition_icon", new TableInfo.Column("transition_icon", "TEXT", false, 0));
        _columnsTCard.put("support_transition", new TableInfo.Column("support_transition", "INTEGER", false, 0));
        _columnsTCard.put("filed1", new TableInfo.Column("filed1", "TEXT", false, 0));
        _columnsTCard.put("filed2", new TableInfo.Column("filed2", "TEXT", false, 0));
        _columnsTCard.put("filed3", new TableInfo.Column("filed3", "TEXT", false, 0));
        _columnsTCard.put("filed4", new TableInfo.Column("filed4", "TEXT", false, 0));
        _columnsTCard.put("filed5", new TableInfo.Column("filed5", "TEXT", false, 0));
        // No foreign keys or indices are declared, so both sets stay empty; adding an index in the
        // CREATE statement would also require adding it here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTCard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTCard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTCard = new TableInfo("t_card", _columnsTCard, _foreignKeysTCard, _indicesTCard);
        final TableInfo _existingTCard = TableInfo.read(_db, "t_card");
        // Equality covers the table name, columns, foreign keys and indices, so an extra, missing
        // or retyped column is enough to fail.
        if (!_infoTCard.equals(_existingTCard)) {
          throw new IllegalStateException("Migration didn't properly handle t_card(com.heytap.lab.data.db.entity.Card).\n"
                  + " Expected:\n" + _infoTCard + "\n"
                  + " Found:\n" + _existingTCard);
        }
        // Capacity 8 matches the eight t_decision columns; options is the one non-key TEXT column
        // that is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsTDecision = new HashMap<String, TableInfo.Column>(8);
        _columnsTDecision.put("decisionId", new TableInfo.Column("decisionId", "TEXT", true, 1));
        _columnsTDecision.put("subject", new TableInfo.Column("subject", "TEXT", false, 0));
        _columnsTDecision.put("options", new TableInfo.Column("options", "TEXT", true, 0));
        _columnsTDecision.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
        _columnsTDecision.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsTDecision.put("source", new TableInfo.Column("source", "INTEGER", true, 0));
        _columnsTDecision.put("filed1", new TableInfo.Column("filed1", "TEXT", false, 0));
        _columnsTDecision.put("filed2", new TableInfo.Column("filed2", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTDecision = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTDecision = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTDecision = new TableInfo("t_decision", _columnsTDecision, _foreignKeysTDecision, _indicesTDecision);
        final TableInfo _existingTDecision = TableInfo.read(_db, "t_decision");
        if (!_infoTDecision.equals(_existingTDecision)) {
          throw new IllegalStateException("Migration didn't properly handle t_decision(com.heytap.lab.data.db.entity.DecisionEntity).\n"
                  + " Expected:\n" + _infoTDecision + "\n"
                  + " Found:\n" + _existingTDecision);
        }
        // Capacity 13 matches the thirteen t_saved_ringtone columns, keyed by ringtone_uri.
        final HashMap<String, TableInfo.Column> _columnsTSavedRingtone = new HashMap<String, TableInfo.Column>(13);
        _columnsTSavedRingtone.put("ringtone_uri", new TableInfo.Column("ringtone_uri", "TEXT", true, 1));
        _columnsTSavedRingtone.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsTSavedRingtone.put("title_color", new TableInfo.Column("title_color", "TEXT", false, 0));
        _columnsTSavedRingtone.put("content_color", new TableInfo.Column("content_color", "TEXT", false, 0));
        _columnsTSavedRingtone.put("filed1", new TableInfo.Column("filed1", "TEXT", false, 0));
        _columnsTSavedRingtone.put("filed2", new TableInfo.Column("filed2", "TEXT", false, 0));
        _columnsTSavedRingtone.put("filed3", new TableInfo.Column("filed3", "TEXT", false, 0));
        _columnsTSavedRingtone.put("filed4", new TableInfo.Column("filed4", "TEXT", false, 0));
        _columnsTSavedRingtone.put("filed5", new TableInfo.Column("filed5", "TEXT", false, 0));
        _columnsTSavedRingtone.put("filed6", new TableInfo.Column("filed6", "TEXT", false, 0));
        _columnsTSavedRingtone.put("filed7", new TableInfo.Column("filed7", "TEXT", false, 0));
        _columnsTSavedRingtone.put("filed8", new TableInfo.Column("filed8", "TEXT", false, 0));
        _columnsTSavedRingtone.put("filed9", new TableInfo.Column("filed9", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTSavedRingtone = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTSavedRingtone = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTSavedRingtone = new TableInfo("t_saved_ringtone", _columnsTSavedRingtone, _foreignKeysTSavedRingtone, _indicesTSavedRingtone);
        final TableInfo _existingTSavedRingtone = TableInfo.read(_db, "t_saved_ringtone");
        if (!_infoTSavedRingtone.equals(_existingTSavedRingtone)) {
          throw new IllegalStateException("Migration didn't properly handle t_saved_ringtone(com.heytap.lab.data.db.entity.SavedRingtone).\n"
                  + " Expected:\n" + _infoTSavedRingtone + "\n"
                  + " Found:\n" + _existingTSavedRingtone);
        }
      }
    }, "a261eeceee2cdec5b641341d9763c207", "ff60439d3a69cc46dd3efd3f63b3e494");
    // The file name comes from the Room configuration, and the callback built above is attached so
    // the open helper drives creation, migration checks and onOpen.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite open helper backs the database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the three tables whose writes trigger observer notifications; the shadow-table and view
  // maps are empty because the schema has no FTS tables or views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "t_card","t_decision","t_saved_ringtone");
  }

  // Refuses to run on the main thread, then deletes every row of the three tables inside one
  // transaction, so either all three are emptied or, if a statement throws, the transaction is not
  // marked successful.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `t_card`");
      _db.execSQL("DELETE FROM `t_decision`");
      _db.execSQL("DELETE FROM `t_saved_ringtone`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is always closed, whether or not the
      // deletes succeeded.
      super.endTransaction();
      // Flush the WAL and reclaim space once no outer transaction is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped while the caller still holds an outer transaction, since SQLite rejects
      // VACUUM inside a transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the unlocked read serves the common case, and the second null test
  // under the lock stops two threads that both saw null from building two instances.
  @Override
  public CardDao cardDao() {
    if (cardDao != null) {
      return cardDao;
    } else {
      synchronized(this) {
        if(cardDao == null) {
          cardDao = new CardDaoImpl(this);
        }
        return cardDao;
      }
    }
  }

  // Same lazy, locked creation as cardDao(); the instance is created at most once per database
  // object.
  @Override
  public DecisionDao decisionDao() {
    if (decisionDao != null) {
      return decisionDao;
    } else {
      synchronized(this) {
        if(decisionDao == null) {
          decisionDao = new DecisionDaoImpl(this);
        }
        return decisionDao;
      }
    }
  }

  // Same lazy, locked creation as cardDao(), for the saved-ringtone DAO.
  @Override
  public RingtoneDao savedRingtoneDao() {
    if (savedRingtoneDao != null) {
      return savedRingtoneDao;
    } else {
      synchronized(this) {
        if(savedRingtoneDao == null) {
          savedRingtoneDao = new RingtoneDaoImpl(this);
        }
        return savedRingtoneDao;
      }
    }
  }
}
