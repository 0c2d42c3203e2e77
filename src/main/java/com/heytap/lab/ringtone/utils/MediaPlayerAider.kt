/*
 * Wraps one Android MediaPlayer in a looping music player that keeps its own copy of the player's
 * lifecycle state and checks that copy before most native calls. A caller runs prepare with a Uri,
 * which resets the player, sets looping and media audio attributes, sets the data source and
 * starts async preparation. The prepared callback then seeks to zero, and the seek-complete
 * callback starts playback unless the user has paused. onPause saves the position, and onResume
 * seeks back to it, which restarts playback through the same seek callback. A call made in a
 * disallowed state is reported to the ErrorListener instead of reaching the player, and onDestroy
 * releases everything.
 */
package com.heytap.lab.ringtone.utils

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import com.heytap.lab.BaseApp
import com.heytap.lab.utils.OLabLogger
import java.util.EnumSet

/**
 * The state field is changed only by the methods and callbacks below, and it is the only gate for
 * native calls, so every transition must update it.
 */
class MediaPlayerAider {
    private var player: MediaPlayer? = null
    /**
     * Milliseconds saved by onPause and sought to by onResume; resetPlayer sets it back to 0.
     */
    private var mCurrentPosition = 0
    private var errorListener: ErrorListener? = null
    /**
     * Set by onPause and cleared by onResume and resetPlayer; the seek-complete callback reads it
     * so that a seek finishing after a pause does not restart playback.
     */
    private var pausedByUser = false
    private var state: PlayerState = PlayerState.IDLE
    private var audioAttributes: AudioAttributes

    init {
        log("init MediaPlayer")
        // Built once and reused by applyAudioAttributes on every prepare.
        audioAttributes = AudioAttributes
            .Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            .build()
        player = MediaPlayer().apply {
            setOnPreparedListener {
                log("setOnPreparedListener Prepared isSetAsRingtonePopByShare=${RingtoneCommonUtils.getEnabledFlag()}")
                state = PlayerState.PREPARED
                // When the flag is set, it is consumed and auto-start is skipped, leaving the
                // player PREPARED; a later onResume then seeks to 0 and starts playback.
                if (RingtoneCommonUtils.getEnabledFlag()) {
                    RingtoneCommonUtils.setEnabledFlag(false)
                } else {
                    onStart()
                }
            }

            // Every seek, from onStart or onResume, ends here, so playback starts only after the
            // seek lands. Example: onPause at 4200 ms, then onResume seeks to 4200, and this
            // callback starts playback.
            setOnSeekCompleteListener {
                log("setOnSeekCompleteListener")
                if (!pausedByUser) {
                    startPlayer()
                }
            }

            // startPlayer and seekTo still accept this state, so a later resume can continue.
            setOnCompletionListener {
                log("setOnCompletionListener")
                state = PlayerState.PLAYBACK_COMPLETED
            }

            // Marks ERROR and releases the native player but keeps the reference, so later
            // resetPlayer calls refuse and prepare does nothing on this instance.
            setOnErrorListener { _, what, extra ->
                log("setOnErrorListener")
                notifyError("onError what=$what extra=$extra mCurrentState=$state")
                state = PlayerState.ERROR
                player?.release()
                false
            }
        }
    }


    /**
     * Only seeks here; the actual start happens in the seek-complete callback.
     */
    private fun onStart() {
        log("onStart mCurrentState=$state")
        if (isPrepared()) {
            seekTo(0)
        }
    }

    fun prepare(uri: Uri) {
        log("onCreate mCurrentState=$state")
        // Reset is always done first, so prepare works from any earlier state except ERROR. It also
        // clears the saved position and pausedByUser.
        resetPlayer()
        // After reset, this is false only when the state is ERROR or the player is null after
        // onDestroy.
        if (isIdle()) {
            // Looping and attributes are applied while IDLE, before the data source is set;
            // prepareAsync moves to PREPARING, and the prepared callback continues from there.
            setLooping(true)
            applyAudioAttributes()
            initPlayer(uri)
            prepareAsync()
        }
    }

    fun onStop() {
        log("onStop mCurrentState=$state")
        // In IDLE, INITIALIZED or PREPARING, nothing is stopped.
        if (isPrepared() || isPlaying() || isPaused() || isCompleted()) {
            stopPlayer()
        }
    }

    fun onPause() {
        log("onPause mCurrentState=$state")
        // Set even when not playing. If the user pauses during preparation, the prepared callback
        // still seeks to 0, but the seek-complete callback sees this flag and does not start.
        pausedByUser = true
        if (isPlaying()) {
            // Falls back to 0 when getCurrentPosition returns null.
            mCurrentPosition = getCurrentPosition() ?: 0
            log("onPause mCurrentPosition=$mCurrentPosition")
            pausePlayer()
        }
    }

