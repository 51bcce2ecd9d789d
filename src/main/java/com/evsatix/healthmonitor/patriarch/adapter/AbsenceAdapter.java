/*
 * Renders one expandable row per absence record and turns reason, symptom and diagnosis codes into
 * names by searching the reason, diagnosis and symptom lists one entry at a time. getView fills
 * each row from its record, then shows or hides the row's detail panel from the shared expansion
 * state. A click on a row's arrow updates that state and redraws every row, so a newly opened row
 * plays a show animation and a row among the last two clicked that is still showing plays a
 * dismiss animation. A collapsing panel is first made INVISIBLE, and the handler makes it GONE 500
 * ms later. The vacate button passes the row position to the registered listener.
 */
package com.evsatix.healthmonitor.patriarch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.bean.AbensceInfo;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;

import java.util.List;

public class AbsenceAdapter extends BaseAdapter {

    /**
     * Used to inflate row layouts and to load the panel animations.
     */
    private Context context;

    /**
     * Held by reference: getCount and getView read it directly, so the caller must call
     * notifyDataSetChanged after changing it.
     */
    private List<AbensceInfo> absences;
    /**
     * Code-to-name lookup lists; each search stops at the first matching code. addReferenceData
     * appends to these same list objects, so the lists passed in must accept addAll.
     */
    private List<ClassGrad> reasons;
    private List<ClassGrad> diagnoses;
    private List<ClassGrad> symptoms;

    /**
     * Null until setVacateOnClickListener runs; a tap on a vacate button before that throws a
     * NullPointerException.
     */
    private OnVacateClickListener vacateListener;

