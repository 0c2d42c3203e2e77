package com.garberex.appcompat.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.garberex.appcompat.util.AttrColorUtil;

import coui.support.appcompat.R;

/**
 * A link in a text, in the theme's tint colour and not underlined; subclasses say what a tap does.
 */
public abstract class TintedLinkSpan extends ClickableSpan {

    private final int linkColor;

    public TintedLinkSpan(Context context) {
        linkColor = AttrColorUtil.getAttrColor(context, R.attr.couiTintControlNormal,
                context.getColor(R.color.couiGreenTintControlNormal));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }
}
