/*
 * Shows the user's current weight and BMI, lets them submit a new weight for the current month,
 * and charts the monthly weights of a year picked in a spinner. onCreate runs initView, initChart,
 * then initSpinner, and the spinner's selection drives getWeightByYear. getWeightByYear fills
 * weightList from the server and hands it to initChartData to draw the bars. saveWeight sends the
 * typed value; on success it updates the shown weight, recomputes the BMI and reloads the current
 * year. The last saved value is kept in newWeight and returned to the caller with result code 888
 * when the screen is left by the title button or the back key.
 */
package com.torsarex.ehealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.google.gson.Gson;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.bean.WeightByMonth;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.utils.Util;
import com.torsarex.ehealth.view.MyMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理体重界面
 */
public class WeightActivity extends BaseActivity implements View.OnClickListener {

    private BarChart mChart;
    /**
     * Year labels for the spinner, newest first, so position 0 is always the current year;
     * saveWeight relies on that.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private Spinner mSpinner;
    /**
     * Year whose data getWeightByYear requests; set by the spinner listener and by saveWeight.
     */
    private String mYear;
    /**
     * Monthly records for mYear from the last successful load; cleared and refilled for each
     * reply, and sorted in place by initChartData.
     */
    private List<WeightByMonth> weightList = new ArrayList<WeightByMonth>();
    private TextView textViewWeight;
    private EditText editTextWeight;
    private TextView textViewTime;
    private TextView textViewBMI;
    /**
     * Empty until a save succeeds, then the trimmed saved text; onBack returns a result only when
     * it is non-empty.
     */
    private String newWeight = "";