    /**
     * -1 means no row is expanded. lastClickedPosition and previousClickedPosition hold the last
     * two clicked rows, so both can play the collapse animation.
     */
    private int expandedPosition = -1;
    private int lastClickedPosition = -1;
    private int previousClickedPosition=-1;  //记录上一次点击的position
    /**
     * The panel most recently set INVISIBLE by a collapse; the handler reads it when the delayed
     * message arrives.
     */
    private LinearLayout pendingHideView;
    /**
     * Set by an arrow click and cleared by the first getView pass that draws the open row, so
     * later redraws don't replay the show animation.
     */
    private boolean shouldAnimate;

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * adapter; the adapter has to be built on the UI thread for the delayed hide to run where the
     * views live.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the newest collapsing panel is kept. A second collapse within 500 ms replaces
            // it, so the earlier panel stays INVISIBLE. A panel expanded again meanwhile stays shown.
            if (pendingHideView.getVisibility() == View.INVISIBLE) {
                pendingHideView.setVisibility(View.GONE);
            }
        }
    };

    public AbsenceAdapter(Context context, List<AbensceInfo> absences,
                          List<ClassGrad> reasons, List<ClassGrad> diagnoses, List<ClassGrad> symptoms) {
        this.context = context;
        this.absences = absences;
        this.reasons = reasons;
        this.diagnoses = diagnoses;
        this.symptoms = symptoms;
    }

    public void setVacateOnClickListener(OnVacateClickListener
                                                 vacateListener) {

        this.vacateListener = vacateListener;
    }

    /**
     * Resets the state so that no row is open and no row counts as recently clicked, so the next
     * draw shows every panel GONE without a dismiss animation. It does not redraw the list itself.
     */
    public void clearExpandedState() {
        expandedPosition =-1;
        lastClickedPosition =-1;
        previousClickedPosition=-1;
    }

    @Override
    public int getCount() {
        return absences.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reuses the row view and its holder when one is passed in and fills every field from the
     * record at this position. The panel state is set last because it depends on the shared click
     * fields.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        AbsenceHolder holder;
        if (convertView == null) {
            holder = new AbsenceHolder();

            // Inflating with a null parent means the layout_ attributes of the layout's root are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_day_abs_info, null);

            holder.reasonView = (TextView) convertView.findViewById(R.id.absence_reason);
            holder.absenceDaysView = (TextView) convertView.findViewById(R.id.absence_days);
            holder.symptomView = (TextView) convertView.findViewById(R.id
                    .absence_details);
            holder.expandArrow = (ImageView) convertView.findViewById(R.id
                    .expand_collpase);
            holder.vacateButton = (TextView) convertView.findViewById(R.id
                    .vacate_btn);
            holder.diagnosisView = (TextView) convertView.findViewById(R.id
                    .details);
            holder.detailPanel = (LinearLayout) convertView.findViewById(R.id
                    .details_view);

            holder.typeView = (TextView) convertView.findViewById(R.id.abns_type);
            holder.diagnosisSummaryView = (TextView) convertView.findViewById(R.id.abns_diagnosis);
            holder.explanationView = (TextView) convertView.findViewById(R.id.abns_explanation);
            holder.summaryDateView = (TextView) convertView.findViewById(R.id.abns_date);
            holder.confirmStatusView = (TextView) convertView.findViewById(R.id.abns_confirm_status);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_label_symptom);
            holder.detailRow = (LinearLayout) convertView.findViewById(R.id.ll_diagnosis_row);
            holder.dateRangeView = (TextView) convertView.findViewById(R.id.absence_date_range);

            // The holder is kept in the tag so that recycled rows skip the findViewById calls.
            convertView.setTag(holder);

        } else {
            holder = (AbsenceHolder) convertView.getTag();
        }

        AbensceInfo absence = absences.get(position);

        // Stays empty when no code matches. Any reason but "病假" keeps its reason text in the
        // symptom field, so the last branch below shows it as is, with no label colour or diagnosis.
        String reasonText = "";
        for (int i = 0; i < reasons.size(); i++) {
            // getReason must not return null, or equals throws.
            if (absence.getReason().equals(reasons.get(i).getCode())) {
                reasonText = reasons.get(i).getName();
                break;
            }
        }
        holder.reasonView.setText(reasonText);
        // Personal leave: the free text goes into both the symptom field and the explanation
        // field, the diagnosis views are hidden and the label reads "理由 :".
        if (reasonText.equals("事假")) {
            holder.reasonView.setBackgroundResource(R.drawable
                    .shape_absence_reason_bg2);
            holder.reasonView.setTextColor(Color.rgb(66, 128, 255));
            holder.reasonView.setText("事假");

            holder.symptomView.requestLayout();
            holder.symptomView.setText(absence.getSymptom());

            holder.diagnosisView.setVisibility(View.GONE);
            holder.typeView.setText("事假");
            holder.detailRow.setVisibility(View.GONE);
            holder.labelView.setText("理由 :");
            holder.explanationView.requestLayout();
            holder.explanationView.setText(absence.getSymptom());
        } else if (reasonText.equals("病假")) {
            holder.reasonView.setBackgroundResource(R.drawable
                    .shape_absence_reason_bg);
            holder.reasonView.setTextColor(Color.rgb(255, 159, 24));
            holder.reasonView.setText("病假");
            holder.labelView.setText("症状 :");

            holder.diagnosisView.setVisibility(View.VISIBLE);
            holder.typeView.setText("病假");

            if (TextUtils.isEmpty(absence.getSymptom())) {
                holder.symptomView.setText("");
                holder.explanationView.setText("");
            } else {
                StringBuffer selectedSymptoms = new StringBuffer();
                // Each code is mapped through the symptom list, and the known names are joined
                // with commas; unknown codes are dropped. For "2,5" where only code 2 is in the
                // list, only the name for 2 shows. If neither code is known, the raw text "2,5" is
                // shown instead.
                String[] symptomItems = absence.getSymptom().split(",");

                for (int i = 0; i < symptomItems.length; i++) {
                    for (int j = 0; j < symptoms.size(); j++) {
                        if (symptomItems[i].equals(symptoms.get(j).getCode())) {
                            if (selectedSymptoms.length() > 0) {
                                selectedSymptoms.append(",");
                            }
                            selectedSymptoms.append(symptoms.get(j).getName());
                            break;
                        }
                    }
                }
                holder.explanationView.requestLayout();
                if(TextUtils.isEmpty(selectedSymptoms.toString())){
                    holder.symptomView.setText(absence.getSymptom());
                    holder.explanationView.setText(absence.getSymptom());
                }else{
                    holder.symptomView.setText(selectedSymptoms.toString());
                    holder.explanationView.setText(selectedSymptoms.toString());
                }
            }
            holder.detailRow.setVisibility(View.VISIBLE);
            holder.diagnosisSummaryView.requestLayout();
            // Free text in dgOther takes priority. Only when it is empty is the diagnose code
            // looked up, and an unknown code leaves the diagnosis text empty.
            if (TextUtils.isEmpty(absence.getDgOther())) {
                holder.diagnosisView.setVisibility(View.VISIBLE);
                holder.diagnosisSummaryView.setVisibility(View.VISIBLE);

                String diagnosisText = "";
                for (int i = 0; i < diagnoses.size(); i++) {
                    if (absence.getDiagnose().equals(diagnoses.get(i)
                            .getCode())) {
                        diagnosisText = diagnoses.get(i).getName();
                        break;
                    }
                }
                holder.diagnosisView.setText(diagnosisText);
                holder.diagnosisSummaryView.setText(diagnosisText);
            } else {
                holder.diagnosisView.setText(absence.getDgOther());
                holder.diagnosisSummaryView.setText(absence.getDgOther());
            }
        } else {
            holder.reasonView.setBackgroundResource(0);
            holder.symptomView.setText(absence.getSymptom());
            holder.diagnosisView.setVisibility(View.GONE);
            holder.typeView.setText(reasonText);
            holder.detailRow.setVisibility(View.GONE);
            holder.labelView.setText("理由 :");
            holder.explanationView.setText(absence.getSymptom());
        }

        holder.absenceDaysView.setText(absence.getAbsenceDays());

        // Only the exact string "1" counts as confirmed. Any other value shows the unconfirmed
        // text, and a null status throws.
        if (absence.getConfirmStatus().equals("1")) {  //是否已经确认
            holder.confirmStatusView.setTextColor(Color.rgb(66, 128, 255));
            holder.confirmStatusView.setText("已确认");
        } else {
            holder.confirmStatusView.setTextColor(Color.RED);
            holder.confirmStatusView.setText("未确认");
        }

        // Both date fields show the same range: begin and end dates in yyyy-MM-dd form appear as
        // yyyy.MM.dd-yyyy.MM.dd.
        holder.dateRangeView.setText(formatDate(absence.getBeginDate()) +
                "-" + formatDate(absence.getEndDate()));
        holder.summaryDateView.setText(formatDate(absence.getBeginDate()) + "-" +
                formatDate(absence.getEndDate()));

        //经过这一步，所有病假，事假的数据都设置完成，剩下的就是判断显示与否了


        holder.expandArrow.setOnClickListener(new View.OnClickListener() {
            //展开阁的点击事件
            @Override
            public void onClick(View view) {
                // Clicking the open row closes it, and clicking any other row opens that row
                // instead, so at most one row is open. The two click fields shift so that a row
                // closed by this click still gets its dismiss animation. Example: row 2 was opened
                // by a click, then row 5 is clicked. This gives expandedPosition 5,
                // previousClickedPosition 2 and lastClickedPosition 5, and the redraw animates row
                // 5 open and row 2 closed.
                if (position == expandedPosition) {
                    expandedPosition = -1;
                } else {
                    expandedPosition = position;
                }
                shouldAnimate = true;
                previousClickedPosition= lastClickedPosition;
                lastClickedPosition = position;
                AbsenceAdapter.this.notifyDataSetChanged();
            }
        });

        holder.vacateButton.setOnClickListener(new View.OnClickListener() { //销假
            @Override
            public void onClick(View view) {
                // position is the value captured when this row was last bound, and it indexes into
                // the absences list.
                vacateListener.onVacateClick(position);
            }
        });

        // Open row: the show animation is attached only once per click, and the arrow switches to
        // the collapse icon.
        if (position == expandedPosition) {
            if (shouldAnimate) {
                Animation anim = AnimationUtils.loadAnimation(context,
                        R.anim.show_absence_details_panel);
                holder.detailPanel.setAnimation(anim);
                shouldAnimate = false;
            }
            holder.expandArrow.setImageResource(R.mipmap.ic_absence_collpase);
            holder.detailPanel.setVisibility(View.VISIBLE);
        } else {
            holder.expandArrow.setImageResource(R.mipmap.ic_absence_expand);
            // Only a panel still showing from the previous draw that belongs to one of the last
            // two clicked rows animates closed; every other closed row goes straight to GONE.
            // INVISIBLE keeps the panel's space while the dismiss animation runs, and the message
            // 500 ms later lets the handler remove that space.
            if (holder.detailPanel.getVisibility() == View.VISIBLE
                    && (lastClickedPosition == position ||previousClickedPosition==position )) {
                Animation anim = AnimationUtils.loadAnimation(context,
                        R.anim.dismiss_absence_details_panel);
                holder.detailPanel.setAnimation(anim);
                pendingHideView = holder.detailPanel;
                holder.detailPanel.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessageDelayed(0, 500);
            } else {
                holder.detailPanel.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Returns an empty string for null or empty input. Otherwise every hyphen becomes a dot, so
     * yyyy-MM-dd becomes yyyy.MM.dd.
     */
    private String formatDate(String dateString) {
        if (TextUtils.isEmpty(dateString)) {
            return "";
        }
        return dateString.replace("-", ".");
    }

    /**
     * Views are looked up once per inflated row and reused through the row's tag.
     */
    class AbsenceHolder {
        TextView reasonView; //请假类型  .病假.事假
        TextView absenceDaysView; //请假天数
        TextView symptomView;
        ImageView expandArrow;
        TextView vacateButton;
        TextView diagnosisView;
        LinearLayout detailPanel;
        TextView typeView;
        TextView diagnosisSummaryView;
        TextView explanationView;
        TextView summaryDateView;
        TextView confirmStatusView;
        TextView labelView;
        LinearLayout detailRow;
        TextView dateRangeView;
    }

    /**
     * Receives the absences-list index of the row whose vacate button was tapped.
     */
    public interface OnVacateClickListener {
        void onVacateClick(int position);
    }

    /**
     * Appends rather than replaces, so calling it twice duplicates entries. Lookups stop at the
     * first match, so duplicates do not change what the rows show. It then redraws all rows.
     */
    public void addReferenceData(List<ClassGrad> reasons, List<ClassGrad> diagnoses, List<ClassGrad> symptoms) {
        this.reasons.addAll(reasons);
        this.diagnoses.addAll(diagnoses);
        this.symptoms.addAll(symptoms);
        notifyDataSetChanged();
    }

}
