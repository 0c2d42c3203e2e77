/*
 * Room database at version 2 holding decisions, cards and saved ringtones, built once as a
 * companion singleton. Opening it clears the card table a single time, guarded by a UserPrefs
 * flag. Upgrading from version 1 creates the ringtone table and copies keys from a
 * SharedPreferences file into it. resetData runs on the IO dispatcher and wipes either every table
 * or only cards and decisions.
 */
package com.heytap.lab.data.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.heytap.lab.BaseApp
import com.heytap.lab.data.db.dao.CardDao
import com.heytap.lab.data.db.dao.DecisionDao
import com.heytap.lab.data.db.dao.RingtoneDao
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.data.db.entity.SavedRingtone
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.utils.OLabLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext

@Database(entities = [DecisionEntity::class, Card::class, SavedRingtone::class], version = 2)
@TypeConverters(Converters::class)
abstract class AppDataBase : RoomDatabase() {
    abstract fun decisionDao(): DecisionDao
    abstract fun cardDao(): CardDao
    abstract fun savedRingtoneDao(): RingtoneDao

    companion object {

        /**
         * Resolved from Koin when the companion initializes, so Koin must already be started the
         * first time AppDataBase is touched.
         */
        val settings: UserPrefs = GlobalContext.get().koin.get()

        /**
         * Icon names chosen at random for each ringtone that the migration copies.
         */
        val ringtoneNames = listOf(
            "ic_ringtone_chase_dream",
            "ic_ringtone_distant_silence",
            "ic_ringtone_ease",
            "ic_ringtone_miss",
            "ic_ringtone_pleasure",
            "ic_ringtone_remember_past",
            "ic_ringtone_school_story",
            "ic_ringtone_summer",
            "ic_ringtone_the_seine",
            "ic_ringtone_yearn"
        )

        private val MIGRATION_1_2 = object: Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {

                // Room validates the schema after a migration, so these columns must match what
                // SavedRingtone declares at version 2.
                database.execSQL("CREATE TABLE `t_saved_ringtone` (`ringtone_uri` TEXT NOT NULL, `icon` TEXT, `title_color` TEXT, `content_color` TEXT," +
                        " `filed1` TEXT, `filed2` TEXT, `filed3` TEXT, `filed4` TEXT, `filed5` TEXT, `filed6` TEXT, `filed7` TEXT, `filed8` TEXT, `filed9` TEXT," +
                        "PRIMARY KEY(`ringtone_uri`))")
                database.beginTransaction()
                try {
                    val sp = BaseApp.INSTANCE
                        .getSharedPreferences(
                            "ringtone_saved_list",
                            Context.MODE_PRIVATE
                        )
                    val allEntries = sp.all
                    // Each preference key becomes a ringtone_uri. The stored value is only logged.
                    for ((key, value) in allEntries) {
                        OLabLogger.warn(
                            "AppDataBase",
                            "entry.key=" + key + " entry.value=" + value
                        )
                        val contentValues = ContentValues()
                        contentValues.put("ringtone_uri", key)
                        contentValues.put("icon", ringtoneNames.random())
                        contentValues.put("title_color", "#999999")
                        contentValues.put("content_color", "#7A7A7A")
                        // CONFLICT_REPLACE overwrites a row that has the same ringtone_uri instead
                        // of failing.
                        database.insert(
                            "t_saved_ringtone",
                            SQLiteDatabase.CONFLICT_REPLACE,
                            contentValues
                        )
                    }
                    // Empties the old preference file after every entry is inserted; apply writes
                    // that change asynchronously.
                    sp.edit().clear().apply()
                    database.setTransactionSuccessful()
                } catch (e: Exception) {
                    // Any failure is logged and swallowed. The transaction then ends without being
                    // marked successful, so its inserts roll back.
                    OLabLogger.logException("AppDataBase", e)
                } finally {
                    database.endTransaction()
                }
            }
        }

        /**
         * Built when the companion first initializes; addMigrations lets a version 1 file upgrade
         * in place instead of failing to open.
         */
        val instance: AppDataBase = Room.databaseBuilder(
            BaseApp.INSTANCE,
            AppDataBase::class.java,
            "OLabs.db"
        ).addMigrations(MIGRATION_1_2).addCallback(object: RoomDatabase.Callback() {
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)

                // A false flag means the one-time card wipe is still pending; after a successful
                // delete the flag turns true, and later opens skip this block.
                if (!settings.shouldRemoveData) {
                    try {
                        // 开始事务
                        db.beginTransaction()

                        // 删除表中的所有数据
                        db.execSQL("DELETE FROM t_card")
                        // 数据库清空命令成功，修改标识位
                        db.setTransactionSuccessful()
                        settings.shouldRemoveData = true
                    } catch (e: Exception) {
                        // A failed delete leaves the flag false, so the wipe is tried again on the
                        // next open.
                        OLabLogger.warn("AppDataBase", "onOpen delete error = $e")
                    } finally {
                        // 结束事务
                        db.endTransaction()
                    }
                }
            }
        }).build()
    }

    /**
     * Although this is an instance method, it acts on the companion's singleton instance rather
     * than on this.
     */
    suspend fun resetData(decisionOnly: Boolean) {
        withContext(Dispatchers.IO) {
            // Sets the reset flag in UserPrefs before any table is cleared.
            GlobalContext.get().koin.get<UserPrefs>().resetDateBase = true
            if (!decisionOnly) {
                // clearAllTables also empties saved ringtones, while the decisionOnly branch keeps
                // them.
                instance.clearAllTables()
            } else {
                instance.cardDao().clearAll()
                instance.decisionDao().clearDecisions()
            }
        }
    }
}
