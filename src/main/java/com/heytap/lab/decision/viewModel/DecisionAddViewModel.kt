/*
 * Stores a newly built decision and reports the outcome through a LiveData UiState stream. When
 * logged in, it calls the repository's saveDecision and checks the Result2. When logged out, it
 * calls createDecision and reports success without checking a result. Success is signalled with
 * type 3.
 */
package com.heytap.lab.decision.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.heytap.lab.base.BaseViewModel
import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.decision.DecisionRepository2
import com.heytap.lab.data.db.entity.DecisionEntity

class DecisionAddViewModel(private val decisionRepository: DecisionRepository2) : BaseViewModel() {
    private val uiStateLiveData = MutableLiveData<UiState>()
    val uiState: LiveData<UiState> get() = uiStateLiveData

    /**
     * Since postUiState never sets decisionEntity, the entity is always null in states from this
     * class.
     */
    class UiState(
        showLoading: Boolean,
        showError: String?,
        val success: Boolean,
        val type: Int? = 0,
        val decisionEntity: DecisionEntity? = null
    ) : BaseViewModel.UiState(showLoading, showError)

    private fun postUiState(
        showLoading: Boolean = false,
        success: Boolean = false,
        showError: String? = null,
        type: Int ? = 0
    ) {
        val uiModel = UiState(
            showLoading = showLoading,
            success = success,
            showError = showError,
            type = type
        )
        uiStateLiveData.value = uiModel
    }

    fun saveDecision(decisionEntity: DecisionEntity, isLogin: Boolean) {
        launch {
            if (isLogin){
                val result = decisionRepository.saveDecision(entity = decisionEntity)
                if (result is Result2.Success) {
                    postUiState(success = true, type = 3)
                } else if (result is Result2.Failure) {
                    // The message is taken from the exception's cause, so a failure without a
                    // cause posts a null error.
                    postUiState(showError = result.exception.cause?.message)
                }
            }else{
                decisionRepository.createDecision(decisionEntity)
                postUiState(
                    success = true,
                    type = 3
                )
            }
        }
    }
}
