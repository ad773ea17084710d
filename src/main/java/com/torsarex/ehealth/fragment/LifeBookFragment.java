/*
 * Hosts three child fragments behind a radio tab bar. Each one is created on first selection, kept
 * in a SparseArray keyed by its button id, and shown or hidden in one transaction for each tab
 * change. Users whose state is "0" get only the third tab, and the tab bar is hidden for them. A
 * scan result that comes back with request code 1 is passed to the collect fragment through
 * ResultCallback.
 */
package com.torsarex.ehealth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.bean.UserInfo;
import com.torsarex.ehealth.utils.ResultCallback;

/**
 * 生命之书
 *
 */
public class LifeBookFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{

	public ResultCallback callback;// 回调
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private RadioGroup tab_liftbook;
	/**
	 * Cache of child fragments keyed by radio button id; getFragment fills it lazily, so hidden
	 * tabs keep their state.
	 */
	private SparseArray<BaseFragment> fragments = new SparseArray<BaseFragment>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.act_liftbook, container, false);
		setImmerseLayout(view.findViewById(R.id.title_layout));
		initToolbar("生命之书", view, true);
		initView(view);
		
		return view;
	}

	private void initView(View view) {	
		tab_liftbook = (RadioGroup) view.findViewById(R.id.tab_liftbook);
		// The listener must be set before replace is called below, since replace acts only by
		// checking a radio button.
		tab_liftbook.setOnCheckedChangeListener(this);
		  
		UserInfo user = SettingsHelper.getUserInfo(mContext);
		// State "0" selects child index 2 (the gene tab) and hides the tab bar, so the other tabs
		// cannot be reached.
		if (user.getState().equals("0")){
			replace(2);
			tab_liftbook.setVisibility(View.GONE);
		}else{
			replace(0);
		}
	}
	
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        switch (requestCode) {  
        case SCANNIN_GREQUEST_CODE:  
            if (data != null) {  
                //显示扫描到的内容  
                String tcode_ID = data.getExtras().getString("result");
                // getFragment creates CollectFragment if it does not exist yet; the cast requires
                // that fragment to implement ResultCallback.
                callback = (ResultCallback) getFragment(R.id.book_button1);
                callback.callback(tcode_ID);
            }  
            break;  
        }  
    }  

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		
		// Every child of the group is visited, so exactly the checked tab is shown or added and
		// each other created tab is hidden.
		for (int i = 0; i < group.getChildCount(); i++) {
			int idx = group.getChildAt(i).getId();
			if (idx == checkedId) {
				showFragment(checkedId, ft);
			} else {
				hideFragment(idx, ft);
			}
		}
		ft.commit();
	}
	
	private void showFragment(int checkedId, FragmentTransaction ft) {
		BaseFragment fragment = getFragment(checkedId);
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.booklife_container, fragment);
		}
	}
	
	private void hideFragment(int checkedId, FragmentTransaction ft) {
		// Only tabs that have been created and added are hidden; tabs never selected have no
		// fragment yet.
		if (fragments.get(checkedId) != null && fragments.get(checkedId).isAdded()) {
			ft.hide(fragments.get(checkedId));
		}
	}
	
	private BaseFragment getFragment(int checkedId) {
		if (fragments.get(checkedId) == null) {
			switch (checkedId) {
			case R.id.book_button1:
				fragments.put(checkedId, new CollectFragment());
				break;
			case R.id.book_button2:
				fragments.put(checkedId, new QuestionnaireFragment());
				break;
			case R.id.book_button3:
				fragments.put(checkedId, new GeneFragment());
				break;
			}
		}
		// Returns null for an id that matches none of the three buttons.
		return fragments.get(checkedId);
	}
	
	public void replace(int pos) {
		// Before onCreateView has run, tab_liftbook is null and the call has no effect.
		if(tab_liftbook != null) {
			RadioButton rb = (RadioButton) tab_liftbook.getChildAt(pos);
			rb.setChecked(true);
		}
	}
}
