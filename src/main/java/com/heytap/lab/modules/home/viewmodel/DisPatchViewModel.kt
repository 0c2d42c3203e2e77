/*
 * Declares a view model that holds the user preferences repository and defines no members of its
 * own.
 */
package com.heytap.lab.modules.home.viewmodel

import com.heytap.lab.base.BaseViewModel
import com.heytap.lab.data.decision.UserPrefs

class DisPatchViewModel(private val spRepository: UserPrefs) : BaseViewModel() {
}
