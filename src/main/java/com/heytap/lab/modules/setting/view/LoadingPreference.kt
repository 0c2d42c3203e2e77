/*
 * Settings row whose widget shows a progress spinner, an arrow and a status text. Each setter
 * stores its value and calls notifyChanged so the row is bound again. onBindViewHolder then
 * applies all three stored values to whichever holder is bound. By default the spinner is hidden,
 * the arrow shown and the text null.
 */
package com.heytap.lab.modules.setting.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.heytap.lab.R

/**
 * A settings row that shows a spinner while its task runs, and a status text and an arrow after.
 */
class LoadingPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {
    private var progressVisibility = View.GONE
    private var arrowIconVisibility = View.VISIBLE
    private var statusText: String? = null

    init {
        widgetLayoutResource = R.layout.preference_widget_loading
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Views missing from the widget layout are skipped rather than failing the bind.
        holder.findViewById(R.id.loading_progress)?.visibility = progressVisibility
        holder.findViewById(R.id.loading_arrow)?.visibility = arrowIconVisibility
        (holder.findViewById(R.id.loading_status) as? TextView)?.text = statusText
    }

    fun setProgressVisibility(visibility: Int) {
        progressVisibility = visibility
        notifyChanged()
    }

    fun setArrowIconVisibility(visibility: Int) {
        arrowIconVisibility = visibility
        notifyChanged()
    }

    fun setStatusText(text: String?) {
        statusText = text
        notifyChanged()
    }
}
