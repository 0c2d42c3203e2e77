/*
 * Loads a card by id and derives its transition name and a label for its transition type. loadCard
 * fills two lookup maps from TransitionConfig, fetches the card from the repository's local source
 * and posts it as a UiState. resolveTransitionName and getTransitionTypeLabel read those maps, so
 * until loadCard's action has run they fall back to the packageName and the function label.
 */
package com.heytap.lab.modules.home.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.base.BaseViewModel
import com.heytap.lab.data.config.TransitionConfig
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.decision.CardRepository
import com.heytap.lab.utils.OLabLogger

class TransitionViewModel(
    private val homeRepository: CardRepository
) : BaseViewModel() {

    //当前lab首页的展示卡片
    private var homeCard: Card? = null
    private val stateLiveData: MutableLiveData<UiState> = MutableLiveData()
    /**
     * Looked up with the card's nullable packageName; a null key finds nothing.
     */
    private var transitionNameList: HashMap<String, String> = HashMap()
    /**
     * Maps a resolved transition name to a type code; 0, 1 and 2 pick distinct labels in
     * getTransitionTypeLabel.
     */
    private var transitionTypeList: HashMap<String, Int> = HashMap()

    companion object

    fun getUiState(): LiveData<UiState> = stateLiveData

    class UiState(
        showLoading: Boolean? = false,
        showError: String? = null,
        val homeCard: Card? = null
    ) : BaseViewModel.UiState(showLoading, showError)


    /**
     * 判断是否为本包下的入口
     */
    fun isCurrentPackage(context: Context, pkgName: String?): Boolean {
        /**
         * A null package name is treated as belonging to this app.
         */
        return if (pkgName != null) {
            pkgName == context.packageName
        } else {
            true
        }
    }

    /**
     * Picks, in order: the card's own non-blank transitionName, the configured name for its
     * packageName, then the packageName itself; a null card yields null.
     */
    fun resolveTransitionName(homeCard: Card?): String? {
        var transitionName: String? = null
        if (homeCard?.transitionName.isNullOrBlank()) {
            OLabLogger.debug("TransitionViewModel", "card transitionName is null or blank")
            if (transitionNameList.containsKey(homeCard?.packageName)) {
                OLabLogger.debug(
                    "TransitionViewModel", "mTransitionNameList[pkgName] = " +
                          transitionNameList[homeCard?.packageName]
                )
                transitionName = transitionNameList[homeCard?.packageName]
            } else {
                transitionName = homeCard?.packageName
            }
        } else {
            transitionName = homeCard?.transitionName
        }
        return transitionName
    }

    fun loadCard(id: String?) {
        id?.run {
            // The maps are filled before the card is fetched and posted, so an observer of the new
            // state can already resolve names from them.
            launchForResult(
                action = {
                    TransitionConfig.loadTransitionNames(transitionNameList)
                    TransitionConfig.loadTransitionTypes(transitionTypeList)
                    homeCard = homeRepository.localSource.getCardById(id)
                    stateLiveData.postValue(UiState(homeCard = homeCard))
                }
            )
        }
    }

    fun getTransitionTypeLabel(homeCard: Card?): String? {
        if (homeCard?.transitionType.isNullOrBlank()) {
            // Keyed by the resolved name, not the packageName, so a card with its own
            // transitionName uses that as the key.
            val type = transitionTypeList[resolveTransitionName(homeCard)]
            OLabLogger.debug("TransitionViewModel", "getTransitionType type = $type")
            // A missing code or any code other than 0 and 1 gives the function label, the same as
            // 2.
            return when (type) {
                0 -> BaseApp.INSTANCE.getString(R.string.transition_type_lab)
                1 -> BaseApp.INSTANCE.getString(R.string.transition_type_setting_switch)
                2 -> BaseApp.INSTANCE.getString(R.string.transition_type_function)
                else -> BaseApp.INSTANCE.getString(R.string.transition_type_function)
            }
        } else {
            return homeCard?.transitionType
        }
    }
}
