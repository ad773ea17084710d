/*
 * Shows two tabs: a paged list of subscribed health information loaded from the server, and a list
 * of gene science PDFs that can be downloaded and opened. The radio group switches which tab's
 * layout is visible and loads that tab's data the first time it is shown. Each tab has its own
 * pull-to-refresh, its own busy flag and its own delayed spinner runnable. For the information
 * list, scrolling to the end asks for the next page, and a failed request puts the page counter
 * back. Downloaded PDFs go under Global.SD_PATH and are marked complete in SettingsHelper under
 * the item name. Opening one requires both the file and that mark.
 */
package com.torsarex.ehealth.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.activity.CourseActivity;
import com.torsarex.ehealth.activity.InformationDetailsActivity;
import com.torsarex.ehealth.activity.SubscriptionActivity;
import com.torsarex.ehealth.adapter.GeneSciencesAdapter;
import com.torsarex.ehealth.adapter.InformationAdapter;
import com.torsarex.ehealth.bean.GenesBean;
import com.torsarex.ehealth.bean.Information;
import com.torsarex.ehealth.bean.ResultData;
import com.torsarex.ehealth.utils.MyJsonHttpResponseHandler;
import com.torsarex.ehealth.utils.MyOnItemClickListener;
import com.torsarex.ehealth.utils.NetworkPackageUtils;
import com.torsarex.ehealth.utils.UserLoginInfoErrorException;
import com.torsarex.ehealth.utils.Util;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康资讯
 *
 */
