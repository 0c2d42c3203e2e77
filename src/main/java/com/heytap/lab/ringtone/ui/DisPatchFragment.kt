/*
 * Once the fragment is visible, it waits 1500 ms and then has the hosting DisPatchActivity open
 * the ringtone edit screen and finish. The task is posted in onResume and removed in onPause, so
 * leaving early cancels it and each resume restarts the full delay.
 */
package com.heytap.lab.ringtone.ui

import androidx.lifecycle.ViewModelStoreOwner
import com.heytap.lab.base.ui.BaseVMFragment
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.databinding.FragmentDispatchRingtoneBinding
import com.heytap.lab.ringtone.viewmodel.DisPatchViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DisPatchFragment : BaseVMFragment<DisPatchViewModel, FragmentDispatchRingtoneBinding>() {

    override val viewModel by sharedViewModel<DisPatchViewModel>(from = { activity as ViewModelStoreOwner })
    private val runnable = Runnable {
        activity?.apply {
            (this as DisPatchActivity).startRingtoneEditActivity()
            finish()
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_dispatch_ringtone

    override fun initView() {
    }

    override fun observeData() {
    }

    override fun onResume() {
        super.onResume()
        mBinding.root.postDelayed(runnable, 1500)
    }

    override fun onPause() {
        super.onPause()
        mBinding.root.removeCallbacks(runnable)
    }
}
