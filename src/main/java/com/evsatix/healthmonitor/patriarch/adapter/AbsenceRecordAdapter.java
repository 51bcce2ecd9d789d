/*
 * Binds absence records to absence_list_item rows and turns stored codes into names through three
 * ClassGrad option lists: reasons, diagnoses and symptoms. The constructor keeps the caller's list
 * references. addOptions appends options that are loaded later and redraws, so a row bound before
 * then resolves no reason and shows a blank, uncoloured label. getView reuses rows through an
 * AbsenceViewHolder kept in the view tag, picks the styling from the resolved reason name, then
 * fills the day count, the confirmation label and a dotted date range.
 */
package com.evsatix.healthmonitor.patriarch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.bean.AbensceInfo;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;

import java.util.List;

public class AbsenceRecordAdapter extends BaseAdapter{
	private List<AbensceInfo> absences;
	private List<ClassGrad> reasons;
	private List<ClassGrad> diagnoses;
	private List<ClassGrad> symptoms;
	private Context context;
	

	public AbsenceRecordAdapter(Context context,List<AbensceInfo> absences,List<ClassGrad> reasons,List<ClassGrad> diagnoses,List<ClassGrad> symptoms){
		this.context = context;
		this.absences = absences;
		this.reasons = reasons;
		this.diagnoses = diagnoses;
		this.symptoms = symptoms;
	}
	/**
	 * Appends to the lists given to the constructor, so those lists must accept addAll. Calling it
	 * twice with the same options adds duplicates, but every lookup stops at the first match, so
	 * the names shown stay the same.
	 */
	public void addOptions(List<ClassGrad> reasons,List<ClassGrad> diagnoses,List<ClassGrad> symptoms){
		this.reasons.addAll(reasons);
		this.diagnoses.addAll(diagnoses);
		this.symptoms.addAll(symptoms);
		notifyDataSetChanged();
	}
	public int getCount() {
		return absences.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AbsenceViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new AbsenceViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.absence_list_item, null);
			viewHolder.typeLabel = ((TextView)convertView.findViewById(R.id.type_label));
			viewHolder.days = ((TextView)convertView.findViewById(R.id.days));
			viewHolder.symptomText = ((TextView)convertView.findViewById(R.id.symptom_text));
			viewHolder.statusLabel = ((TextView)convertView.findViewById(R.id.status_label));
			viewHolder.dateRange = ((TextView)convertView.findViewById(R.id.date_range));
			viewHolder.diagnosisText = ((TextView)convertView.findViewById(R.id.diagno_text));
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (AbsenceViewHolder) convertView.getTag();
		}
		AbensceInfo abensceInfo = absences.get(position);
		String reason ="";
		// The first option whose code matches wins. With no match the reason stays "" and the row
		// is styled as the last branch below. getReason must not be null.
		for (int i = 0; i < reasons.size(); i++) {
			if(abensceInfo.getReason().equals(reasons.get(i).getCode())){
				reason = reasons.get(i).getName();
				break;
			}
		}
		viewHolder.typeLabel.setText(reason);
		// Styling depends on the resolved name, not on the code. Only "事假" and "病假" colour the
		// label; any other reason shows the symptom text as is and no diagnosis.
		if(reason.equals("事假")){
			viewHolder.typeLabel.setBackgroundResource(R.drawable.bg_officalleave_label);
			viewHolder.typeLabel.setTextColor(Color.rgb(66, 128, 255));
			viewHolder.typeLabel.setText("事假");
			viewHolder.symptomText.setText(abensceInfo.getSymptom());
			viewHolder.diagnosisText.setVisibility(View.GONE);
		}else if(reason.equals("病假")){
			viewHolder.typeLabel.setBackgroundResource(R.drawable.bg_sickleave_label);
			viewHolder.typeLabel.setTextColor(Color.rgb(255, 159, 24));
			viewHolder.typeLabel.setText("病假");
			// Each branch sets diagnosisText visibility, so a recycled row from another leave type
			// never keeps the wrong state.
			viewHolder.diagnosisText.setVisibility(View.VISIBLE);
			
			//症状转化
			if(TextUtils.isEmpty(abensceInfo.getSymptom())){
				viewHolder.symptomText.setText("");
			}else{
				StringBuffer symptomNames = new StringBuffer();
				// Symptom codes are comma-separated and compared exactly, so "1, 3" yields " 3",
				// which matches no option code unless one holds that space.
				String[] symptomCodes = abensceInfo.getSymptom().split(",");
				for (int i = 0; i < symptomCodes.length; i++) {
					for (int j = 0; j < symptoms.size(); j++) {
						if(symptomCodes[i].equals(symptoms.get(j).getCode())){
							// Matched names are joined with commas in code order, and unmatched
							// codes are dropped: for codes "1,3" where only "1" has an option
							// named X, the text is "X".
							if(symptomNames.length()>0){
								symptomNames.append(",");
							}
							symptomNames.append(symptoms.get(j).getName());
							
							break;
						}
					}
				}
				// When no code matched, the raw code string is shown instead of a blank.
				if(TextUtils.isEmpty(symptomNames.toString())){
					viewHolder.symptomText.setText(abensceInfo.getSymptom());
				}else{
					viewHolder.symptomText.setText(symptomNames.toString());
				}
			}
			
			//诊断的另一种显示可能
			if(TextUtils.isEmpty(abensceInfo.getDgOther())){
				// Without getDgOther text, the diagnosis code is looked up the same way as the
				// reason. getDiagnose must then not be null, and an unknown code leaves the text
				// empty.
				String diagnosisName = "";
				for (int i = 0; i < diagnoses.size(); i++) {
					if(abensceInfo.getDiagnose().equals(diagnoses.get(i).getCode())){
						diagnosisName = diagnoses.get(i).getName();
						break;
					}
				}
				viewHolder.diagnosisText.setText(diagnosisName);
			}else{
				viewHolder.diagnosisText.setText(abensceInfo.getDgOther());
			}
		}else{
			viewHolder.typeLabel.setBackgroundResource(0);
			viewHolder.symptomText.setText(abensceInfo.getSymptom());
			viewHolder.diagnosisText.setVisibility(View.GONE);
		}
		viewHolder.days.setText(abensceInfo.getAbsenceDays());
		// Only the exact string "1" counts as confirmed. Any other value, including an empty one,
		// shows "未确认". getConfirmStatus must not be null.
		if(abensceInfo.getConfirmStatus().equals("1")){
			viewHolder.statusLabel.setBackgroundResource(R.drawable.confirmed_bg);
			viewHolder.statusLabel.setText("已确认");
		}else{
			viewHolder.statusLabel.setBackgroundResource(R.drawable.not_confirmed_bg);
			viewHolder.statusLabel.setText("未确认");
		}
		String start = formatDate(abensceInfo.getBeginDate());
		String end = formatDate(abensceInfo.getEndDate());
		// With both dates missing the range reads just "-". With only the end missing it ends in
		// "-".
		viewHolder.dateRange.setText(start+"-"+end);
		
		
		return convertView;
	}
	/**
	 * Replaces every hyphen with a dot, so a yyyy-MM-dd value becomes yyyy.MM.dd. Null and empty
	 * both give "".
	 */
	private String formatDate(String date){
		if(TextUtils.isEmpty(date)){
			return "";
		}else{
			return date.replace("-",".");
		}
	}
	class AbsenceViewHolder{
		TextView typeLabel;
		TextView days;
		TextView statusLabel;
		TextView symptomText;
		TextView dateRange;
		TextView diagnosisText;
	}

}
