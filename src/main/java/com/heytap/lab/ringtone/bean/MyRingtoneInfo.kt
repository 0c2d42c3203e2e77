/*
 * Describes one ringtone entry with its source, icon, name, path, gain and modification time, plus
 * display colours and UI state flags such as selected or loading. equals and hashCode are
 * overridden so that the two colour fields and systemAdd are not compared.
 */
package com.heytap.lab.ringtone.bean

data class MyRingtoneInfo(
    var from: Int = 0,
    var icon: String = "ic_ringtone_ease",
    var name: String = "ringtone_ease",
    var path: String = "Ease",
    var audioGain: Int? = null,
    var dateModified: Long? = 0L,
    var titleColor: String = "#999999",
    var contentColor: String = "#7A7A7A",
    var uiClicked: Boolean = false,
    var uiSelected: Boolean = false,
    var uiProgressShow: Boolean = false,
    var uiLoadingShow: Boolean = false,
    var uiHasDecoded: Boolean = false,
    var systemAdd: Boolean = false
) {
    /**
     * Only the identity fields go into the hash and the UI flags are left out; equal objects still
     * get equal hashes, because equals checks every field hashed here.
     */
    override fun hashCode(): Int {
        var result = from
        result = 31 * result + icon.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + (audioGain ?: 0)
        // dateModified is nullable, and a null value hashes to 0.
        result = 31 * result + dateModified.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MyRingtoneInfo
        if (from != other.from) return false
        if (icon != other.icon) return false
        if (name != other.name) return false
        if (path != other.path) return false
        if (audioGain != other.audioGain) return false
        if (dateModified != other.dateModified) return false
        if (uiClicked != other.uiClicked) return false
        if (uiSelected != other.uiSelected) return false
        if (uiProgressShow != other.uiProgressShow) return false
        if (uiLoadingShow != other.uiLoadingShow) return false
        if (uiHasDecoded != other.uiHasDecoded) return false

        return true
    }
}
