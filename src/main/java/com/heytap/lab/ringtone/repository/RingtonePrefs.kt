/*
 * Holds one boolean SharedPreferences flag that defaults to false; the constructor is private, so
 * instances come from the companion LazyWithArg built with the constructor reference.
 */
package com.heytap.lab.ringtone.repository

import android.content.SharedPreferences
import com.heytap.lab.utils.LazyWithArg
import com.heytap.lab.utils.extensions.booleanPreference

class RingtonePrefs private constructor(sp: SharedPreferences) {
    companion object : LazyWithArg<RingtonePrefs, SharedPreferences>(::RingtonePrefs)

    var isNotFirstSave by sp.booleanPreference("sp_ringtone_info_key_is_not_first_save", false)
}
