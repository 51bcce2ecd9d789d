/*
 * Lets the user pick a date range on a DayPickerView and returns it to the caller as one text
 * extra, then closes. onCreate registers this activity as the picker's controller, so the picker
 * calls onDaySelected and onRangeSelected here. A single day pick empties the buffered text, and a
 * completed range writes "earlier-later" into it and finishes with RESULT_OK.
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import android.content.Intent;
import android.os.Bundle;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.Logger;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.calendar.DayPickerController;
import com.evsatix.healthmonitor.patriarch.calendar.DayPickerView;
import com.evsatix.healthmonitor.patriarch.calendar.SimpleMonthAdapter;

public class VacateDateActivity extends BaseActivity implements
		DayPickerController {

	private DayPickerView dayPicker;
	/**
	 * Holds the result text. It is emptied only in onDaySelected, so onRangeSelected appends to
	 * whatever it already holds.
	 */
	private StringBuilder selection = new StringBuilder();

	private boolean isFirstBeforeLast(
			SimpleMonthAdapter.DateRange<SimpleMonthAdapter.CalendarDay> mDateRange) {
		// Compares the two days by the parts of their toString() text split on dots, with index 0
		// most significant, then 1, then 2. For example, parts 5.3.10 against 5.3.12 tie twice,
		// then 10 <= 12 gives true. Equal dates also give true. If either text has fewer than
		// three parts, the method returns true without comparing.
		String[] firstStr = mDateRange.getFirst().toString().split("\\.");
		String[] lastStr = mDateRange.getLast().toString().split("\\.");
		if (firstStr.length > 2 && lastStr.length > 2) {
			if (Integer.parseInt(firstStr[0]) < Integer.parseInt(lastStr[0])) {
				return true;
			} else if (Integer.parseInt(firstStr[0]) == Integer
					.parseInt(lastStr[0])) {
				if (Integer.parseInt(firstStr[1]) < Integer
						.parseInt(lastStr[1])) {
					return true;
				} else if (Integer.parseInt(firstStr[1]) == Integer
						.parseInt(lastStr[1])) {
					if (Integer.parseInt(firstStr[2]) <= Integer
							.parseInt(lastStr[2])) {
						return true;
					}
					return false;
				}
				return false;
			}
			return false;
		}
		return true;
	}

	@Override
	public int getMaxYear() {
		return 2028;
	}

	@Override
	public void onDaySelected(int year, int month, int day) {
		Logger.logLong("VacateDateActivity", "Day Selected" + day + " / "
				+ month + " / " + year);
		selection.setLength(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_select);
		dayPicker = (DayPickerView) findViewById(R.id.pickerView);
		dayPicker.setController(this);
		titleText.setText("选择日期");
	}

	@Override
	public void onRangeSelected(
			SimpleMonthAdapter.DateRange<SimpleMonthAdapter.CalendarDay> mDateRange) {
		Logger.logLong("VacateDateActivity",
				"Date range selected "
						+ mDateRange.getFirst().toString()
						+ "-"
						+ mDateRange.getLast().toString());
		// The earlier day always goes first, so a range dragged backwards still yields
		// "earlier-later" under the select_date extra.
		if (isFirstBeforeLast(mDateRange)) {
			selection.append(mDateRange.getFirst().toString());
			selection.append("-");
			selection.append(mDateRange.getLast().toString());
		} else {
			selection.append(mDateRange.getLast().toString());
			selection.append("-");
			selection.append(mDateRange.getFirst().toString());
		}
		setResult(RESULT_OK, new Intent().putExtra("select_date", selection.toString()));
		finish();
	}
}
