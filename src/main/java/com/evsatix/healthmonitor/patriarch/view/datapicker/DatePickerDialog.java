/*
 * A date dialog built wholly in code: a Builder gathers the limits, the starting selection, a
 * title and a listener, and create() runs the private constructor, which lays out an optional
 * title, three equal-width wheels and two buttons. Moving the year or month wheel recomputes the
 * month range and then the day range from the wheels' current values, so the day wheel always fits
 * the chosen month and the limits. Cancel and confirm both dismiss before calling the listener.
 */
package com.evsatix.healthmonitor.patriarch.view.datapicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Year, month and day wheels kept between a minimum and a maximum date, with cancel and confirm.
 */
public class DatePickerDialog extends Dialog {

    /**
     * Receives the outcome: the wheel values on confirm, or a call with no date on cancel.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(int[] date);

        void onCancel();
    }

    private final Builder builder;
    private final NumberPicker yearPicker, monthPicker, dayPicker;

    private DatePickerDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        if (builder.title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 24, 0, 24);
            root.addView(titleView);
        }
        LinearLayout wheels = new LinearLayout(context);
        // The wheels sit in one horizontal row in year, month, day order, the same order the
        // confirm array uses.
        yearPicker = addPicker(wheels);
        monthPicker = addPicker(wheels);
        dayPicker = addPicker(wheels);
        root.addView(wheels);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = addButton(buttons, "取消");
        Button confirm = addButton(buttons, "确定");
        root.addView(buttons);
        setContentView(root);

        // The year range and value are set first because updateMonths and updateDays read the year
        // wheel, and the month is set before the day because updateDays reads the month wheel.
        yearPicker.setMinValue(builder.minYear);
        yearPicker.setMaxValue(builder.maxYear);
        // Select values are one lower than the date they stand for.
        yearPicker.setValue(builder.selectYear + 1);
        updateMonths(builder.selectMonth + 1);
        updateDays(builder.selectDay + 1);
        // One listener serves year and month; the day wheel has none, since moving it changes no
        // other range.
        NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMonths(monthPicker.getValue());
                updateDays(dayPicker.getValue());
            }
        };
        yearPicker.setOnValueChangedListener(change);
        monthPicker.setOnValueChangedListener(change);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss before calling the listener, which must have been set on
                // the Builder.
                dismiss();
                builder.listener.onCancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The array is {year, month, day}, with the month counted from 1 as the month
                // wheel holds it.
                builder.listener.onDateSelected(new int[]{yearPicker.getValue(), monthPicker.getValue(),
                        dayPicker.getValue()});
            }
        });
    }

    /**
     * Wrapping is off so a wheel stops at its ends instead of jumping from the last value to the
     * first, and blocking descendant focus keeps the picker's own text field from being edited by
     * keyboard.
     */
    private NumberPicker addPicker(LinearLayout row) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private Button addButton(LinearLayout row, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * With minMonth 3, choosing minYear gives months 3 to 12 and a month of 1 is pulled up to 3; a
     * year that is both minYear and maxYear uses both limits.
     */
    private void updateMonths(int month) {
        int year = yearPicker.getValue();
        setRange(monthPicker, year == builder.minYear ? builder.minMonth : 1, year == builder.maxYear ? builder.maxMonth : 12, month);
    }

    private void updateDays(int day) {
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();
        Calendar calendar = Calendar.getInstance();
        // Calendar counts months from 0, hence month - 1, and day 1 is a day every month has.
        calendar.set(year, month - 1, 1);
        int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int min = year == builder.minYear && month == builder.minMonth ? builder.minDay : 1;
        // The month's real length caps the maximum: with maxDay 31 and a maximum month of February
        // in a leap year, the wheel ends at 29.
        int max = year == builder.maxYear && month == builder.maxMonth ? Math.min(builder.maxDay, last) : last;
        setRange(dayPicker, min, max, day);
    }

    /**
     * The value is clamped after the new bounds are set: in a range of 1 to 30 a day of 31 becomes
     * 30, and a day below the minimum rises to it.
     */
    private static void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        private String title;
        /**
         * Without setters the limits run from year 1900 month 1 day 1 to year 2100 month 12 day
         * 31, and the select fields stay 0.
         */
        private int minYear = 1900, minMonth = 1, minDay = 1;
        private int maxYear = 2100, maxMonth = 12, maxDay = 31;
        private int selectYear, selectMonth, selectDay;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMinYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder setMinMonth(int minMonth) {
            this.minMonth = minMonth;
            return this;
        }

        public Builder setMinDay(int minDay) {
            this.minDay = minDay;
            return this;
        }

        public Builder setMaxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        public Builder setMaxMonth(int maxMonth) {
            this.maxMonth = maxMonth;
            return this;
        }

        public Builder setMaxDay(int maxDay) {
            this.maxDay = maxDay;
            return this;
        }

        public Builder setSelectYear(int selectYear) {
            this.selectYear = selectYear;
            return this;
        }

        public Builder setSelectMonth(int selectMonth) {
            this.selectMonth = selectMonth;
            return this;
        }

        public Builder setSelectDay(int selectDay) {
            this.selectDay = selectDay;
            return this;
        }

        public DatePickerDialog create() {
            return new DatePickerDialog(this);
        }
    }
}
