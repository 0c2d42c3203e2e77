/*
 * Drives a voice-recording panel that records over a playing ringtone, using the activity-scoped
 * view model's recordResultLiveData as the single state variable (IDLE, RECORD, PAUSE, STOP,
 * FINISH). Button clicks call doStart, doPause, doResume, doDelete or doFinish; each one checks
 * the current state, writes the next state, then starts or cancels coroutine jobs. The observer
 * set up in observeState turns each state into button enablement and stops audio where needed. A
 * progress loop ticks every 100 ms until the ringtone length is reached, then calls doStop.
 * onDestroy cancels all jobs and releases the recorder once, even when it is called early from
 * doFinish or the low-space dialog.
 */
package com.heytap.lab.ringtone.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.viewModelScope
import com.garberex.appcompat.dialog.panel.COUIPanelFragment
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.bean.NoSpaceDialogType
import com.heytap.lab.ringtone.bean.obtainAudioEditInfoInstance
import com.heytap.lab.ringtone.callback.VoidCallback
import com.heytap.lab.ringtone.databinding.FragmentRingtoneRecordBinding
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.ringtone.ui.RingtoneRecordFragment.RecordState.*
import com.heytap.lab.ringtone.utils.RecordManager
import com.heytap.lab.ringtone.utils.RingtoneStorage
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import com.heytap.lab.utils.AlertDialogUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.OLabLogger.warn
import com.heytap.lab.utils.dcs.StaticDcsUtils
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Panel fragment; its state lives in the shared view model, so the recording position survives the
 * panel being rebuilt.
 */
class RingtoneRecordFragment : COUIPanelFragment() {
    enum class RecordState{
        IDLE,
        RECORD,
        PAUSE,
        STOP,
        FINISH
    }
    /**
     * Jobs from doStart in a fixed order: recorder start, ringtone playback, progress loop.
     * doPause cancels index 2 by position, so the order must not change.
     */
    private var startJobs:List<Deferred<Unit>>?=null
    /**
     * Jobs from doResume in a fixed order: playback and recording, then progress loop. doPause
     * cancels index 1.
     */
    private var resumeJobs:List<Deferred<Unit>>?=null
    /**
     * Set to true just before the early teardown in doFinish and in the low-space dialog
     * callbacks.
     */
    var skipSave = false
    /**
     * Guards onDestroy so its teardown runs only once, even though the fragment calls onDestroy
     * itself before the framework does.
     */
    private var isTornDown = false
    /**
     * Invoked once, at the end of the guarded teardown in onDestroy.
     */
    var onDestroyCallback :(()->Unit)?=null
    /**
     * Notified from doFinish after the jobs are cancelled and before teardown.
     */
    var finishListener : VoidCallback?=null
    private val viewModel: RingtoneViewModel by sharedViewModel()
    private lateinit var mBinding:FragmentRingtoneRecordBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding=DataBindingUtil.inflate(inflater,R.layout.fragment_ringtone_record,container,false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        observeState()
    }


    /**
     * Rebuilds the UI from whatever state the shared view model already holds. PAUSE re-prepares
     * the recorder and shows the resume icon. STOP and FINISH show the disabled button. Any other
     * value, including null, falls back to IDLE with the pan reset to 0.
     */
    private fun initView() {
        OLabLogger.warn(TAG,"initView mRecordPanelState=${viewModel.recordResultLiveData.value}")
        when(viewModel.recordResultLiveData.value){
            RecordState.IDLE->{
                viewModel.recordResultLiveData.value=RecordState.IDLE
                RingtoneResManager.instance.setPan(0F)
            }
            RecordState.PAUSE->{
                viewModel.recordResultLiveData.value=RecordState.PAUSE
                RecordManager.prepare()
                animateToResume()
                restoreView()
            }
            RecordState.STOP->{
                viewModel.recordResultLiveData.value=RecordState.STOP
                updateRecordButton(false)
                restoreView()
            }
            RecordState.FINISH->{
                viewModel.recordResultLiveData.value=RecordState.FINISH
                updateRecordButton(false)
                restoreView()
            }
            else->{
                viewModel.recordResultLiveData.value=RecordState.IDLE
                RingtoneResManager.instance.setPan(0F)
            }
        }
        // The main button cycles IDLE→RECORD→PAUSE→RECORD. STOP and FINISH clicks are ignored
        // here, and the observer also disables the button in those states.
        mBinding.ringtoneRecordButton.setOnClickListener {
           when(viewModel.recordResultLiveData.value){
               RecordState.IDLE->{
                   // A low-space result shows a dialog and stops the start sequence, so the state
                   // stays IDLE.
                   if(!hasEnoughSpace()) return@setOnClickListener
                   StaticDcsUtils.reportEvent(EVENT_ID,"event_start_record")
                   animateToPause()
                   doStart()
               }
               RecordState.RECORD->{
                   StaticDcsUtils.reportEvent(EVENT_ID,"event_pause_record")
                   doPause()
               }
               RecordState.PAUSE->{
                   doResume()
               }
               else->{}
           }
        }
        // doPause runs first so that a RECORD session becomes PAUSE. doDelete accepts PAUSE but
        // not RECORD, so without this step confirming the dialog would do nothing.
        mBinding.ringtoneRecordDelete.setOnClickListener {
            doPause()
            confirmDelete()
            StaticDcsUtils.reportEventInt(EVENT_ID, "event_delete_record","delete_record",0)
        }
        // Pausing first moves RECORD to PAUSE, which is one of the two states doFinish accepts.
        mBinding.ringtoneRecordFinish.setOnClickListener {
            doPause()
            doFinish()
            StaticDcsUtils.reportEventInt(EVENT_ID,"event_save_record","save_record",0)
        }
    }

