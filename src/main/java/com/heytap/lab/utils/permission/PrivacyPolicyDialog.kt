/*
 * Shows two consent dialogs bound to an activity held through a WeakReference. The privacy dialog
 * is built once and cached in mDialog. Its text carries clickable policy links made by
 * buildLinkedText. Agreeing sets UserPrefs.ctaStatus to false and runs the stored callback.
 * Quitting or pressing back finishes the activity. The second dialog, showAgreementDialog, asks
 * for full-function consent only while ctaStatus is true and personalStatus is false. Both dialogs
 * use PolicyLinkSpan index 0, which opens a system statement page.
 */
package com.heytap.lab.utils.permission

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.heytap.lab.BaseApp
import com.heytap.lab.base.R
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.dpToPx
import org.koin.core.context.GlobalContext
import java.lang.ref.WeakReference

/**
 * Every use goes through mActivity.get(), and nothing is shown once the activity has been
 * collected.
 */
class PrivacyPolicyDialog(private val mActivity: WeakReference<Activity>) {

    private var mDialog:Dialog? = null

    private var agreeCallback:(() -> Unit)? = null

    /**
     * Resolved from the global Koin container when the object is created, so Koin must already be
     * started.
     */
    private val privacyStore: UserPrefs = GlobalContext.get().koin.get()

    /**
     * The dialog appears only when ctaStatus is true. The callback is stored either way but is
     * only invoked from the dialog's agree button.
     */
    fun setCallbackAndShow(agreeCallback: (() -> Unit)?) {
        this.agreeCallback = agreeCallback
        if (isAgreed()) {
            showDialog()
        }
    }

