/*
 * Holds one DecisionEntity for an edit screen and reports each repository outcome through a
 * LiveData of DecisionAddViewModel.UiState. loadDecision must finish first: until it has stored an
 * entity, saveDecision and updateDecision do nothing. Each posted state carries a type code: 0
 * after loading, 1 after discarding or deleting, 2 after updating. Remote operations post success
 * or the failure's cause message.
 */
package com.heytap.lab.decision.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.heytap.lab.base.BaseViewModel
import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.data.decision.DecisionRepository2
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.track.StaticDcsManager

class DecisionEditViewModel(private val decisionRepository: DecisionRepository2) : BaseViewModel() {
    companion object{
        private const val TAG = "DecisionEditViewModel"
    }

    private val mutableUiState = MutableLiveData<DecisionAddViewModel.UiState>()
    val uiState: LiveData<DecisionAddViewModel.UiState>
        get() = mutableUiState

    /**
     * Stays null until loadDecision stores a result; saveDecision and updateDecision return
     * silently while it is null.
     */
    var decisionEntity: DecisionEntity? = null

    /**
     * The arguments are reordered into UiState as (isLoading, msg, isSuccess, type, entity), so
     * msg and isSuccess swap places.
     */
    private fun postState(isLoading: Boolean, isSuccess: Boolean, msg: String?, type: Int? = 0,entity: DecisionEntity?= null) {
        mutableUiState.value = DecisionAddViewModel.UiState(
            isLoading, msg, isSuccess, type,entity
        )
    }

    fun loadDecision(decisionId: String) {
        // Once an entity is stored, later calls skip the load; two calls made before the first
        // finishes both launch.
        if (decisionEntity == null) {
            launch {
                // This local shadows the property, so the property is reached through the
                // qualified this.
                val decisionEntity = decisionRepository.getDecisionById(decisionId)
                this@DecisionEditViewModel.decisionEntity = decisionEntity
                OLabLogger.warn(
                    TAG,
                    "getLocalDecisionById    mDecisionEntity = ${this@DecisionEditViewModel.decisionEntity}  "
                )
                postState(false,true,null,0, decisionEntity)
            }
        }
    }

    fun saveDecision(deleteRemote :Boolean){
        decisionEntity?.let {decision ->
            launch {
                if(!deleteRemote){
                    decisionRepository.discardDecision(decision)
                    postState(false,true,null,1)
                }else{
                    val result = decisionRepository.deleteDecision(decision)
                    if(result is Result2.Success){
                        postState(false,true,null,1)
                        decisionEntity?.subject?.let {
                            StaticDcsManager.reportDeleteTemplate(it)
                        }

                    }
                    if(result is Result2.Failure){
                        // Only the exception's cause message is shown, so a failure with no cause
                        // posts a null message.
                        postState(false,false,result.exception.cause?.message,1)
                    }
                }
            }
        }
    }

    fun updateDecision(subject: String,options:MutableList<String>,deleteLocal:Boolean){
        decisionEntity?.let {decision ->
            launch {
                // apply edits the held entity itself, so the new subject and options stay in
                // memory even if submitDecision fails.
                val decisions = decision.apply {
                    this.subject = subject
                    this.options = options
                    this.type = this.type
                }

                if (!deleteLocal) {
                    decisionRepository.addDecisionEntry(decisions)
                    postState(false, true, null,2)
                } else {
                    val result = decisionRepository.submitDecision(
                        decisions
                    )
                    if(result is Result2.Success){
                        // On success the held entity becomes the object the repository returned,
                        // not the locally edited one.
                        decisionEntity = result.data
                        postState(false, true, null,2)
                    } else if (result is Result2.Failure) {
                        postState(false, false, result.exception.cause?.message, 2)
                    }
                }
            }
        }
    }


    fun updateOptions(newList: MutableList<String>) {
        // Only reports the change; neither the entity nor the UI state is touched.
        StaticDcsManager.reportModifyDecision(decisionEntity,newList)
    }

}