    fun onResume() {
        log("onResume mCurrentState=$state")
        pausedByUser = false
        // PREPARED means playback never began, so it starts from 0; PAUSED resumes at the saved
        // position; other states do nothing.
        if (isPrepared()) {
            seekTo(0)
        } else if (isPaused()) {
            log("onResume mCurrentPosition=$mCurrentPosition")
            seekTo(mCurrentPosition)
        }
    }

    fun onDestroy() {
        log("onDestroy mCurrentState=$state")
        // Stop runs first, while the listeners are still attached and before release.
        onStop()
        player?.apply {
            setOnCompletionListener(null)
            setOnPreparedListener(null)
            setOnErrorListener(null)
            release()
            state = PlayerState.END
            // Cleared so that later notifyError calls are silent; after this, every query sees a
            // null player, logs an error and returns false or null.
            errorListener = null
            pausedByUser = false
        }
        player = null
    }

    /**
     * 以下API是MediaPlayer制定的状态扭转方法
     */
    private fun initPlayer(uri: Uri) {
        log("initPlayer mCurrentState=$state")
        player?.let {
            // Only IDLE is accepted; any other state is reported and the data source is not set.
            if (EnumSet.of(PlayerState.IDLE).contains(state)) {
                setDataSource(uri)
                state = PlayerState.INITIALIZED
            } else {
                notifyError("initPlayer mCurrentState=$state")
            }
        }
    }

    private fun applyAudioAttributes() {
        log("setAudioPlayer mCurrentState=$state")
        player?.let {
            // Excludes PREPARING, ERROR and END. Exceptions from the player are only logged, not
            // passed to the listener.
            if (EnumSet.of(
                    PlayerState.IDLE,
                    PlayerState.INITIALIZED,
                    PlayerState.PREPARED,
                    PlayerState.STARTED,
                    PlayerState.PAUSED,
                    PlayerState.STOPPED,
                    PlayerState.PLAYBACK_COMPLETED
                ).contains(state)
            ) {
                try {
                    player?.setAudioAttributes(audioAttributes)
                } catch (e: Throwable) {
                    error("setAudioPlayer error: ${e.message}")
                }
            } else {
                notifyError("startPlayer mCurrentState=$state")
            }
        }
    }

    private fun startPlayer() {
        log("startPlayer mCurrentState=$state")
        player?.let {
            if (EnumSet.of(
                    PlayerState.PREPARED,
                    PlayerState.STARTED,
                    PlayerState.PAUSED,
                    PlayerState.PLAYBACK_COMPLETED
                ).contains(state)
            ) {
                it.start()
                state = PlayerState.STARTED
            } else {
                notifyError("startPlayer mCurrentState=$state")
            }
        }


    }

    private fun pausePlayer() {
        log("pausePlayer mCurrentState=$state")
        player?.let {
            // PAUSED is accepted too, so a repeated pause is harmless.
            if (EnumSet.of(PlayerState.STARTED, PlayerState.PAUSED).contains(state)) {
                it.pause()
                state = PlayerState.PAUSED
            } else {
                notifyError("pausePlayer mCurrentState=$state")
            }
        }

    }

    private fun stopPlayer() {
        log("stopPlayer mCurrentState=$state")
        player?.let {
            // STOPPED is included so that a repeated stop is allowed.
            if (EnumSet.of(
                    PlayerState.PREPARED,
                    PlayerState.STARTED,
                    PlayerState.STOPPED,
                    PlayerState.PAUSED,
                    PlayerState.PLAYBACK_COMPLETED
                ).contains(state)
            ) {
                it.stop()
                state = PlayerState.STOPPED
            } else {
                notifyError("stopPlayer mCurrentState=$state")
            }
        }

    }

    private fun resetPlayer() {
        log("resetPlayer mCurrentState=$state")
        player?.let {
            // The player is released on error, so reset is skipped in ERROR and reported instead.
            if (state == PlayerState.ERROR) {
                notifyError("resetPlayer mCurrentState=$state")
                return
            }
            // The native reset and the mirror's IDLE go together, so the next prepare sees IDLE.
            it.reset()
            mCurrentPosition = 0
            state = PlayerState.IDLE
            pausedByUser = false
        } ?: notifyError("resetPlayer mCurrentState=$state")
    }

    private fun seekTo(msec: Int) {
        log("seekToPlayer mCurrentState=$state  msec=$msec")
        player?.let {
            if (EnumSet.of(
                    PlayerState.PREPARED,
                    PlayerState.STARTED,
                    PlayerState.PAUSED,
                    PlayerState.PLAYBACK_COMPLETED
                ).contains(state)
            ) {
                // The seek is asynchronous; its result arrives in the seek-complete listener.
                it.seekTo(msec)
            } else {
                notifyError("seekToPlayer mCurrentState=$state")
            }
        }
    }