    /**
     * Maps each state to button enablement and playback side effects. It is tied to the view
     * lifecycle, so updates stop once the view is destroyed.
     */
    private fun observeState() {
        val thisFragmentLifecycleOwner = this.viewLifecycleOwner
        val curVm = viewModel
        curVm.recordResultLiveData.observe(thisFragmentLifecycleOwner) { state ->
            warn(TAG, "startObserve mRecordPanelState=${curVm.recordResultLiveData.value}")
            when (state) {
                //IDLE: 录制在预览状态，可点击录制、不可删除、完成，进度条显示0，无录制声音
                IDLE -> {
                    RingtoneResManager.instance.stopRingtone()
                    updateRecordButton(true)
                    mBinding.ringtoneRecordButton.isEnabled = true
                    mBinding.ringtoneRecordDelete.isEnabled = false
                    mBinding.ringtoneRecordFinish.isEnabled = false
                    mBinding.progressBar.setProgress(0)
                }
                //RECORD: 可点击暂停、可删除、完成,开始录制并播放声音
                RECORD -> {
                    mBinding.ringtoneRecordDelete.isEnabled = true
                    mBinding.ringtoneRecordFinish.isEnabled = true
                    mBinding.ringtoneRecordButton.setImageDrawable(resources.getDrawable(R.drawable.ic_ringtone_record_pause,null))

                }
                //PAUSE: 可点录制、可删除、完成，录制停止，进度条停止
                PAUSE -> {
                    mBinding.ringtoneRecordDelete.isEnabled = true
                    mBinding.ringtoneRecordFinish.isEnabled = true
                    mBinding.ringtoneRecordButton.setImageDrawable(resources.getDrawable(R.drawable.ic_ringtone_record_resume,null))
                }
                //STOP: 录制完成自动停止后，不可录制，录制停止，进度条停止
                STOP -> {
                    RingtoneResManager.instance.stopRingtone()
                    RecordManager.release()
                    mBinding.ringtoneRecordButton.isEnabled = false
                }
                //FINISH: 保存成功，不可录制、可删除、不可完成，录制停止，进度条停止
               FINISH -> {
                    RingtoneResManager.instance.stopRingtone()
                    RecordManager.release()
                    mBinding.ringtoneRecordButton.isEnabled = false
                    mBinding.ringtoneRecordDelete.isEnabled = true
                    mBinding.ringtoneRecordFinish.isEnabled = false
                }
                else -> {}
            }
        }
    }

    /**
     * Valid only from IDLE. The state and the elapsed counter are reset before the jobs start, so
     * the progress loop begins at 0.
     */
    private fun doStart(){
        warn(TAG, "doStart")
        if (viewModel.recordResultLiveData.value==IDLE){
            viewModel.recordResultLiveData.value=RECORD
            mBinding.progressBar.setProgress(0)
            RecordManager.elapsedTime=0L
            // The jobs run in viewModelScope, not the fragment scope, so they outlive the view.
            // onDestroy, doStop, doDelete and doFinish must cancel them explicitly.
            viewModel.viewModelScope.launch {
                startJobs=listOf(
                    //开始录制
                    async(Dispatchers.Main) {
                        RecordManager.startSession()
                    },
                    //继续播放音乐
                    async(Dispatchers.IO) {
                        RingtoneResManager.instance.onResume()
                        val triggerFragment = (activity as? RingtoneEditActivity)
                        val curRingtone = triggerFragment?.currentRingtone
                        if(triggerFragment!=null&&curRingtone!=null){
                            warn(TAG,"getCurRingtoneInfo=$curRingtone")
                            viewModel.saveRingtoneInfo(curRingtone)
                        }else{
                            RingtoneResManager.instance.startDefault()
                        }
                    },
                    //进度条开始
                    async(Dispatchers.Main) {
                        ensureActive()
                        RecordManager.totalTime=computeTotalTime()
                        runProgressLoop()
                    }
                )
                startJobs?.awaitAll()
            }
        }
    }

