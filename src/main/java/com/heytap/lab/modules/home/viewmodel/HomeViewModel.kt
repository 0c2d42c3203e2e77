/*
 * Drives the home screen: it refreshes cards, throttles how often that happens, tracks the read
 * state of offline cards and reports card exposure events. loadHomeCards asks canRequest for
 * permission, posts a loading state and calls refreshCards. Success stores the offline card ids
 * and a 30-minute interval; failure stores a 5-minute interval. Both outcomes stamp
 * lastRequestTime through setDurationAndRecordTime, and canRequest reads those values back on the
 * next call. offlineReadStatus is filled by setOfflineIds, marked by updateOfflineReadStatus and
 * read by removeHasReadOfflineCards.
 */
package com.heytap.lab.modules.home.viewmodel

import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.heytap.lab.base.BaseViewModel
import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.decision.CardRepository
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.modules.home.bean.CardsList
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.account.AccountHelper
import com.heytap.lab.utils.track.StaticDcsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeViewModel(
    private val homeRepository: CardRepository,
    private val spRepository: UserPrefs
) : BaseViewModel() {

    companion object {
        private const val TAG = "HomeViewModel"
        /**
         * Throttle interval after a failed refresh: 5 * 60 * 1000 = 300000 ms.
         */
        private const val DURATION_5_MINUTES = 5 * 60 * 1000L
        /**
         * Throttle interval after a successful refresh (1800000 ms), also the starting value of
         * mDuration.
         */
        private const val DURATION_30_MINUTES = 30 * 60 * 1000L
    }

    /**
     * Elapsed-realtime stamp of the last finished refresh; 0 means none yet, so canRequest does
     * not throttle.
     */
    private var lastRequestTime = 0L
    private var mDuration = DURATION_30_MINUTES
    /**
     * Pending delayed first-exposure report, cancelled when another exposure arrives within 500
     * ms.
     */
    private var job: Job? = null
    private var lastExposureTime = 0L
    private var lastExposureCard: Card? = null

    /**
     * Whichever of the three sources fires last decides the value.
     */
    val loadingLive = MediatorLiveData<Boolean>()
    private val loginLive = spRepository.observeResetDataBase()
    private val logoutLive = spRepository.observeHasLocalData()
    private val accountKeyLive = spRepository.observeUserKey()

    init {
        //有用户key且未登录时同步卡片
        if (spRepository.userKey.isNotEmpty() && !AccountHelper.isLoggedIn()){
            launch {homeRepository.refreshCards()}
        }
        loadingLive.addSource(loginLive) { loading ->
            loadingLive.value = loading
        }
        // Inverted: local data present means not loading.
        loadingLive.addSource(logoutLive) { loading ->
            loadingLive.value = !loading
        }
        // This source can only turn loading on, never off.
        loadingLive.addSource(accountKeyLive) { userKey ->
            //未登录且key不为空时显示加载
            if (!AccountHelper.isLoggedIn() && userKey.isNotEmpty()) {
                loadingLive.value = true
            }
        }
    }

    class UiState(
        showLoading: Boolean?,
        showError: String?,
        val updateStatus: Boolean?
    ) : BaseViewModel.UiState(showLoading, showError)

    private val _uiState = MutableLiveData<UiState>()
    val uiState: LiveData<UiState>
        get() = _uiState

    private val cardsLive = homeRepository.observeCards()
    fun getCardsList() = cardsLive

    fun loadHomeCards(isLogin: Boolean? = null, isCtaAgree: Boolean) {
        if (!canRequest(isLogin, isCtaAgree)) {
            return
        }
        postUiState(showLoading = true)
        launch {
            val result = homeRepository.refreshCards()

            if (result is Result2.Success<*>) {
                // A null body or null offline list leaves the previous read map untouched.
                setOfflineIds((result.data as CardsList?)?.offlineCardInfos?.map { it.cardId })
                setDurationAndRecordTime(DURATION_30_MINUTES)
                postUiState()
            } else if (result is Result2.Failure) {
                // A shorter interval lets a failed refresh be retried sooner.
                setDurationAndRecordTime(DURATION_5_MINUTES)
                postUiState(showError = result.exception.message)
            }
        }
    }

    //离线卡片的已读状态
    private val offlineReadStatus = mutableMapOf<String, Boolean>()
    /**
     * Replaces the whole map, so every new offline card starts unread.
     */
    private fun setOfflineIds(ids: List<String>?) {
        if (ids != null) {
            OLabLogger.warn(TAG, "setOfflineIds $ids")
            offlineReadStatus.clear()
            ids.forEach { offlineReadStatus[it] = false }
        }

    }

    /**
     * Ids that were not in the last offline list are ignored.
     */
    fun updateOfflineReadStatus(cardInfo: Card) {
        if (offlineReadStatus.containsKey(cardInfo.cardId)) {
            offlineReadStatus[cardInfo.cardId] = true
        }
        OLabLogger.warn(TAG, "updateOfflineReadStatus $offlineReadStatus")
    }

    /**
     * Last isCtaAgree value seen; a change forces a request.
     */
    private var lastLoginState = false
    /**
     * Checks run in a fixed order: an explicit login allows, then ctaStatus denies, then a reset
     * or missing local data allows, then a changed isCtaAgree allows, and finally the time
     * throttle applies. Example: lastRequestTime 100000 and duration 300000 give false at 250000
     * (offset 150000) and true at 400000.
     */
    fun canRequest(
        isLogin: Boolean? = null,
        isCtaAgree: Boolean,
        lastRequestTime: Long = this.lastRequestTime,
        lastDuration: Long = mDuration,
        currentTime: Long = SystemClock.elapsedRealtime()
    ): Boolean {
        OLabLogger.warn(TAG, "current time = $currentTime")
        if (isLogin != null && isLogin) {
            return true
        }
        if (spRepository.ctaStatus) {
            OLabLogger.warn(TAG, "cta can't go")
            return false
        }
        if (spRepository.resetDateBase) {
            OLabLogger.warn(TAG, "the data is reset and needs to be refreshed")
            // The reset flag is consumed here, so only one request is forced per reset.
            spRepository.resetDateBase = false
            if (lastLoginState != isCtaAgree){
                lastLoginState = isCtaAgree
            }
            return true
        }
        if(!spRepository.hasLocalData){
            return true
        }
        if (lastLoginState != isCtaAgree) {
            lastLoginState = isCtaAgree
            OLabLogger.warn(TAG, "canRequest login $isCtaAgree go")
            return true
        }
        val offset = currentTime - lastRequestTime
        // A zero lastRequestTime skips throttling on the first request.
        if (offset < lastDuration && lastRequestTime != 0L) {
            OLabLogger.warn(
                TAG,
                "getHomeCardsList offset $offset ms less than $lastDuration ms, return"
            )
            return false
        }
        OLabLogger.warn(TAG, "canRequest onResume go request")
        return true
    }

    private fun setDurationAndRecordTime(duration: Long) {
        mDuration = duration
        lastRequestTime = SystemClock.elapsedRealtime()
    }

    private fun postUiState(
        showLoading: Boolean = false,
        showError: String? = null,
        updateStatus: Boolean = false
    ) {
        _uiState.value = UiState(showLoading, showError, updateStatus)
    }

    /**
     * The like is reported right away, whatever happens to the repository call.
     */
    fun onCardClicked(card: Card) {
        launch { homeRepository.likeCard(card) }
        StaticDcsManager.reportCardLike(card.score, card.cardId)
    }

    /**
     * Persists the status, then posts a UI state that carries only updateStatus.
     */
    private val loadingCallback: (Boolean) -> Unit = { updateStatus: Boolean ->
        spRepository.updateStatus = updateStatus
        launch { postUiState(updateStatus = updateStatus) }
    }

    fun getLoadingCallback() = loadingCallback

    fun removeHasReadOfflineCards() {
        // Runs in GlobalScope, so this work outlives the ViewModel; the map is not cleared
        // afterwards.
        GlobalScope.launch(Dispatchers.Default) {
            val cardIds = offlineReadStatus.filterValues { it }.keys.toList()
            OLabLogger.warn(TAG, "removeHasReadOfflineCards $cardIds")
            homeRepository.removeCards(cardIds)
        }
    }

    /**
     * A call within 500 ms of the previous one cancels the pending report. A call more than 1000
     * ms after it sends the end event for the previous card. If the previous job has already
     * completed inside the 500 ms window, the method returns without recording or scheduling this
     * card.
     */
    fun reportCardExposure(card: Card, index: Int) {
        OLabLogger.warn(TAG, "reportCardExposureDcs position = $index")
        val duration = SystemClock.elapsedRealtime() - lastExposureTime
        //两次曝光间隔过短时取消上次任务
        if(duration <= 500){
            job?.run {
                if (!isActive) {
                    OLabLogger.warn(TAG, "job is not active")
                    return
                }
                cancel()
            }
        }else if (duration > 1000){
            lastExposureCard?.let {
                StaticDcsManager.reportCardEvent(it, "event_cart_first_exposure_end")
            }
        }
        lastExposureTime = SystemClock.elapsedRealtime()
        lastExposureCard = card
        //延迟500毫秒后上报首次曝光
        job = viewModelScope.launch(Dispatchers.Default) {
            delay(500)
            OLabLogger.warn(TAG, "reportCardExposureDcs scope...")
            StaticDcsManager.reportCardEvent(card, "event_cart_first_exposure")
        }
    }

    /**
     * Only the pending exposure report is cancelled; the timestamps and last card are kept.
     */
    fun reset(){
        job?.cancel()
    }

    fun removeCard(card: Card){
        launch {
            homeRepository.dislikeCard(card)
        }
    }

}
