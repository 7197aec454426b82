/*
 * Shows a list of GuinData records as RecyclerView rows and opens a detail screen when a row is
 * tapped. The constructor loads a pay-type string array and an icon array that share the same
 * indexes. onCreateViewHolder inflates the given layout and stores the holder as the view's tag.
 * onBindViewHolder fills one row from the record at that position: thumbnail, place, title style,
 * pay, business type and a medal tier picked from the ad-day sum. The tap listener reads the
 * holder back from the tag and starts DetailActivity with the record number, the recruit ad-type
 * ordinal and the isToday flag.
 */
package com.welrelio.apps.playstoreno2.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.detail.DetailActivity;
import com.welrelio.apps.playstoreno2.network.data.GuinData;

import java.util.ArrayList;

public class RecruitDataAdapter extends RecyclerView.Adapter<RecruitDataAdapter.ViewHolder> {

    /**
     * The constructor stores the caller's list reference as given. Bind and click both index into
     * it, so positions must match what the RecyclerView currently shows.
     */
    private ArrayList<GuinData> mData;
    private int mItemResource;
    private Context mContext;

    /**
     * Read by the same index as payTypes. If payTypes[2] matches a record, the icon is
     * imgs.getResourceId(2, -1), so the two arrays must stay aligned entry for entry.
     */
    private TypedArray imgs;
    private String[] payTypes;
    /**
     * Sent as the "today" extra to DetailActivity. It stays false when the three-argument
     * constructor is used.
     */
    private Boolean isToday = false;

