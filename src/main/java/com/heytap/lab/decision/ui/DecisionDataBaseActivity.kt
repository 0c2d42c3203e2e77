package com.heytap.lab.decision.ui

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.databinding.ViewDataBinding
import com.garberex.appcompat.dialog.app.COUIRotatingSpinnerDialog
import com.garberex.appcompat.widget.COUIEditText
import com.garberex.appcompat.widget.toolbar.COUIToolbar
import com.heytap.lab.base.BaseViewModel
import com.heytap.lab.base.ui.BaseVMActivity
import com.heytap.lab.decision.R

/**
 * The decision editor that the add and edit screens share (activity_decision_edit): a subject, one
 * row per option with a blank row at the end for the next one, and a toolbar whose navigation
 * button goes back and whose Save item submits. Save is enabled only for a subject with at least
 * two options, the fewest a wheel takes.
 */
abstract class DecisionDataBaseActivity<VM : BaseViewModel, BD : ViewDataBinding> :
    BaseVMActivity<VM, BD>() {

    /**
     * The state the activity was created with, null on a first start.
     */
    protected var mSavedInstanceState: Bundle? = null

    private var loadingDialog: COUIRotatingSpinnerDialog? = null
    private var saveItem: MenuItem? = null

    protected val optionRootView: ViewGroup
        get() = findViewById(R.id.option_root_view)

    private val subjectView: EditText
        get() = findViewById(R.id.et_subject)

    /**
     * The text of one option row.
     */
    class DecisionOption(val option: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        mSavedInstanceState = savedInstanceState
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutResId(): Int = R.layout.activity_decision_edit

    override fun isForceLightMode(): Boolean = true

    override fun initView() {
        val toolbar: COUIToolbar = findViewById(R.id.decision_edit_toolbar)
        toolbar.title = title
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener {
            onNavigateBack(true)
            finish()
        }
        saveItem = toolbar.menu.add(R.string.decision_save).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                // The loading dialog covers Save until the next uiState arrives and hides it.
                showLoading(R.string.ringtone_loading)
                onSubmit()
                true
            }
        }
        subjectView.addTextChangedListener(inputWatcher(subjectView))
        updateSaveItem()
        updateView()
    }

    override fun onBackPressed() {
        onNavigateBack(false)
        super.onBackPressed()
    }

    /**
     * Adds an option row with the given text at the end; it takes the focus when asked to.
     */
    fun addOptionView(text: String, requestFocus: Boolean) {
        val row = COUIEditText(this, null)
        row.inputType = InputType.TYPE_CLASS_TEXT
        row.setHint(R.string.decision_option_hint)
        row.setText(text)
        row.addTextChangedListener(inputWatcher(row))
        optionRootView.addView(row)
        if (requestFocus) {
            row.requestFocus()
        }
        updateSaveItem()
    }

    /**
     * The option rows in order, trimmed; blank rows only when includeBlank is true.
     */
    fun collectOptions(includeBlank: Boolean): List<DecisionOption> {
        val options = mutableListOf<DecisionOption>()
        for (i in 0 until optionRootView.childCount) {
            val text = (optionRootView.getChildAt(i) as EditText).text.toString().trim()
            if (includeBlank || text.isNotEmpty()) {
                options.add(DecisionOption(text))
            }
        }
        return options
    }

    fun showLoading(@StringRes msg: Int) {
        hideLoading()
        loadingDialog = COUIRotatingSpinnerDialog(this, R.style.DialogDarkTheme).apply {
            setTitle(msg)
            setCancelable(false)
            show()
        }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun onDestroy() {
        hideLoading()
        super.onDestroy()
    }

    /**
     * Typing into the last option row appends the next blank row.
     */
    private fun inputWatcher(view: EditText) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            val count = optionRootView.childCount
            if (!s.isNullOrBlank() && count > 0 && optionRootView.getChildAt(count - 1) === view) {
                addOptionView("", false)
            }
            updateSaveItem()
        }
    }

    private fun updateSaveItem() {
        saveItem?.isEnabled =
            subjectView.text.toString().isNotBlank() && collectOptions(false).size >= 2
    }

    /**
     * Sets up the screen's own views, once the editor is in place.
     */
    abstract fun updateView()

    /**
     * Save was tapped.
     */
    abstract fun onSubmit()

    /**
     * The screen is left without saving: by the toolbar's navigation button (true) or by Back.
     */
    abstract fun onNavigateBack(isNavigationClick: Boolean)
}
