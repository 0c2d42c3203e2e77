/*
 * Wraps an SQLite open helper built from a DbConfig, and maps entity classes to tables through an
 * EntityParser. The parser gets the table classes first, because the nested Callback asks it for
 * the create and upgrade SQL when the helper first opens the database. Each read or write method
 * does the same steps: run the optional main-thread check, get a readable or writable database,
 * and hand the work to EntityDatabaseHelper. If anything throws, the method logs it and returns
 * null or 0. runInTransaction gives a TransactionDb to a caller's callback, so several writes can
 * share one transaction.
 */
package com.heytap.baselib.database

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.os.Looper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.heytap.baselib.database.schema.parser.EntityParser
import com.heytap.baselib.database.schema.parser.EntityParserImpl
import com.heytap.baselib.database.query.SqlQuery
import com.heytap.baselib.identity.Logger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class TapDatabase (
        context: Context,
        private var dbConfig:DbConfig
) : DatabaseOperations {
    private val parser: EntityParser = EntityParserImpl();

    val openHelper: SupportSQLiteOpenHelper;

    init {
        // An Activity context becomes its application context, so the long-lived helper does not
        // keep the Activity.
        var appContext = if(context is Activity) context.applicationContext else context
        // This must run before the helper is created, since Callback reads the parser's SQL when
        // the database is first opened.
        parser.setTables(dbConfig.dbTableClasses);
        openHelper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(appContext).run {
                name(dbConfig.dbName)
                callback(Callback(dbConfig.dbVersion))
                build()
            }
        )
    }

    private fun checkNotMainThread() {
        // This throws only when isMainIoCheck is true and the current thread's looper is the main
        // looper; the flag defaults to false.
        if(dbConfig.isMainIoCheck && Looper.getMainLooper() == Looper.myLooper()) {
            throw RuntimeException("should not run sqlite on main thread")
        }
    }

    /**
     * A null result means an exception was caught and logged, including one from opening the
     * database.
     */
    fun <T> query(queryParam: SqlQuery, classType: Class<T>): List<T>? {
        checkNotMainThread()
        try {
            val readableDatabase = openHelper.readableDatabase;
            return EntityDatabaseHelper.queryEntities(parser, classType, readableDatabase, queryParam);
        } catch (e: Exception) {
            Logger.log(t = e)
            return null;
        }
    }

    fun queryValues(queryParam: SqlQuery, classType: Class<*>): List<ContentValues>? {
        checkNotMainThread()
        try {
            val readableDatabase = openHelper.readableDatabase;
            return EntityDatabaseHelper.queryValues(parser, classType, readableDatabase, queryParam);
        } catch (e: Exception) {
            Logger.log(t = e)
            return null;
        }
    }

    /**
     * Returns null on any caught exception; insertType is passed through unchanged.
     */
    override fun insert(entityList: List<Any>, insertType: DatabaseOperations.InsertType): Array<Long>? {
        checkNotMainThread()
        try {
            val writableDatabase = openHelper.writableDatabase;
            return EntityDatabaseHelper.insertAll(parser, writableDatabase, entityList, insertType);
        } catch (e: Exception) {
            Logger.log(t = e)
            return null;
        }
    }

    /**
     * A caught exception returns 0, which looks the same as an update that matched no rows.
     */
    override fun update(cv: ContentValues, whereClause: String?, classType: Class<*>): Int {
        checkNotMainThread()
        try {
            val writableDatabase = openHelper.writableDatabase;
            return EntityDatabaseHelper.update(parser, writableDatabase, cv, classType, whereClause);
        } catch (e: Exception) {
            Logger.log(t = e)
            return 0;
        }
    }

    override fun delete(whereClause: String?, classType: Class<*>): Int {
        checkNotMainThread()
        try {
            val writableDatabase = openHelper.writableDatabase
            return EntityDatabaseHelper.delete(parser, classType, writableDatabase, whereClause);
        } catch (e: Exception) {
            Logger.log(t = e)
            return 0
        }
    }

    /**
     * Unlike the other operations, this skips the main-thread check. Opening the writable database
     * happens outside the try, so a failure there reaches the caller.
     */
    fun runInTransaction(callback: EntityFilter){
        val sqLiteDatabase: SupportSQLiteDatabase? = openHelper.writableDatabase;
        try {
            sqLiteDatabase!!.beginTransaction();
            val db = TransactionDb(sqLiteDatabase, parser);
            // The transaction is marked successful only when the callback returns true. A false
            // return, or an exception caught below, leaves it uncommitted.
            if (callback.matches(db)) {
                sqLiteDatabase.setTransactionSuccessful();
            }
        } catch (e: Exception) {
            Logger.log(t = e)
        } finally {
            if (sqLiteDatabase != null) {
                // Runs in finally, so the transaction that was begun is always ended, whatever the
                // callback did.
                sqLiteDatabase.endTransactionSafety()
            }
        }
    }

    fun close() {
        openHelper.close();
    }

    /**
     * All three operations use the single database handed in, so they join the open transaction.
     * They have no try/catch, so an exception reaches runInTransaction's catch and prevents the
     * commit.
     */
    inner class TransactionDb(private val db: SupportSQLiteDatabase, private val parser: EntityParser): DatabaseOperations{

        override fun insert(entityList: List<Any>, insertType: DatabaseOperations.InsertType): Array<Long>? {
            return EntityDatabaseHelper.insertAll(parser, db, entityList, insertType);
        }

        override fun update(cv: ContentValues, whereClause: String?, classType: Class<*>): Int {
            return EntityDatabaseHelper.update(parser, db, cv, classType, whereClause);
        }

        override fun delete(whereClause: String?, classType: Class<*>): Int {
            return EntityDatabaseHelper.delete(parser, classType, db, whereClause);
        }
    }

    inner class Callback(version: Int): SupportSQLiteOpenHelper.Callback(version) {
        override fun onCreate(db: SupportSQLiteDatabase) {
            if (db == null) {
                return;
            }
            // A null list from createSql means no statements run; otherwise each statement runs in
            // list order.
            val ss = parser.createSql()
                    ?: return
            for (s in ss) {
                db.execSQL(s)
            }
        }

        override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // An equal or lower old version does nothing here.
            if (db == null || oldVersion >= newVersion) {
                return;
            }
            // Only the old version goes to the parser. Upgrading from 2 to 3 asks for the
            // statements after version 2; newVersion is not used.
            val sList = parser.upgradeSql(oldVersion);
            if (sList == null) {
                return;
            }
            for (a in sList) {
                db.execSQL(a)
            }
        }
    }

    companion object {
        private val sExecutor: ExecutorService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Executors.newSingleThreadExecutor() }
    }
}
