package com.heytap.lab.ringtone.ui

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.garberex.appcompat.dialog.app.COUIRotatingSpinnerDialog
import com.garberex.appcompat.dialog.app.ColorListDialog
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.widget.tablayout.COUITabLayoutMediator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.heytap.lab.base.ui.BaseVMActivity
import com.heytap.lab.modules.base.helper.ShareHelper
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.bean.MyRingtoneInfo
import com.heytap.lab.ringtone.bean.NoSpaceDialogType
import com.heytap.lab.ringtone.callback.NoSpaceDialogCallback
import com.heytap.lab.ringtone.callback.RingtoneInfoCallback
import com.heytap.lab.ringtone.databinding.ActivityRingtoneBinding
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.ringtone.utils.RingtoneCommonUtils
import com.heytap.lab.ringtone.utils.RingtoneStorage
import com.heytap.lab.ringtone.view.EditView
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.setHeight
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The ringtone screen: the editor (grid, speed, voice volume) over the playing ringtone, the
 * library and mine tabs, the record panel and the generate button. Started by the dispatch
 * screens and the ringtone deep link with the extras from, skip_ringtone_statement, share, uri,
 * resId and color.
 */
class RingtoneEditActivity : BaseVMActivity<RingtoneViewModel, ActivityRingtoneBinding>() {

    public override val viewModel: RingtoneViewModel by viewModel()

    val binding: ActivityRingtoneBinding
        get() = mBinding

    /** Height of the voice volume bar while a recording is mixed in. */
    var pendingSelection = 0
    var isRecording = false
    var libraryItemList: List<MyRingtoneInfo> = emptyList()
    var shouldAutoOpenPanel = false
    var shouldResumeFromClearStorage = false
    var panelDismissing = false
    var recordPanelFragment: COUIBottomSheetDialogFragment? = null
    var loadingDialog: COUIRotatingSpinnerDialog? = null
    var mineFragment: RingtoneMineFragment? = null
    var libraryFragment: RingtoneLibraryFragment? = null
    var navColors = "#999999,#7A7A7A"
    var currentRingtone: MyRingtoneInfo? = null

    private val statementHelper by lazy(PanelContentFactory)

    override fun getLayoutResId(): Int = R.layout.activity_ringtone

    override fun initView() {
        RingtoneResManager.instance.onCreate()
        val titles = arrayOf(getString(R.string.ringtone_library), getString(R.string.ringtone_mine))
        binding.ringtoneLibraryViewPagerTabLayout.offscreenPageLimit = 1
        binding.ringtoneLibraryViewPagerTabLayout.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = titles.size

            override fun createFragment(position: Int): Fragment = if (position == 0) {
                RingtoneLibraryFragment().also { library ->
                    libraryFragment = library
                    library.selectionListener = RingtoneInfoCallback { applyRingtone(it) }
                    library.adapterCallback = NoSpaceDialogCallback { type ->
                        showNoSpaceDialog(type) { shouldResumeFromClearStorage = it }
                    }
                }
            } else {
                RingtoneMineFragment().also { mine ->
                    mineFragment = mine
                    mine.enterByShare = intent.getBooleanExtra("share", false)
                }
            }
        }
        COUITabLayoutMediator(binding.ringtoneLibraryTabLayout, binding.ringtoneLibraryViewPagerTabLayout, TabTitleSetter(titles)).attach()
        binding.ringtoneLibraryViewPagerTabLayout.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            private var selected = -1

