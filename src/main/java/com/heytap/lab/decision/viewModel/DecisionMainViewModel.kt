/*
 * Drives the decision list screen by exposing the repository's stored decisions as LiveData and
 * reporting each fetch or upload outcome through a UiState whose optType code tells observers
 * which step finished. A load may chain into a sync, which reads local entities, splits them into
 * uploads, deletions and a sort order, then uploads them.
 */
package com.heytap.lab.decision.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.heytap.lab.base.BaseViewModel
import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.data.decision.DecisionRepository2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DecisionMainViewModel(private val decisionRepository: DecisionRepository2) : BaseViewModel() {

    val decisions: LiveData<List<DecisionEntity>> = decisionRepository.decisions

    private val uiStateData = MutableLiveData<UiState>()
    val uiState: LiveData<UiState> = uiStateData
    fun loadDecisions(syncOnSuccess: Boolean) {
        launch {
            when (val result = decisionRepository.fetchDecisions()) {
                is Result2.Failure -> {
                    // The message is taken from the exception's cause, so showError is null when
                    // the exception has no cause.
                    postState(showError = result.exception.cause?.message, optType = 33)
                }
                is Result2.Success -> {
                    if (syncOnSuccess) {
                        syncDecisions()
                    } else {
                        postState(optType = 32)
                    }
                }
            }
        }
    }

    /**
     * This assigns value directly instead of posting, so under LiveData rules it must be called on
     * the main thread.
     */
    private fun postState(showLoading: Boolean = false, showError: String? = null, optType: Int? = null, decisionEntity: DecisionEntity? = null) {

        uiStateData.value = UiState(showLoading, showError, optType, decisionEntity)
    }

    fun updateDecisions(decisions: List<DecisionEntity>, auto:Boolean) {
        // viewModelScope cancels this reorder when the ViewModel is cleared, unlike saveDecisions.
        viewModelScope.launch(Dispatchers.IO) {
            decisionRepository.reorderDecisions(decisions, auto)
        }
    }

    /**
     * 离开后操作如果需要执行好, 必需使用 GlobalScope
     */
    fun saveDecisions(decisions: List<DecisionEntity>, auto:Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            decisionRepository.reorderDecisions(decisions, auto)
        }
    }


    fun syncChanges(
        decisionList: List<DecisionEntity>,
        deletedIdList: List<String>,
        sort: List<String>
    ) {
        launch {
            when (val result = decisionRepository.uploadDecisions(decisionList, deletedIdList, sort)) {
                is Result2.Success -> {
                    postState(optType = 34)
                }
                is Result2.Failure -> {
                    postState(optType = 35)
                }
            }
        }
    }

    private fun syncDecisions() {
        launch {
            val decisions = decisionRepository.loadDecisions()
            val upload = mutableListOf<DecisionEntity>()
            val deletedIdList = mutableListOf<String>()
            val sort = mutableListOf<String>()
            // An entity with type 1 and source 5 goes to both upload and sort, while one with type
            // 0 and source -1 goes only to the deleted ids. Entities with source -1 never enter
            // sort, which otherwise keeps the loaded order.
            decisions.forEach {
                if (it.type == 1) {
                    upload.add(it)
                } else if (it.type == 0 && it.source == -1) {
                    deletedIdList.add(it.decisionId)
                }
                if (it.source != -1) sort.add(it.decisionId)
            }
            syncChanges(upload, deletedIdList, sort)
        }
    }

    /**
     * The optType codes posted here are 32 for a load without sync, 33 for a failed load, 34 for a
     * successful upload and 35 for a failed upload; decisionEntity is private, so observers cannot
     * read it.
     */
    class UiState(
        showLoading: Boolean? = false,
        showError: String? = null,
        val optType: Int? = null,
        private val decisionEntity: DecisionEntity? = null
    ) : BaseViewModel.UiState(showLoading, showError)


}
