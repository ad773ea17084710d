/*
 * Fragment that fetches a list of gene-topic PDFs from the server, shows them in a pull-to-refresh
 * list, and downloads or opens each one. getGenes requests the list, Gson turns the JSON array
 * into GenesBean items, and initDataView builds the adapter, whose item click either starts a
 * download or opens the local file. A download writes into Global.SD_PATH behind a progress
 * dialog. On success it stores a SettingsHelper flag keyed by the file name, then hands the PDF to
 * an external viewer. A file counts as downloaded only when it exists and that flag is true, and
 * every path must resolve under SD_PATH before use.
 */
package com.torsarex.ehealth.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.adapter.GeneSciencesAdapter;
import com.torsarex.ehealth.bean.GenesBean;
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
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 了解基因页面
 */
public class GeneSciencesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private List<HashMap<String, Boolean>> states = new ArrayList<HashMap<String, Boolean>>();

    /**
     * Parent row of the last clicked download button, set in start(View); a successful download
     * swaps that row's buttons only when class_id is -1.
     */
    private LinearLayout layout;

    /**
     * A new dialog is created for each download; a failed list request also dismisses it if one
     * exists.
     */
    ProgressDialog mProgress;

    /**
     * 数据源集合
     */
    private List<GenesBean> list;
    private GeneSciencesAdapter adapter;
    private ListView listview;

    //下拉刷新组件  
    private SwipeRefreshLayout swipeLayout;

    //列表数据是否在加载中  
    private boolean load;

    /**
     * Counts onProgress calls; setMax(100) runs only on the call where it reaches 1.
     */
    int p_flag;

    /**
     * 加载完成后要自动打开的列表位置，-1 表示无
     */
    public int class_id = -1;
    /**
     * Becomes 1 after the single automatic open in initDataView, so later refreshes don't reopen
     * the item; download success refreshes the adapter only in that state.
     */
    private int class_flag = 0;
    /**
     * 加载中时显示下拉刷新动画
     */
    Runnable showSwipeRefresh = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted, so the request may already have finished when it runs;
            // checking load keeps the spinner from reappearing after a callback cleared it.
            if (load) {
                swipeLayout.setRefreshing(true);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_genesciences, container, false);
        initToolbar("了解基因", view, true);
        setImmerseLayout(view.findViewById(R.id.title_layout));
        // Must run before initData, because getGenes posts to swipeLayout.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.genes_swipelayout);
        swipeLayout.setColorScheme(R.color.global_color, R.color.global_color, R.color.global_color, R.color.global_color);
        swipeLayout.setOnRefreshListener(this);
        listview = (ListView) view.findViewById(R.id.genes_listview);
    }

    private void initData() {
        getGenes();
    }

    private void initDataView() {
        // A new adapter is built on each successful load, bound to the freshly parsed list.
        adapter = new GeneSciencesAdapter(getActivity(), list);

        adapter.setOnItemClickListener(new MyOnItemClickListener() {
            @Override
            public void onItemClick(View v, boolean isConplete) {
                // False sends the click to a download, true opens the already stored file.
                if (!isConplete) {
                    start(v);
                } else {
                    open(v);
                }
            }

        });

        listview.setAdapter(adapter);

        // The automatic open happens once and only for a valid index: class_id 3 with 5 items
        // opens item 3, while with 3 items nothing happens.
        if (class_id != -1 && class_flag == 0 && list
                .size() > class_id) {
            class_flag++;
            menuOpenClass(class_id);
        }
    }

    /**
     * 根据编号打开对应PDF，未下载完成则先下载
     *
     * @param class_id
     */
    public void menuOpenClass(int class_id) {
        // Requires list to be loaded and class_id below its size, otherwise list.get throws.
        if (!isLoadComplete(list.get(class_id).getFgname())) {
            start(class_id);
        } else {
            String name = list.get(class_id).getFgname();
            openPDF(name);
        }
    }

    public void downloadFile(String url, final String name) {
        File file = new File(Global.SD_PATH + name + ".pdf");
        // Canonical resolution rejects names, such as ones containing "..", that would place the
        // file outside SD_PATH.
        if (!isInsideSdPath(file)) {
            Util.Toast(mContext,"网络请求失败，下拉刷新！");
            return;
        }
        mProgress = new ProgressDialog(mContext);
        mProgress.setTitle("下载中...");
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setCancelable(false);
        mProgress.setButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mProgress.dismiss();
                Global.cancle();
            }
        });
        mProgress.show();



        // The handler writes the response body into file, and the callbacks below run when it
        // finishes, fails or reports progress.
        Global.downloadFile(mContext,url,new RangeFileAsyncHttpResponseHandler(file){

            @Override
            public void onSuccess(int statusCode, Header[] headers, File pdfFile) {
                mProgress.dismiss();
                // -1 means the download came from a row click, so layout holds that row.
                if (class_id == -1) {
                    Button start = (Button) layout.findViewById(R.id.genes_download);
                    Button open = (Button) layout.findViewById(R.id.genes_open);
                    start.setVisibility(View.GONE);
                    open.setVisibility(View.VISIBLE);
                }
                if (class_flag == 1) {
                    adapter.notifyDataSetChanged();
                }
                // The completion flag is written only here; start() cleared it first, so an
                // interrupted download is not treated as complete.
                SettingsHelper.setValue(mContext, name, true);
                openPDF(name);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File pdfFile) {
                mProgress.dismiss();
                Util.Toast(mContext,"网络请求失败，下拉刷新！");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                p_flag++;
                if (p_flag == 1) {
                    mProgress.setMax(100);
                }

                // Multiplying by 1.0 avoids integer division: 512 of 2048 bytes gives 0.25 * 100 =
                // 25.
                mProgress.setProgress((int) ((bytesWritten * 1.0 / totalSize) * 100));
            }
        });



    }

    private void getGenes(){
        // Ignores refreshes while a request is in flight; load is cleared in both callbacks.
        if (!load) {
            load = true;
            swipeLayout.post(showSwipeRefresh);
            String entity = NetworkPackageUtils.getGenes(mContext);
            Global.get(mContext, "/genes!request.action", entity, new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    load = false;
                    swipeLayout.setRefreshing(false);
                    try {
                        ResultData resultData = new ResultData(response);
                        if (resultData.isSuccess()) {
                            JSONArray jsonArray = Util.getJSONArrayByJSONString(resultData);
                            Gson gson = new Gson();
                            // Replaces the whole list; positions stored in row tags refer to this
                            // list.
                            list = gson.fromJson(jsonArray.toString(), new TypeToken<List<GenesBean>>() {
                            }.getType());
                            initDataView();
                        } else {
                            // Server answered but reported failure; the previous list and adapter
                            // stay as they were.
                            showMyDialog(resultData.getMsg());
                        }
                    } catch (UserLoginInfoErrorException e) {
                        // A login-info error is only printed; the list is left unchanged.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    load = false;
                    swipeLayout.setRefreshing(false);
                    // mProgress is null until the first download starts.
                    if (mProgress != null) {
                        mProgress.dismiss();
                    }
                    Util.Toast(mContext,"网络请求失败，下拉刷新！");
                }
            });
        }
    }

    /**
     * 根据编号下载
     *
     * @param class_id
     */
    public void start(int class_id) {
        String name = list.get(class_id).getFgname();
        String url = list.get(class_id).getUrl();
        // Clearing the flag first makes isLoadComplete false until this download succeeds.
        SettingsHelper.removeValue(mContext, name);
        downloadFile(url, name);
    }

    public void start(View v) {
        layout = (LinearLayout) v.getParent();

        // The button's tag is read as its list position.
        int position = (Integer) v.getTag();
        String name = list.get(position).getFgname();
        String url = list.get(position).getUrl();
        SettingsHelper.removeValue(mContext, name);
        downloadFile(url, name);
    }

    /**
     * Same viewer launch as openPDF, but the name comes from the clicked row's position.
     */
    public void open(View v) {
        int position = (Integer) v.getTag();
        String name = list.get(position).getFgname();

        String path = Global.SD_PATH + name + ".pdf";
        File file = new File(path);
        if (!isInsideSdPath(file)) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            // Raised when no installed app handles application/pdf.
            showMyDialog("请安装PDF阅读软件");
        }
    }

    public void openPDF(String name) {
        String path = Global.SD_PATH + name + ".pdf";
        File file = new File(path);
        if (!isInsideSdPath(file)) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            showMyDialog("请安装PDF阅读软件");
        }


    }

    /**
     * 监听下拉刷新
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the list; the load flag in getGenes drops repeated pulls.
        getGenes();
    }

    private boolean isLoadComplete(String name) {
        String localpath = Global.SD_PATH;
        File localfile = new File(localpath);
        // Creates the download directory as a side effect of the check.
        if (!localfile.exists()) {
            localfile.mkdirs();
        }

        String path = localpath + name + ".pdf";
        File file = new File(path);
        if (!isInsideSdPath(file)) {
            return false;
        }
        // Both conditions are needed: a file left by a failed download exists but has no flag.
        if (file.exists()) {
            if (SettingsHelper.getValue(mContext, name, false)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInsideSdPath(File file) {
        try {
            // Canonical paths resolve ".." and symbolic links before comparing.
            String base = new File(Global.SD_PATH).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator stops a sibling folder matching: with base "/sdcard/app",
            // "/sdcard/app2/x.pdf" fails the prefix "/sdcard/app/".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // If a path cannot be resolved, the file is treated as outside the directory.
            return false;
        }
    }

}