public class HealthMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Request code for SubscriptionActivity; onActivityResult reloads the first page only when
     * this code comes back with RESULT_OK.
     */
    public static final int REQUEST_MESSAGE = 12;
    ProgressDialog mProgress;
    private ListView listView;
    private SwipeRefreshLayout swipeLayout;
    private InformationAdapter adapter;
    private List<Information> mList = new ArrayList<Information>();
    /**
     * Written by onScroll as firstVisibleItem + visibleItemCount - 3, so it equals
     * adapter.getCount() - 3 exactly when the last row is on screen.
     */
    private int lastVisibleIndex;
    /**
     * 1-based page of the information list last requested; getLetterList sets it before sending
     * and restores it on failure.
     */
    private int current_page = 1;
    private int count_per_page = 10;
    /**
     * Total page count reported by the server in the last successful response;
     * onScrollStateChanged will not go past it.
     */
    private int page_count;
    /**
     * Busy flag for the information list: it blocks overlapping requests and the end-of-list
     * check, and the spinner runnable reads it.
     */
    private boolean load;
    private RadioGroup tab_message;
    private LinearLayout message_layout2;
    private LinearLayout layout;
    /**
     * Stays -1 unless changed from outside; downloadFile only swaps the row's download/open
     * buttons while it is -1.
     */
    public int class_id = -1;
    private int class_flag = 0;
    /**
     * Counts onProgress callbacks of a download; the progress maximum is set to 100 only on the
     * first one.
     */
    int p_flag;
    
    int pendingTab;
    /**
     * Posted rather than run at once, so the spinner appears only if the request is still loading
     * when the layout processes the post.
     */
    Runnable showSwipeRefresh = new Runnable() {
        public void run() {
            if (load) {
                swipeLayout.setRefreshing(true);
            }
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView and initgeneView must both run before replace, because checking a tab starts a
        // load that uses both swipe layouts.
        View view = inflater.inflate(R.layout.fragment_health_message, container, false);
        initToolbar("健康看板", view, true);
        setImmerseLayout(view.findViewById(R.id.title_layout));
        initView(view);
        initgeneView(view);
        // pendingTab holds a tab index saved by replace() before the views existed; 0 until
        // replace() is called.
        replace(pendingTab);
        return view;
    }
    
    //基因科普
    private void initgeneView(View view) {
        genes_swipelayout = (SwipeRefreshLayout) view.findViewById(R.id.genes_swipelayout);
        genes_swipelayout.setColorScheme(R.color.global_color, R.color.global_color, R.color.global_color, R.color.global_color);
        genes_swipelayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGenes();
            }
        });
        gene_listview = (ListView) view.findViewById(R.id.genes_listview);
    }
    
    private void initView(View view) {
        
        tab_message = (RadioGroup) view.findViewById(R.id.tab_message);
        tab_message.setOnCheckedChangeListener(this);
        message_layout2 = (LinearLayout) view.findViewById(R.id.message_layout2);
        
        
        view.findViewById(R.id.title_right).setOnClickListener(this);
        
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipelayout);
        swipeLayout.setColorScheme(R.color.global_color, R.color.global_color, R.color.global_color, R.color.global_color);
        swipeLayout.setOnRefreshListener(this);
        
        listView = (ListView) view.findViewById(R.id.message_listview);
        adapter = new InformationAdapter(mList);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes mList directly, because the adapter was built over that
        // same list.
        Information info = mList.get(position);
        InformationDetailsActivity.actionStart(getActivity(), info.getName(), info.getContent());
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Worked case: with 10 rows, first visible 6 and 4 visible, lastVisibleIndex is 7 = 10 -
        // 3, so an idle stop there loads the next page unless a load is already running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount() - 3 && !load) {
            
            // With page_count 3 and current_page 3, no request is sent and a "no more" toast is
            // shown instead.
            if (current_page < page_count) {
                current_page++;
                getLetterList(current_page);
            } else {
                Toast.makeText(getActivity(), "没有更多内容", Toast.LENGTH_SHORT).show();
            }
                
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 3;
    }
    
    @Override
    public void onRefresh() {
        // Pull-to-refresh always asks for page 1; the success handler then clears mList before
        // refilling it.
        getLetterList(1);
    }
    
    
    
    @Override
    public void onClick(View v) {
        Intent i;
        switch(v.getId()) {
            case R.id.title_right:
                i = new Intent(getActivity(), SubscriptionActivity.class);
                startActivityForResult(i, REQUEST_MESSAGE);
                break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_MESSAGE && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }
    
    //健康资讯消息
    private void getLetterList(int page) {
        // Calls made while a request is running are dropped rather than queued, so a refresh
        // during a page load is ignored.
        if (!load) {
            load = true;
            swipeLayout.post(showSwipeRefresh);
            
            // Set before sending so the success handler can tell a first page (replace the list)
            // from a later page (append); a failed request puts the last loaded page back.
            final int last = current_page;
            current_page = page;
            
            String entity = NetworkPackageUtils.generateGetLetterList(mContext, current_page + "", count_per_page + "");
            Global.get(mContext, Global.ACTION_Subscription, entity, new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    load = false;
                    swipeLayout.setRefreshing(false);
                    
                    try {
                        ResultData data = new ResultData(response);
                        if (data.isSuccess()) {
                            // A successful reply with no result empties the list and tells the
                            // user they have no subscriptions.
                            if (data.getResult() == null) {
                                showMyDialog("您没有订阅任何资讯");
                                mList.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                try {
                                    JSONObject result = new JSONObject(data.getResult());
                                    // Page 1 replaces the list and later pages append to it, so
                                    // page_count and the rows stay in step with current_page.
                                    if (current_page == 1) {
                                        mList.clear();
                                    }
                                    page_count = result.getInt("page_count");
                                    JSONArray list = result.getJSONArray("list");
                                    for (int i = 0; i < list.length(); i++) {
                                        Information message = new Gson().fromJson(list.getString(i),Information.class);
                                        mList.add(message);
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A server-side error restores the previous page so that the next
                            // scroll retries the same page.
                            current_page = last;
                            showMyDialog(data.getMsg());
                        }
                    } catch (UserLoginInfoErrorException e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailure(int statusCode) {
                    // Clears the busy flag and the spinner so that a later pull or scroll can try
                    // again.
                    load = false;
                    swipeLayout.setRefreshing(false);
                    current_page = last;
                    Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    //基因科普
    private List<GenesBean> list; //下载的基因科普
    /** 基因科普 适配器 **/
    private GeneSciencesAdapter gene_adapter;
    /** 基因科普 下拉刷新 **/
    private SwipeRefreshLayout genes_swipelayout;
    /** 基因科普列表 **/
    private ListView gene_listview;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The gene tab is fetched only while list is null, that is, before the first successful
        // getGenes; after that, pull-to-refresh reloads it.
        if(checkedId == R.id.message_button1) {
            if(list == null)
                getGenes();
            swipeLayout.setVisibility(View.GONE);
            message_layout2.setVisibility(View.VISIBLE);
        }
        if(checkedId == R.id.message_button2) {
            // The information tab loads page 1 only when nothing has been loaded yet; switching
            // back keeps the current pages.
            if(mList.size() == 0)
                getLetterList(1);
            swipeLayout.setVisibility(View.VISIBLE);
            message_layout2.setVisibility(View.GONE);
        }
    }
    
    /**
     * Checking the button fires onCheckedChanged, which does the tab switch and the first load.
     * Before the view exists the index is kept for onCreateView.
     */
    public void replace(int pos) {
        if(tab_message != null) {
            RadioButton rb = (RadioButton) tab_message.getChildAt(pos);
            rb.setChecked(true);
        }else{
            pendingTab = pos;
        }
    }
    
    /**
     * Builds a new adapter over the freshly downloaded list each time genes arrive. The adapter's
     * own listener handles the item's download or open control, while a row click opens the course
     * page with the item's name and URL.
     */
    private void initDataView() {
            gene_adapter = new GeneSciencesAdapter(getActivity(), list);
            gene_adapter.setOnItemClickListener(new MyOnItemClickListener() {
                @Override
                public void onItemClick(View v, boolean isConplete) {
                    // An incomplete item downloads again, which clears its done mark first; a
                    // completed item opens the stored PDF.
                    if (!isConplete) {
                        start(v);
                    } else {
                        open(v);
                    }
                }
            });
            gene_listview.setAdapter(gene_adapter);
            
            gene_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CourseActivity.actionStart(getActivity(), list.get(position).getFgname(), list.get(position).getUrl());
                }
            });
    }
    
    //菜单请求打开PDF
    public void menuOpenClass(int class_id) {
        // The parameter hides the field of the same name; it is a position in list, so list must
        // already be loaded.
        boolean isComplete = isLoadComplete(list.get(class_id).getFgname());
        if (!isComplete) {
            start(class_id);
        } else {
            String name = list.get(class_id).getFgname();
            openPDF(name);
        }
    }
    
    //重新下载文件
    public void downloadFile(String url,final String name){
        // pdfFile returns null when the name resolves outside Global.SD_PATH, and then nothing is
        // downloaded.
        final File file = pdfFile(name);
        if (file == null) {
            Util.Toast(mContext, "网络请求失败！");
            return;
        }
        
        mProgress = new ProgressDialog(mContext);
        mProgress.setTitle("首次下载请耐心等待...");
        // 设置水平进度条
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置不能取消
        mProgress.setCancelable(false);
        // 设置进度条的取消按钮
        mProgress.setButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mProgress.dismiss();
                // Cancelling closes the dialog and calls Global.cancle; the file is not marked
                // complete.
                Global.cancle();
            }
        });
        mProgress.show();
        
        Global.downloadFile(mContext, url, new RangeFileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File pdfFile) {
                mProgress.dismiss();
                
                // The download and open buttons are looked up in layout, which start(View) sets to
                // the clicked control's parent row.
                if (class_id == -1) {
                    Button genes_download = (Button) layout.findViewById(R.id.genes_download);
                    Button genes_open = (Button) layout.findViewById(R.id.genes_open);
                    genes_download.setVisibility(View.GONE);
                    genes_open.setVisibility(View.VISIBLE);
                }
                if (class_flag == 1) {
                    gene_adapter.notifyDataSetChanged();
                }
                
                // The file counts as complete only once this mark is written after a successful
                // download; isLoadComplete needs both the mark and the file.
                SettingsHelper.setValue(mContext, name,true);
                openPDF(name);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File pdfFile) {
                mProgress.dismiss();
                Util.Toast(mContext, "网络请求失败！");
            }
            
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                p_flag++;
                if (p_flag == 1) {
                    mProgress.setMax(100);
                }
                // Percent of bytes received, computed in double before truncating; for example 250
                // of 1000 bytes gives 25.
                mProgress.setProgress((int) ((double)bytesWritten/totalSize*100));
            }
            
        });
    }
    
    Runnable showSwipeRefresh1 = new Runnable() {
        public void run() {
            // The same delayed-spinner approach as showSwipeRefresh, guarded by load1 for the gene
            // list.
            if (load1) {
                genes_swipelayout.setRefreshing(true);
            }
        }
    };
    //获取基因科普下载
    private boolean load1;
    private void getGenes() {
        if (!load1) {
            load1 = true;
            genes_swipelayout.post(showSwipeRefresh1);
            String entity = NetworkPackageUtils.getGenes(mContext);
            
            Global.get(mContext, "/genes!request.action", entity, new MyJsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    load1 = false;
                    genes_swipelayout.setRefreshing(false);
                    try {
                        ResultData data = new ResultData(response);
                        if (data.isSuccess()) {
                            JSONArray array = Util.getJSONArrayByJSONString(data);
                            // Replaces list with the server's array; initDataView then builds a
                            // new adapter and new click listeners over it.
                            list = new Gson().fromJson(array.toString(), new TypeToken<List<GenesBean>>(){}.getType());
                            initDataView();
                        } else {
                            showMyDialog(data.getMsg());
                        }
                    } catch (UserLoginInfoErrorException e) {
                        e.printStackTrace();
                    }
                };
                public void onFailure(int statusCode) {
                    load1 = false;
                    genes_swipelayout.setRefreshing(false);
                    // A download progress dialog that is still showing is also closed when the
                    // gene request fails.
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    
                    Util.Toast(mContext, "网络请求失败，下拉刷新！");
                };
            });
        }
    }
    
    public void start(int class_id){
        String name = list.get(class_id).getFgname();
        String url = list.get(class_id).getUrl();
        // The done mark is removed before downloading, so an interrupted download is not taken as
        // complete later.
        SettingsHelper.removeValue(mContext, name);
        
        downloadFile(url,name);
    }
    
    public void start(View v){
        // The clicked control's parent row is stored so the download success handler can swap its
        // buttons; its tag must hold the Integer position.
        layout = (LinearLayout) v.getParent();
        int position = (Integer)v.getTag();
        String name = list.get(position).getFgname();
        String url = list.get(position).getUrl();
        SettingsHelper.removeValue(mContext, name);
        
        downloadFile(url,name);
    }
    /** 打开pdf **/
    public void open(View v){
        // The view tag holds the item's Integer position in list.
        int position = (Integer) v.getTag();
        String name = list.get(position).getFgname();
        File file = pdfFile(name);
        if (file == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        // ACTION_VIEW with the application/pdf type needs an installed PDF viewer; without one a
        // dialog asks the user to install one.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMyDialog("请安装PDF阅读软件");
        }
    }
    public void openPDF(String name){
        File file = pdfFile(name);
        if (file == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMyDialog("请安装PDF阅读软件");
        }
    }
    /**
     * Creates the Global.SD_PATH directory as a side effect if it is missing, before checking the
     * file.
     */
    private boolean isLoadComplete(String name) {
        String localpath = Global.SD_PATH;
        File localfile = new File(localpath);
        if (!localfile.exists()) {
            localfile.mkdirs();
        }
        
        File file = pdfFile(name);
        if (file != null && file.exists() && SettingsHelper.getValue(mContext, name, false)) {
            return true;
        } else {
            return false;
        }
        
    }
    
    /**
     * Joins the base path, the name and ".pdf", then compares canonical paths. A name with "../"
     * that resolves outside the base directory returns null, and so does an IOException.
     */
    private File pdfFile(String name) {
        File file = new File(Global.SD_PATH + name + ".pdf");
        try {
            String basePath = new File(Global.SD_PATH).getCanonicalPath();
            // A separator is added back only when SD_PATH ends with one, because getCanonicalPath
            // drops the trailing separator.
            if (Global.SD_PATH.endsWith("/") || Global.SD_PATH.endsWith(File.separator)) {
                basePath += File.separator;
            }
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
