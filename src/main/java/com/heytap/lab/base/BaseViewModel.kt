/*
 * View model base that runs suspend blocks in viewModelScope, so they are cancelled when the model
 * is cleared. launch runs its block on the main dispatcher; launchForResult runs on IO and
 * discards the value the block returns.
 */
package com.heytap.lab.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    private val errors = MutableLiveData<Throwable>()

    fun launch(action: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch(Dispatchers.Main) {
            action()
        }
    }

    fun <T> launchForResult(action: suspend CoroutineScope.() -> T) {
        viewModelScope.launch(Dispatchers.IO) {
            action()
        }
    }

    open class UiState(
        val showLoading: Boolean?,
        val showError: String?
    )
}
