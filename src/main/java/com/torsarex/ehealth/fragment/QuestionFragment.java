/*
 * Builds a five-page questionnaire and shows one page at a time inside a FrameLayout, with the
 * previous and next buttons swapping pages. All pages are inflated once into list_view, and
 * current_page indexes the one on screen. When the view is created again, the existing pages are
 * reused rather than inflated again. Radio selections are recorded per page in danxuan_positions,
 * and checkbox changes go into duoxuan_positions.
 */
package com.torsarex.ehealth.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{

	private FrameLayout	containner;//存放当前题目页的容器
	private	ImageView	previous,next;
	/**
	 * Index into list_view of the page on screen; onClick keeps it within 0..page_count-1.
	 */
	private int			current_page;
	int					page_count=5;
	private UserInfo	user;

	/**
	 * Pages in display order; as a fragment field it outlives view recreation, which is what
	 * initData relies on to reuse them.
	 */
	private List<View>	list_view=new ArrayList<View>();
	/**
	 * Maps a radio group's tag, as a string, to the chosen option number 1-4 (also as a string),
	 * for example "2" -> "3" after rb3 is checked on page 2.
	 */
	private Map<String,String> danxuan_positions=new HashMap<String,String>();
	private Map<String,String> duoxuan_positions=new HashMap<String,String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		user=SettingsHelper.getUserInfo(getActivity());
		View view=inflater.inflate(R.layout.fragment_question_fragmentlayout,null);
		initFLView(view);
		System.out.println();
		return view;
	}

	// 初始化 FrameLayout 及其子 View
	private void initFLView(View v) {
		containner = (FrameLayout) v.findViewById(R.id.fragment_question_fl);
		previous=(ImageView)v.findViewById(R.id.previous);
		next=(ImageView)v.findViewById(R.id.next);
		previous.setOnClickListener(this);
		next.setOnClickListener(this);
		initData();
	}

	@SuppressLint("InflateParams")
	private void initData(){
		View view=null;
		// 再次创建视图时（如从返回栈回来）沿用已有的题目页，把当前页从旧容器移到新容器
		if(!list_view.isEmpty()){
			// A View can have only one parent, so the page must be removed from the old container
			// before addView, or Android throws IllegalStateException.
			view=list_view.get(current_page);
			((ViewGroup)view.getParent()).removeView(view);
			containner.addView(view);
			return;
		}
		// Inflates every page up front; only page 0 is attached to the container.
		for(int i=0;i<page_count;i++){
			switch(i){
			case 0://介绍页frist
				view=LayoutInflater.from(getActivity()).inflate(R.layout.qusetion_item_first, null);
				view.setTag(i);
				break;
			case 1://填空题
				view=LayoutInflater.from(getActivity()).inflate(R.layout.qusetion_item_tiankong, null);
				view.setTag(i);
				break;
			case 2://单选题
				view=LayoutInflater.from(getActivity()).inflate(R.layout.qusetion_item_danxuan, null);
				view.setTag(i);
				break;
			case 3:
				view=LayoutInflater.from(getActivity()).inflate(R.layout.qusetion_item_danxuan, null);
				view.setTag(i);
				break;
			case 4:
				view=LayoutInflater.from(getActivity()).inflate(R.layout.qusetion_item_danxuan, null);
				break;
			}
			// 单选页的选项组带上页的tag并监听选择
			View rb=view.findViewById(R.id.act_qusetion_rb1);
			// Layouts without act_qusetion_rb1 return null here and get no radio listener.
			if(rb!=null){
				((RadioGroup)rb.getParent()).setTag(view.getTag());
				((RadioGroup)rb.getParent()).setOnCheckedChangeListener(this);
			}
			list_view.add(view);
			if(i==0){
				current_page=0;
				containner.addView(list_view.get(i));
			}
		}
	}

	/**
	 * Tracks checked checkboxes keyed by their label text, adding the label on check and removing
	 * it on uncheck.
	 */
	CompoundButton.OnCheckedChangeListener listener=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked)
			{
				duoxuan_positions.put(buttonView.getText().toString(),buttonView.getText().toString());
			}else{
				duoxuan_positions.remove(buttonView.getText().toString());
			}
			System.out.println("--------duoxuan_positions----------"+duoxuan_positions.toString());
		}
	};
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		System.out.println("-------group------"+group.getTag()+"-----checkedId------"+checkedId);
		// Stays 0 for any id not listed, including -1, which RadioGroup passes when the selection
		// is cleared.
		int checked_id=0;
		switch (checkedId) {
		case R.id.act_qusetion_rb1:checked_id=1;
			break;
		case R.id.act_qusetion_rb2:checked_id=2;
			break;
		case R.id.act_qusetion_rb3:checked_id=3;
			break;
		case R.id.act_qusetion_rb4:checked_id=4;
			break;

		}
		if(danxuan_positions.containsKey(""+group.getTag()))
			danxuan_positions.remove(""+group.getTag());
		danxuan_positions.put(""+group.getTag(),checked_id+"");
		System.out.println("--------positions------------"+danxuan_positions.toString());
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.next){
			if (current_page != page_count - 1) {
				// The container holds exactly one page, so index 0 is always the page being
				// replaced.
				containner.removeViewAt(0);
				current_page++;
				containner.addView(list_view.get(current_page));
			}
		}
		if(v.getId()==R.id.previous){
			if (current_page>0) {
				containner.removeViewAt(0);
				current_page--;
				containner.addView(list_view.get(current_page));
			}
		}
	}

}