            override fun onPageSelected(position: Int) {
                pageFragment(selected)?.onViewPagerUnselected()
                selected = position
                pageFragment(position)?.onViewPagerSelected()
            }
        })
        binding.ringtoneEditEdit.start()
        binding.ringtoneEditSpeed.start()
        binding.ringtoneEditEdit.onTouchZoneListener = object : EditView.TouchZoneListener {
            override fun onTouchZoneChanged(xRatioOfWidth: Float, yRatioOfHeight: Float) {
                binding.ringtoneContent.updateTouchColor(xRatioOfWidth, yRatioOfHeight)
            }
        }
        binding.ringtoneLlChoose.setOnClickListener { binding.ringtoneLibraryViewPagerTabLayout.currentItem = 0 }
        binding.ringtoneLlRecord.setOnClickListener { triggerOpenRecordPanel() }
        binding.ringtoneBtnGenerate.setOnClickListener { generate() }
    }

    override fun initData() {
        shouldAutoOpenPanel = intent.getBooleanExtra("share", false)
        OLabLogger.warn(TAG, "from=${intent.getStringExtra("from")} share=$shouldAutoOpenPanel")
        if (shouldAutoOpenPanel) {
            val color = intent.getStringExtra("color") ?: navColors
            // Mine takes a list only once its grid has the adapter, made in a post of the grid: the
            // received ringtone is fetched in a post after that one.
            supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                    if (f is RingtoneMineFragment) v.findViewById<View>(R.id.ringtone_mine_grid).post {
                        viewModel.fetchMyRingtones(
                            timbreName = intent.getStringExtra("uri"),
                            picUrl = intent.getStringExtra("resId"),
                            color = color,
                            isH5Share = true
                        )
                    }
                }
            }, false)
        }
        // The card's route sends the flag as the query text "true", the dispatch screens as a boolean.
        if (intent.extras?.get("skip_ringtone_statement")?.toString() != "true" && statementHelper.isPrivacyAccepted()) {
            statementHelper.showPrivacyStatement(this) { startDefault() }
        } else {
            startDefault()
        }
    }

    private fun startDefault() {
        loadingDialog = COUIRotatingSpinnerDialog(this, R.style.DialogDarkTheme).apply {
            setTitle(getString(R.string.ringtone_downloading))
            show()
        }
        viewModel.startDefaultRingtone()
    }

    override fun observeData() {
        viewModel.ringtoneListLiveData.observe(this, LibraryListObserver(viewModel, this))
        viewModel.recordResultLiveData.observe(this, RecordPanelObserver(viewModel, this))
        viewModel.saveResultLiveData.observe(this, SavingStateObserver(viewModel, this))
        viewModel.downloadStateLiveData.observe(this, SpaceCheckObserver(viewModel, this))
        viewModel.shareStateLiveData.observe(this) { state ->
            // A link made for the shared ringtone goes out through the channel the user picked.
            if (!state.show && !state.consumed && !state.shareUrl.isNullOrEmpty()) {
                state.consumed = true
                ShareHelper.performShare(
                    this, state.type, viewModel,
                    ShareHelper.ShareCard(state.shareUrl, getString(R.string.ringtone_title), getString(R.string.ringtone_share), state.picUri)
                )
            }
        }
    }

    private fun pageFragment(position: Int): RingtoneInfoFragment<*, *>? = when (position) {
        0 -> libraryFragment
        1 -> mineFragment
        else -> null
    }

    /** The ringtone picked in the library becomes the one that is edited and saved. */
    private fun applyRingtone(info: MyRingtoneInfo) {
        currentRingtone = info
        binding.ringtoneTxtType.text = getString(RingtoneCommonUtils.getStringId(info.name, R.string.ringtone_ease))
    }

    /** The save is named and coloured after the ringtone whose audio plays, picked with Use or not. */
    private fun generate() {
        val playing = File(RingtoneResManager.instance.resFullDir ?: "Ease").name
        val info = libraryItemList.firstOrNull { it.path == playing } ?: MyRingtoneInfo()
        navColors = "${info.titleColor},${info.contentColor}"
        loadingDialog = COUIRotatingSpinnerDialog(this, R.style.DialogDarkTheme).apply {
            setTitle(getString(R.string.ringtone_saving))
            show()
        }
        viewModel.stopPreview()
        viewModel.saveAndShowRingtone(getString(RingtoneCommonUtils.getStringId(info.name, R.string.ringtone_ease)), info.icon)
    }

    fun applyPanelOffset(height: Float) {
        mineFragment?.updateLayoutOffset(0f, height)
        libraryFragment?.applyPanelOffset(0f, height)
        // The card then holds the tabs over these rows, as far as the screen allows.
        binding.ringtoneLibrary.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun showMineFragment() {
        binding.ringtoneLibraryViewPagerTabLayout.currentItem = 1
    }

    /**
     * The no-space dialog: the positive button opens the storage cleaner (its request code tells
     * which job waits for space), the negative one cancels, or quits when the screen can't work.
     */
    fun showNoSpaceDialog(type: NoSpaceDialogType, msgRes: Int?, onClear: (() -> Unit)?, onCancel: () -> Unit) {
        COUIAlertDialog.Builder(this, R.style.DialogDarkTheme)
            .setTitle(msgRes ?: R.string.ringtone_no_space)
            .setPositiveButton(R.string.ringtone_clear_space) { _, _ ->
                RingtoneCommonUtils.startClearStorage(this, type.clearRequestCode)
                onClear?.invoke()
            }
            .setNegativeButton(type.negBtnTxtId) { _, _ ->
                onCancel()
                if (type.finishAty) finish()
            }
            .setCancelable(false).create().show()
    }

    /** result is true when the user went to free space. */
    fun showNoSpaceDialog(type: NoSpaceDialogType, result: (Boolean) -> Unit) {
        showNoSpaceDialog(type, null, { result(true) }) { result(false) }
    }

    /**
     * Once the default ringtone is ready, the library packs not fetched yet are downloaded
     * quietly, one unique work each.
     */
    fun triggerAutoDownload() {
        if (viewModel.downloadStateLiveData.value?.first != true) {
            return
        }
        libraryItemList.forEachIndexed { position, info ->
            if (info.from == 1 && !RingtoneStorage.isZipCached(info.path)
                && !RingtoneResManager.instance.hasSuccessMarker(info.path)
            ) {
                viewModel.downloadRingtone(info.path, position, false)
            }
        }
    }

    /** Opens the record panel; recording needs the microphone, asked for first. */
    fun triggerOpenRecordPanel() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO)
            return
        }
        if (recordPanelFragment != null) {
            return
        }
        val record = RingtoneRecordFragment()
        record.touchListener = OutsideTouchListener(record, this)
        record.keyListener = KeyVolumeListener(record, this)
        val destroyAction = RecordDestroyAction(record, this)
        record.onDestroyCallback = {
            destroyAction.invoke()
            fadeMask()
        }
        val panel = COUIBottomSheetDialogFragment()
        panel.setPanelFragment(record)
        panelDismissing = false
        recordPanelFragment = panel
        panel.show(supportFragmentManager, "record")
        supportFragmentManager.executePendingTransactions()
        val dragListener = PanelDragListener(record, this)
        (panel.dialog as? COUIBottomSheetDialog)?.behavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    dragListener.onDragging()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // The panel covers the controls until it closes.
        binding.ringtoneCardMask.visibility = View.VISIBLE
        binding.ringtoneCardMask.alpha = 1f
        binding.ringtoneLlChoose.alpha = 0f
        binding.ringtoneLlRecord.alpha = 0f
        binding.ringtoneBtnGenerate.alpha = 0f
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            triggerOpenRecordPanel()
        }
    }

    /**
     * A gesture that would leave the panel acts only while there is a take to keep or throw away;
     * otherwise the panel just closes.
     */
    fun triggerRecordAction(action: () -> Unit) {
        when (viewModel.recordResultLiveData.value) {
            RingtoneRecordFragment.RecordState.RECORD,
            RingtoneRecordFragment.RecordState.PAUSE,
            RingtoneRecordFragment.RecordState.STOP -> action()
            else -> {
                recordPanelFragment?.dismiss()
                recordPanelFragment = null
            }
        }
    }

    /** Asks whether to keep (save) or delete the take, or go back to recording. */
    fun triggerExitDialog(context: Context?, onSave: () -> Unit, onDelete: () -> Unit) {
        val dialog = ColorListDialog(context ?: this, R.style.DialogDarkTheme)
        val colors = intArrayOf(
            getColor(R.color.ringtone_item_bg_color_selected),
            getColor(R.color.ringtone_record_progress_red),
            getColor(R.color.ringtone_record_progress_grey)
        )
        dialog.setTitle(getString(R.string.ringtone_record_exit_title))
        dialog.setItems(
            arrayOf(getString(R.string.ringtone_save), getString(R.string.ringtone_delete), getString(R.string.cancel)),
            colors,
            ColorDialogClickListener(dialog, colors, this, onSave, onDelete)
        )
        dialog.show()
    }

    /** Fades the mask out and the controls back in as the panel closes. */
    private fun fadeMask() {
        ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener(AlphaUpdateListener(this, this@RingtoneEditActivity))
            duration = 300L
            start()
        }
    }

    override fun onResume() {
        super.onResume()
        RingtoneResManager.instance.onResume()
        if (shouldResumeFromClearStorage) {
            shouldResumeFromClearStorage = false
            viewModel.startDefaultRingtone()
        }
    }

    override fun onPause() {
        super.onPause()
        RingtoneResManager.instance.onPause()
    }

    override fun onDestroy() {
        loadingDialog?.dismiss()
        viewModel.stopPreview()
        viewModel.clearUiSelection()
        RingtoneResManager.instance.stopRingtone()
        RingtoneResManager.instance.releaseMusic()
        RingtoneResManager.instance.onDestroy()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "RingtoneEditActivity"
        private const val REQUEST_RECORD_AUDIO = 9404
    }
}
