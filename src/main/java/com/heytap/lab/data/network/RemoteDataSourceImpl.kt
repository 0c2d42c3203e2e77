/*
 * Guards network calls and interprets their responses for a ConfigSource, turning every outcome
 * into a Result2. fetchWithNetworkCheck checks a UserPrefs flag and connectivity before running a
 * call, and shows a toast and reports a toast code when the device is offline. executeResponse
 * maps a LabResponse code through ResultCode. On success it stores the response userKey in
 * UserPrefs and runs the caller's callbacks; otherwise it runs onFailure, reacts to the specific
 * code and returns a Failure. UserPrefs is fetched from Koin's global context each time it is
 * needed, so Koin must be started before these methods run.
 */
package com.heytap.lab.data.network

import com.heytap.lab.BaseApp
import com.heytap.lab.base.R
import com.heytap.lab.data.api.LabResponse
import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.api.ResultCode
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.account.AccountHelper
import com.heytap.lab.utils.device.NetworkUtils
import com.heytap.lab.utils.extensions.showToastResourceSuspend
import com.heytap.lab.utils.track.StaticDcsManager
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.koin.core.context.GlobalContext

open class RemoteDataSourceImpl: ConfigSource {
    companion object {
        private const val TAG = "RemoteDataSource"
    }

    /**
     * Runs call only when the privacy statement is agreed and a network is available, otherwise
     * returns a Failure without calling it. Any exception from call or from the checks becomes a Failure with errorMessage as its text
     * and the original exception as cause.
     */
    suspend fun <T> fetchWithNetworkCheck(
        call: suspend () -> Result2<T>,
        errorMessage: String
    ): Result2<T> {
        return try {
            // UserPrefs is looked up from Koin on every call instead of being held in a field, and
            // a failed lookup lands in the catch below.
            val userPrefs = GlobalContext.get().koin.get<UserPrefs>()
            // A true ctaStatus returns straight out of the function, so no toast is shown and call
            // never runs.
            if (userPrefs.ctaStatus) {
                return Result2.Failure(
                    IOException(BaseApp.INSTANCE.getString(R.string.no_network_cta), null)
                )
            }
            if (!NetworkUtils.isNetworkAvailable(BaseApp.INSTANCE)) {
                // when (true) takes the first branch whose condition holds, so airplane mode wins
                // over SIM state. For example, a phone with a SIM and mobile data switched off
                // shows no_network and reports no toast code, while one with mobile data on
                // reports 4.
                when (true) {
                    NetworkUtils.isAirplaneModeOn(BaseApp.INSTANCE) ->
                        showToastResourceSuspend(resId = R.string.no_network_with_airplane_mode).also {
                            StaticDcsManager.reportToastWay(1)
                        }
                    NetworkUtils.hasSim(BaseApp.INSTANCE) ->
                        if (NetworkUtils.isMobileDataOff(BaseApp.INSTANCE))
                            showToastResourceSuspend(resId = R.string.no_network)
                        else showToastResourceSuspend(resId = R.string.bad_network_with_sim_closed).also {
                            StaticDcsManager.reportToastWay(4)
                        }
                    else ->
                        showToastResourceSuspend(resId = R.string.bad_network_without_sim).also {
                            StaticDcsManager.reportToastWay(3)
                        }
                }
                OLabLogger.warn(TAG, "network_status_error")
                // Every offline branch ends here, so the caller gets the same failure text
                // whichever toast was shown.
                Result2.Failure(IOException(BaseApp.INSTANCE.getString(R.string.network_status_error), null))
            } else {
                call()
            }
        } catch (e: Exception) {
            // This catch also receives exceptions thrown by call itself, so a failing call shows
            // the network_failed toast as well.
            OLabLogger.warn(TAG, e.message.toString())
            showToastResourceSuspend(resId = R.string.network_failed)
            Result2.Failure(IOException(errorMessage, e))
        }
    }

    /**
     * The body is wrapped in Success unchanged, and anything thrown while building it becomes a
     * logged Failure.
     */
    suspend fun wrapResponse(response: ResponseBody): Result2<ResponseBody> = coroutineScope {
        try {
            Result2.Success(response)
        } catch (e: Exception) {
            OLabLogger.warn(TAG, e.message.toString())
            Result2.Failure(e)
        }
    }

    suspend fun <T> executeResponse(
        response: LabResponse<out T?>,
        onSuccess: (suspend CoroutineScope.() -> Unit)? = null,
        onData: (suspend CoroutineScope.(T) -> Unit)? = null,
        onFailure: (suspend CoroutineScope.() -> Unit)? = null
    ): Result2<T> = coroutineScope {
        OLabLogger.warn(TAG, " code =" + response.code + "  message =" + response.message)
        // Every code other than SUCCESS goes to the failure branch, including TOKEN_EXPIRED and
        // the timeout codes handled below.
        val resultCode = ResultCode.fromCode(response.code)
        when (resultCode) {
            ResultCode.SUCCESS -> {
                try {
                    storeToken(response.userKey)
                    // onSuccess runs before onData, which runs only when data came. An exception from
                    // either callback, or from storing the token, turns the success into a Failure.
                    onSuccess?.invoke(this)
                    response.data?.let { onData?.invoke(this, it) }
                    Result2.Success(response.data)
                } catch (e: Exception) {
                    OLabLogger.error(TAG, e.message.toString())
                    Result2.Failure(e)
                }
            }
            else -> {
                // onFailure runs before the code-specific reaction and is outside any try, so an
                // exception from it propagates to the caller.
                onFailure?.invoke(this)
                when (resultCode) {
                    ResultCode.TOKEN_EXPIRED -> {
                        withContext(Dispatchers.Main) {
                            // Logout runs on the main dispatcher and receives the enclosing
                            // coroutineScope, and executeResponse waits for withContext to finish
                            // before it returns.
                            AccountHelper.logout(this@coroutineScope)
                        }
                    }
                    ResultCode.TIME_OUT_ERROR ->
                        showToastResourceSuspend(resId = R.string.bad_network)
                    ResultCode.TIMESTAMP_EXPIRED ->
                        showToastResourceSuspend(resId = R.string.network_timestamp_timeout)
                    else ->
                        showToastResourceSuspend(resId = R.string.server_exception).also {
                            StaticDcsManager.reportToastWay(0)
                        }
                }
                // Whatever the code, the failure carries the server's message as the IOException
                // text.
                Result2.Failure(IOException(response.message))
            }
        }
    }

    private fun storeToken(token: String?) {
        val userPrefs = GlobalContext.get().koin.get<UserPrefs>()
        // Null and empty tokens both store an empty string, so a success without a userKey clears
        // any earlier key.
        userPrefs.userKey = if (token.isNullOrEmpty()) {
            ""
        } else token
    }
}