    /**
     * The caller must pass a non-null "weight" extra, because initView calls replace on it
     * directly; request code 999 pairs with result code 888 set in onBack.
     */
    public static void actionStart(BaseActivity context, String weight) {
        Intent intent = new Intent(context, WeightActivity.class);
        intent.putExtra("weight", weight);
        context.startActivityForResult(intent, 999);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight);
        getWindow().setBackgroundDrawable(null);
        initToolbar("体重", true);
        // mChart must be assigned before any spinner selection reaches getWeightByYear, which
        // clears it, so initChart runs before initSpinner.
        initView();
        initChart();
        initSpinner();
    }

    private void initView() {
        editTextWeight = (EditText) findViewById(R.id.edittext_weight);
        editTextWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the keyboard still run its default handling after the save.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    saveWeight();
                }
                return false;
            }
        });
        editTextWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = editTextWeight.getText().toString().trim();
                // Any text whose first character is '0' or '.' is wiped, so values such as '05',
                // '0.5' or '.5' cannot be typed, while '60' passes. Clearing calls this watcher
                // again with empty text, which matches neither test, so it stops there.
                if(str.indexOf('0') == 0 || str.indexOf('.')==0){
                    editTextWeight.setText("");
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.title_left).setOnClickListener(this);
        textViewWeight = (TextView) findViewById(R.id.weight);
        // A 'kg' suffix is stripped so setBMI can parse the number, e.g. '65kg' becomes '65'.
        textViewWeight.setText(getIntent().getStringExtra("weight").replace("kg", ""));
        textViewTime = (TextView) findViewById(R.id.weight_time);
        // Shows today's date, not the date of any stored record.
        textViewTime.setText(new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date()));
        textViewBMI = (TextView) findViewById(R.id.weight_bmi);
        // Must follow the assignment of textViewWeight, whose text setBMI parses.
        setBMI();
        findViewById(R.id.submit_weight).setOnClickListener(this);
    }

    private void setBMI() {
        String weightStr = textViewWeight.getText().toString();
        // -1 means the weight shown did not parse; in that case, or with an empty height, the BMI
        // text is left untouched.
        float weight = -1;
        try {
            weight = Float.parseFloat(weightStr);
        } catch (NumberFormatException ignored) {
        }
        String heightStr = SettingsHelper.getUserInfo(this).getFheight();
        if (!heightStr.equals("") && weight != -1) {
            // The height is treated as centimetres and turned into metres. For example, 70 kg at
            // 175 cm gives 70 / 1.75 / 1.75 ≈ 22.857; round(228.57) / 10 = 22.9, shown as
            // 'BMI:22.9'.
            float height = Float.parseFloat(heightStr) / 100;
            float bmi = weight / height / height;
            textViewBMI.setText("BMI:" + Math.round(bmi * 10) / (double) 10);
        }
    }

    private void initSpinner() {
        mSpinner = (Spinner) findViewById(R.id.weight_spinner);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Adds every year from the current one down to 2015 inclusive, newest first.
        for (; year > 2014; year--) {
            list.add(year + "");
        }
        ArrayAdapter<String> spinerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        spinerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinerAdapter);
        // Each selection, including the initial one the spinner reports once its adapter is set,
        // stores the year and reloads the chart.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mYear = list.get(position);
                getWeightByYear();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initChart() {
        mChart = (BarChart) findViewById(R.id.weight_barchart);
        mChart.setDescription("");
        // MPAndroidChart draws value labels on the bars only while fewer than this many entries
        // are visible.
        mChart.setMaxVisibleValueCount(20);
        mChart.setPinchZoom(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightEnabled(false);
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view, "weight");
        mChart.setMarkerView(mv);
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setYOffset(0f);
        l.setYEntrySpace(0f);
        l.setTextSize(8f);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(0f);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setDrawGridLines(false);
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceTop(30f);
        leftAxis.setLabelCount(7,false);
        // Only the left axis shows value labels.
        mChart.getAxisRight().setEnabled(false);
    }

    private void initChartData() {
        // Months arrive as strings and are compared as integers, so '10' sorts after '9' rather
        // than before it as text comparison would.
        Collections.sort(weightList,new Comparator<WeightByMonth>() {

            @Override
            public int compare(WeightByMonth lhs, WeightByMonth rhs) {
                int m1 = Integer.parseInt(lhs.getMonth());
                int m2 = Integer.parseInt(rhs.getMonth());
                return (m1 > m2 ? 1 : (m1 == m2 ? 0 : -1));
            }
        });
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        // Bars sit at consecutive x indexes in sorted order, not at the month number, so missing
        // months leave no gap: months 1 and 3 get labels '1月' and '3月' at indexes 0 and 1.
        for (int i = 0; i < weightList.size(); i++) {
            xVals.add(weightList.get(i).getMonth() + "月");
            float val = Float.parseFloat(weightList.get(i).getWeight());
            yVals1.add(new BarEntry(val, i));
        }
        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.setColor(getResources().getColor(R.color.global_color));
        set1.setHighLightColor(getResources().getColor(R.color.global_color));
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);
        // setData replaces whatever the previous load drew, and invalidate redraws it.
        mChart.setData(data);
        mChart.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                // The result has to be set before finish, which is when it is delivered to the
                // caller.
                onBack();
                finish();
                break;
            case R.id.submit_weight:
                saveWeight();
                break;
        }
    }

    private void onBack() {
        // Without a successful save no result is set, so the caller receives Android's default
        // cancelled result.
        if (!newWeight.equals("")) {
            Intent intent = new Intent();
            intent.putExtra("myweight", newWeight);
            setResult(888, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed, which finishes the activity and delivers the result.
        onBack();
        super.onBackPressed();
    }

    //保存体重
    private void saveWeight() {
        String weight = editTextWeight.getText().toString().trim();
        // Empty input or input that Util.isNumber rejects shows the warning and is not sent.
        if (weight.length() == 0 || !Util.isNumber(weight)) {
            Toast.makeText(mContext, "请输入正确的体重", Toast.LENGTH_SHORT).show();
        } else {
            // A trailing point is dropped, e.g. '65.' is sent as '65'. It is written back so that
            // the text read again on success matches what was sent.
            if (weight.endsWith(".")) {
                weight = weight.substring(0, weight.length() - 1);
                editTextWeight.setText(weight);
            }
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1; every save is recorded against the
            // current year and month.
            int month = calendar.get(Calendar.MONTH) + 1;
            // Both callbacks below dismiss this dialog.
            getLoadingDialog().show();
            String entity = NetworkPackageUtils.generateSaveWeight(mContext, year, month, weight);
            Global.get(mContext, Global.ACTION_Health, entity, new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    getLoadingDialog().dismiss();
                    try {
                        ResultData resultData = new ResultData(response);
                        if (resultData.isSuccess()) {
                            newWeight = editTextWeight.getText().toString().trim();
                            textViewWeight.setText(newWeight);
                            setBMI();
                            // After a save the spinner and the chart switch to the current year
                            // (position 0); selecting it loads that year's data.
                            mYear = Calendar.getInstance().get(Calendar.YEAR) + "";
                            // setSelection on the position already selected does not fire
                            // onItemSelected, so position 0 needs a direct reload.
                            if (mSpinner.getSelectedItemPosition() == 0) {
                                getWeightByYear();
                            } else {
                                mSpinner.setSelection(0);
                            }
                        } else {
                            // A rejected save leaves the shown weight, the BMI and newWeight as
                            // they were.
                            showMyDialog(resultData.getMsg());
                        }
                    } catch (UserLoginInfoErrorException e) {
                        // A UserLoginInfoErrorException raised while reading the reply is only
                        // printed; the dialog has already been dismissed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    getLoadingDialog().dismiss();
                    retryDialog(R.string.wangluoshibai, new Runnable() {
                        @Override
                        public void run() {
                            // The retry reads the edit text again, so it sends whatever is typed
                            // at the moment the retry is chosen.
                            saveWeight();
                        }
                    });
                }
            });
        }
    }


    //得到该年所有月的体重并展示在柱状图上
    private void getWeightByYear() {
        // The chart is cleared before the request, so on failure or a bad reply it stays empty;
        // the list is cleared when a reply comes, so replies to loads that overlap do not add up.
        mChart.clear();
        getLoadingDialog().show();
        // Reads mYear at call time, so a retry after a failure asks for whichever year is selected
        // then.
        String entity = NetworkPackageUtils.generateGetWeightByYear(mContext, mYear);
        Global.get(mContext, Global.ACTION_Health, entity, new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                getLoadingDialog().dismiss();
                try {
                    ResultData resultData = new ResultData(response);
                    if (resultData.isSuccess()) {
                        String result = resultData.getResult();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A JSONException here, e.g. no 'weightlist' key, is only printed;
                            // weightList keeps its previous items and the chart stays cleared.
                            JSONArray jsonArray = jsonObject.getJSONArray("weightlist");
                            weightList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is turned back into its JSON text by getString and
                                // parsed by Gson into a WeightByMonth.
                                WeightByMonth weightByMonth = new Gson().fromJson(jsonArray.getString(i), WeightByMonth.class);
                                weightList.add(weightByMonth);
                            }
                            // An empty array still reaches initChartData, which then sets empty
                            // chart data.
                            initChartData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMyDialog(resultData.getMsg());
                    }
                } catch (UserLoginInfoErrorException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                getLoadingDialog().dismiss();
                retryDialog(R.string.wangluoshibai, new Runnable() {
                    @Override
                    public void run() {
                        getWeightByYear();
                    }
                });
            }
        });
    }
}
