/*
 * Binds a flat list of host entries to RecyclerView rows inflated from a layout resource the
 * caller chooses, with no header row, so adapter position equals list index. Each bind fills the
 * thumbnail, bracketed zone name, title, set menu, TC and time range from one HostBarData. Tapping
 * a row opens the host's detail screen with that entry's name, zone and number. The list is kept
 * as given, so the caller changes what is shown by editing that list and notifying the adapter.
 */
package com.welrelio.apps.playstoreno2.main;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.detail.HostDetailActivity;
import com.welrelio.apps.playstoreno2.network.data.HostBarData;

import java.util.ArrayList;

public class HostDataAdapter extends RecyclerView.Adapter<HostDataAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<HostBarData> mData;
    /**
     * Layout inflated for every row; it must contain the six view ids that ViewHolder looks up.
     */
    private int mItemResource;

    public HostDataAdapter(Context ctx, ArrayList<HostBarData> data, int itemResource){
        mContext = ctx;
        mData = data;
        mItemResource = itemResource;
    }

    @Override
    public int getItemCount() {
        // There is no extra header row here, so three hosts give a count of three.
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mItemResource, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The click listener in ViewHolder reads the holder back from this tag; without it,
        // v.getTag() returns null and the tap throws a NullPointerException.
        view.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HostBarData hostBarData = mData.get(position);
        // A null entry leaves the row's views as they were last bound.
        if(hostBarData == null)
            return;

        PlayStoreApplication.getImageLoader().displayImage(Utils.getWebUrl(hostBarData.getImageUrl()), holder.ivThumbnail, PlayStoreApplication.options,
                PlayStoreApplication.animateFirstListener);

        String[] zoonItem = mContext.getResources().getStringArray(R.array.host_zoon);
        int index;
        int zoon;
        try {
            // A null or non-numeric zone code makes parseInt throw NumberFormatException, which
            // falls back to 0 after printing the stack trace.
            zoon = Integer.parseInt(hostBarData.getZoon());
        } catch (NumberFormatException e) {
            zoon = 0;
            e.printStackTrace();
        }

        // 첫 항목을 건너뛰고 구역 이름을 표시
        index = zoon + 1;
        // zoon "0" shows host_zoon[1], since the first entry is skipped. An index past the end
        // clears the label.
        if(zoonItem.length > index) {
            holder.tvZoom.setText("["+ zoonItem[index] + "]");
        } else holder.tvZoom.setText("");
        holder.tvTitle.setText(hostBarData.getName());
        // These getters must not return null. Empty values show no_info, as a new row does.
        if(!hostBarData.getSetMenu().isEmpty()) {
            holder.tvSetMenu.setText(hostBarData.getSetMenu());
        } else holder.tvSetMenu.setText(R.string.no_info);
        if(!hostBarData.getTc().isEmpty()) {
            holder.tvTC.setText(hostBarData.getTc());
        } else holder.tvTC.setText(R.string.no_info);
        if(!hostBarData.getStartTime().isEmpty()) {
            // The end time is appended without its own empty check, so start 10:00 and end 22:00
            // show as "10:00 ~ 22:00".
            holder.tvTime.setText(hostBarData.getStartTime() + " ~ " + hostBarData.getEndTime());
        } else holder.tvTime.setText(R.string.no_info);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumbnail;
        TextView tvZoom;
        TextView tvTitle;
        TextView tvSetMenu;
        TextView tvTC;
        TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    if (holder.getPosition() == RecyclerView.NO_POSITION) return; // removed from the list
                    Intent intent = new Intent(mContext, HostDetailActivity.class);
                    intent.putExtra("ad_type", Constant.adType.HOST.ordinal());
                    // Positions index mData directly here, unlike the header-offset adapter in
                    // HostActivity; they are read at tap time, so they match the row's current
                    // place.
                    intent.putExtra("name", mData.get(holder.getPosition()).getName());
                    intent.putExtra("zoon", mData.get(holder.getPosition()).getZoon());
                    intent.putExtra("numberID", mData.get(holder.getPosition()).getNumber());
                    mContext.startActivity(intent);
                }
            });

            // 인식
            ivThumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            tvZoom = (TextView) itemView.findViewById(R.id.tv_zoon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvSetMenu = (TextView) itemView.findViewById(R.id.tv_setMenu);
            tvTC = (TextView) itemView.findViewById(R.id.tv_tc);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
