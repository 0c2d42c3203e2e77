/*
 * Shows a dispatch screen that shares the host's DisPatchViewModel. About 1.5 seconds after each
 * resume it hands off to the ringtone editor through a runnable posted on cardTitle. onPause
 * removes that runnable, so leaving sooner cancels the hand-off and the next resume restarts the
 * full delay.
 */
package com.heytap.lab.modules.home.ui

import com.heytap.lab.R
import com.heytap.lab.base.ui.BaseVMFragment
import com.heytap.lab.databinding.FragmentDispatchBinding
import com.heytap.lab.modules.home.viewmodel.DisPatchViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class DisPatchFragment : BaseVMFragment<DisPatchViewModel, FragmentDispatchBinding>() {

    override val viewModel: DisPatchViewModel by lazy { getSharedViewModel<DisPatchViewModel>() }

    override fun observeData() {

    }

    private var router: String =
        "labrouter://deeplink/lab%3A%2F%2Fringtone%2Fmain"

    override fun initView() {

    }

    // Opens the ringtone editor and closes the hosting activity
    private val runnable = java.lang.Runnable {
        // Skipped when detached; the cast throws ClassCastException unless the host is
        // DisPatchActivity.
        activity?.let {
            (it as DisPatchActivity).startRingtoneEdit()
            it.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        mBinding.cardTitle.postDelayed(runnable, 1500)
    }

    override fun onPause() {
        super.onPause()
        mBinding.cardTitle.removeCallbacks(runnable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutResId() = R.layout.fragment_dispatch
}
