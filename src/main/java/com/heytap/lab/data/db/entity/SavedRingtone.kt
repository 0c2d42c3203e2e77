package com.heytap.lab.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by ringtone_uri, so saving a URI again replaces its row. icon, titleColor and contentColor
 * map to columns icon, title_color and content_color, and property filedN to column filedN.
 */
@Entity(tableName = "t_saved_ringtone")
data class SavedRingtone(
    @ColumnInfo(name = "ringtone_uri")
    @PrimaryKey
    val ringtoneUri: String,

    @ColumnInfo(name = "icon")
    var icon :String? = "",

    @ColumnInfo(name = "title_color")
    var titleColor :String? = "",

    @ColumnInfo(name = "content_color")
    var contentColor :String? = "",

    @ColumnInfo(name = "filed1")
    var filed1 :String? = "",

    @ColumnInfo(name = "filed2")
    var filed2 :String? = "",

    @ColumnInfo(name = "filed3")
    var filed3 :String? = "",

    @ColumnInfo(name = "filed4")
    var filed4 :String? = "",

    @ColumnInfo(name = "filed5")
    var filed5 :String? = "",

    @ColumnInfo(name = "filed6")
    var filed6 :String? = "",

    @ColumnInfo(name = "filed7")
    var filed7 :String? = "",

    @ColumnInfo(name = "filed8")
    var filed8 :String? = "",

    @ColumnInfo(name = "filed9")
    var filed9 :String? = ""

)
