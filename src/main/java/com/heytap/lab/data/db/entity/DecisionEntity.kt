/*
 * Room row for decision_entity, keyed by decisionId, with its options list kept in one TEXT
 * column.
 */
package com.heytap.lab.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * options has no default, so every construction must pass it; the other properties default to an
 * empty string, null or zero.
 */
@Entity(tableName = "decision_entity")
data class DecisionEntity(
    @ColumnInfo(name = "decision_id")
    @PrimaryKey
    var decisionId: String="",

    @ColumnInfo(name = "subject")
    var subject: String?=null,

    @ColumnInfo(name = "options", typeAffinity = ColumnInfo.TEXT)
    var options: MutableList<String>,

    @ColumnInfo(name = "position")
    var position: Int = 0,

    @ColumnInfo(name = "type")
    var type: Int = 0,

    @ColumnInfo(name = "source")
    var source: Int = 0,

    @ColumnInfo(name = "filed1")
    var filed1 :String? = "",

    @ColumnInfo(name = "filed2")
    var filed2 :String? = ""
)
