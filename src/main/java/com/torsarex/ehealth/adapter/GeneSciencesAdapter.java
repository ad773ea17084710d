/*
 * Binds GenesBean rows to the item_genes layout and routes button clicks to a single
 * MyOnItemClickListener set from outside. On every getView the row's name and description are
 * written, and isLoadComplete checks the disk and the preferences for that name. The result
 * decides which one of the two buttons is visible. Both buttons carry the row position as their
 * tag, and their click handlers are created again on each bind, passing false for download and
 * true for open.
 */
package com.torsarex.ehealth.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torsarex.ehealth.Global;
import com.torsarex.ehealth.R;
import com.torsarex.ehealth.SettingsHelper;
import com.torsarex.ehealth.bean.GenesBean;
import com.torsarex.ehealth.utils.MyOnItemClickListener;

import java.io.File;
import java.util.List;

/**
 * Lists GenesBean rows with name and description. Each row shows "download", or "open" once its
 * PDF is complete; the listeners report the clicked view, whose tag holds the row position.
 */
public class GeneSciencesAdapter extends BaseAdapter {
    private Context mContext;
    private List<GenesBean> list;
    /**
     * May stay null; clicks are then ignored.
     */
    private MyOnItemClickListener onItemClickListener;

    /**
     * The list reference is kept, not copied, so later changes to it show once the adapter is
     * redrawn.
     */
    public GeneSciencesAdapter(Context mContext, List<GenesBean> list) {
        super();
        this.mContext = mContext;
        this.list = list;
    }

    public void setOnItemClickListener(MyOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_genes, null);
            holder = new ViewHolder();
            holder.genes_name = (TextView) convertView.findViewById(R.id.genes_name);
            holder.genes_gdescribe = (TextView) convertView.findViewById(R.id.genes_content);
            holder.genes_download = (Button) convertView.findViewById(R.id.genes_download);
            holder.genes_open = (Button) convertView.findViewById(R.id.genes_open);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.genes_name.setText(list.get(position).getFgname());
        holder.genes_gdescribe.setText(list.get(position).getGdescribe());

        // Completion is checked on each bind, so a row switches from download to open only when it
        // is drawn again, e.g. after notifyDataSetChanged.
        boolean complete = isLoadComplete(list.get(position).getFgname());
        holder.genes_open.setVisibility(complete ? View.VISIBLE : View.GONE);
        holder.genes_download.setVisibility(complete ? View.GONE : View.VISIBLE);
        // The listener receives only the clicked view, so it finds the row from v.getTag(), an
        // Integer position.
        holder.genes_download.setTag(position);
        holder.genes_open.setTag(position);
        holder.genes_download.setTag(position);
        holder.genes_download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // false marks a download request; the open button below passes true instead.
                    onItemClickListener.onItemClick(v, false);
                }
            }
        });
        holder.genes_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, true);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView genes_name, genes_gdescribe;
        private Button genes_download, genes_open;
    }

    /**
     * Reports true only when <SD_PATH><name>.pdf exists and the preference keyed by name is true.
     * The directory is created if missing, and the path is joined with no separator, so SD_PATH
     * needs to end with one.
     */
    private boolean isLoadComplete(String name) {
        boolean fileIsExists = false;
        String path = null;
        String localpath = Global.SD_PATH;
        File localfile = new File(localpath);
        if (!localfile.exists()) {
            localfile.mkdirs();
        }
        path = localpath + name + ".pdf";
        File file = new File(path);
        // A PDF whose preference flag is not set still counts as not loaded, and so does a set
        // flag with no file.
        if (file.exists() && SettingsHelper.getValue(mContext, name, false)) {
            fileIsExists = true;
        }
        return fileIsExists;
    }
}
