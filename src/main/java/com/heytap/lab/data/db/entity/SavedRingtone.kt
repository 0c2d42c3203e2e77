package com.heytap.lab.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by ringtone_uri, so saving a URI again replaces its row. Property names differ from column
 * names: icon, titleColor and contentColor map to columns filed1 to filed3, and property filedN
 * maps to column filed(N+3), so raw queries must use the column names.
 */
@Entity(tableName = "saved_ringtone")
data class SavedRingtone(
    @ColumnInfo(name = "ringtone_uri")
    @PrimaryKey
    val ringtoneUri: String,

    @ColumnInfo(name = "filed1")
    var icon :String? = "",

    @ColumnInfo(name = "filed2")
    var titleColor :String? = "",

    @ColumnInfo(name = "filed3")
    var contentColor :String? = "",

    @ColumnInfo(name = "filed4")
    var filed1 :String? = "",

    @ColumnInfo(name = "filed5")
    var filed2 :String? = "",

    @ColumnInfo(name = "filed6")
    var filed3 :String? = "",

    @ColumnInfo(name = "filed7")
    var filed4 :String? = "",

    @ColumnInfo(name = "filed8")
    var filed5 :String? = "",

    @ColumnInfo(name = "filed9")
    var filed6 :String? = "",

    @ColumnInfo(name = "filed10")
    var filed7 :String? = "",

    @ColumnInfo(name = "filed11")
    var filed8 :String? = "",

    @ColumnInfo(name = "filed12")
    var filed9 :String? = ""

)
