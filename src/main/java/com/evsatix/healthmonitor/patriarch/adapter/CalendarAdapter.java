/*
 * Lays out a six-week, 42-cell month grid and marks the days on which an absence begins.
 * refreshCalendar fills dayStrings with yyyy-MM-dd strings for the trailing days of the previous
 * month, every day of the shown month and the leading days of the next month; getView and the
 * lookup methods all read those strings. The navigation methods change the shown year or month,
 * rebuild the grid and redraw it. An absence is matched to a cell only when its begin date equals
 * the cell string exactly.
 */
package com.evsatix.healthmonitor.patriarch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.CalendarHelper;
import com.evsatix.healthmonitor.patriarch.bean.AbensceInfo;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;

import java.util.ArrayList;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {

    private Context context;

    /**
     * The shown month (1 to 12), its year and its day count. Only refreshCalendar and the
     * navigation methods change them.
     */
    private int daysInMonth, year, month;

    /**
     * 42 cells in six rows of seven; getCount returns this length.
     */
    private String[] dayStrings = new String[42];


    private CalendarHelper calendarHelper = null;

    /**
     * Null until setAbsences is called. Until then the lookups return -1 or null, and every cell
     * shows a plain day number.
     */
    private List<AbensceInfo> absences;
    private List<ClassGrad> reasons;

    /**
     * year and month are parsed as decimal integers, so non-numeric text throws
     * NumberFormatException. The grid is built before the constructor returns.
     */
    public CalendarAdapter(Context context, String year, String month, List<ClassGrad> reasons) {
        this.context = context;
        this.calendarHelper = new CalendarHelper();
        this.reasons = reasons;

        this.year = Integer.parseInt(year);
        this.month = Integer.parseInt(month);
        refreshCalendar(this.year, this.month);
    }

    /**
     * Pads to two digits: 5 gives "05", and 12 stays "12".
     */
    private String twoDigit(int num) {
        if (num < 10) {
            return "0" + num;
        } else {
            return num + "";
        }
    }

    @Override
    public int getCount() {
        return dayStrings.length;
    }

    /**
     * Returns the first absence whose begin date equals the cell's date string. A cell therefore
     * shows at most one absence even when several begin that day, and the days after a begin date
     * are not marked.
     */
    private int findAbsenceIndex(int pos) {
        if (absences == null) {
            return -1;
        }
        for (int i = 0; i < absences.size(); i++) {
            if (absences.get(i).getBeginDate().equals(dayStrings[pos])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does not redraw the grid; the caller has to call notifyDataSetChanged afterwards.
     */
    public void setAbsences(List<AbensceInfo> absences) {
        this.absences = absences;
    }

    /**
     * Unlike findAbsenceIndex, collects every absence that begins on the cell's date. Returns null
     * when no absences were set and an empty list when none match.
     */
    public List<Integer> findAbsenceIndices(int pos) {
        if (absences == null) {
            return null;
        }
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < absences.size(); i++) {
            if (absences.get(i).getBeginDate().equals(dayStrings[pos])) {
                result.add(i);
            }
        }
        return result;
    }

    public String getYearStartDate() {
        return this.year + "-01-01";
    }

    public String getYearEndDate() {
        return this.year + "-12-31";
    }

    /**
     * January wraps back to December of the previous year; within 1 to 12, month % 12 is 1 only
     * for January.
     */
    public void previousMonth() {
        if (this.month % 12 == 1) {
            this.month = 12;
            this.year--;
        } else {
            this.month--;
        }
        refreshCalendar(this.year, this.month);
        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CalendarDayHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_calendar, null);

            holder = new CalendarDayHolder();
            holder.dayContainer = (RelativeLayout) convertView.findViewById(R.id.day_container);
            holder.markerView = (LinearLayout) convertView.findViewById(R
                    .id.marker);
            holder.dayNumber = (TextView) convertView.findViewById(R.id
                    .day_number);
            holder.dayLabel = (TextView) convertView.findViewById(R.id
                    .day_label);
            holder.markText = (TextView) convertView.findViewById(R.id
                    .marker_text);

            convertView.setTag(holder);
        } else {
            holder = (CalendarDayHolder)convertView.getTag();
        }

        // A marked cell hides its day number and shows the marker labelled with the day part of
        // the date string.
        int absenceIndex = findAbsenceIndex(position);
        if (absenceIndex != -1) {
            holder.dayNumber.setVisibility(View.GONE);
            holder.markerView.setVisibility(View.VISIBLE);

            String[] date = dayStrings[position].split("-");
            holder.dayLabel.setText(date[2]);

            AbensceInfo absence = absences.get(findAbsenceIndex(position));
            String reasonText = "";
            for (int i = 0; i < reasons.size(); i++) {
                if (absence.getReason().equals(reasons.get(i).getCode())) {
                    reasonText = reasons.get(i).getName();
                    break;
                }
            }

            // Any reason name other than 事假 gets the 病 mark, including a code with no match in the
            // reasons list.
            if (reasonText.equals("事假")) {
                holder.markText.setText("事");
                holder.markerView.setBackgroundResource(R.drawable
                        .absence_calendar_marker_bg2);
            } else {  //这种情况下是病假
                holder.markText.setText("病");
                holder.markerView.setBackgroundResource(R.drawable
                        .absence_calendar_marker_bg);
            }
        } else {
            holder.dayNumber.setVisibility(View.VISIBLE);
            // Cells whose month part differs from the shown month are leading or trailing days and
            // are drawn grey.
            if (Integer.parseInt(dayStrings[position].split("-")[1]) == month) {
                holder.dayNumber.setTextColor(Color.rgb(17, 17, 17));
            } else {
                holder.dayNumber.setTextColor(Color.GRAY);  //前一个月 或者下一个月的时候染成灰色
            }
            holder.dayNumber.setText(dayStrings[position].split("-")[2]);
            holder.dayContainer.setBackgroundColor(Color.WHITE);

            holder.markerView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void previousYear() {
        this.year--;
        refreshCalendar(this.year, this.month);
        this.notifyDataSetChanged();
    }


    /**
     * December, the only month in 1 to 12 where month / 12 is 1, wraps to January of the next
     * year.
     */
    public void nextMonth() {
        if (this.month / 12 == 1) {  //这是12月，
            this.month = 1;
            this.year++;
        } else {
            this.month++;
        }
        refreshCalendar(this.year, this.month);
        this.notifyDataSetChanged();

    }


    public void nextYear() {
        this.year++;
        refreshCalendar(this.year, this.month);
        this.notifyDataSetChanged();

    }

    /**
     * Rebuilds dayStrings for the given year and month without redrawing the view. A first weekday
     * of 0 is turned into 7, so when the month starts on that weekday a whole row of
     * previous-month days comes first.
     */
    public void refreshCalendar(int year, int month) {
        boolean isLeap = calendarHelper.isLeapYear(year);
        daysInMonth = calendarHelper.getDaysInMonth(isLeap, month);
        int firstDayOfWeek = calendarHelper.getFirstDayOfWeek(year, month);
        if (firstDayOfWeek == 0) {
            firstDayOfWeek = 7;
        }
        int preMaxDayOfMonth = calendarHelper.getDaysInMonth(isLeap, month - 1);

        Log.d("DAY", isLeap + " ======  " + daysInMonth + "  ============  " +
                firstDayOfWeek + "  =========   " + preMaxDayOfMonth);

        int previousYear = year;
        int previousMonth = month - 1;
        if (month % 12 == 1) {
            previousMonth = 12;
            previousYear = year - 1;
        }

        int nextYear = year;
        int nextMonth = month + 1;
        if (month / 12 == 1) {
            nextMonth = 1;
            nextYear = year + 1;
        }

        // Leading cells count up to the previous month's last day: with 31 days there and a first
        // weekday of 3, cells 0 to 2 get days 29, 30 and 31. The month's own days follow, and
        // trailing cells restart at 1: with 30 days and a first weekday of 3, cell 33 gives 33 -
        // 30 + 1 - 3 = 1.
        for (int i = 0; i < dayStrings.length; i++) {
            //取前一个月的最后几天
            if (i < firstDayOfWeek) {
                dayStrings[i] = previousYear + "-" + twoDigit
                        (previousMonth) + "-" + ((preMaxDayOfMonth -
                        firstDayOfWeek) + i + 1);
            } else if (i < daysInMonth + firstDayOfWeek) {
                dayStrings[i] = year + "-" + twoDigit(month) + "-" +
                        twoDigit((i - firstDayOfWeek) + 1);
            } else {
                dayStrings[i] = nextYear + "-" + twoDigit(nextMonth) + "-" + twoDigit((i
                        - daysInMonth) + 1 - firstDayOfWeek);
            }

        }
    }


    public String getMonthStartDate() {
        return this.year + "-" + twoDigit(getMonth()) + "-01";
    }


    /**
     * The last day is daysInMonth from the latest refreshCalendar, which was built for the same
     * year and month.
     */
    public String getMonthEndDate() {
        return this.year + "-" + twoDigit(getMonth()) + "-" + daysInMonth;
    }

    public int getYear() {
        return this.year;
    }


    public int getMonth() {
        return this.month;
    }


    /**
     * Splits the cell's yyyy-MM-dd string and joins the parts with 年, 月 and 日, keeping any zero
     * padding.
     */
    public String formatDisplayDate(int position) {
        return dayStrings[position].split("-")[0] + "年" +
                dayStrings[position].split("-")[1] + "月" +
                dayStrings[position].split("-")[2] + "日";
    }

    /**
     * Cell views are found once per inflated cell and kept in its tag.
     */
    class CalendarDayHolder {
        RelativeLayout dayContainer;
        TextView dayNumber;
        LinearLayout markerView;
        TextView dayLabel;
        TextView markText;
    }
}
