/*
 * Shows four-option questions as list rows and keeps the answer the user checks for each. getView
 * reuses rows through ViewHolder and attaches listeners that write the checked option's index into
 * mSelectMap under the question's FQuestionId. It then checks the button given by that map or by
 * the stored value. getSendMap turns mSelectMap into the answers to send and saves their count in
 * length.
 */
package com.torsarex.ehealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.bean.QuestionBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class QuestionAdapter extends BaseAdapter {
	
	
	private List<QuestionBean> list;
	private Context mContext;
	/**
	 * One entry per answered question, keyed by FQuestionId; a newer choice overwrites the older
	 * one. Values 1 to 4 mean the first to fourth button, and A to D in getSendMap.
	 */
	Map<String,Integer> mSelectMap=new HashMap<String, Integer>();
	
	/**
	 * Set only by getSendMap or setLength, so it holds the count from the last call rather than a
	 * live count.
	 */
	private int length;
	public QuestionAdapter(List<QuestionBean> list, Context mContext) {
		super();
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		
		// A row is inflated only when there is no recycled view; its tag then holds the ViewHolder
		// so later binds skip findViewById.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_question, null);
			
			holder=new ViewHolder();
			
			holder.question_tv1=(TextView) convertView.findViewById(R.id.question_tv1);
			holder.quesstion_radiogroup=(RadioGroup) convertView.findViewById(R.id.quesstion_radiogroup);
			holder.question_rb1=(RadioButton) convertView.findViewById(R.id.question_rb1);
			holder.question_rb2=(RadioButton) convertView.findViewById(R.id.question_rb2);
			holder.question_rb3=(RadioButton) convertView.findViewById(R.id.question_rb3);
			holder.question_rb4=(RadioButton) convertView.findViewById(R.id.question_rb4);
			holder.question_line=(ImageView) convertView.findViewById(R.id.question_line);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		final QuestionBean question=list.get(position);
		
		// Even rows get question_s1 and odd rows question_s2; for example, row 3 gets question_s2.
		if(position%2==0){
			holder.question_line.setImageResource(R.drawable.question_s1);
		}else{
			holder.question_line.setImageResource(R.drawable.question_s2);
		}
		
		holder.question_tv1.setText(question.getFQuestionId()+".  "+question.getFQuestion());
		
		
		holder.question_rb1.setText("  "+question.getA());
		holder.question_rb2.setText("  "+question.getB());
		holder.question_rb3.setText("  "+question.getC());
		holder.question_rb4.setText("  "+question.getD());
		
		// Listeners are replaced on every bind, before any checking below, so a recycled row
		// reports to the question now bound to it. Each listener records its index only when its
		// button becomes checked, so unchecks are ignored.
		holder.question_rb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mSelectMap.put(question.getFQuestionId(), 1);
				}
				
			}
		});
		
		holder.question_rb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mSelectMap.put(question.getFQuestionId(), 2);
				}
			}
		});
		holder.question_rb3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mSelectMap.put(question.getFQuestionId(), 3);
				}
			}
		});
		holder.question_rb4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mSelectMap.put(question.getFQuestionId(), 4);
				}
			}
		});
		
		
		
		// Unchecks the previous row's button; the new listeners get isChecked false and record
		// nothing.
		holder.quesstion_radiogroup.clearCheck();

		
		// getValue must not be null here. A stored answer of A to D is shown only while the user
		// has made no choice for this question; any other value leaves nothing checked.
		if(!question.getValue().equals("") && !mSelectMap.containsKey(question.getFQuestionId())){
			if(question.getValue().equals("A")){
				// setChecked fires the listener attached above, so a stored answer that is shown
				// is also put in mSelectMap, takes the branch below on later binds and becomes
				// part of getSendMap.
				holder.question_rb1.setChecked(true);
			}
			if(question.getValue().equals("B")){
				holder.question_rb2.setChecked(true);
			}
			if(question.getValue().equals("C")){
				holder.question_rb3.setChecked(true);
			}
			if(question.getValue().equals("D")){
				holder.question_rb4.setChecked(true);
			}
		}
		
		// A choice the user made in this session is shown instead of the stored value.
		if(mSelectMap.containsKey(question.getFQuestionId())){
			
			int index=mSelectMap.get(question.getFQuestionId());
			
			switch (index) {
			case 1:
				holder.question_rb1.setChecked(true);
				break;
			case 2:
				holder.question_rb2.setChecked(true);
				break;
			case 3:
				holder.question_rb3.setChecked(true);
				break;
			case 4:
				holder.question_rb4.setChecked(true);
				break;
			default:
				break;
			}
		}
		
		
		
		return convertView;
	}
	
	private class ViewHolder{
		 private TextView question_tv1;
		 private RadioGroup quesstion_radiogroup;
		 private RadioButton question_rb1;
		 private RadioButton question_rb2;
		 private RadioButton question_rb3;
		 private RadioButton question_rb4;
		 private ImageView question_line;
	}

	/**
	 * Keys run qt1, qt2 and so on in HashMap iteration order, so which question gets which key is
	 * not fixed. For example, {q5=2, q7=4} may give qt1 = {answer=B, fquestionid=q5} and qt2 =
	 * {answer=D, fquestionid=q7}. An empty mSelectMap gives an empty map and a length of 0.
	 */
	public Map<String, Object> getSendMap() {
		Map<String,Object>map=new HashMap<String, Object>();
		int i=0;
		length=mSelectMap.size();
		
		for(Entry<String,Integer> entry:mSelectMap.entrySet())
		{
			i++;
			Map<String,Object>subMap=new HashMap<String, Object>();
			switch (entry.getValue()) {
			case 1:
				subMap.put("answer","A");
				break;
			case 2:
				subMap.put("answer","B");
				break;
			case 3:
				subMap.put("answer","C");
				break;
			case 4:
				subMap.put("answer","D");
				break;
			default:
				break;
			}
			
			subMap.put("fquestionid",entry.getKey());
			map.put("qt"+i, subMap);
		}

		return map;
	}

	/**
	 * Returns the count saved by the last getSendMap, or 0 before any call.
	 */
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
