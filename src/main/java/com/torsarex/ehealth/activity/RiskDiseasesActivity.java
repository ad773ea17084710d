/*
 * Shows the disease risks passed in through actionStart on two swipeable list pages, one for
 * entries whose type is "2" and one for all the others, each ordered by frr from highest to
 * lowest. onCreate runs initView, which inflates both pages and the two indicator dots, and then
 * initData, which reads the extra, fills and orders data_list1 and data_list2, and binds each list
 * with a header row and a click handler that opens HighRDActivity. The pager adapter reads
 * list_views, so initView must run before the adapter is attached.
 */
package com.torsarex.ehealth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.torsarex.ehealth.R;
import com.torsarex.ehealth.adapter.RiskDiseasesAdapter;
import com.torsarex.ehealth.bean.FdBean;
import com.torsarex.ehealth.bean.RiskAssessmentBean;
import com.torsarex.ehealth.utils.ZoomOutPageTransformer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 风险疾病界面
 */
public class RiskDiseasesActivity extends BaseActivity {

	private ListView risk_list1;
	private ListView risk_list2;
	private ViewPager risk_viewpager;
	private ImageView dot1, dot2;
    /**
     * Holds the two inflated pages; the index in this list is the pager position.
     */
    private List<View> list_views = new ArrayList<View>();
    /**
     * The index of each dot matches the pager position it marks.
     */
    private List<ImageView> dots = new ArrayList<ImageView>();
    
    public static final String RISKASSESSMENT = "RISKASSESSMENT";
    
    /**
     * 用于参数传递
     * @param context
     * @param assessment
     */
	public static void actionStart(Context context, List<RiskAssessmentBean> assessment) {
		Intent i = new Intent(context, RiskDiseasesActivity.class);
		// The list must be Serializable at runtime, or this cast throws ClassCastException.
		i.putExtra(RISKASSESSMENT, (Serializable) assessment);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_risk_diseases);
		initToolbar("风险列表", true);

