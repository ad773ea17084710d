/*
 * Runs a paged health questionnaire: loadQuestion groups the question views into seven sections in
 * mList, and one item view is made visible at a time through currentList and currentQuestion. The
 * above and below buttons step through items, and the left radio tabs jump to the first item of a
 * section. getQuestions fetches saved answers and fillAnswers writes them into the widgets, while
 * the checkboxes for follow-up questions insert or remove views in sections 1 and 2. On section 6
 * the below button submits: saveQuestionAnswer reads every widget into a JSON array of
 * questionid/answer pairs and uploadQuestionAnswer posts it. isEdit decides whether the location
 * fields open pickers and whether submitting is offered at all.
 */
package com.torsarex.ehealth.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.bean.QuestionAnswer;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.view.city.CityPicker;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调查问卷Fragment
 */

public class QuestionnaireFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Container of every question item view; item lookups go through it, and it is the anchor the
	 * popups are shown against.
	 */
	private LinearLayout parentLayout;
	/** 调查问卷列表:List<List<View>>。 */
	private ArrayList<ArrayList<View>> mList = new ArrayList<ArrayList<View>>();
	/** 当前调查问卷父列表所在的position,一页一栏 */
	private int currentList = 0;
	/** 当前调查问卷子列表item所在position,一页多项 */
	private int currentQuestion = 0;

	/**
	 * Left tab column; setTab and setQuestion scroll it to the top or bottom so the selected tab
	 * stays in view.
	 */
	private ScrollView leftScrollView;
	private RadioGroup leftRadioGroup;
	private TextView above;
	private TextView below;
	/**
	 * Welcome overlay, shown until its button stores the completion flag.
	 */
	private RelativeLayout il_question_welcome;

	/**
	 * Both popups are built on first use and reused afterwards.
	 */
	private PopupWindow popupWindowNation;
	private PopupWindow popupWindowAddress;
	private NumberPicker picker;
	private CityPicker cityPicker;
	/**
	 * The field that opened the current popup; the shared confirm handlers in onClick write into
	 * it.
	 */
	private EditText editText;
	/**
	 * True while section 6 is showing, so a below press submits instead of advancing.
	 */
	private boolean isSumbit;
	/**
	 * False when the user state is "0"; then the location pickers are never attached and the below
	 * button is hidden on the last section instead of reading submit.
	 */
	private boolean isEdit;

	/**
	 * Question ids: fillAnswers switches on them after parsing FQuestionId, and the save methods
	 * send the same numbers as string literals.
	 */
	public static final int MINZU = 1;// 民族
	public static final int JIGUAN = 2;// 籍贯
	public static final int CHUSHENGDI = 3;// 出生地
	public static final int JUZHUDI = 4;// 居住地
	public static final int HUNYIN = 5;// 婚姻情况
	public static final int WENHUA = 6;// 受教育程度
	public static final int ZHIYE = 7;// 职业
	public static final int JIAZU = 8;// 家族病史（可多选）
	public static final int JIAZU_EXING = 9;// 家族遗传疾病（如有，可多选）
	public static final int JIAZU_DANXUAN = 10;// 家族病史（单选）
	public static final int XIYANLIANG = 11;// 每日吸烟数量
	public static final int XIYANSHIJIAN = 12;// 吸烟时间
	public static final int YINJIULIANG = 13;// 饮酒情况
	public static final int XIANBING = 14;// 现病史（可多选）
	public static final int XIANBING_AGE = 15;// 现病史填空
	public static final int XIANBING_EXING = 16;// 上述疾病进行遗传咨询（如有，可多选）
	public static final int GUOMIN = 17;// 过敏史（可多选）
	public static final int YONGYAO = 18;// 用药情况（可多选）
	public static final int SHOUSHU_DANXUAN = 19;// 是否有手术经历（单选）
	public static final int SHOUSHU = 20;// 手术经历（可多选）

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated layout already holds every question item; navigation only toggles their
		// visibility.
		View view = inflater.inflate(R.layout.fragemnt_questionnaire,
				container, false);
		initView(view);
		return view;
	}

	/**
	 * Binds the views, sets the edit mode, builds the section lists and then starts the answer
	 * request.
	 */
	private void initView(View view) {

		il_question_welcome = (RelativeLayout) view
				.findViewById(R.id.il_question_welcome);
		// The overlay is only made visible here, so once the flag is stored it stays as the layout
		// defines it.
		if (!SettingsHelper.getQIsComplete(mContext)) {
			il_question_welcome.setVisibility(View.VISIBLE);
		}
		view.findViewById(R.id.question_welcome_bt).setOnClickListener(this);
		parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
		leftScrollView = (ScrollView) view
				.findViewById(R.id.quesstion_scrollview_left);
		leftRadioGroup = (RadioGroup) view
				.findViewById(R.id.quesstion_radiogroup_left);
		// Every tab routes its click to onClick, where question_rb_0 to question_rb_6 lead to
		// onCheckedChange.
		for (int i = 0; i < leftRadioGroup.getChildCount(); i++) {
			leftRadioGroup.getChildAt(i).setOnClickListener(this);
		}
		((RadioButton) (leftRadioGroup.getChildAt(0))).setChecked(true);

		above = (TextView) view.findViewById(R.id.above);
		above.setOnClickListener(this);
		below = (TextView) view.findViewById(R.id.below);
		below.setOnClickListener(this);
		// Any state other than "0" counts as editable; getState() must return a non-null string
		// here.
		isEdit = SettingsHelper.getUserInfo(getActivity()).getState()
				.equals("0") ? false : true;

		// loadQuestion has to run first because fillAnswers and the follow-up checkboxes index
		// into mList.get(1) and mList.get(2).
		loadQuestion();
		getQuestions();
	}

	/**
	 * 获取问卷调查项
	 */
	private void getQuestions() {

		// The dialog opened here is dismissed in both callbacks, and the retry path shows it again
		// through this method.
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.generateGetQuestions(getActivity());
		Global.get(getActivity(), "/reagentbox!request.action", entity,
				new MyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						getLoadingDialog().dismiss();
						try {
							ResultData data = new ResultData(response);
							if (data.isSuccess()) {

								// result中的list为问题及答案列表
								try {
									// The result string is itself JSON whose "list" array holds
									// one object per stored answer; each element is turned back
									// into a string and parsed by Gson into a QuestionAnswer.
									JSONArray array = new JSONObject(
											data.getResult())
											.getJSONArray("list");
									ArrayList<QuestionAnswer> answers = new ArrayList<QuestionAnswer>();
									Gson gson = new Gson();
									for (int i = 0; i < array.length(); i++) {
										QuestionAnswer answer = gson.fromJson(
												array.getString(i),
												QuestionAnswer.class);
										answers.add(answer);
									}
									// fillAnswers runs even for an empty list so the click
									// listeners still get attached.
									fillAnswers(answers);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// A failed request shows the server message and leaves the widgets
								// empty.
								showMyDialog(data.getMsg());
							}
						} catch (UserLoginInfoErrorException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode) {
						getLoadingDialog().dismiss();
						// Retrying reruns the whole request, including showing the loading dialog
						// again.
						retryDialog(R.string.wangluoshibai, new Runnable() {

							@Override
							public void run() {
								getQuestions();
							}
						});
					}

				});
	}

	/**
	 * 填充问卷答案的填充项以及可编辑性状态
	 * 
	 * @param answers
	 */
	protected void fillAnswers(ArrayList<QuestionAnswer> answers) {

		// The four location and nation text fields are shared between the switch below and the
		// listener setup.
		EditText et_nation = (EditText) getView().findViewById(
				R.id.edittext_nation);// 民族
		EditText et_native = (EditText) getView().findViewById(
				R.id.edittext_native);// 籍贯
		EditText et_birthplace = (EditText) getView().findViewById(
				R.id.edittext_birthplace);// 出生地
		EditText et_residence = (EditText) getView().findViewById(
				R.id.edittext_residence);// 居住地

		// These three listeners are attached whatever isEdit is, since their clicks change which
		// items the sections contain.
		parentLayout.findViewById(R.id.exingzhongliu).setOnClickListener(this);// 家族病史有疾病
		parentLayout.findViewById(R.id.exingzhongliu2).setOnClickListener(this);// 目前疾病咨询有疾病，
		parentLayout.findViewById(R.id.no_illness).setOnClickListener(this);// 无疾病
		// Read-only users get no picker, so these fields keep whatever text the server returned.
		if (isEdit) {

			et_nation.setOnClickListener(this);
			et_native.setOnClickListener(this);
			et_birthplace.setOnClickListener(this);
			et_residence.setOnClickListener(this);
		}

		// With no stored answers the top_text view stays visible and the widgets keep their layout
		// defaults.
		if (answers.isEmpty()) {
			return;
		}

		getView().findViewById(R.id.top_text).setVisibility(View.GONE);
		// Answers come in any order; each one only touches the widget for its id.
		for (int i = 0; i < answers.size(); i++) {

			QuestionAnswer answer = answers.get(i);
			RadioGroup rg;
			CheckBox cb;
			LinearLayout ll;
			// The id string must be numeric, since a NumberFormatException here is not caught; ids
			// without a case are skipped.
			switch (Integer.parseInt(answer.getFQuestionId())) {
			case MINZU:// 民族
				et_nation.setText(answer.getFAnswer());
				break;
			case JIGUAN:// 籍贯
				et_native.setText(answer.getFAnswer());
				break;
			case CHUSHENGDI:// 出生地
				et_birthplace.setText(answer.getFAnswer());
				break;
			case JUZHUDI:// 居住地
				et_residence.setText(answer.getFAnswer());
				break;
			case HUNYIN:// 婚姻情况
				// A single-choice answer is the child index of the chosen button, so "2" checks
				// the third child of rg_marriage.
				rg = (RadioGroup) getView().findViewById(R.id.rg_marriage);
				((RadioButton) rg.getChildAt(Integer.parseInt(answer
						.getFAnswer()))).setChecked(true);
				break;
			case WENHUA:// 文化程度
				rg = (RadioGroup) getView().findViewById(R.id.rg_culture);
				((RadioButton) rg.getChildAt(Integer.parseInt(answer
						.getFAnswer()))).setChecked(true);
				break;
			case ZHIYE:// 职业
				rg = (RadioGroup) getView().findViewById(R.id.rg_job);
				((RadioButton) rg.getChildAt(Integer.parseInt(answer
						.getFAnswer()))).setChecked(true);
				break;
			// The same decoding is used for ids 8, 14, 17, 18 and 20.
			case JIAZU:// 家族病史（可多选）
				ll = (LinearLayout) getView().findViewById(R.id.cb_layout_family);
				// The pipe is escaped because split takes a regex; "0|3|4|abc" checks children 0,
				// 3 and 4, and "abc", failing parseInt, is written into the EditText at child 1 of
				// the last row.
				String[] str = answer.getFAnswer().split("\\|");
				int tempIndex = -1;// 非数字的项为手动填写的内容，填入最后一项的输入框
				for (int j = 0; j < str.length; j++) {

					try {
						tempIndex = Integer.parseInt(str[j]);

						// A child is either a bare CheckBox or a row LinearLayout whose child 0 is
						// the CheckBox; for any other view the index is ignored.
						if (ll.getChildAt(tempIndex) instanceof CheckBox) {
							((CheckBox) ll.getChildAt(tempIndex)).setChecked(true);
						} else if (ll.getChildAt(tempIndex) instanceof LinearLayout) {
							((CheckBox) ((LinearLayout) ll.getChildAt(tempIndex))
									.getChildAt(0)).setChecked(true);
						}
					} catch (NumberFormatException e) {
						((EditText)((LinearLayout)(ll.getChildAt(ll.getChildCount() - 1))).getChildAt(1)).setText(str[j]);
					}
				}
				break;
			case JIAZU_EXING:// 家族遗传疾病（如有，可多选）
				// Stored detail answers mean the detail item belongs in the flow, so it goes to
				// index 1 of section 1, the same slot the exingzhongliu click uses.
				mList.get(1).add(1,
						parentLayout.findViewById(R.id.qusetion_item_exingzhongliu));

				ll = (LinearLayout) getView().findViewById(
						R.id.cb_layout_exingzhongliu);
				str = answer.getFAnswer().split("\\|");
				for (int j = 0; j < str.length; j++) {
					if (str[j].length() == 0) {// 未勾选时答案为空
						continue;
					}
					// Apart from the skipped empty parts, each part must be a numeric child index,
					// since parseInt failures are not caught here.
					cb = (CheckBox) ll.getChildAt(Integer.parseInt(str[j]));
					cb.setChecked(true);
				}
				break;
			case JIAZU_DANXUAN:// 家族病史（单选）
				rg = (RadioGroup) getView().findViewById(R.id.rg_family_danxuan);
				((RadioButton) rg.getChildAt(Integer.parseInt(answer
						.getFAnswer()))).setChecked(true);
				break;
			case XIYANLIANG:// 每日吸烟的数量
				// Free-text answers are copied as-is into their fields.
				EditText et = (EditText) getView().findViewById(
						R.id.edittext_xiyanliang);
				et.setText(answer.getFAnswer());
				break;
			case XIYANSHIJIAN:// 吸烟时间
				et = (EditText) getView()
						.findViewById(R.id.edittext_xiyanshijian);
				et.setText(answer.getFAnswer());
				break;
			case YINJIULIANG:// 饮酒量
				rg = (RadioGroup) getView().findViewById(R.id.radiogroup_yinjiuliang);
				((RadioButton) rg.getChildAt(Integer.parseInt(answer
						.getFAnswer()))).setChecked(true);
				break;
			case XIANBING:// 现病史（可多选）
				ll = (LinearLayout) getView()
						.findViewById(R.id.cb_layout_illness);
				str = answer.getFAnswer().split("\\|");
				tempIndex = -1;
				for (int j = 0; j < str.length; j++) {
					try {
						tempIndex = Integer.parseInt(str[j]);

						if (ll.getChildAt(tempIndex) instanceof CheckBox) {
							((CheckBox) ll.getChildAt(tempIndex)).setChecked(true);
						} else if (ll.getChildAt(tempIndex) instanceof LinearLayout) {
							((CheckBox) ((LinearLayout) ll.getChildAt(tempIndex))
									.getChildAt(0)).setChecked(true);
						}
					} catch (NumberFormatException e) {
						((EditText)((LinearLayout)(ll.getChildAt(ll.getChildCount() - 1))).getChildAt(1)).setText(str[j]);
					}
				}
				break;
			case XIANBING_AGE:// 现病史填空
				et = (EditText) getView().findViewById(R.id.illness_tiankong);
				et.setText(answer.getFAnswer());
				break;
			case XIANBING_EXING:// 上述疾病是否咨询（如有，可多选）
				// Inserts the detail item into section 2 at index 1, the slot the exingzhongliu2
				// click uses and removes.
				mList.get(2).add(1,
						parentLayout.findViewById(R.id.qusetion_item_exingzhongliu2));

				ll = (LinearLayout) getView().findViewById(
						R.id.cb_layout_exingzhongliu2);
				str = answer.getFAnswer().split("\\|");
				for (int j = 0; j < str.length; j++) {

					if (str[j].length() == 0) {
						continue;
					}
					cb = (CheckBox) ll.getChildAt(Integer.parseInt(str[j]));
					cb.setChecked(true);
				}
				break;
			case GUOMIN:// 过敏史（可多选）
				ll = (LinearLayout) getView().findViewById(R.id.cb_layout_allergies);
				str = answer.getFAnswer().split("\\|");
				tempIndex = -1;
				for (int j = 0; j < str.length; j++) {

					try {
						tempIndex = Integer.parseInt(str[j]);
						if (ll.getChildAt(tempIndex) instanceof CheckBox) {
							((CheckBox) ll.getChildAt(tempIndex)).setChecked(true);
						} else if (ll.getChildAt(tempIndex) instanceof LinearLayout) {
							((CheckBox) ((LinearLayout) ll.getChildAt(tempIndex))
									.getChildAt(0)).setChecked(true);
						}
					} catch (NumberFormatException e) {
						((EditText)((LinearLayout)(ll.getChildAt(ll.getChildCount() - 1))).getChildAt(1)).setText(str[j]);
					}
				}
				break;
			case YONGYAO:// 用药情况（可多选）
				ll = (LinearLayout) getView().findViewById(R.id.cb_layout_medicine);
				str = answer.getFAnswer().split("\\|");
				tempIndex = -1;
				for (int j = 0; j < str.length; j++) {

					try {
						tempIndex = Integer.parseInt(str[j]);
						if (ll.getChildAt(tempIndex) instanceof CheckBox) {
							((CheckBox) ll.getChildAt(tempIndex)).setChecked(true);
						} else if (ll.getChildAt(tempIndex) instanceof LinearLayout) {
							((CheckBox) ((LinearLayout) ll.getChildAt(tempIndex))
									.getChildAt(0)).setChecked(true);
						}
					} catch (NumberFormatException e) {
						((EditText) ((LinearLayout)(ll.getChildAt(ll.getChildCount() - 1))).getChildAt(1)).setText(str[j]);
					}
				}
				break;
			case SHOUSHU_DANXUAN:// 是否有手术经历（单选）
				rg = (RadioGroup) getView()
						.findViewById(R.id.rg_surgery_danxuan);
				((RadioButton) rg.getChildAt(Integer.parseInt(answer
						.getFAnswer()))).setChecked(true);
				break;
			case SHOUSHU:// 手术经历
				ll = (LinearLayout) getView().findViewById(R.id.cb_layout_surgery);
				str = answer.getFAnswer().split("\\|");
				tempIndex = -1;
				for (int j = 0; j < str.length; j++) {

					try {
						tempIndex = Integer.parseInt(str[j]);
						if (ll.getChildAt(tempIndex) instanceof CheckBox) {
							((CheckBox) ll.getChildAt(tempIndex)).setChecked(true);
						} else if (ll.getChildAt(tempIndex) instanceof LinearLayout) {
							((CheckBox) ((LinearLayout) ll.getChildAt(tempIndex))
									.getChildAt(0)).setChecked(true);
						}
					} catch (NumberFormatException e) {
						((EditText) ((LinearLayout)(ll.getChildAt(ll.getChildCount() - 1))).getChildAt(1)).setText(str[j]);
					}
				}
				break;
			}
		}
	}

	/**
	 * One listener serves the welcome button, navigation buttons, tabs, follow-up checkboxes,
	 * location fields and both popups' buttons.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.question_welcome_bt:
			// Storing the flag keeps initView from showing the overlay when the fragment is
			// created again.
			SettingsHelper.setQIsComplete(mContext, true);
			il_question_welcome.setVisibility(View.GONE);
			break;
		case R.id.above:
			aboveQuestion();
			break;
		case R.id.below:
			// Any forward press leaves at least one earlier item, so above can always be offered.
			above.setVisibility(View.VISIBLE);
			// In submit mode the press sends the answers and does not move.
			if (isSumbit) {
				saveQuestionAnswer();
				break;
			}
			belowQuestion();
			break;
		case R.id.question_rb_0:
		case R.id.question_rb_1:
		case R.id.question_rb_2:
		case R.id.question_rb_3:
		case R.id.question_rb_4:
		case R.id.question_rb_5:
		case R.id.question_rb_6:
			onCheckedChange(v.getId());
			break;
		// Confirm writes the chosen city and, with no break, falls through to dismiss the popup
		// like cancel.
		case R.id.pop_address_confirm:
			editText.setText(cityPicker.getCity_string());
		case R.id.pop_address_cancel:
			popupWindowAddress.dismiss();
			break;
		case R.id.pop_nation_confirm:
			// The picker value, 0 to 55, indexes R.array.nation; like the address case it falls
			// through to the dismiss.
			editText.setText(getResources().getStringArray(R.array.nation)[picker
					.getValue()]);
		case R.id.pop_nation_cancel:
			popupWindowNation.dismiss();
			break;
		// Checked inserts the detail item right after the family question at index 1; unchecked
		// removes index 1, which relies on that slot still holding the detail item.
		case R.id.exingzhongliu:
			if (((CheckBox) v).isChecked()) {
				mList.get(1).add(
						1,
						parentLayout
								.findViewById(R.id.qusetion_item_exingzhongliu));
			} else {
				mList.get(1).remove(1);
			}
			break;
		case R.id.no_illness:// 无疾病时不显示填空题
			if (((CheckBox) v).isChecked()) {
				// Removal is by identity, so it does nothing if the item is already absent;
				// re-adding appends it to the end of section 2.
				mList.get(2).remove(
						parentLayout
								.findViewById(R.id.qusetion_item_illness_tiankong));
			} else {
				mList.get(2).add(
						parentLayout
								.findViewById(R.id.qusetion_item_illness_tiankong));
			}
			break;
		case R.id.exingzhongliu2:
			// Same insert/remove at index 1 as exingzhongliu, but for the illness section.
			if (((CheckBox) v).isChecked()) {

				mList.get(2).add(
						1,
						parentLayout.findViewById(R.id.qusetion_item_exingzhongliu2));
			} else {
				mList.get(2).remove(1);
			}
			break;
		// These cases can only fire when isEdit attached the listeners in fillAnswers.
		case R.id.edittext_nation:
			showNationPop(v);
			break;
		case R.id.edittext_native:
		case R.id.edittext_birthplace:
		case R.id.edittext_residence:
			showAddressPop(v);
			break;
		}
	}

	/**
	 * The clicked tab's child position is taken as the section index, so tab order must match the
	 * order loadQuestion builds mList in.
	 */
	private void onCheckedChange(int checkedId) {

		for (int i = 0; i < leftRadioGroup.getChildCount(); i++) {
			if (leftRadioGroup.getChildAt(i).getId() == checkedId) {
				setQuestion(i);
				break;
			}
		}
	}

	/**
	 * 设置左侧竖排分类tag
	 * 
	 * @param position
	 */
	private void setTab(int position) {

		// The bounds check keeps the cast and setChecked within the tab count.
		if (position >= 0 & position < leftRadioGroup.getChildCount()) {
			((RadioButton) (leftRadioGroup.getChildAt(position)))
					.setChecked(true);
		}

		// Tabs 4 to 6 scroll the column to the bottom, 0 to 2 to the top, and tab 3 leaves it
		// where it is.
		if (position > 3) {
			leftScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		} else if (position < 3) {
			leftScrollView.fullScroll(ScrollView.FOCUS_UP);
		}
	}

	/**
	 * 设置问题
	 * 
	 * @param index
	 *            传入索引，0-6
	 */
	private void setQuestion(int index) {

		// Clicking the tab of the section already shown does nothing, so the current item is kept.
		if (currentList != index) {

			// 处理左侧滚动条滚动
			if (index > 3) {
				leftScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			} else if (index < 3) {
				leftScrollView.fullScroll(ScrollView.FOCUS_UP);
			}

			// 处理ABOVE Visible
			if (currentList == 0) {
				above.setVisibility(View.VISIBLE);
			}
			if (index == 0) {
				above.setVisibility(View.GONE);
			}

			// 处理BELOW Next/Submit
			if (currentList == 6) {
				isSumbit = false;
				if (isEdit) {
					below.setText("下一题");
				} else {
					below.setVisibility(View.VISIBLE);
				}
			}
			if (index == 6) {
				isSumbit = true;
				if (isEdit) {
					below.setText("提交");
				} else {
					below.setVisibility(View.GONE);
				}
			}

			// 设置问题的List
			mList.get(currentList).get(currentQuestion).setVisibility(View.GONE);
			currentList = index;
			currentQuestion = 0;
			mList.get(currentList).get(currentQuestion).setVisibility(View.VISIBLE);
		}
	}

	// 处理above按钮：
	// 回到第一个问题时隐藏above按钮
	private void aboveQuestion() {

		// Precondition: the position is not section 0 item 0, which would make currentList -1; the
		// above button is hidden at that position.
		mList.get(currentList).get(currentQuestion).setVisibility(View.GONE);

		// From the first item of a section the step goes to the last item of the one before, e.g.
		// section 2 item 0 to section 1 item 1, or item 2 when the detail item was inserted.
		if (currentQuestion == 0) {
			currentList--;
			// 设置左侧竖排分类tag
			setTab(currentList);
			currentQuestion = mList.get(currentList).size() - 1;
		} else {
			currentQuestion--;
		}

		mList.get(currentList).get(currentQuestion).setVisibility(View.VISIBLE);

		// Only the very first item hides above.
		if (currentList == 0 && currentQuestion == 0) {
			above.setVisibility(View.GONE);
		}

		// Section 6 holds a single item, so any step back from it leaves the last section and ends
		// submit mode.
		if (isSumbit) {
			isSumbit = false;
			if (isEdit) {
				below.setText("下一题");
			} else {
				below.setVisibility(View.VISIBLE);
			}
		}
	}

	// 处理below按钮：
	// 到最后一栏时，可编辑则显示“提交”，否则隐藏below按钮
	private void belowQuestion() {

		// Only called when isSumbit is false, so currentList is below 6 and currentList + 1 is a
		// valid section.
		mList.get(currentList).get(currentQuestion).setVisibility(View.GONE);

		// Index of the section's last item, which changes as follow-up items are inserted or
		// removed.
		int listIndex = mList.get(currentList).size() - 1;
		if (currentQuestion == listIndex) {
			currentList++;
			currentQuestion = 0;
			// 设置左侧竖排分类tag
			setTab(currentList);
		} else {
			currentQuestion++;
		}
		mList.get(currentList).get(currentQuestion).setVisibility(View.VISIBLE);

		// Section 6 has one item, so reaching it means the next below press submits.
		if (currentList == 6) {
			isSumbit = true;

			if (isEdit) {
				below.setText("提交");
			} else {
				below.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the seven sections in left-tab order, starting with sizes 4, 2, 2, 1, 1, 2 and 1; the
	 * follow-up checkboxes later change sections 1 and 2.
	 */
	private void loadQuestion() {

		ArrayList<View> listView = new ArrayList<View>();
		listView.add(parentLayout.findViewById(R.id.qusetion_item_tiankong));
		listView.add(parentLayout.findViewById(R.id.qusetion_item_marriage));
		listView.add(parentLayout.findViewById(R.id.qusetion_item_culture));
		listView.add(parentLayout.findViewById(R.id.qusetion_item_job));
		mList.add(listView);

		listView = new ArrayList<View>();
		listView.add(parentLayout.findViewById(R.id.qusetion_item_family));
		listView.add(parentLayout
				.findViewById(R.id.qusetion_item_family_danxuan));
		mList.add(listView);

		listView = new ArrayList<View>();
		listView.add(parentLayout.findViewById(R.id.qusetion_item_illness));
		listView.add(parentLayout
				.findViewById(R.id.qusetion_item_illness_tiankong));
		mList.add(listView);

		listView = new ArrayList<View>();
		listView.add(parentLayout.findViewById(R.id.qusetion_item_allergies));
		mList.add(listView);

		listView = new ArrayList<View>();
		listView.add(parentLayout.findViewById(R.id.qusetion_item_medicine));
		mList.add(listView);

		listView = new ArrayList<View>();
		listView.add(parentLayout
				.findViewById(R.id.qusetion_item_surgery_danxuan));
		listView.add(parentLayout.findViewById(R.id.qusetion_item_surgery));
		mList.add(listView);

		listView = new ArrayList<View>();
		listView.add(parentLayout.findViewById(R.id.life_habit));
		mList.add(listView);
	}

	/***************************** 填写答案上传 ***************************************/
	private void uploadQuestionAnswer(final JSONArray array) {
		// The array is captured as final so a retry can resend exactly the same answers.
		String entity = NetworkPackageUtils.generateSaveQuestionAnswer(
				getActivity(), array);
		Global.get(getActivity(), "/questionlog!request.action", entity,
				new MyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						// The dialog was opened by saveQuestionAnswer or by the retry runnable.
						getLoadingDialog().dismiss();
						try {
							// On success the parent, which must be a LifeBookFragment for the
							// cast, switches to page 0 and a success message is shown.
							ResultData data = new ResultData(response);
							if (data.isSuccess()) {
								((LifeBookFragment) getParentFragment())
										.replace(0);
								showMyDialog("提交成功");
							} else if (data.getCode() == 8769) {
								showMyDialog("问卷务必填写完整，请检查后再提交");
							} else {
								showMyDialog(data.getMsg());
							}
						} catch (UserLoginInfoErrorException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode) {

						getLoadingDialog().dismiss();
						// Retrying shows the loading dialog again and resends the same array.
						retryDialog(R.string.wangluoshibai, new Runnable() {

							@Override
							public void run() {

								getLoadingDialog().show();
								uploadQuestionAnswer(array);
							}
						});
					}
				});
	}

	// 提交调查问卷
	private void saveQuestionAnswer() {
		// Entries are added in this order: ids 1-4, 5, 6, 7, 8, 9 when flagged, 10, 14, 16 when
		// flagged, 15 when allowed, 17, 18, 19, 20, 11, 12 and 13 when chosen.
		getLoadingDialog().show();
		JSONArray array = new JSONArray();
		saveTiankong(array);
		saveMarriage(array);
		saveCulture(array);
		saveJob(array);
		saveFamily(array);
		saveFamilyDanxuan(array);
		saveIllness(array);
		// The illness fill-in is left out when no_illness is checked, in line with its removal
		// from section 2 in onClick.
		if (!(((CheckBox) parentLayout.findViewById(R.id.no_illness)).isChecked())) {
			saveIllnessTiankong(array);
		}
		saveAllergies(array);
		saveMedicine(array);
		saveSurgeryDanxuan(array);
		saveSurgery(array);
		saveLifeHabit(array);
		uploadQuestionAnswer(array);
	}

	/**
	 * Encodes the surgery checkboxes as id 20, in the pipe format fillAnswers decodes.
	 */
	private void saveSurgery(JSONArray array) {

		LinearLayout ll = (LinearLayout) getView().findViewById(
				R.id.cb_layout_surgery);
		try {
			JSONObject obj = new JSONObject();
			obj.put("questionid", "20");
			StringBuffer answer = new StringBuffer();
			int length = ll.getChildCount();
			// Checked bare CheckBoxes add "i|", and a checked row adds "i|" plus its text, so
			// children 0 and 2 with row 4 holding "abc" give "0|2|4|abc".
			for (int i = 0; i < length; i++) {
				if (ll.getChildAt(i) instanceof CheckBox) {
					CheckBox cb = (CheckBox) ll.getChildAt(i);
					if (cb.isChecked()) {
						answer.append(i);
						answer.append("|");
					}
				} else if (ll.getChildAt(i) instanceof LinearLayout) {
					LinearLayout l = (LinearLayout) ll.getChildAt(i);
					CheckBox cb = (CheckBox) l.getChildAt(0);
					if (cb.isChecked()) {
						answer.append(i);
						answer.append("|");
						answer.append(((TextView) l.getChildAt(1)).getText().toString());
					}
				}
			}
			// Drops the trailing pipe; with nothing checked the answer stays "".
			if (answer.toString().endsWith("|")) {

				answer.deleteCharAt(answer.length() - 1);
			}
			obj.put("answer", answer.toString());
			array.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends id 19 as the index of the first checked button, or "" if none is checked.
	 */
	private void saveSurgeryDanxuan(JSONArray array) {

		RadioGroup rg = (RadioGroup) getView().findViewById(
				R.id.rg_surgery_danxuan);
		RadioButton rb;
		try {
			JSONObject obj = new JSONObject();
			obj.put("questionid", "19");
			obj.put("answer", "");
			for (int i = 0; i < rg.getChildCount(); i++) {
				rb = (RadioButton) (rg.getChildAt(i));
				if (rb.isChecked()) {
					obj.put("answer", String.valueOf(i));
					break;
				}
			}
			array.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same checkbox and row encoding as saveSurgery, sent as id 18.
	 */
	private void saveMedicine(JSONArray array) {

		LinearLayout ll = (LinearLayout) getView().findViewById(
				R.id.cb_layout_medicine);
		try {
			JSONObject obj = new JSONObject();
			obj.put("questionid", "18");
			StringBuffer answer = new StringBuffer();
			int length = ll.getChildCount();
			for (int i = 0; i < length; i++) {
				if (ll.getChildAt(i) instanceof CheckBox) {
					CheckBox cb = (CheckBox) ll.getChildAt(i);
					if (cb.isChecked()) {
						answer.append(i);
						answer.append("|");
					}
				} else if (ll.getChildAt(i) instanceof LinearLayout) {
					LinearLayout l = (LinearLayout) ll.getChildAt(i);
					CheckBox cb = (CheckBox) l.getChildAt(0);
					if (cb.isChecked()) {
						answer.append(i);
						answer.append("|");
						answer.append(((TextView) l.getChildAt(1)).getText()
								.toString());
					}
				}
			}
			if (answer.toString().endsWith("|")) {

				answer.deleteCharAt(answer.length() - 1);
			}
			obj.put("answer", answer.toString());
			array.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same checkbox and row encoding as saveSurgery, sent as id 17.
	 */
	private void saveAllergies(JSONArray array) {

		LinearLayout ll = (LinearLayout) getView().findViewById(
				R.id.cb_layout_allergies);
		try {
			JSONObject obj = new JSONObject();
			obj.put("questionid", "17");
			StringBuffer answer = new StringBuffer();
			int length = ll.getChildCount();
			for (int i = 0; i < length; i++) {
				if (ll.getChildAt(i) instanceof CheckBox) {
					CheckBox cb = (CheckBox) ll.getChildAt(i);
					if (cb.isChecked()) {
						answer.append(i);
						answer.append("|");
					}
				} else if (ll.getChildAt(i) instanceof LinearLayout) {
					LinearLayout l = (LinearLayout) ll.getChildAt(i);
					CheckBox cb = (CheckBox) l.getChildAt(0);
					if (cb.isChecked()) {
						answer.append(i);
						answer.append("|");
						answer.append(((TextView) l.getChildAt(1)).getText()
								.toString());
					}
				}
			}
			if (answer.toString().endsWith("|")) {

				answer.deleteCharAt(answer.length() - 1);
			}
			obj.put("answer", answer.toString());
			array.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 保存手动填写的疾病副反应
	private void saveIllnessTiankong(JSONArray array) {

		JSONObject obj = new JSONObject();
		EditText editText = (EditText) getView().findViewById(
				R.id.illness_tiankong);
		try {
			obj.put("questionid", "15");
			obj.put("answer", editText.getText().toString().trim());
			array.put(obj);

			obj = new JSONObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes id 14 and, when the follow-up box is checked, id 16 from the detail checkboxes.
	 */
	private void saveIllness(JSONArray array) {

		LinearLayout ll = (LinearLayout) getView().findViewById(
				R.id.cb_layout_illness);
		JSONObject obj = new JSONObject();
		boolean exingzhongliu = false;
		try {
			obj.put("questionid", "14");
			StringBuffer answer = new StringBuffer();
			int length = ll.getChildCount();
			for (int i = 0; i < length; i++) {
				if (ll.getChildAt(i) instanceof CheckBox) {
					CheckBox cb = (CheckBox) ll.getChildAt(i);
					if (cb.isChecked()) {
						answer.append(i);
						answer.append("|");
						// The second-to-last child is the box that opens the detail question, so
						// checking it also sends id 16.
						if (i == length - 2) {// 有疾病么，有，倒数第二个是勾选
							exingzhongliu = true;
						}
					}
				} else if (ll.getChildAt(i) instanceof LinearLayout) {
					LinearLayout l = (LinearLayout) ll.getChildAt(i);
					CheckBox cb = (CheckBox) l.getChildAt(0);
					if (cb.isChecked()) {
						answer.append(i);
						answer.append("|");
						answer.append(((TextView) l.getChildAt(1)).getText()
								.toString());
					}
				}
			}
			if (answer.toString().endsWith("|")) {

				answer.deleteCharAt(answer.length() - 1);
			}
			obj.put("answer", answer.toString());
			array.put(obj);

			if (exingzhongliu) {

				ll = (LinearLayout) getView().findViewById(
						R.id.cb_layout_exingzhongliu2);
				obj = new JSONObject();
				obj.put("questionid", "16");
				answer = new StringBuffer();
				// Every child of cb_layout_exingzhongliu2 is cast to CheckBox, so that layout may
				// hold only CheckBoxes.
				for (int i = 0; i < ll.getChildCount(); i++) {
					CheckBox cb = (CheckBox) ll.getChildAt(i);
					if (cb.isChecked()) {
						answer.append(i);
						answer.append("|");
					}
				}

				// The length check drops the trailing pipe only when something was appended, so
				// "0|2|" becomes "0|2" and nothing checked stays "".
				if (answer.length() > 1) {
					answer.deleteCharAt(answer.length() - 1);
				}
				obj.put("answer", answer.toString());
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends id 10 as the index of the first checked button, or "" if none is checked.
	 */
	private void saveFamilyDanxuan(JSONArray array) {

		RadioGroup rg = (RadioGroup) getView().findViewById(
				R.id.rg_family_danxuan);
		RadioButton rb;
		try {
			JSONObject obj = new JSONObject();
			obj.put("questionid", "10");
			obj.put("answer", "");
			for (int i = 0; i < rg.getChildCount(); i++) {
				rb = (RadioButton) (rg.getChildAt(i));
				if (rb.isChecked()) {
					obj.put("answer", String.valueOf(i));
					break;
				}
			}
			array.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes id 8 and, when the follow-up box is checked, id 9 from the family detail checkboxes.
	 */
	private void saveFamily(JSONArray array) {

		LinearLayout ll = (LinearLayout) getView().findViewById(
				R.id.cb_layout_family);
		JSONObject obj = new JSONObject();
		boolean exingzhongliu = false;
		try {
			obj.put("questionid", "8");
			StringBuffer answer = new StringBuffer();
			int length = ll.getChildCount();
			for (int i = 0; i < length; i++) {
				if (ll.getChildAt(i) instanceof CheckBox) {
					CheckBox cb = (CheckBox) ll.getChildAt(i);
					if (cb.isChecked()) {
						answer.append(i);
						answer.append("|");
						// As in saveIllness, the second-to-last child is the box whose check also
						// sends the detail id 9.
						if (i == length - 2) {// 有疾病么，有，倒数第二个是勾选
							exingzhongliu = true;
						}
					}
				} else if (ll.getChildAt(i) instanceof LinearLayout) {
					LinearLayout l = (LinearLayout) ll.getChildAt(i);
					CheckBox cb = (CheckBox) l.getChildAt(0);
					if (cb.isChecked()) {
						answer.append(i);
						answer.append("|");
						answer.append(((TextView) l.getChildAt(1)).getText()
								.toString());
					}
				}
			}
			if (answer.toString().endsWith("|")) {

				answer.deleteCharAt(answer.length() - 1);
			}
			obj.put("answer", answer.toString());
			array.put(obj);

			if (exingzhongliu) {

				ll = (LinearLayout) getView().findViewById(
						R.id.cb_layout_exingzhongliu);
				obj = new JSONObject();
				obj.put("questionid", "9");
				answer = new StringBuffer();
				for (int i = 0; i < ll.getChildCount(); i++) {
					CheckBox cb = (CheckBox) ll.getChildAt(i);
					if (cb.isChecked()) {
						answer.append(i);
						answer.append("|");
					}
				}

				// Same trailing-pipe handling as in saveIllness.
				if (answer.length() > 1) {
					answer.deleteCharAt(answer.length() - 1);
				}
				obj.put("answer", answer.toString());
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends id 7 as the checked child index, or "" when nothing is selected.
	 */
	private void saveJob(JSONArray array) {

		RadioGroup rg = (RadioGroup) getView().findViewById(R.id.rg_job);
		RadioButton rb;
		JSONObject obj = new JSONObject();
		try {
			obj.put("questionid", "7");
			obj.put("answer", "");
			for (int i = 0; i < rg.getChildCount(); i++) {
				rb = (RadioButton) (rg.getChildAt(i));
				if (rb.isChecked()) {
					obj.put("answer", String.valueOf(i));
					break;
				}
			}
			array.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends id 6 as the checked child index, or "" when nothing is selected.
	 */
	private void saveCulture(JSONArray array) {

		RadioGroup rg = (RadioGroup) getView().findViewById(R.id.rg_culture);
		RadioButton rb;
		try {
			JSONObject obj = new JSONObject();
			obj.put("questionid", "6");
			obj.put("answer", "");
			for (int i = 0; i < rg.getChildCount(); i++) {
				rb = (RadioButton) (rg.getChildAt(i));
				if (rb.isChecked()) {
					obj.put("answer", String.valueOf(i));
					break;
				}
			}
			array.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends id 5 as the checked child index, or "" when nothing is selected.
	 */
	private void saveMarriage(JSONArray array) {
		RadioGroup rg = (RadioGroup) getView().findViewById(R.id.rg_marriage);
		RadioButton rb;
		try {
			JSONObject obj = new JSONObject();
			obj.put("questionid", "5");
			obj.put("answer", "");
			for (int i = 0; i < rg.getChildCount(); i++) {
				rb = (RadioButton) (rg.getChildAt(i));
				if (rb.isChecked()) {
					obj.put("answer", String.valueOf(i));
					break;
				}
			}
			array.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the four text fields as ids 1 to 4, trimmed, so whitespace-only input is sent as "".
	 */
	private void saveTiankong(JSONArray array) {

		try {
			JSONObject obj = new JSONObject();
			EditText editText = (EditText) getView().findViewById(
					R.id.edittext_nation);
			obj.put("questionid", "1");
			obj.put("answer", editText.getText().toString().trim());
			array.put(obj);
			obj = new JSONObject();
			editText = (EditText) getView().findViewById(R.id.edittext_native);
			obj.put("questionid", "2");
			obj.put("answer", editText.getText().toString().trim());
			array.put(obj);
			obj = new JSONObject();
			editText = (EditText) getView()
					.findViewById(R.id.edittext_birthplace);
			obj.put("questionid", "3");
			obj.put("answer", editText.getText().toString().trim());
			array.put(obj);
			obj = new JSONObject();
			editText = (EditText) getView().findViewById(
					R.id.edittext_residence);
			obj.put("questionid", "4");
			obj.put("answer", editText.getText().toString().trim());
			array.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 生活习惯的问题上传
	private void saveLifeHabit(JSONArray array) {

		try {
			JSONObject obj;
			EditText editText;
			obj = new JSONObject();
			editText = (EditText) getView().findViewById(
					R.id.edittext_xiyanliang);
			obj.put("questionid", "11");
			obj.put("answer", editText.getText().toString().trim());
			array.put(obj);

			obj = new JSONObject();
			editText = (EditText) getView().findViewById(
					R.id.edittext_xiyanshijian);
			obj.put("questionid", "12");
			obj.put("answer", editText.getText().toString().trim());
			array.put(obj);

			RadioGroup rg = (RadioGroup) getView().findViewById(
					R.id.radiogroup_yinjiuliang);
			RadioButton rb;
			// Unlike the other single-choice saves, id 13 is left out of the array entirely when
			// no button is checked.
			for (int i = 0; i < rg.getChildCount(); i++) {
				rb = (RadioButton) (rg.getChildAt(i));
				if (rb.isChecked()) {
					obj = new JSONObject();
					obj.put("questionid", "13");
					obj.put("answer", "" + i);
					array.put(obj);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 民族的选择
	private void showNationPop(View view) {

		// The popup and picker are built once; later calls only retarget and reshow it.
		if (popupWindowNation == null) {

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View contentView = inflater.inflate(R.layout.popupwindow_nation,
					parentLayout, false);

			contentView.findViewById(R.id.pop_nation_cancel).setOnClickListener(
					this);
			contentView.findViewById(R.id.pop_nation_confirm)
					.setOnClickListener(this);

			picker = (NumberPicker) contentView.findViewById(R.id.numpic_nation);
			// With 0 to 55 the picker has 56 positions, so R.array.nation must hold at least 56
			// entries for setDisplayedValues to accept it.
			picker.setMaxValue(55);
			picker.setMinValue(0);
			String[] str = getResources().getStringArray(R.array.nation);
			picker.setDisplayedValues(str);
			// Blocking descendant focus keeps the picker's text from opening the keyboard, so
			// values are chosen by scrolling.
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

			// Created focusable, so the popup takes input while shown.
			popupWindowNation = new PopupWindow(contentView,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindowNation.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.edittext_bg));
		}
		// Set on every call so confirm writes into whichever field opened the popup this time.
		this.editText = (EditText) view;
		popupWindowNation.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
	}

	// 地址选择
	private void showAddressPop(View view) {

		// One address popup serves the native, birthplace and residence fields.
		if (popupWindowAddress == null) {

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View contentView = inflater.inflate(R.layout.popupwindow_address,
					parentLayout, false);

			contentView.findViewById(R.id.pop_address_cancel).setOnClickListener(
					this);
			contentView.findViewById(R.id.pop_address_confirm)
					.setOnClickListener(this);

			// The confirm case in onClick reads this picker's getCity_string.
			cityPicker = (CityPicker) contentView.findViewById(R.id.numpic_city);

			popupWindowAddress = new PopupWindow(contentView,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindowAddress.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.edittext_bg));

		}
		// Records the requesting field so the shared confirm writes the city into it.
		this.editText = (EditText) view;
		popupWindowAddress.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
	}
}
