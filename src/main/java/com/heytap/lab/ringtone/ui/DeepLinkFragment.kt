/*
 * Handles a deep link that asks for a shared ringtone to be downloaded, then opens the ringtone
 * editor with it. initView keeps the launching intent's Uri. Once the shared DisPatchViewModel
 * reports showLoading as false, the Uri is checked and saveRingtone is called. uiState then either
 * launches RingtoneEditActivity or shows a retry button that calls saveRingtone again. pendingUri
 * and isPaused hold back the launch while the fragment is paused and repeat it from onResume.
 */
package com.heytap.lab.ringtone.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.Observer
import com.heytap.lab.base.ui.BaseVMFragment
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.databinding.FragmentDeeplinkBinding
import com.heytap.lab.ringtone.viewmodel.DisPatchViewModel
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.track.StaticDcsManager
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DeepLinkFragment : BaseVMFragment<DisPatchViewModel, FragmentDeeplinkBinding>() {

    /**
     * sharedViewModel scopes the view model to the hosting activity, so the activity and this
     * fragment observe the same download state.
     */
    override val viewModel: DisPatchViewModel by sharedViewModel()

    /**
     * Holds the last successfully downloaded uri so onResume can repeat a launch that was skipped
     * while paused.
     */
    private var pendingUri: String? = null
    private var isPaused = false

    private var objectKey: String? = null
    private var mUri: Uri? = null
    private var icon: String? = null
    private var titleColor: String? = null
    private var contentColor: String? = null

    companion object {
    }

    override fun getLayoutResId(): Int = R.layout.fragment_deeplink

    override fun initView() {
        // Only stored here; the Uri is parsed later, when showLoading first emits false.
        mUri = activity?.intent?.data
    }

    private fun parseUriAndDispatch() {
        mUri?.let { uri ->
            OLabLogger.warn("DeepLinkFragment", "uri  = $uri")
            val scheme: String? = uri.scheme
            val host: String? = uri.host
            val path: String? = uri.path

            // 获取所需的参数值
            objectKey = uri.getQueryParameter("objectKey")
            icon = uri.getQueryParameter("icon")
            titleColor = uri.getQueryParameter("titleColor")
            contentColor = uri.getQueryParameter("contentColor")

            // Every one of these six values is required; if any is null or blank, the hosting
            // activity is finished.
            val canNotJump = scheme.isNullOrBlank()
                    || host.isNullOrBlank()
                    || objectKey.isNullOrBlank()
                    || titleColor.isNullOrBlank()
                    || contentColor.isNullOrBlank()
                    || icon.isNullOrBlank()
            if (canNotJump) {
                OLabLogger.warn("DeepLinkFragment", "can't jump")
                activity?.finish()
            }

            if (scheme == "lab" && host == "dispatch" && path == "/main" && isValidObjectKey(objectKey)) {
                objectKey?.let {
                    val defaultName = resources.getString(R.string.download_share)
                    viewModel.saveRingtone(it, defaultName)
                }
            }
        }
    }

    private fun isValidObjectKey(objectKey: String?): Boolean {
        // Caps the key at 199 characters; a 200-character key is rejected.
        return objectKey != null && objectKey.length < 200
    }

    private fun gotoRingtone(uri: String?) {
        OLabLogger.warn("DeepLinkFragment", "gotoRingtone uri = $uri isPause = $isPaused")
        // While paused, the launch is skipped; onResume calls this again with pendingUri.
        if (isPaused) return
        runCatching {
            val intent = Intent().apply {
                putExtra("share", true)
                putExtra("uri", uri)
                putExtra("resId", icon)
                // Joins both colours into one extra: titleColor=fff and contentColor=000 give
                // "#fff,#000".
                putExtra("color", "#$titleColor,#$contentColor")
                putExtra("from", "DispatchActivity")
                putExtra("skip_ringtone_statement", true)
            }

            activity?.let {
                intent.setClass(it, RingtoneEditActivity::class.java)
            }
            startActivity(intent)

        }.onSuccess {
            // After the editor starts, the start way 1 is reported, the activity is flagged as
            // having started the editor, and then it finishes.
            StaticDcsManager.reportRingtoneStartWay(1)
            (activity as DisPatchActivity).setRingtoneEditStarted(true)
            activity?.finish()

        }.onFailure {
            OLabLogger.error("DeepLinkFragment", "startRingtoneEditActivity failed: ${it.message}")
        }
    }

    override fun observeData() {
        viewModel.run {
            showLoading.observe(viewLifecycleOwner) {
                // A false loading flag is what starts URI parsing and the first download.
                if (!it) parseUriAndDispatch()
            }
            uiState.observe(viewLifecycleOwner, Observer { uiState ->
                OLabLogger.warn("DeepLinkFragment", "startObserve mUiState...")
                // A state is acted on only when both showLoading and error are non-null.
                uiState.showLoading?.let { showLoading ->
                    uiState.error?.let { showError ->

                        if (showLoading) {
                            hideRetryButton()
                        } else {
                            if (!showError) {
                                pendingUri = uiState.uri
                                gotoRingtone(uiState.uri)
                            } else {
                                showDownloadFailed()
                            }
                        }
                    }
                }
            })
            progress.observe(viewLifecycleOwner) {
                if (mBinding.percentProgress.visibility == View.VISIBLE)
                    // Progress arrives as a percent and is scaled to a fraction: 45 becomes 0.45f,
                    // and it is applied only while the bar is visible.
                    mBinding.percentProgress.setPercentage(it * 0.01f)
            }
        }
    }

    private fun showDownloadFailed() {
        mBinding.percentProgress.visibility = View.GONE
        mBinding.summary.setText(R.string.download_ringtone_fail)
        mBinding.again.visibility = View.VISIBLE
        // Retry shows the progress bar and the downloading text again, then calls saveRingtone
        // with the same objectKey.
        mBinding.again.setOnClickListener {
            objectKey?.let {
                mBinding.percentProgress.visibility = View.VISIBLE
                mBinding.summary.setText(R.string.ringtone_downloading)
                val defaultName = resources.getString(R.string.download_share)
                viewModel.saveRingtone(it, defaultName)
            }
        }
    }

    private fun hideRetryButton() {
        mBinding.again.visibility = View.GONE
    }

    override fun onResume() {
        isPaused = false
        // Repeats a launch that was skipped because the download finished while paused.
        pendingUri?.let {
            OLabLogger.warn("DeepLinkFragment", "onResume downLoadAndGotoRingtone")
            gotoRingtone(it)
        }
        super.onResume()
    }

    override fun onPause() {
        isPaused = true
        super.onPause()
    }
}