    private fun showDialog() {
        val activity = mActivity.get()
        if (activity != null) {
            // A cached dialog is re-shown only if it is hidden and the activity is still alive.
            // The layout is not rebuilt.
            mDialog?.let {
                if (!it.isShowing) {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        it.show()
                    }
                }
            } ?: run {
                val v: View = activity.layoutInflater.inflate(R.layout.dialog_privacy_content, null)
                v.findViewById<TextView>(R.id.privacy_link)
                    .setText(R.string.privacy_statement_msg_2)
                val content: TextView = v.findViewById(R.id.privacy_policy_text)
                content.run {
                    setHighlightColor(
                        activity.resources.getColor(
                            R.color.coui_transparence,
                            null
                        )
                    )
                    // The custom movement method and the touch listener set in buildLinkedText
                    // both receive events. The listener runs first.
                    movementMethod = ClickableLinkMovementMethod()
                    text = buildLinkedText(R.string.privacy_statement_msg_1,
                        intArrayOf(R.string.privacy_policy),
                        this)
                }
                val title = BaseApp.INSTANCE.getString(R.string.privacy_statement_title)
                val format = String.format(title, BaseApp.INSTANCE.getString(R.string.app_name))
                mDialog = COUIAlertDialog.Builder(activity,
                    R.style.DialogDarkTheme)
                    .setTitle(format)
                    .setView(v)
                    .setPositiveButton(R.string.statement_agree) { _: DialogInterface?, _: Int ->
                        privacyStore.ctaStatus = false
                        agreeCallback?.invoke()
                    }
                    .setNegativeButton(R.string.statement_quit) { _: DialogInterface?, _: Int -> activity.finish() }
                    .setCancelable(false)
                    .setOnKeyListener(DialogInterface.OnKeyListener { dialogInterface, keyCode, event ->
                        // Back key closes the dialog together with the activity
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Reacting only on ACTION_DOWN prevents a second dismiss and finish on
                            // ACTION_UP. Returning false still lets the dialog process the key.
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                dialogInterface.dismiss()
                                activity.finish()
                            }
                        }
                        false
                    })
                    .create()
                // Showing a dialog for a finishing or destroyed activity would fail, so creation
                // and showing are split around this check.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    mDialog?.show()
                }
            }
        }
    }

    /**
     * Formats the statement with app_name as the first argument and each id's string after it.
     * Each link string is located with indexOf, and a PolicyLinkSpan with its index is attached
     * there. For example, if the formatted text is "Read our policy" and the link string is
     * "policy", then start is 9, length is 6, and the span covers 9..15. Returns null when the
     * activity is gone or id is null or empty.
     */
    private fun buildLinkedText(@StringRes statement: Int, id: IntArray?, tv: TextView): CharSequence? {
        val activity = this.mActivity.get()
        if (activity != null && id != null && id.isNotEmpty()) {
            val sa = Array(id.size) { "" }
            val starts = IntArray(id.size)
            val lengths = IntArray(id.size)

            for (i in id.indices) {
                sa[i] = activity.getString(id[i])
            }

            val statementStr = activity.getString(statement)
            val format = String.format(statementStr,
                activity.getString(R.string.app_name), *sa)
            val sb: SpannableStringBuilder = SpannableStringBuilder(format)
            val linkSpans = arrayOfNulls<PolicyLinkSpan?>(id.size)
            for (i in starts.indices) {
                // indexOf finds the first occurrence, so a link string that also appears earlier
                // in the text gets the span at that earlier spot.
                starts[i] = format.indexOf(sa[i])
                lengths[i] = sa[i].length
                linkSpans[i] = PolicyLinkSpan(i)
                sb.setSpan(linkSpans[i], starts[i], starts[i] + lengths[i], SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tv.setOnTouchListener { _: View?, event: MotionEvent ->
                val action = event.actionMasked
                val x = event.x
                val y = event.y
                val offset = tv.getOffsetForPosition(x, y)
                var isTouchedLink = false
                for (i in id.indices) {
                    // The comparison is strict on both ends, so the link's first character does
                    // not count as touched. The loop stops at the first match.
                    isTouchedLink = (offset > starts[i] && offset < starts[i] + lengths[i])
                    if (isTouchedLink) {
                        break
                    }
                }
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!isTouchedLink) {
                            // Consuming a down outside the links keeps the TextView and its
                            // movement method from seeing the rest of that gesture.
                            return@setOnTouchListener true
                        } else {
                            tv.invalidate()
                        }
                    }
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        // Redraws 70 ms later so the pressed state can be cleared after the
                        // movement method has acted.
                        tv.postInvalidateDelayed(70)
                    }
                }
                false
            }
            return sb
        }
        return null
    }

    /**
     * spanInt is the link's position in the id array. Only 0 has an action, and any other index
     * does nothing on click.
     */
    private inner class PolicyLinkSpan(private val spanInt: Int) :
        ClickableSpan() {
        override fun onClick(widget: View) {
            when (spanInt) {
                0 -> {
                    try {
                        // The explicit package means the intent resolves only if that package
                        // handles the action. Otherwise the exception is logged and the click does
                        // nothing.
                        this@PrivacyPolicyDialog.mActivity.get()?.startActivity(
                            Intent("com.coloros.bootreg.activity.statementpage")
                                .putExtra("statement_intent_flag", 2)
                                .setPackage("com.coloros.bootreg")
                        )
                    } catch (e: ActivityNotFoundException) {
                        OLabLogger.warn("PrivacyPolicyDialog", "statement page not found")
                    }
                }
                else -> {
                }
            }
        }

        /**
         * Keeps the base paint setup and then overrides it, so links are drawn in the resource
         * color without shadow or underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = BaseApp.INSTANCE.getColor(R.color.privacy_dialog_link_color)
            ds.clearShadowLayer()
            ds.isUnderlineText = false
        }

    }

    /**
     * 展示隐私声明弹窗
     */
    fun showAgreementDialog(
        onAgree: (()->Unit)? = null,
        onRefuse: (()->Unit)? = null) {

        // No dialog is needed when consent was already given (ctaStatus false) or personalStatus
        // is set. The agree path runs at once.
        if (!privacyStore.ctaStatus || privacyStore.personalStatus){
            onAgree?.invoke()
            return
        }

        val context = mActivity.get() ?: return

        val titleLinkSpan = PolicyLinkSpan(0)

        val titleStr: String = context.getString(R.string.read_and_use_more_information) +
                context.getString(R.string.privacy_policy_agree_full_function)
        val policyStr: String = context.getString(R.string.personal_msa_policy_olab)

        val titleFormatStr = String.format(
            titleStr,
            policyStr,
        )
        val stringText = SpannableString(titleFormatStr)
        val displayMetrics = context.resources.displayMetrics
        // The span covers the last policyStr.length characters before the final character, so the
        // formatted text must end with the policy string plus exactly one character. For example,
        // with length 40 and a policy length of 6, the span is 33..39.
        stringText.setSpan(
            titleLinkSpan,
            stringText.length - policyStr.length - 1,
            stringText.length - 1,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        val tv = TextView(context)
        tv.text = stringText
        tv.setTextColor(context.resources.getColor(R.color.text_black_alpha_85))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        // This dialog uses the stock link handling, not ClickableLinkMovementMethod.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.setPadding(dpToPx(30), 0, dpToPx(30), 0)

        COUIAlertDialog.Builder(context, R.style.DialogDarkTheme)
            .setCancelable(true)
            .setOnKeyListener(BackKeyDismissListener)
            .setTitle(R.string.open_complete_functions)
            .setPositiveButton(R.string.agree) { dialog, _ ->
                privacyStore.ctaStatus = false
                onAgree?.invoke()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.refuse) { dialog, _ ->
                onRefuse?.invoke()
                dialog.dismiss()
            }
            .setView(tv)
            .create().apply {
                // This overrides the builder's setCancelable(true). Back is handled only by
                // BackKeyDismissListener.
                setCancelable(false)
                show()
            }
    }

    /**
     * Dismisses on back-key release and returns false, so default key handling still runs.
     */
    private object BackKeyDismissListener: DialogInterface.OnKeyListener{
        override fun onKey(dialogInterface: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                when (event!!.action) {
                    KeyEvent.ACTION_UP -> dialogInterface.dismiss()
                    else -> {
                    }
                }
            }
            return false
        }
    }

    /**
     *  判断是否同意过隐私页面
     */
    fun isAgreed() = privacyStore.ctaStatus

    companion object
}
