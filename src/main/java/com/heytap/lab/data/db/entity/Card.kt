/*
 * Card is the Room row for the "card" table, keyed by cardId, and the same class is filled by
 * Gson, where the JSON key "percent" lands in usagePercent. Constructor parameters become columns.
 * In the class body, @Ignore properties stay in memory only and the other properties are stored.
 */
package com.heytap.lab.data.db.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Because this is a data class, equals, hashCode, toString and copy use only the constructor
 * parameters, so changes to any property declared in the body never affect them.
 */
@Entity(tableName = "card")
data class Card(
    @PrimaryKey
    var cardId: String,
    var title: String? = "",
    var summary: String? = "",
    var instruction: String? = "",
    var bgImage: String? = "",
    var defBgImage: String? = "",
    var packageName: String? = "",
    var usageCount: Int = 0,
    var status: Int = 0,
    var debugVersions: List<String>? = mutableListOf(),
    var releaseVersions: List<String>? = mutableListOf(),
    var positions: List<String>? = mutableListOf(),
    var router: String? = "",
    var score: Int = -1,
    var linkType: Int = -1,
    var likeBarColor: String? = "#FF00F3BA",
    var likeBarBgColor: String? = "#FF00745E",
    var shareUrl: String? = "",
    var supportShortCut: Boolean = false,
    var sortFlag: Int = 0,
    var matchDebugVersion: Boolean = false,
    var matchReleaseVersion: Boolean = false,
    var defShortcutIcon: String? = "",
    @SerializedName("percent")
    var usagePercent: String? = "",
    var compatible: Int? = 0,
    var dislike: Int? = 0,
    var shareTitle: String? = "",
    var shareSummary: String? = "",
    var sharePicture: String? = "",
    var extraStatus: Int? = 0,
    var upgradeType: Int? = 0,
    var latestVersion: String? = "",
    var uninstallable: Int? = 0,
    var findType: Int? = 0,
    var transitionName: String? = "",
    var transitionType: String? = "",
    var transitionIcon: String? = "",
    var supportTransition: Boolean? = false,
    var oppoStoreToken: String? = "",
    var filed2:String? = "",
    var filed3:String? = "",
    var filed4:String? = "",
    var filed5:String? = ""){
    // This property is excluded from the table, so a Card read back from Room always has it null
    // until code sets it.
    @Ignore
    var functions: JsonObject? = null
    @Ignore
    var dependFeature: String? = null
    // These four body properties lack @Ignore, so Room stores them as columns even though copy
    // does not carry them over.
    var jumpSoftStoreToUpdate:Boolean = false
    var statusText:String? = null
    var showBottomTitle:Boolean = true
    var showTopTitle:Boolean = true
    // This property is not stored, so a Card loaded by Room always starts with it as an empty
    // string.
    @Ignore
    var nextTitle:String = ""
}
