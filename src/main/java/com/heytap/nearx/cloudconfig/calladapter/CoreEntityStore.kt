/*
 * Serves CoreEntity rows from a TapDatabase whose name is the base name of the config path, looked
 * up through context.getDatabasePath. The database is opened only while the trace state is
 * unmatched and the file exists, either in init or lazily on query. trace swaps in a new existing
 * database, or closes it and schedules file deletion when the version is -1. It then copies the
 * version and path into configTrace. queryEntities turns EntityQueryParams into a SqlQuery over
 * the columns data1 to data20.
 */
package com.heytap.nearx.cloudconfig.calladapter

import android.content.Context
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.query.SqlQuery
import com.heytap.nearx.cloudconfig.api.ConfigTraceReporter
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import com.heytap.nearx.cloudconfig.bean.isUnmatchedState
import com.heytap.nearx.cloudconfig.observable.Scheduler
import java.io.File

class CoreEntityStore(private val context: Context, private val configTrace: ConfigTrace) : ConfigTraceReporter<CoreEntity> {


    private var database: TapDatabase? = null
    /**
     * An empty name means no database is known, and both init and openDatabaseIfNeeded then skip
     * opening.
     */
    private var databaseName: String = ""

    init {
        databaseName = baseName(configTrace.configPath)
        if (isUnmatchedState(configTrace.state) && databaseName.isNotEmpty()) {
            context.getDatabasePath(databaseName)?.let {
                if (it?.exists() == true) {
                    database = TapDatabase(context, DbConfig(databaseName, 1, arrayOf(CoreEntity::class.java)))
                }
            }


        }
    }

    /**
     * Keeps only the last path segment, so "/a/b/c.db" becomes "c.db".
     */
    private fun baseName(dbPath: String): String = when {
        dbPath.isEmpty() -> ""
        else -> File(dbPath).name
    }

    override fun trace(configId: String, configVersion: Int, path: String) {
        val name = baseName(path)
        // A new name is adopted only when it differs from the current one and its database file
        // exists. The old handle is then closed and replaced under the lock shared with
        // openDatabaseIfNeeded.
        if (name.isNotEmpty() && name != databaseName && context.getDatabasePath(name)?.exists() == true) {
            databaseName = name
            synchronized(this) {
                database?.close()
                database = TapDatabase(context, DbConfig(name, 1, arrayOf(CoreEntity::class.java)))
            }
        } else if (configVersion == -1) {
            database?.close()
            database = null
            // Deletion runs on the Scheduler, so trace does not wait for the file operation.
            Scheduler.execute(Runnable {
                configTrace.dirConfig.deleteConfigFile(configId, 1, File(path))
            })
        }

        // This runs after either branch, so configTrace always ends up holding the latest version
        // and path.
        if (configTrace.configVersion != configVersion || configTrace.configPath != path) {
            configTrace.configVersion = configVersion
            configTrace.configPath = path
        }
    }

    private fun openDatabaseIfNeeded() {
        // The unlocked null check avoids taking the lock on every query. The second check inside
        // the lock stops two threads from both creating a database.
        if (database == null && databaseName.isNotEmpty() && context.getDatabasePath(databaseName).exists()) {
            synchronized(this) {
                if (database == null) {
                    database = TapDatabase(context, DbConfig(databaseName, 1, arrayOf(CoreEntity::class.java)))
                }
            }
        }
    }

    override fun queryEntities(queryParams: EntityQueryParams): List<CoreEntity> {
        // Outside the unmatched state, no rows are served and any open database is closed.
        if (!isUnmatchedState(configTrace.state)) {
            database?.close()
            return emptyList()
        }
        openDatabaseIfNeeded()
        val queryValues = database?.queryValues(queryParams.buildSelection(), CoreEntity::class.java)
                ?: return emptyList()
        return when {
            queryValues.isEmpty() -> emptyList()
            else -> queryValues.map {
                // Each row is copied column by column, as strings, into a new CoreEntity with id
                // fixed at 0.
                CoreEntity(
                        id = 0,
                        data1 = it.getAsString("data1"),
                        data2 = it.getAsString("data2"),
                        data3 = it.getAsString("data3"),
                        data4 = it.getAsString("data4"),
                        data5 = it.getAsString("data5"),
                        data6 = it.getAsString("data6"),
                        data7 = it.getAsString("data7"),
                        data8 = it.getAsString("data8"),
                        data9 = it.getAsString("data9"),
                        data10 = it.getAsString("data10"),
                        data11 = it.getAsString("data11"),
                        data12 = it.getAsString("data12"),
                        data13 = it.getAsString("data13"),
                        data14 = it.getAsString("data14"),
                        data15 = it.getAsString("data15"),
                        data16 = it.getAsString("data16"),
                        data17 = it.getAsString("data17"),
                        data18 = it.getAsString("data18"),
                        data19 = it.getAsString("data19"),
                        data20 = it.getAsString("data20")
                )
            }
        }
    }


    private fun EntityQueryParams.buildSelection() = when {
        // isEmpty() != false is true for both null and empty maps. So queryMap (exact match) wins
        // when it has entries, queryLike is used next, and with neither the query has no
        // selection.
        this.queryMap?.isEmpty() != false -> {
            when {
                this.queryLike?.isEmpty() != false -> SqlQuery()
                else -> buildWhereClause("LIKE", this.queryLike!!)
            }
        }
        else -> buildWhereClause("=", this.queryMap!!)
    }

    private fun buildWhereClause(operator: String, queryMap: Map<String, String>): SqlQuery {
        // Keys are column suffixes. For example, {"1":"a","3":"b"} with "=" gives "data1 = ? and
        // data3 = ?" and args [a, b], and with LIKE each arg becomes "%a%". Only non-empty maps
        // reach this method.
        val selection = queryMap.keys.joinToString(" $operator ? and ", transform = { "data$it" }) + " $operator ?"
        return when (operator) {
            "LIKE" -> SqlQuery(selection = selection, selectionArgs = queryMap.values.map { "%$it%" }.toTypedArray())
            else -> SqlQuery(selection = selection, selectionArgs = queryMap.values.toTypedArray())
        }
    }
}
