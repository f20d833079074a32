/*
 * Lets the user pick a calendar date between 1 January 1970 and 31 December 2036 with three number
 * wheels for day, month and year. mCurrentDate holds the chosen date. Each wheel change is applied
 * to the scratch calendar mTempDate, written back through setDate, which clamps to mMinDate and
 * mMaxDate, and then updateAllPicker rebuilds the wheel ranges, labels, values and the title. The
 * wheels are only configured once a date is supplied, by the full constructor or by one of the
 * init methods. Confirm reports the date to OnDateSetListener with a zero-based month.
 */
package com.android.opo.ui.dialog;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.ui.widget.np.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class OPODatePickerDialog extends OPODialog implements View.OnClickListener, NumberPicker.OnValueChangeListener{
    private OnDateSetListener mListener;
    /**
     * Year bounds for mMinDate and mMaxDate. The last allowed day, in 2036, is about 2.11 billion
     * seconds after the epoch, which still fits the int used by getCurrTimeStamp and init(int).
     */
    private final static int MIN_YEARS = 1970;
    private final static int MAX_YEARS = 2036;
    private NumberPicker mDayPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mYearPicker;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    private TextView titleTxt;

    private Calendar mMinDate;
    private Calendar mMaxDate;
    private Calendar mCurrentDate;
    /**
     * Scratch calendar: onValueChange copies mCurrentDate into it, applies the wheel step and
     * reads the fields back.
     */
    private Calendar mTempDate;

    private String[] mShortMonths;
    private int mNumberOfMonths;

    private Locale mCurrentLocale;
    public OPODatePickerDialog(Context context, OnDateSetListener pListener) {
        // Passing -1 for every field fails the check in the full constructor, so the wheels stay
        // unset until init is called.
        this(context, pListener, -1, -1, -1);
    }
    public OPODatePickerDialog(Context context,OnDateSetListener pListener ,int pYear, int pMonth, int pDay) {
        super(context);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setWindowAnimations(R.style.from_fuzzy_to_clearness);
        setCanceledOnTouchOutside(true);
        mListener = pListener;
        // Must run first, because the four calendars are still null here; setCurrentLocale creates
        // them through getCalendarForLocale before the bounds are set.
        setCurrentLocale(Locale.getDefault());
        // set changes only year, month and day, so both bounds keep the clock time taken when
        // their calendars were made.
        mMinDate.set(MIN_YEARS, 0, 1);
        mTempDate.get(Calendar.YEAR);
        mMaxDate.set(MAX_YEARS, 11, 31);
        // Month is zero-based, so 0 (January) is accepted, while year and day must be positive.
        if (pYear > 0 && pMonth >= 0 && pDay > 0) {
            setDate(pYear, pMonth, pDay);
            updateAllPicker();
        }
    }
    public int getCurrTimeStamp(){
        return (int) (mCurrentDate.getTimeInMillis()/1000);
    }

    private void setCurrentLocale(Locale locale) {
        // On the first call mCurrentLocale is null, so equals returns false and the calendars are
        // built.
        if (locale.equals(mCurrentLocale)) {
            return;
        }
        mCurrentLocale = locale;

        mTempDate = getCalendarForLocale(mTempDate, locale);
        mMinDate = getCalendarForLocale(mMinDate, locale);
        mMaxDate = getCalendarForLocale(mMaxDate, locale);
        mCurrentDate = getCalendarForLocale(mCurrentDate, locale);

        mNumberOfMonths = mTempDate.getActualMaximum(Calendar.MONTH) + 1;
        mShortMonths = new String[mNumberOfMonths];
        for (int i = 0; i < mNumberOfMonths; i++) {
            mShortMonths[i] = DateUtils.getMonthString(Calendar.JANUARY + i,
                    DateUtils.LENGTH_MEDIUM);
        }
    }

    private Calendar getCalendarForLocale(Calendar oldCalendar, Locale locale) {
        if (oldCalendar == null) {
            return Calendar.getInstance(locale);
        } else {
            final long currentTimeMillis = oldCalendar.getTimeInMillis();
            Calendar newCalendar = Calendar.getInstance(locale);
            newCalendar.setTimeInMillis(currentTimeMillis);
            return newCalendar;
        }
    }


    @Override
    protected void findActiveX(View parent) {
        titleTxt = (TextView) parent.findViewById(R.id.dialog_title);
        mYearPicker = (NumberPicker) parent.findViewById(R.id.datepicker_year);
        mYearPicker.setOnValueChangedListener(this);
        mMonthPicker = (NumberPicker) parent.findViewById(R.id.datepicker_month);
        mMonthPicker.setOnValueChangedListener(this);
        mDayPicker = (NumberPicker) parent.findViewById(R.id.datepicker_day);
        mDayPicker.setOnValueChangedListener(this);
        mBtnCancel = (Button) parent.findViewById(R.id.btn_cancel);
        mBtnConfirm = (Button) parent.findViewById(R.id.btn_confirm);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                if(mListener!=null)
                    mListener.onDateSet(mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
                            mCurrentDate.get(Calendar.DAY_OF_MONTH));
                dismiss();
                break;

            default:
                break;
        }
    }
    public interface OnDateSetListener {
        /**
         * 设置日期事件
         */
        void onDateSet(int year, int month, int dayOfMonth);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Each change starts from the committed date, so steps are relative to what the wheels
        // showed.
        mTempDate.setTimeInMillis(mCurrentDate.getTimeInMillis());
        if (picker == mDayPicker) {
            final int maxDayOfMonth = mTempDate.getActualMaximum(Calendar.DAY_OF_MONTH);
            // A wrap of the day wheel counts as one step. On 31 January, moving from 31 to 1 adds
            // one day and gives 1 February, instead of subtracting 30.
            if (oldVal == maxDayOfMonth && newVal == 1) {
                mTempDate.add(Calendar.DAY_OF_MONTH, 1);
            } else if (oldVal == 1 && newVal == maxDayOfMonth) {
                mTempDate.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                mTempDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
            }
        } else if (picker == mMonthPicker) {
            // Months work the same way: moving from December to January goes into the next year,
            // not back eleven months.
            if (oldVal == Calendar.DECEMBER && newVal == Calendar.JANUARY) {
                mTempDate.add(Calendar.MONTH, 1);
            } else if (oldVal == Calendar.JANUARY && newVal == Calendar.DECEMBER) {
                mTempDate.add(Calendar.MONTH, -1);
            } else {
                mTempDate.add(Calendar.MONTH, newVal - oldVal);
            }
        } else if (picker == mYearPicker) {
            // The calendar is lenient here, so 29 February 2024 set to year 2023 becomes 1 March
            // 2023.
            mTempDate.set(Calendar.YEAR, newVal);
        } else {
            throw new IllegalArgumentException();
        }
        // setDate clamps to the bounds, and updateAllPicker refreshes every wheel, because a step
        // on one wheel can change the others.
        setDate(mTempDate.get(Calendar.YEAR), mTempDate.get(Calendar.MONTH),
                mTempDate.get(Calendar.DAY_OF_MONTH));
        updateAllPicker();
    }
    private void updateAllPicker(){
        // When the date sits exactly on a bound, which setDate and init produce by copying that
        // bound's millis, the day and month wheels are cut at the bound and stop wrapping.
        // Otherwise they span the full month and year and wrap.
        if (mCurrentDate.equals(mMinDate)) {
            mDayPicker.setMinValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));
            mDayPicker.setMaxValue(mCurrentDate
                    .getActualMaximum(Calendar.DAY_OF_MONTH));
            mDayPicker.setWrapSelectorWheel(false);
            // Labels are cleared before the range changes and set again below from the same min
            // and max, so the label list follows the new range.
            mMonthPicker.setDisplayedValues(null);
            mMonthPicker.setMinValue(mCurrentDate.get(Calendar.MONTH));
            mMonthPicker.setMaxValue(mCurrentDate.getActualMaximum(Calendar.MONTH));
            mMonthPicker.setWrapSelectorWheel(false);
        } else if (mCurrentDate.equals(mMaxDate)) {
            mDayPicker.setMinValue(mCurrentDate
                    .getActualMinimum(Calendar.DAY_OF_MONTH));
            mDayPicker.setMaxValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));
            mDayPicker.setWrapSelectorWheel(false);
            mMonthPicker.setDisplayedValues(null);
            mMonthPicker.setMinValue(mCurrentDate.getActualMinimum(Calendar.MONTH));
            mMonthPicker.setMaxValue(mCurrentDate.get(Calendar.MONTH));
            mMonthPicker.setWrapSelectorWheel(false);
        } else {
            mDayPicker.setMinValue(1);
            mDayPicker.setMaxValue(mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            mDayPicker.setWrapSelectorWheel(true);
            mMonthPicker.setDisplayedValues(null);
            mMonthPicker.setMinValue(0);
            mMonthPicker.setMaxValue(11);
            mMonthPicker.setWrapSelectorWheel(true);
        }
        String[] displayedValues = CVArrays.copyOfRange(mShortMonths, mMonthPicker.getMinValue(),
                mMonthPicker.getMaxValue() + 1);
        mMonthPicker.setDisplayedValues(displayedValues);

        mYearPicker.setMinValue(mMinDate.get(Calendar.YEAR));
        mYearPicker.setMaxValue(mMaxDate.get(Calendar.YEAR));
        mYearPicker.setWrapSelectorWheel(false);
        // Values are set after the ranges, so each one falls inside its new bounds.
        mYearPicker.setValue(mCurrentDate.get(Calendar.YEAR));
        mMonthPicker.setValue(mCurrentDate.get(Calendar.MONTH));
        mDayPicker.setValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));

        String title = DateUtils.formatDateTime(getContext(),
                mCurrentDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        titleTxt.setText(title);
    }
    private void setDate(int year, int month, int dayOfMonth) {
        // Calendar.set is lenient, so an out-of-range day such as 31 April rolls into May. The
        // result is then clamped by copying the exact millis of the bound it crossed.
        mCurrentDate.set(year, month, dayOfMonth);
        if (mCurrentDate.before(mMinDate)) {
            mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
        } else if (mCurrentDate.after(mMaxDate)) {
            mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
        }
    }

    @Override
    protected View createContentView(Context pContext) {
        return LayoutInflater.from(pContext).inflate(R.layout.datepicker_dialog, null);
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        int margin = context.getResources().getDimensionPixelSize(
                R.dimen.date_picker_dialog_margin);
        // Leaves the margin dimension free on each side of the screen.
        params.width = gAppInfoMgr.screenWidth - margin*2;
        params.dimAmount = 0.5f;
    }
    public void init(int year, int monthOfYear, int dayOfMonth) {
        setDate(year, monthOfYear, dayOfMonth);
        updateAllPicker();
    }
    public void init(int timeStamp){
        // The cast to long comes before the multiply; 1,700,000,000 times 1000 would overflow an
        // int.
        mCurrentDate.setTimeInMillis((long)timeStamp*1000);
        // Clamped as in setDate, but the time of day comes from the timestamp instead of being
        // kept.
        if (mCurrentDate.before(mMinDate)) {
            mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
        } else if (mCurrentDate.after(mMaxDate)) {
            mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
        }
        updateAllPicker();
    }

}
