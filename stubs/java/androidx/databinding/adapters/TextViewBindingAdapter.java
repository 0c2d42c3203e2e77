package androidx.databinding.adapters;

import android.widget.TextView;

/**
 * Stand-in for androidx.databinding.adapters.TextViewBindingAdapter (data binding adapters, not
 * served): sets a bound text, leaving the view alone when the text is unchanged.
 */
public class TextViewBindingAdapter {
    private TextViewBindingAdapter() {
    }

    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || text == null && old.length() == 0) {
            return;
        }
        if (text != null && text.toString().contentEquals(old)) {
            return;
        }
        view.setText(text);
    }
}