		initView();
		initData();

	}
	
	// 按类型拆分疾病数据：类型为"2"的放入列表1，其余放入列表2
	private List<FdBean> data_list1 = new ArrayList<FdBean>();
	private List<FdBean> data_list2 = new ArrayList<FdBean>();
	
	/**
	 * Walks every assessment's getFd list in order, appending each entry to one of the two field
	 * lists; a null type throws NullPointerException. The lists are never cleared, so calling this
	 * again would append duplicates.
	 */
	private void sort(List<RiskAssessmentBean> list) {
    	for (int i =0; i < list.size(); i++) {
    		List<FdBean> list_fdbean = list.get(i).getFd();
    		for (int j = 0; j < list_fdbean.size(); j++) {
    			if (list_fdbean.get(j).getType().equals("2")) {
    				data_list1.add(list_fdbean.get(j));
    			} else {
    				data_list2.add(list_fdbean.get(j));
    			}
			}
		}
	}
	
	// 对列表按frr降序排列
	private void rank() {
    	// For each slot i, scans j from i onward and swaps whenever slot j holds a larger frr, so
    	// slot i ends with the largest remaining value. For example, [1, 3, 2] becomes [3, 1, 2]
    	// at i=0 and [3, 2, 1] at i=1. A null or non-numeric frr throws.
    	FdBean temp;
    	double old_frr;
    	double new_frr;
		for (int i = 0; i < data_list1.size(); i++) {
			for (int j = i; j < data_list1.size(); j++) {
				old_frr = Double.parseDouble(data_list1.get(i).getFrr());
				new_frr = Double.parseDouble(data_list1.get(j).getFrr());
				if (old_frr < new_frr) {
					temp = data_list1.get(i);
					data_list1.set(i, data_list1.get(j));
					data_list1.set(j, temp);
				}
			}
		}
		// Same ordering, applied to the second list.
		for (int i = 0; i < data_list2.size(); i++) {
			for (int j = i; j < data_list2.size(); j++) {
				old_frr = Double.parseDouble(data_list2.get(i).getFrr());
				new_frr = Double.parseDouble(data_list2.get(j).getFrr());
				if (old_frr < new_frr) {
					temp = data_list2.get(i);
					data_list2.set(i, data_list2.get(j));
					data_list2.set(j, temp);
				}
			}
		}
	}

	
	private void initData() {
		// If the extra is missing, list is null and sort fails at list.size().
		List<RiskAssessmentBean> list = (List<RiskAssessmentBean>) getIntent().getSerializableExtra(RISKASSESSMENT);
        sort(list);
        rank();
        
        final RiskDiseasesAdapter list_adapter1 = new RiskDiseasesAdapter(mContext, data_list1);
        final View header01 = LayoutInflater.from(mContext).inflate(R.layout.header_risklist01, null);
        // The header is added before setAdapter and takes position 0, so each data row sits one
        // position higher than its index.
        risk_list1.addHeaderView(header01);
		risk_list1.setAdapter(list_adapter1);
		risk_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header; subtracting 1 gives the index into data_list1.
				if (position != 0) {
					String did = data_list1.get(position - 1).getDid();
					String type = data_list1.get(position - 1).getType();
					String name = data_list1.get(position - 1).getFdname();
					String frr = data_list1.get(position - 1).getFrr();
					boolean fra_flag = false;
					// The cast truncates, so "999.7" gives 999 and sets the flag, while "998.9"
					// gives 998 and does not.
					if (((int)Double.parseDouble(frr)) == 999) {
						fra_flag = true;
					} 
					HighRDActivity.actionStart(mContext, did, type, name, fra_flag);
				}
			}
		});
		
        final RiskDiseasesAdapter list_adapter2 = new RiskDiseasesAdapter(mContext, data_list2);
        final View header02 = LayoutInflater.from(mContext).inflate(R.layout.header_risklist02, null);
        risk_list2.addHeaderView(header02);
		risk_list2.setAdapter(list_adapter2);
		risk_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same header offset as the first list, applied to data_list2.
				if (position != 0) {
					String did = data_list2.get(position - 1).getDid();
					String type = data_list2.get(position - 1).getType();
					String name = data_list2.get(position - 1).getFdname();
					String frr = data_list2.get(position - 1).getFrr();
					boolean fra_flag = false;
					if (((int)Double.parseDouble(frr)) == 999) {
						fra_flag = true;
					} 
					HighRDActivity.actionStart(mContext, did, type, name, fra_flag);
				}
			}
		});

		
		 risk_viewpager.setAdapter(adapter);
		// 设置动画效果
		 risk_viewpager.setPageTransformer(true, new ZoomOutPageTransformer());
		 risk_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {  
                // Both dots are reset to gray, then page 0 highlights the first dot and any other
                // page highlights the second.
                dots.get(0).setImageResource(R.drawable.commonill_gray);
                dots.get(1).setImageResource(R.drawable.commonill_gray);
                for (int i = 0; i < 2; i++) {
                    if (position == 0) {
                        dots.get(0).setImageResource(R.drawable.commonill_middle_shap);
                    } else {
                        dots.get(1).setImageResource(R.drawable.commonill_middle_shap);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
		

	}

	private void initView() {
        // Inflated without a parent; the page is attached only when the pager adapter adds it in
        // instantiateItem.
        View page_list1 = LayoutInflater.from(mContext).inflate(R.layout.riskdiseases_page1, null);
		risk_list1 = (ListView) page_list1.findViewById(R.id.risk_list1);
        View page_list2 = LayoutInflater.from(mContext).inflate(R.layout.riskdiseases_page2, null);
		risk_list2 = (ListView) page_list2.findViewById(R.id.risk_list2);
        list_views.add(page_list1);
        list_views.add(page_list2);
        risk_viewpager = (ViewPager) findViewById(R.id.risk_viewpager);
        dot1 = (ImageView) findViewById(R.id.dot1);
        dot2 = (ImageView) findViewById(R.id.dot2);
        dots.add(dot1);
        dots.add(dot2);
        // The first dot starts highlighted to match the pager's initial page.
        dots.get(0).setImageResource(R.drawable.commonill_middle_shap);
        dots.get(1).setImageResource(R.drawable.commonill_gray);
	}
	
    /**
     * Serves the same two view instances every time: destroyItem detaches a page but keeps it in
     * list_views for reuse, and instantiateItem returns the view itself, which is why
     * isViewFromObject compares by identity.
     */
    PagerAdapter adapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return list_views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(list_views.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(list_views.get(position));
            return list_views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    };

	

}