    /**
     * Acts only while recording. It cancels only the progress-loop jobs, then pauses the recorder
     * and the ringtone directly. Public because other callers can pause it; it is a no-op in any
     * other state.
     */
    fun doPause(){
        warn(TAG, "doPause")
        if (viewModel.recordResultLiveData.value==RECORD){
            viewModel.recordResultLiveData.value=PAUSE
            startJobs?.get(2)?.cancel()
            resumeJobs?.get(1)?.cancel()
            RecordManager.onPause()
            RingtoneResManager.instance.onPause()
        }
    }

    /**
     * Valid only from PAUSE. It replaces resumeJobs with a fresh pair, and the progress loop
     * continues from the elapsed count saved at the pause.
     */
    private fun doResume(){
        warn(TAG, "doResume")
        if (viewModel.recordResultLiveData.value==PAUSE){
            viewModel.recordResultLiveData.value=RECORD
            viewModel.viewModelScope.launch {
                resumeJobs=listOf(
                    //继续播放并录制
                    async(Dispatchers.Main) {
                        RingtoneResManager.instance.onResume()
                        RecordManager.resumeRecording()
                    },
                    //进度条继续
                    async(Dispatchers.Main) {
                        ensureActive()
                        runProgressLoop()
                    }
                )
                resumeJobs?.awaitAll()
            }
        }
    }

    /**
     * Reached only from the end of the progress loop. The RECORD check skips it if the user
     * already paused or finished. The observer then stops playback and releases the recorder for
     * STOP.
     */
    private fun doStop(){
        warn(TAG, "doStop")
        if(viewModel.recordResultLiveData.value==RECORD){
            viewModel.recordResultLiveData.value=STOP
            updateRecordButton(false)
            startJobs?.forEach {
                it.cancel()
            }
            resumeJobs?.forEach {
                it.cancel()
            }
        }
    }
    /**
     * Allowed from every state except RECORD. It returns to IDLE, leaves record-edit mode, cancels
     * every job, and deletes and releases the recording.
     */
    fun doDelete(){
        warn(TAG, "doDelete")
        val cancelableState= setOf(IDLE,PAUSE,STOP,FINISH)
        if(cancelableState.contains(viewModel.recordResultLiveData.value)){
           viewModel.recordResultLiveData.value=IDLE
            RingtoneResManager.instance.isRecordEditMode = false
            RingtoneResManager.instance.changeInstrumentNum()
            RingtoneResManager.instance.setPan(0F)
            startJobs?.forEach {
                it.cancel()
            }
            resumeJobs?.forEach {
                it.cancel()
            }
            RecordManager.deleteRecordFile()
            RecordManager.release()
        }
    }

    /**
     * Accepts PAUSE or STOP. Only PAUSE needs the disabled-button animation here, because doStop
     * already ran it for STOP. The panel then tears itself down.
     */
    fun doFinish(){
        warn(TAG, "doFinish")
        val cancelableState=setOf(PAUSE,STOP)
        if(cancelableState.contains(viewModel.recordResultLiveData.value)){
            if(viewModel.recordResultLiveData.value==PAUSE){
                updateRecordButton(false)
            }
            viewModel.recordResultLiveData.value=FINISH
            startJobs?.forEach {
                it.cancel()
            }
            resumeJobs?.forEach {
                it.cancel()
            }
            finishListener?.onAction()
            skipSave=true
            onDestroy()
        }
    }

    /**
     * The threshold is 200 * 1024 * 1024 = 209,715,200 bytes. Both dialog actions tear the panel
     * down with skipSave set. The dialog appears only when the host is the ringtone edit activity.
     */
    private fun hasEnoughSpace():Boolean{
        //小于200M
        if (RingtoneStorage.availableExternalBytes()<200*1024*1024){
            (activity as? RingtoneEditActivity)?.showNoSpaceDialog(
                NoSpaceDialogType.SAVE, R.string.ringtone_no_space,{
                    skipSave=true
                    onDestroy()
                },{
                    skipSave=true
                    onDestroy()
                })
            return false
        }
        return true
    }

