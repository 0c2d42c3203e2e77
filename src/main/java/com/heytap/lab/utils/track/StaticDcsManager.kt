/*
 * Sets up the tracking SDK and turns app actions into named tracking events, with each method
 * choosing a category id, an event id and property strings before handing them to StaticDcsUtils.
 * init must run first, because it configures TrackManager with LabApkBuildInfo and then records
 * the launch. Several methods read UserPrefs from the Koin global context, so Koin must be started
 * before they are called, and reportLaunch and reportStartWay also write flags back to it.
 * ctaStatus decides whether the launch, regular and effective-launch reports send anything.
 */
package com.heytap.lab.utils.track

import android.app.Application
import com.heytap.lab.ActivityTracker
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.utils.AppInfoHolder
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.dcs.StaticDcsUtils
import com.heytap.nearx.track.TrackManager
import com.heytap.nearx.track.internal.base.Environment2
import com.heytap.nearx.track.internal.device.LogLevel
import com.heytap.nearx.track.internal.device.TrackLogger
import org.koin.core.context.GlobalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object StaticDcsManager {

    private const val TAG = "StaticDcsManager"

    /**
     * Order matters here: reportLaunch sends events, so the SDK is initialised before it.
     */
    fun init(app: Application) {
        initSdk(app)
        reportLaunch()
    }

    private fun initSdk(application: Application) {
        val userPrefs: UserPrefs = GlobalContext.get().koin.get()
        TrackManager.init(
            application,
            TrackManager.TrackConfig.Builder()
                .setLogHook(AppInfoHolder.getLogger() as TrackLogger.LogHook)
                .setEnv(Environment2.RELEASE)
                .setLogLevel(LogLevel.LEVEL_VERBOSE)
                .build(LabApkBuildInfo())
        )
        // Debug mode is the inverse of ctaStatus: it is on when ctaStatus is false.
        TrackManager.setDebug(!userPrefs.ctaStatus)

        OLabLogger.warn(TAG, "initStatisticsSdk  cta = ${!userPrefs.ctaStatus}")
    }


    fun reportToastWay(way: Int) {
        StaticDcsUtils.reportEventInt("20242001", "event_toast_way", "error_toast_way", way)
    }


    fun reportCreateDecision(way: Int) {
        StaticDcsUtils.reportEventInt("20242003", "event_create_decision", "create_decision_way", way)
    }

    fun reportEditDecision(way: Int) {
        StaticDcsUtils.reportEventInt("20242003", "event_edit_decision", "edit_decision_way", way)
    }

    fun reportModifyDecision(entity: DecisionEntity?, newList: List<String>){
        entity?.options?.let {
            // Checking containsAll in both directions compares the lists as sets and ignores order
            // and repeats. Options [a, b] against [b, a, a] reports 0, while [a] against [a, b]
            // reports 1. A null entity or null options sends nothing.
            if (newList.containsAll(it) && it.containsAll(newList)) {
                StaticDcsUtils.reportEventInt("20242003", "event_modify_decision", "modify_decision_way", 0)
            } else {
                StaticDcsUtils.reportEventInt("20242003", "event_modify_decision", "modify_decision_way", 1)
            }
        }
    }

    fun reportStartWay(startFlag: Boolean?) {
        val userPrefs: UserPrefs = GlobalContext.get().koin.get()
        val isFirstUseDecision = userPrefs.isFirstUseDecision

        // The first call only sends event_first_use_decision and clears the flag, so start_way is
        // sent from the second call onward.
        if (isFirstUseDecision) {
            StaticDcsUtils.reportEvent("20242003", "event_first_use_decision")
            userPrefs.isFirstUseDecision = false
        } else {
            // A null startFlag counts as 0, the same as false.
            val startWay = if (startFlag == true) 1 else 0
            StaticDcsUtils.reportEventInt("20242003", "start_way", "start_way", startWay)
        }
    }

    fun reportEditClick(isLogin:Boolean) {
        OLabLogger.warn(TAG, "reportEditClickDcs...isLogin = ${isLogin}")
        // Logged-out users send a jump-to-account event with way 1, and logged-in users send a
        // click with way 2. reportSaveClick uses the same events with the ways swapped.
        if (!isLogin) {
            StaticDcsUtils.reportEventInt("20242001", "go_to_account_way", "jump_account_way", 1)
        }else{
            StaticDcsUtils.reportEventInt("20242003", "event_click_decision", "click_decision_way", 2)
        }
    }

    fun reportSaveClick(isLogin:Boolean) {
        OLabLogger.warn(TAG, "reportSaveClickDcs...isLogin = ${isLogin}")
        if (!isLogin) {
            StaticDcsUtils.reportEventInt("20242001", "go_to_account_way", "jump_account_way", 2)
        }else{
            StaticDcsUtils.reportEventInt("20242003", "event_click_decision", "click_decision_way", 1)
        }
    }

    fun reportTurntable(decisionEntity: DecisionEntity, turntableRotates: Boolean) {
        val map = HashMap<String, String>()
        // The rotation flag becomes "1" or "0", and decision_title is left out when the subject is
        // null.
        map["the_way_of_turntable_rotates"] = "" + if (turntableRotates) 1 else 0
        decisionEntity.subject?.let {
            map["decision_title"] = it
        }

        StaticDcsUtils.reportEventMap("20242003", "turntable_rotates", map)
        // A second, separate event records the click with way 0, alongside the edit (2) and save
        // (1) ways.
        StaticDcsUtils.reportEventInt("20242003", "event_click_decision", "click_decision_way", 0)

    }

    fun reportHomeCardClick(operation: Int, card: Card?){
        card?.let {
            val map = HashMap<String, String>()
            // Concatenation with an empty string turns each value into text, so a null value
            // becomes the text "null" rather than being dropped.
            map["title"] = ""+it.title
            map["operation"] = ""+operation
            map["score"] = ""+it.score
            map["cardId"] = ""+it.cardId
            StaticDcsUtils.reportEventMap("20242001", "home_card_click_event", map)
        }

    }

    fun reportGoToAccount() {
        StaticDcsUtils.reportEventInt("20242001", "go_to_account_way", "jump_account_way", 0)
    }


    /**
     * 上报卡片喜欢/不喜欢
     * @param likeScore 喜欢/不喜欢的分数
     * @param cardId 卡片ID
     */
    fun reportCardLike(likeScore: Int,cardId:String) {
        val map = HashMap<String, String>()
        map["like_score"] = likeScore.toString()
        map["cardId"] = cardId
        StaticDcsUtils.reportEventMap("20242001", "slide_face_popup", map)
    }

    fun reportVersionUpdate(versionUpdate: Int, newVersion: Int) {
        val map = HashMap<String, String>()
        // Both values are sent as decimal text under category 20242002.
        map["version_update"] = versionUpdate.toString()
        map["new_version"] = newVersion.toString()
        StaticDcsUtils.reportEventMap("20242002", "check_version_update", map)
    }

    fun scheduleRegularReport() {
        // Runs on the IO dispatcher because it queries the card table, and the method returns
        // before any event is sent.
        GlobalScope.launch(Dispatchers.IO) {
            val userPrefs: UserPrefs = GlobalContext.get().koin.get()
            if (!userPrefs.ctaStatus) {
                val appDataBase: AppDataBase = GlobalContext.get().koin.get()
                val cards: List<Card> = appDataBase.cardDao().getCards()
                // Sends one event_regular_reporting per stored card; an empty table sends nothing.
                cards.forEach { card ->
                    run {
                        val map = HashMap<String, String>()
                        map["title"] = "" + card.title
                        map["like_score"] = card.score.toString()
                        map["cardId"] =  "" + card.cardId
                        StaticDcsUtils.reportEventMap("20242001", "event_regular_reporting", map)
                    }

                }
            }
        }

    }

    /**
     * 上报卡片事件
     * @param card 卡片信息
     * @param eventId 事件ID
     */
    fun reportCardEvent(card:Card?, eventId: String) {
        card?.let {
            val map = HashMap<String, String>()
            map["title"] = ""+it.title
            map["cardId"] = ""+it.cardId
            // The caller chooses the event id while the category stays fixed, and a null card
            // sends nothing.
            map["sortFlag"] = ""+it.sortFlag
            StaticDcsUtils.reportEventMap("20242001", eventId, map)
        }
    }

    fun scheduleEffectiveLaunch() {
        GlobalScope.launch(Dispatchers.Default) {
            // Waits five seconds, then reports only if the app is still in the foreground and
            // ctaStatus is false.
            delay(5000)
            val userPrefs: UserPrefs = GlobalContext.get().koin.get()
            if (ActivityTracker.isForeground() && !userPrefs.ctaStatus) {
                StaticDcsUtils.reportEvent("20242001", "effective_launch_app")
            }
        }
    }

    private fun reportLaunch() {
        val userPrefs: UserPrefs = GlobalContext.get().koin.get()
        // With ctaStatus true on first use, first_launch_app is sent and isFirstUse is cleared.
        // The second check needs ctaStatus false, so the same call never also sends launch_app. If
        // isFirstUse is true and ctaStatus is false, neither event is sent.
        if (userPrefs.isFirstUse && userPrefs.ctaStatus) {
            StaticDcsUtils.reportEvent("20242001", "first_launch_app")
            userPrefs.isFirstUse = false
        }
        if (!userPrefs.isFirstUse && !userPrefs.ctaStatus) {
            StaticDcsUtils.reportEvent("20242001", "launch_app")
        }
    }

    fun reportDeleteTemplate(title: String) {
        StaticDcsUtils.reportEventString("20242003", "delete_decision_template", "decision_title", title)

    }

    fun reportLotteryStop(title:String) {
        StaticDcsUtils.reportEventString("20242003", "event_lottery_stop", "decision_title", title)
    }

    fun reportLotteryAccelerate(title:String) {
        StaticDcsUtils.reportEventString("20242003", "event_lottery_accelerate", "decision_title", title)
    }

    fun reportRingtoneStartWay(way: Int) {
        // All ringtone events use category 20242004.
        StaticDcsUtils.reportEventInt("20242004", "event_start_way_ringtone", "start_way", way)
    }

    fun reportSelectRingtone(ringtoneId: Int) {
        StaticDcsUtils.reportEventInt("20242004", "event_select_ringtone", "select_ringtone_id", ringtoneId)
    }

    fun reportGenerateRingtone(){
        StaticDcsUtils.reportEvent("20242004","event_generate_ringtone")
    }

    fun reportSetAsRingtone(){
        StaticDcsUtils.reportEvent("20242004","event_set_as_ringtone")
    }

    fun reportDeleteRingtone(){
        StaticDcsUtils.reportEvent("20242004","event_delete_ringtone")
    }

    fun reportShareRingtone(way: Int){
        StaticDcsUtils.reportEventInt("20242004", "event_share_ringtone", "share_way", way)
    }

    fun reportShareHomeCard(way:Int,cardTitle:String?,shareId:String) {
        val map = HashMap<String, String>()
        // A null card title is sent as an empty string, unlike the "null" text that concatenation
        // produces in the other card reports.
        map["card_title"] = ""+ (cardTitle ?: "")
        map["cardId"] = ""+shareId
        map["share_way"] = ""+way
        StaticDcsUtils.reportEventMap("20242001", "event_share_home_card", map)
    }
}
