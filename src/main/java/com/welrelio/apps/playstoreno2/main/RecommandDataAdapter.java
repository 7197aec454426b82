/*
 * Binds GuinData records to RecyclerView rows built from a layout resource supplied by the caller.
 * Two resource arrays read in the constructor, pay-type strings and pay images, are paired by
 * index and reused on every bind. Each inflated row gets a ViewHolder holding its child views, and
 * the holder is set as the row's tag so the click listener can find it. onBindViewHolder fills the
 * photo, location, company name, styled title, pay details, business type and a badge tiered by
 * day sum. A tap launches DetailActivity with the RECOMMAND ad type and the tapped record's
 * number.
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

/**
 * Views are recycled between records, so each bind writes both outcomes of every choice instead of
 * trusting the layout's defaults.
 */
public class RecommandDataAdapter extends RecyclerView.Adapter<RecommandDataAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<GuinData> mData;
    private int mItemResource;
    private TypedArray imgs;
    private String[] payTypes;

    public RecommandDataAdapter(Context context, ArrayList<GuinData> mData, int mItemResource) {
        this.mContext = context;
        this.mData = mData;
        this.mItemResource = mItemResource;
        // Read once and shared by all binds; payTypes[k] and imgs entry k describe the same pay
        // type.
        payTypes = mContext.getResources().getStringArray(R.array.guin_pay);
        imgs = mContext.getResources().obtainTypedArray(R.array.guin_pay_type);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // the row's layout params are built for it.
        View view = LayoutInflater.from(parent.getContext()).inflate(mItemResource, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // The click handler gets only the view, and this tag is its way back to the holder and its
        // position.
        view.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GuinData item = mData.get(position);

        if (item != null) {
            PlayStoreApplication.getImageLoader().displayImage(Utils.getWebUrl(item.getGuinPhoto()), holder.ivThumbnail,
                    PlayStoreApplication.options, PlayStoreApplication.animateFirstListener);

            holder.tvZoom.setText(item.getCity() + " " + item.getArea());
            holder.tvName.setText(item.getGuinComName());

            String color = item.getGuinBgcolor();
            // "#FFFFFF" keeps the white background set first. A null or unparseable color throws
            // inside the try and is ignored the same way.
            holder.tvTitle.setBackgroundColor(Color.WHITE);
            try {
                if (!color.equals("#FFFFFF"))
                    holder.tvTitle.setBackgroundColor(Color.parseColor(item.getGuinBgcolor()));
            } catch (Exception e) {
            }

            holder.tvTitle.setText(item.getGuinTitle());
            // Exact match on "1" gives bold; anything else writes NORMAL so a reused row loses
            // earlier bold styling.
            if (item.getGuinBold().equals("1"))
                holder.tvTitle.setTypeface(null, Typeface.BOLD);
            else
                holder.tvTitle.setTypeface(null, Typeface.NORMAL);


            // Stops at the first guin_pay string equal to the record's pay type, and k decides
            // both the layout case and the image. Index 0 shows only ivPayTypeInterView; the
            // others show their image and the pay amount.
            for (int k = 0; k < payTypes.length; k++) {
                if (item.getGuinPayType().equals(payTypes[k])) {
                    if (k == 0) {
                        holder.ivPayType.setVisibility(View.GONE);
                        holder.ivPayTypeInterView.setVisibility(View.VISIBLE);
                        holder.tvPay.setVisibility(View.GONE);
                    } else {
                        // Example: a pay type equal to guin_pay[2] shows image 2 of guin_pay_type,
                        // or resource id -1 if that entry holds no resource.
                        holder.ivPayType.setImageResource(imgs.getResourceId(k, -1));
                        holder.ivPayType.setVisibility(View.VISIBLE);
                        holder.ivPayTypeInterView.setVisibility(View.GONE);
                        holder.tvPay.setVisibility(View.VISIBLE);
                        holder.tvPay.setText(item.getGuinPay());
                    }
                    break;
                }
            }

            holder.tvBusinessType.setText(item.getType1());

            // 광고 종류별 background 설정
            int advDays = 0;
            try {
                // If parsing fails, advDays keeps its initial 0, so a record without a numeric day
                // sum gets the bronze tier.
                advDays = Integer.parseInt(item.getAdvDaySum());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Bounds are inclusive: 0 to 60 bronze, 61 to 120 silver, 121 to 180 gold, above 180
            // super with its own background and end image. For example, 150 gives the gold medal
            // and colorAdv_3.
            if (advDays <= 60) {
                holder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bronze_medal));
                holder.llRegistrationPeriod.setBackgroundResource(R.drawable.mid_bg);
                holder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_1));
                holder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_bg));
            } else if (advDays <= 120) {
                holder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.silver_medal));
                holder.llRegistrationPeriod.setBackgroundResource(R.drawable.mid_bg);
                holder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_2));
                holder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_bg));
            } else if (advDays <= 180) {
                holder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gold_medal));
                holder.llRegistrationPeriod.setBackgroundResource(R.drawable.mid_bg);
                holder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_3));
                holder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_bg));
            } else {
                holder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.super_medal));
                holder.llRegistrationPeriod.setBackgroundResource(R.drawable.super_bg);
                holder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_4));
                holder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.super_last));
            }
            // The day sum is shown as the raw string rather than advDays, so text that failed to
            // parse is still displayed as received.
            holder.tvRegistrationPeriod.setText(mContext.getString(R.string.adv_day_count, item.getAdvDayCount()) + " " + mContext.getString(R.string.adv_day_sum, item.getAdvDaySum()));

        }
    }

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
        LinearLayout llRegistrationPeriod;
        TextView tvRegistrationPeriod;
        ImageView ivPeriodEnd;

        public ViewHolder(View view) {
            super(view);
            // The position is resolved when the row is tapped, not now, because this holder is
            // rebound to other records while scrolling.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    if (holder.getPosition() == RecyclerView.NO_POSITION) return; // removed from the list
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    // DetailActivity gets the ordinal of the RECOMMAND constant as "ad_type" and
                    // the record's number as "numberID".
                    intent.putExtra("ad_type", Constant.adType.RECOMMAND.ordinal());
                    intent.putExtra("numberID", mData.get(holder.getPosition()).getNumber());
                    mContext.startActivity(intent);
                }
            });

            // Each id must exist in mItemResource's layout; a missing one leaves the field null,
            // and binding fails on it.
            ivThumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
            tvZoom = (TextView) view.findViewById(R.id.tv_zoon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            ivPayType = (ImageView) view.findViewById(R.id.iv_pay_type);
            ivPayTypeInterView = (ImageView) view.findViewById(R.id.iv_pay_type_interview);
            tvPay = (TextView) view.findViewById(R.id.tv_pay);
            tvBusinessType = (TextView) view.findViewById(R.id.tv_business_type);
            ivPeriodStart = (ImageView) view.findViewById(R.id.iv_period_start);
            llRegistrationPeriod = (LinearLayout) view.findViewById(R.id.ll_registration_period);
            tvRegistrationPeriod = (TextView) view.findViewById(R.id.tv_registration_period);
            ivPeriodEnd = (ImageView) view.findViewById(R.id.iv_period_end);
        }
    }
}