    private fun confirmDelete(){
        // Deletes only after the user confirms. Without a context, no dialog is shown and nothing
        // is deleted.
        AlertDialogUtils.showConfirmDialog(context?:return, R.string.ringtone_delete_record,null, R.string.cancel, R.string.ringtone_delete,null){
                _, _ ->
            doDelete()
        }
    }

    private fun restoreView(){
        warn(TAG, "restoreView")
        viewModel.viewModelScope.launch (Dispatchers.Main){
            mBinding.progressBar.setProgress(RecordManager.progress)
        }
    }

    /**
     * Each tick is 100 ms, so totalTime (seconds) times 10 gives the tick limit. For example, a
     * 30000 ms ringtone gives totalTime 30, and the loop runs until elapsedTime reaches 301, about
     * 30.1 s. Cancellation ends it inside delay, so doStop runs only on natural completion.
     */
    private suspend fun runProgressLoop(){
        while (RecordManager.elapsedTime <= RecordManager.totalTime *10){
            delay(100L)
            RecordManager.elapsedTime +=1
            mBinding.progressBar.setProgress(RecordManager.progress)
        }
        StaticDcsUtils.reportEvent(EVENT_ID,"event_stop_record_automatically")
        doStop()
    }

    /**
     * Duration is read in milliseconds and truncated to whole seconds, so 2999 ms becomes 2. A
     * missing info object gives 0, which lets the loop run a single tick.
     */
    private suspend fun computeTotalTime():Long{
        val audioInfo = RecordManager.saveDir.let { obtainAudioEditInfoInstance(File(it)) }
        val time=(audioInfo?.duration ?: 0L)/1000
        warn(TAG,"totalTime=$time")
        return time
    }

    /**
     * Grows the button from 0.8 to 1.0 scale while swapping to the normal or disabled record icon.
     */
    private fun updateRecordButton(isInit:Boolean) {
        animateButton(
            mBinding.ringtoneRecordButton, 300L, 0.8f, 1.0f, 0.8f, 1.0f,if(isInit)R.drawable.ic_ringtone_record_init_normal else R.drawable.ic_ringtone_record_init_disabled
        )
    }

    /**
     * Shrinks the button from 1.0 to 0.8 scale and shows the pause icon.
     */
    private fun animateToPause() {
        animateButton(
            mBinding.ringtoneRecordButton, 300L, 1.0f, 0.8f, 1.0f, 0.8f,R.drawable.ic_ringtone_record_pause
        )
    }

    private fun animateToResume() {
        animateButton(
            mBinding.ringtoneRecordButton, 300L, 1.0f, 0.8f, 1.0f, 0.8f,R.drawable.ic_ringtone_record_resume
        )
    }

    /**
     * The drawable is swapped at once; only the scale is animated. Both axes share one ease-in-out
     * curve with control points (0.33, 0) and (0.33, 1).
     */
    private fun animateButton(button: ImageView, duration: Long, startScaleX: Float, endScaleX: Float, startScaleY: Float, endScaleY: Float, newDrawableId:Int) {
        val interpolator = PathInterpolatorCompat.create(0.33f, 0.0f, 0.33f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(button,"ScaleY",startScaleY,endScaleY).apply {
            this.interpolator = interpolator
            start()
        }


        val scaleX = ObjectAnimator.ofFloat(button,"ScaleX",startScaleX,endScaleX).apply {
            this.interpolator = interpolator
            start()
        }
        AnimatorSet().apply {
            button.setImageResource(newDrawableId)
            this.duration = duration
            playTogether(scaleY,scaleX)
            start()
        }
    }

    /**
     * Leaving the foreground pauses an active recording, using the same RECORD-only check as the
     * pause button.
     */
    override fun onPause() {
        super.onPause()
        doPause()
    }

    /**
     * The isTornDown check comes after the super call, so repeat calls still reach the framework
     * but skip the release, unbind and job cancellation.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isTornDown) return
        isTornDown = true
        warn(TAG, "onDestroy")
        RecordManager.release()
        mBinding.unbind()
        // 退出录制页面时取消录制协程
        startJobs?.forEach {
            it.cancel()
        }
        resumeJobs?.forEach {
            it.cancel()
        }
        onDestroyCallback?.invoke()
    }

    companion object {
        private const val TAG = "RingtoneRecordFragment"
        /**
         * Event id passed with every recording event reported here.
         */
        private const val EVENT_ID = "20242004"
    }
}