    public RecruitDataAdapter(Context context , ArrayList<GuinData> data, int layout){
        this.mContext = context;
        this.mData = data;
        this.mItemResource = layout;

        payTypes = mContext.getResources().getStringArray(R.array.guin_pay);
        imgs = mContext.getResources().obtainTypedArray(R.array.guin_pay_type);
    }
    /**
     * Same setup as the constructor above, but also sets the flag that is passed on to the detail
     * screen.
     */
    public RecruitDataAdapter(Context context , ArrayList<GuinData> data, int layout, boolean today){
        this.mContext = context;
        this.mData = data;
        this.mItemResource = layout;

        payTypes = mContext.getResources().getStringArray(R.array.guin_pay);
        imgs = mContext.getResources().obtainTypedArray(R.array.guin_pay_type);
        isToday = today;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(mItemResource, parent, false);

        ViewHolder mViewHolder = new ViewHolder(view);
        // The click listener reads this tag back to find the holder, so both sides must use the
        // same view.
        view.setTag(mViewHolder);

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GuinData dataInfo = mData.get(position);

        // For a null entry nothing is set, so a recycled view keeps whatever the previous row put
        // into it.
        if(dataInfo != null) {
            // thumbnail image
            PlayStoreApplication.getImageLoader().displayImage(Utils.getWebUrl(dataInfo.getGuinPhoto()), holder.ivThumbnail, PlayStoreApplication.options, PlayStoreApplication.animateFirstListener);
            holder.tvZoom.setText(dataInfo.getCity()+" "+dataInfo.getArea());
            holder.tvName.setText(dataInfo.getGuinComName());
            // The background is reset to white first because views are recycled. Without this, an
            // earlier row's color would stay on a row whose color is white or cannot be parsed.
            holder.tvTitle.setBackgroundColor(Color.WHITE);
            try {
                // White and unparsable colors keep the white background set above. A null or
                // malformed color string is swallowed by the catch.
                if(!dataInfo.getGuinBgcolor().equals("#FFFFFF")) {
                    holder.tvTitle.setBackgroundColor(Color.parseColor(dataInfo.getGuinBgcolor()));
                }
            } catch (Exception e){

            }
            holder.tvTitle.setText(dataInfo.getGuinTitle());
            // Only the exact string "1" gives bold. Any other value sets normal, which also clears
            // bold left over from a recycled row.
            if(dataInfo.getGuinBold().equals("1")) {
                holder.tvTitle.setTypeface(null, Typeface.BOLD);
            } else {
                holder.tvTitle.setTypeface(null, Typeface.NORMAL);
            }

            // This is a linear search and the first equal entry wins. If no entry matches, the
            // three pay views keep the visibility from the row's previous binding.
            for(int i=0 ; i<payTypes.length ; i++){
                if(dataInfo.getGuinPayType().equals(payTypes[i])){
                    // The first array entry hides the pay icon and amount and shows
                    // ivPayTypeInterView instead. Every later match shows its icon next to the pay
                    // text.
                    if(i==0){
                        holder.ivPayType.setVisibility(View.GONE);
                        holder.ivPayTypeInterView.setVisibility(View.VISIBLE);
                        holder.tvPay.setVisibility(View.GONE);
                    }else {
                        holder.ivPayType.setImageResource(imgs.getResourceId(i, -1));
                        holder.ivPayType.setVisibility(View.VISIBLE);
                        holder.ivPayTypeInterView.setVisibility(View.GONE);
                        holder.tvPay.setVisibility(View.VISIBLE);
                        holder.tvPay.setText(dataInfo.getGuinPay());
                    }
                    break;
                }
            }

            holder.tvBusinessType.setText(dataInfo.getType1());

            // If the sum is missing or not a number, it stays 0 and falls into the lowest tier.
            int advDaySum = 0;
            try{
                advDaySum = Integer.parseInt(dataInfo.getAdvDaySum());
            }catch (Exception e){
                e.printStackTrace();
            }

            // The tiers have inclusive upper bounds. For example, 60 gives bronze, 90 gives
            // silver, 180 gives gold and 181 gives super. Only the super tier also changes the
            // middle and end backgrounds.
            if(advDaySum <= 60){ //bronze
                holder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bronze_medal));
                holder.llRegistrationPeriod.setBackgroundResource(R.drawable.mid_bg);
                holder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_1));
                holder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_bg));
            }else if(advDaySum <= 120){ //silver
                holder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.silver_medal));
                holder.llRegistrationPeriod.setBackgroundResource(R.drawable.mid_bg);
                holder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_2));
                holder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_bg));
            }else if(advDaySum <= 180){ //gold
                holder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gold_medal));
                holder.llRegistrationPeriod.setBackgroundResource(R.drawable.mid_bg);
                holder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_3));
                holder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_bg));
            }else{ //super
                holder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.super_medal));
                holder.llRegistrationPeriod.setBackgroundResource(R.drawable.super_bg);
                holder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_4));
                holder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.super_last));
            }
            // The raw strings for count and sum are formatted into two resource strings joined by
            // a space. Even an unparsable sum is still shown as text here.
            holder.tvRegistrationPeriod.setText(mContext.getString(R.string.adv_day_count, dataInfo.getAdvDayCount()) + " " + mContext.getString(R.string.adv_day_sum, dataInfo.getAdvDaySum()));

        }
    }

    /**
     * This is an inner, non-static class so its listener can reach the adapter's mContext, mData
     * and isToday.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivThumbnail;
        TextView tvZoom;
        TextView tvName;
        TextView tvTitle;
        ImageView ivPayType;
        ImageView ivPayTypeInterView;
        TextView tvPay;
        TextView tvBusinessType;
        ImageView ivPeriodStart;
        TextView tvRegistrationPeriod;
        LinearLayout llRegistrationPeriod;
        ImageView ivPeriodEnd;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    if (viewHolder.getPosition() == RecyclerView.NO_POSITION) return; // removed from the list
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("ad_type", Constant.adType.RECRUIT.ordinal());
                    // The position is read at click time rather than at bind time, so the record
                    // opened matches the row's current place in the list.
                    intent.putExtra("numberID", mData.get(viewHolder.getPosition()).getNumber());
                    intent.putExtra("today", isToday);
                    mContext.startActivity(intent);
                }
            });
            ivThumbnail = (ImageView) v.findViewById(R.id.iv_thumbnail);
            tvZoom = (TextView) v.findViewById(R.id.tv_zoon);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            ivPayType = (ImageView) v.findViewById(R.id.iv_pay_type);
            ivPayTypeInterView = (ImageView) v.findViewById(R.id.iv_pay_type_interview);
            tvPay = (TextView) v.findViewById(R.id.tv_pay);
            tvBusinessType = (TextView) v.findViewById(R.id.tv_business_type);
            ivPeriodStart = (ImageView) v.findViewById(R.id.iv_period_start);
            llRegistrationPeriod = (LinearLayout) v.findViewById(R.id.ll_registration_period);
            tvRegistrationPeriod = (TextView) v.findViewById(R.id.tv_registration_period);
            ivPeriodEnd = (ImageView) v.findViewById(R.id.iv_period_end);
        }

    }
}
