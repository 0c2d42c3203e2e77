/*
 * A wheel-style time picker built from an hour, a minute and an AM/PM control (either a number
 * wheel or a toggle button, depending on what the layout inflates). The hour wheel holds 1–12 in
 * 12-hour mode or 0–23 in 24-hour mode, and the isAm flag together with the wheel value gives the
 * 0–23 hour reported by getCurrentHour. Each wheel change calls notifyTimeChanged, which reports
 * hour and minute to the current listener. A no-op listener is installed at construction so the
 * callback target is never null. Layout adds side padding to the outermost visible wheels, and
 * drawing paints a rounded band behind the centre row.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberex.appcompat.util.ViewUtil;

import coui.support.appcompat.R;

import java.util.Calendar;
import java.util.Locale;

public class COUITimeLimitPicker
  extends FrameLayout
{
  /**
   * Installed by the constructor so the notifyTimeChanged calls made while setting the initial
   * time reach a listener that does nothing.
   */
  private static final OnTimeChangedListener DUMMY_LISTENER = new OnTimeChangedListener()
  {
    @Override
    public void onTimeChanged(COUITimeLimitPicker view, int hourOfDay, int minute) {}
  };
  /**
   * Labels read from resources; index 0 is shown when isAm is true and index 1 otherwise, as used
   * by updateAmPmView and the accessibility text.
   */
  private final String[] amPmStrings;
  /**
   * Exactly one of amPmButton and amPmPicker is non-null, chosen by the type of the amPm view in
   * the inflated layout.
   */
  private final Button amPmButton;
  private final COUINumberPicker amPmPicker;
  private Calendar calendar;
  private final COUINumberPicker hourPicker;
  private final COUINumberPicker minutePicker;
  private OnTimeChangedListener onTimeChangedListener;
  private int selectedBackgroundRadius;
  private int selectedBackgroundHorizontalPadding;
  private boolean is24HourView;
  /**
   * Half-day flag used only in 12-hour mode; combined with the 1–12 hour wheel value it yields the
   * 0–23 hour.
   */
  private boolean isAm;
  private Locale locale;
  private Context mContext;
  private TextView minuteText;
  private TextView hourText;
  private LinearLayout timePickers;
  /**
   * Own enabled flag, returned by isEnabled instead of the framework's state and used by
   * setEnabled to skip repeated calls.
   */
  private boolean mIsEnabled = true;
  /**
   * Child indexes in timePickers of the outermost visible number wheels, found in onLayout; -1
   * means not yet found.
   */
  int firstPickerIndex = -1;
  int lastPickerIndex = -1;
  
  public COUITimeLimitPicker(Context context)
  {
    this(context, null);
  }
  
  public COUITimeLimitPicker(Context context, AttributeSet attrs)
  {
    this(context, attrs, R.attr.couiTimePickerStyle);
  }
  
  public COUITimeLimitPicker(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    ViewUtil.setForceDarkAllowed(this, false);
    setCurrentLocale(Locale.getDefault());
    ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.coui_time_limit_picker, this, true);
    minuteText = findViewById(R.id.coui_timepicker_minute_text);
    hourText = findViewById(R.id.coui_timepicker_hour_text);
    hourPicker = findViewById(R.id.hour);
    hourPicker.setOnValueChangedListener(new COUINumberPicker.OnValueChangeListener()
    {
      @Override
      public void onValueChange(COUINumberPicker picker, int oldVal, int newVal)
      {
        COUITimeLimitPicker.this.notifyTimeChanged();
      }
    });
    hourPicker.setOnScrollingStopListener(new COUINumberPicker.OnScrollingStopListener()
    {
      @Override
      public void onScrollingStop()
      {
        // Sent once scrolling settles.
        COUITimeLimitPicker.this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
      }
    });
    hourPicker.setUnitText(getResources().getString(R.string.coui_hour_abbreviation));
    minuteText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    hourText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    timePickers = findViewById(R.id.time_pickers);
    minutePicker = findViewById(R.id.minute);
    minutePicker.setTwoDigitFormatter();
    minutePicker.setMinValue(0);
    minutePicker.setMaxValue(59);
    minutePicker.setUnitText(getResources().getString(R.string.coui_minute_abbreviation));
    minutePicker.setOnLongPressUpdateInterval(100L);
    minutePicker.setOnValueChangedListener(new COUINumberPicker.OnValueChangeListener()
    {
      @Override
      public void onValueChange(COUINumberPicker picker, int oldVal, int newVal)
      {
        COUITimeLimitPicker.this.notifyTimeChanged();
      }
    });
    minutePicker.setOnScrollingStopListener(new COUINumberPicker.OnScrollingStopListener()
    {
      @Override
      public void onScrollingStop()
      {
        COUITimeLimitPicker.this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
      }
    });
    amPmStrings = getContext().getResources().getStringArray(R.array.coui_time_picker_ampm);
    View amPmView = findViewById(R.id.amPm);
    // The toggle button flips isAm and refreshes its label, while the wheel variant below also
    // reports the change.
    if ((amPmView instanceof Button))
    {
      amPmPicker = null;
      amPmButton = ((Button)amPmView);
      amPmButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          view.requestFocus();
          isAm = !isAm;
          COUITimeLimitPicker.this.updateAmPmView();
        }
      });
    }
    else
    {
      amPmButton = null;
      amPmPicker = ((COUINumberPicker)amPmView);
      amPmPicker.setMinValue(0);
      amPmPicker.setMaxValue(1);
      amPmPicker.setDisplayedValues(amPmStrings);
      // With a range of 0..1 every value change is a switch between the two labels, so the flag is
      // flipped rather than read from newVal.
      amPmPicker.setOnValueChangedListener(new COUINumberPicker.OnValueChangeListener()
      {
        @Override
        public void onValueChange(COUINumberPicker picker, int oldVal, int newVal)
        {
          picker.requestFocus();
          isAm = !isAm;
          COUITimeLimitPicker.this.updateAmPmView();
          COUITimeLimitPicker.this.notifyTimeChanged();
        }
      });
      amPmPicker.setOnScrollingStopListener(new COUINumberPicker.OnScrollingStopListener()
      {
        @Override
        public void onScrollingStop()
        {
          COUITimeLimitPicker.this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
      });
    }
    // Order matters: the hour range must be set before the first setCurrentHour, and a listener
    // must be in place before notifyTimeChanged runs.
    updateHourPickerRange();
    updateAmPmView();
    setOnTimeChangedListener(DUMMY_LISTENER);
    // is24HourView is still false here, so the hour wheel holds 1–12 and this call maps the
    // calendar hour into that range and sets isAm.
    setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
    setCurrentMinute(calendar.get(Calendar.MINUTE));
    if (!isEnabled()) {
      setEnabled(false);
    }
    reorderAmPmPicker();
    if (hourPicker.isAccessibilityEnabled())
    {
      String talkbackTip = context.getResources().getString(R.string.picker_talkback_tip);
      hourPicker.setTalkbackDescription(context.getString(R.string.coui_hour) + talkbackTip);
      minutePicker.setTalkbackDescription(context.getString(R.string.coui_minute) + talkbackTip);
      if (amPmPicker != null) {
        amPmPicker.setTalkbackDescription(talkbackTip);
      }
    }
    selectedBackgroundRadius = context.getResources().getDimensionPixelOffset(R.dimen.coui_selected_background_radius);
    selectedBackgroundHorizontalPadding = context.getResources().getDimensionPixelOffset(R.dimen.coui_selected_background_horizontal_padding);
    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    mContext = context;
  }
  
  /**
   * Moves the AM/PM wheel to the last position of its parent when the locale's best "hm" pattern
   * does not begin with the AM/PM marker "a"; otherwise it keeps its position from the layout.
   */
  private void reorderAmPmPicker()
  {
    if (!DateFormat.getBestDateTimePattern(Locale.getDefault(), "hm").startsWith("a"))
    {
      if (amPmPicker != null)
      {
        ViewGroup parent = (ViewGroup)amPmPicker.getParent();
        parent.removeView(amPmPicker);
        parent.addView(amPmPicker);
      }
    }
  }
  
  public void setTextVisibility(boolean visible)
  {
    if (visible)
    {
      minuteText.setVisibility(View.VISIBLE);
      hourText.setVisibility(View.VISIBLE);
    }
    else
    {
      minuteText.setVisibility(View.GONE);
      hourText.setVisibility(View.GONE);
    }
  }
  
  @Override
  public void setEnabled(boolean enabled)
  {
    // Returning early avoids pushing the same state to every child again.
    if (mIsEnabled == enabled) {
      return;
    }
    super.setEnabled(enabled);
    minutePicker.setEnabled(enabled);
    hourPicker.setEnabled(enabled);
    if (amPmPicker != null) {
      amPmPicker.setEnabled(enabled);
    } else {
      amPmButton.setEnabled(enabled);
    }
    mIsEnabled = enabled;
  }
  
  @Override
  public boolean isEnabled()
  {
    return mIsEnabled;
  }
  
  @Override
  protected void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Only the locale and the calendar are replaced; the values shown by the wheels stay as they
    // are.
    setCurrentLocale(newConfig.locale);
  }
  
  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    // Paints a rounded band behind the selected row before the children draw, so the wheels appear
    // on top of it. Example: height 300 and radius 40 give a band from y 110 to 190, inset by the
    // horizontal padding on both sides.
    Paint paint = new Paint();
    paint.setColor(hourPicker.getBackgroundColor());
    float left = selectedBackgroundHorizontalPadding;
    float top = getHeight() / 2.0F - selectedBackgroundRadius;
    float right = getWidth() - selectedBackgroundHorizontalPadding;
    float centerY = getHeight() / 2.0F;
    int radius = selectedBackgroundRadius;
    canvas.drawRoundRect(left, top, right, centerY + radius, radius, radius, paint);
    super.dispatchDraw(canvas);
  }
  
  private void setCurrentLocale(Locale newLocale)
  {
    if (newLocale.equals(locale)) {
      return;
    }
    locale = newLocale;
    calendar = Calendar.getInstance(newLocale);
  }
  
  @Override
  protected Parcelable onSaveInstanceState()
  {
    // Stores the hour as 0–23 and the minute, so restoring works whichever mode the wheel is in.
    return new SavedState(super.onSaveInstanceState(), getCurrentHour(), getCurrentMinute());
  }
  
  @Override
  protected void onRestoreInstanceState(Parcelable state)
  {
    // The incoming state is cast directly to SavedState, so it must come from onSaveInstanceState
    // of this class.
    SavedState savedState = (SavedState)state;
    super.onRestoreInstanceState(savedState.getSuperState());
    setCurrentHour(savedState.getHour());
    setCurrentMinute(savedState.getMinute());
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    int width = getWidth();
    int minuteWidth = minutePicker.getWidth();
    int hourWidth = hourPicker.getWidth();
    int amPmWidth = amPmPicker != null ? amPmPicker.getWidth() : amPmButton.getWidth();
    // Half of the width left over after the three controls. Example: width 600, minute 150, hour
    // 150, AM/PM 100 gives 100.
    int sidePadding = (width - minuteWidth - hourWidth - amPmWidth) / 2;
    // Scans the row for visible number wheels; the first match sets firstPickerIndex only while it
    // is still -1, and the last match sets lastPickerIndex.
    for (int index = 0; index < timePickers.getChildCount(); index++) {
      if (((timePickers.getChildAt(index) instanceof COUINumberPicker)) && (timePickers.getChildAt(index).getVisibility() == View.VISIBLE))
      {
        if (firstPickerIndex == -1) {
          firstPickerIndex = index;
        }
        lastPickerIndex = index;
      }
    }
    int last = lastPickerIndex;
    int first = firstPickerIndex;
    // In a right-to-left locale the two ends are exchanged before padding is applied.
    if (isRtlLocale())
    {
      firstPickerIndex = last;
      lastPickerIndex = first;
    }
    int paddingLeft = ((COUINumberPicker)timePickers.getChildAt(firstPickerIndex)).getNumberPickerPaddingLeft();
    int paddingRight = ((COUINumberPicker)timePickers.getChildAt(lastPickerIndex)).getNumberPickerPaddingRight();
    // Padding is applied only when both ends have none yet, so later layout passes leave existing
    // padding alone.
    if ((paddingLeft == 0) && (paddingRight == 0))
    {
      if ((timePickers.getChildAt(firstPickerIndex) instanceof COUINumberPicker)) {
        ((COUINumberPicker)timePickers.getChildAt(firstPickerIndex)).setNumberPickerPaddingLeft(sidePadding);
      }
      if ((timePickers.getChildAt(lastPickerIndex) instanceof COUINumberPicker)) {
        ((COUINumberPicker)timePickers.getChildAt(lastPickerIndex)).setNumberPickerPaddingRight(sidePadding);
      }
    }
  }
  
  public void setOnTimeChangedListener(OnTimeChangedListener listener)
  {
    onTimeChangedListener = listener;
  }
  
  /**
   * Converts the wheel value to 0–23. Example in 12-hour mode: value 12 with isAm gives 0, value
   * 12 in PM gives 12, and value 3 in PM gives 15.
   */
  public Integer getCurrentHour()
  {
    int value = hourPicker.getValue();
    if (is24HourView()) {
      return value;
    }
    if (isAm) {
      return value % 12;
    }
    return value % 12 + 12;
  }
  
  /**
   * Maps a 0–23 hour onto the wheel. In 12-hour mode, 0 becomes 12 AM, 13 becomes 1 PM and 12
   * stays 12 PM; a null hour or an unchanged hour returns without notifying.
   */
  public void setCurrentHour(Integer hour)
  {
    if ((hour == null) || (hour == getCurrentHour())) {
      return;
    }
    if (!is24HourView())
    {
      if (hour >= 12)
      {
        isAm = false;
        if (hour > 12) {
          hour = hour - 12;
        }
      }
      else
      {
        isAm = true;
        if (hour == 0) {
          hour = 12;
        }
      }
      updateAmPmView();
    }
    hourPicker.setValue(hour);
    notifyTimeChanged();
  }
  
  /**
   * The hour is read before the mode changes because getCurrentHour interprets the wheel value
   * according to the mode. Example: 3 PM reads as 15; after switching to 24 hours the wheel still
   * shows 3, which differs from 15, so setCurrentHour sets 15.
   */
  public void setIs24HourView(Boolean is24Hour)
  {
    if (is24HourView == is24Hour) {
      return;
    }
    int currentHour = getCurrentHour();
    is24HourView = is24Hour;
    updateHourPickerRange();
    setCurrentHour(currentHour);
    updateAmPmView();
    hourPicker.requestLayout();
  }
  
  public boolean is24HourView()
  {
    return is24HourView;
  }
  
  public Integer getCurrentMinute()
  {
    return minutePicker.getValue();
  }
  
  /**
   * Notifies only when the value differs from the wheel's current value.
   */
  public void setCurrentMinute(Integer minute)
  {
    if (minute.equals(getCurrentMinute())) {
      return;
    }
    minutePicker.setValue(minute);
    notifyTimeChanged();
  }
  
  @Override
  public int getBaseline()
  {
    return hourPicker.getBaseline();
  }
  
  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
  {
    // Fills in the event text itself and reports it as handled, so child views do not add their
    // own text.
    onPopulateAccessibilityEvent(event);
    return true;
  }
  
  @Override
  public void onPopulateAccessibilityEvent(AccessibilityEvent event)
  {
    super.onPopulateAccessibilityEvent(event);
    String text;
    if (isAm) {
      text = amPmStrings[0];
    } else {
      text = amPmStrings[1];
    }
    // In 24-hour mode the AM/PM label chosen above is discarded and the text is hour, hour word,
    // minute, minute word; in 12-hour mode it starts with the label and uses the raw 1–12 wheel
    // value.
    if (is24HourView) {
      text = getCurrentHour().toString() + mContext.getString(R.string.coui_hour) + getCurrentMinute() + mContext.getString(R.string.coui_minute);
    } else {
      text = text + hourPicker.getValue() + mContext.getString(R.string.coui_hour) + getCurrentMinute() + mContext.getString(R.string.coui_minute);
    }
    event.getText().add(text);
  }
  
  private void updateHourPickerRange()
  {
    if (is24HourView())
    {
      // The two-digit formatter is set only when switching to 24 hours; the 12-hour branch does
      // not reset it.
      hourPicker.setMinValue(0);
      hourPicker.setMaxValue(23);
      hourPicker.setTwoDigitFormatter();
    }
    else
    {
      hourPicker.setMinValue(1);
      hourPicker.setMaxValue(12);
    }
    hourPicker.setWrapSelectorWheel(true);
    minutePicker.setWrapSelectorWheel(true);
  }
  
  /**
   * Hides the AM/PM control in 24-hour mode; otherwise it shows the control and syncs it to isAm
   * (0 for AM, 1 for PM).
   */
  private void updateAmPmView()
  {
    if (is24HourView())
    {
      if (amPmPicker != null) {
        amPmPicker.setVisibility(View.GONE);
      } else {
        amPmButton.setVisibility(View.GONE);
      }
    }
    else
    {
      int amPmIndex = isAm ? 0 : 1;
      if (amPmPicker != null)
      {
        amPmPicker.setValue(amPmIndex);
        amPmPicker.setVisibility(View.VISIBLE);
      }
      else
      {
        amPmButton.setText(amPmStrings[amPmIndex]);
        amPmButton.setVisibility(View.VISIBLE);
      }
    }
  }
  
  public boolean isRtlLocale()
  {
    // This checks the default locale, not the view's own layout direction.
    if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
      return true;
    }
    return false;
  }
  
  private void notifyTimeChanged()
  {
    if (onTimeChangedListener != null) {
      onTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
    }
  }
  
  /**
   * Values of zero or below are ignored, and row counts are applied only when the AM/PM control is
   * a wheel rather than a button.
   */
  public void setRowNumber(int rowNumber)
  {
    if (rowNumber <= 0) {
      return;
    }
    if ((hourPicker != null) && (minutePicker != null) && (amPmPicker != null))
    {
      hourPicker.setPickerRowNumber(rowNumber);
      minutePicker.setPickerRowNumber(rowNumber);
      amPmPicker.setPickerRowNumber(rowNumber);
    }
  }
  
  public void setNormalTextColor(int color)
  {
    if (hourPicker != null) {
      hourPicker.setNormalTextColor(color);
    }
    if (minutePicker != null) {
      minutePicker.setNormalTextColor(color);
    }
    if (amPmPicker != null) {
      amPmPicker.setNormalTextColor(color);
    }
  }
  
  /**
   * Receives the hour as 0–23 in both modes, because notifyTimeChanged passes getCurrentHour.
   */
  public static abstract interface OnTimeChangedListener
  {
    public abstract void onTimeChanged(COUITimeLimitPicker view, int hourOfDay, int minute);
  }
  
  private static class SavedState
    extends View.BaseSavedState
  {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator()
    {
      @Override
      public COUITimeLimitPicker.SavedState createFromParcel(Parcel source)
      {
        return new COUITimeLimitPicker.SavedState(source);
      }
      
      @Override
      public COUITimeLimitPicker.SavedState[] newArray(int size)
      {
        return new COUITimeLimitPicker.SavedState[size];
      }
    };
    private final int savedHour;
    private final int savedMinute;
    
    private SavedState(Parcelable superState, int hour, int minute)
    {
      super(superState);
      savedHour = hour;
      savedMinute = minute;
    }
    
    /**
     * Must read the fields in the same order as writeToParcel writes them: hour first, then
     * minute.
     */
    private SavedState(Parcel source)
    {
      super(source);
      savedHour = source.readInt();
      savedMinute = source.readInt();
    }
    
    int getHour()
    {
      return savedHour;
    }
    
    int getMinute()
    {
      return savedMinute;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
      super.writeToParcel(dest, flags);
      dest.writeInt(savedHour);
      dest.writeInt(savedMinute);
    }
  }
}