    private fun prepareAsync() {
        log("prepareAsyncPlayer mCurrentState=$state")
        player?.let {
            // If prepareAsync throws, the state stays INITIALIZED and the failure is only logged.
            if (EnumSet.of(PlayerState.INITIALIZED, PlayerState.STOPPED).contains(state)) {
                try {
                    it.prepareAsync()
                    state = PlayerState.PREPARING
                } catch (e: Throwable) {
                    error("prepareAsyncPlayer error: ${e.message}")
                }
            } else {
                notifyError("prepareAsyncPlayer mCurrentState=$state")
            }
        }
    }

    /**
     * The is-methods compare only the mirrored state, not the native player. With no player, they
     * log an error and return false.
     */
    fun isIdle(): Boolean {
        player?.let {
            if (state == PlayerState.IDLE) {
                log("isIdle mCurrentState=$state")
                return true
            }
            return false
        } ?: error("isIdle mPlayer is null")
        return false
    }

    fun isPrepared(): Boolean {
        player?.let {
            if (state == PlayerState.PREPARED) {
                log("isPrepared mCurrentState=$state")
                return true
            }
            return false
        } ?: error("isPrepared mPlayer is null")
        return false
    }

    fun isPlaying(): Boolean {
        player?.let {
            if (state == PlayerState.STARTED) {
                log("isPlaying mCurrentState=$state")
                return true
            }
            return false
        } ?: error("isPlaying mPlayer is null")
        return false
    }

    fun isPaused(): Boolean {
        player?.let {
            if (state == PlayerState.PAUSED) {
                log("isPaused mCurrentState=$state")
                return true
            }
            return false
        } ?: error("isPaused mPlayer is null")
        return false
    }

    fun isCompleted(): Boolean {
        player?.let {
            if (state == PlayerState.PLAYBACK_COMPLETED) {
                log("isCompleted mCurrentState=$state")
                return true
            }
            return false
        } ?: error("isCompleted mPlayer is null")
        return false
    }

    /**
     * Returns null only when the player is null, as after onDestroy.
     */
    fun getState(): PlayerState? {
        player?.let { return state }
            ?: error("getState mPlayer is null")
        return null
    }

    fun getCurrentPosition(): Int? {
        player?.let {
            // INITIALIZED, ERROR and END are excluded; there, the error is reported and null is
            // returned.
            if (EnumSet.of(
                    PlayerState.IDLE,
                    PlayerState.PREPARING,
                    PlayerState.PREPARED,
                    PlayerState.STARTED,
                    PlayerState.PAUSED,
                    PlayerState.STOPPED,
                    PlayerState.PLAYBACK_COMPLETED
                ).contains(state)
            ) {
                return it.currentPosition
            } else {
                notifyError("getCurrentPosition mCurrentState=$state")
            }
        } ?: error("getCurrentPosition mPlayer is null")

        return null
    }

    /**
     * No state check here; initPlayer does it. A failure is only logged.
     */
    private fun setDataSource(uri: Uri) {
        try {
            player?.setDataSource(BaseApp.INSTANCE, uri)
            log("setResFromUri successfully!")
        } catch (e: Throwable) {
            error("setResFromUri error: ${e.message} uri=$uri")
        }
    }

    private fun setLooping(b: Boolean) {
        player?.let {
            // Allowed in every state except INITIALIZED, ERROR and END.
            if (EnumSet.of(
                    PlayerState.IDLE,
                    PlayerState.PREPARING,
                    PlayerState.PREPARED,
                    PlayerState.STARTED,
                    PlayerState.PAUSED,
                    PlayerState.STOPPED,
                    PlayerState.PLAYBACK_COMPLETED
                ).contains(state)
            ) {
                it.isLooping = b
            } else {
                notifyError("setPlayerLooping mCurrentState=$state")
            }
        } ?: error("setPlayerLooping mPlayer is null")
    }

    fun setErrorListener(listener: ErrorListener) {
        errorListener = listener
    }

    /**
     * Does nothing when no listener is set or after onDestroy.
     */
    private fun notifyError(msg: String) {
        errorListener?.onError(msg)
    }

    /**
     * Mirrors the MediaPlayer lifecycle states.
     */
    enum class PlayerState {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED, ERROR, END
    }

    /**
     * Declared as a fun interface so a caller can pass a lambda.
     */
    fun interface ErrorListener {
        fun onError(msg: String)
    }

    private fun log(message: String) {
        OLabLogger.debug(LOG_TAG, message)
    }

    /**
     * This member takes precedence over Kotlin's standard error(), which throws; inside this
     * class, error(...) only logs.
     */
    private fun error(message: String) {
        OLabLogger.error(LOG_TAG, message)
    }

    companion object {
        private const val LOG_TAG = "MediaPlayerAider"
    }
}
