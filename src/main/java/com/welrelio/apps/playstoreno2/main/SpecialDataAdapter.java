/*
 * Binds a list of GuinData job listings into RecyclerView rows inflated from a layout the caller
 * chooses, and opens DetailActivity when a row is tapped. The constructor reads the pay-type names
 * and their matching icon array once. onCreateViewHolder inflates a row, and the ViewHolder looks
 * up its views and attaches a click listener; onBindViewHolder then fills those views for one
 * position. The row view's tag carries its ViewHolder, which the click listener reads back to find
 * the row's current position. Rows are recycled, so the bold style and registration-period visuals
 * are set on every bind, while the pay views change only when the pay type matches a known name.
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

public class SpecialDataAdapter extends RecyclerView.Adapter<SpecialDataAdapter.ViewHolder> {
    private Context mContext;
    /**
     * This is the caller's list itself, not a copy; the item count and click lookups read it live,
     * so the caller must use a notify call after changing it before the RecyclerView sees the
     * change.
     */
    private ArrayList<GuinData> mData;
    /**
     * This layout is inflated for every row and must contain each view id the ViewHolder looks up.
     */
    private int mItemResource;
    /**
     * Holds the pay-type names; the index of a match selects the icon at the same index in imgs,
     * and onBindViewHolder treats index 0 as a special case.
     */
    private String[] payTypes;
    private TypedArray imgs;

    public SpecialDataAdapter(Context context, ArrayList<GuinData> data, int itemReource) {
        mContext = context;
        mData = data;
        mItemResource = itemReource;
        payTypes = mContext.getResources().getStringArray(R.array.guin_pay);
        // Both arrays are read once here, not on each bind.
        imgs = mContext.getResources().obtainTypedArray(R.array.guin_pay_type);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(mItemResource, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // The click listener in ViewHolder recovers this holder from the tag, so the tag must be
        // set before any click arrives.
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry skips the whole bind, and the holder's views keep whatever they were last
        // bound to.
        GuinData item = mData.get(position);
        if (item != null) {
            // Loads the image at the URL that Utils.getWebUrl builds from the photo field into the
            // thumbnail, using the application's shared loader options and first-display listener.
            PlayStoreApplication.getImageLoader().displayImage(Utils.getWebUrl(item.getGuinPhoto()), holder.ivThumbnail, PlayStoreApplication.options, PlayStoreApplication.animateFirstListener);
            // Joins city and area with one space, so "A" and "B" show as "A B".
            holder.tvZoom.setText(item.getCity() + " " + item.getArea());
            holder.tvName.setText(item.getGuinComName());
            // "#FFFFFF" and any value Color.parseColor rejects keep the white title background
            // set first.
            holder.tvTitle.setBackgroundColor(Color.WHITE);
            try {
                if (!item.getGuinBgcolor().equals("#FFFFFF")) {
                    holder.tvTitle.setBackgroundColor(Color.parseColor(item.getGuinBgcolor()));
                }
            } catch (Exception e) {
            }
            holder.tvTitle.setText(item.getGuinTitle());
            // Only the exact string "1" gives bold; any other value resets the title to normal,
            // which also clears bold left over from a recycled row.
            if (item.getGuinBold().equals("1")) {
                holder.tvTitle.setTypeface(null, Typeface.BOLD);
            } else {
                holder.tvTitle.setTypeface(null, Typeface.NORMAL);
            }
            // This is a linear search for the item's pay type, and the first match ends the loop;
            // if nothing matches, the three pay views keep their previous visibility and content.
            for (int i = 0; i < payTypes.length; i++) {
                if (item.getGuinPayType().equals(payTypes[i])) {
                    // Index 0 shows only the separate interview image and hides both the icon and
                    // the pay amount.
                    if (i == 0) {
                        holder.ivPayType.setVisibility(View.GONE);
                        holder.ivPayTypeInterView.setVisibility(View.VISIBLE);
                        holder.tvPay.setVisibility(View.GONE);
                    } else {
                        // For match i, the icon is entry i of imgs; getResourceId returns -1 when
                        // that entry holds no resource.
                        holder.ivPayType.setImageResource(imgs.getResourceId(i, -1));
                        holder.ivPayType.setVisibility(View.VISIBLE);
                        holder.ivPayTypeInterView.setVisibility(View.GONE);
                        holder.tvPay.setVisibility(View.VISIBLE);
                        holder.tvPay.setText(item.getGuinPay());
                    }
                    break;
                }
            }

            holder.tvBusinessType.setText(item.getType1());

            // Starting at 0 means a day sum that fails to parse falls into the lowest tier.
            int registrationPeriod = 0;
            try {
                registrationPeriod = Integer.parseInt(item.getAdvDaySum());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tiers by day sum: up to 60 is bronze, 61 to 120 silver, 121 to 180 gold, and above
            // 180 the super style. For example "90" gives silver, "200" gives super, and "abc"
            // fails to parse, stays 0 and gives bronze. Each branch sets all four period views, so
            // nothing carries over from a recycled row.
            if (registrationPeriod <= 60) {
                holder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bronze_medal));
                holder.llRegistrationPeriod.setBackgroundResource(R.drawable.mid_bg);
                holder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_1));
                holder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_bg));
            } else if (registrationPeriod <= 120) {
                holder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.silver_medal));
                holder.llRegistrationPeriod.setBackgroundResource(R.drawable.mid_bg);
                holder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_2));
                holder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_bg));
            } else if (registrationPeriod <= 180) {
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
            // Formats the raw day-sum string, not the parsed number, so the label still shows the
            // field when parsing failed; the count label and the sum label are joined by one
            // space.
            holder.tvRegistrationPeriod.setText(mContext.getString(R.string.adv_day_count, item.getAdvDayCount()) + " " + mContext.getString(R.string.adv_day_sum, item.getAdvDaySum()));
        }
    }


    /**
     * Views are looked up once per inflated row, so binding makes no findViewById calls.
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
        LinearLayout llRegistrationPeriod;
        TextView tvRegistrationPeriod;
        ImageView ivPeriodEnd;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the holder stored in the tag by onCreateViewHolder, the same one
                    // whose constructor registered this listener.
                    ViewHolder holder = (ViewHolder) v.getTag();
                    if (holder.getPosition() == RecyclerView.NO_POSITION) return; // removed from the list
                    Intent detailIntent = new Intent(mContext, DetailActivity.class);
                    // The detail screen gets the special ad type as its enum ordinal, plus the
                    // tapped item's number under "numberID".
                    detailIntent.putExtra("ad_type", Constant.adType.SPECIAL.ordinal());
                    // The position is read when the click happens, so it reflects any moves made
                    // after the row was bound.
                    detailIntent.putExtra("numberID", mData.get(holder.getPosition()).getNumber());
                    mContext.startActivity(detailIntent);
                }
            });
            ivThumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            tvZoom = (TextView) itemView.findViewById(R.id.tv_zoon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivPayType = (ImageView) itemView.findViewById(R.id.iv_pay_type);
            ivPayTypeInterView = (ImageView) itemView.findViewById(R.id.iv_pay_type_interview);
            tvPay = (TextView) itemView.findViewById(R.id.tv_pay);
            tvBusinessType = (TextView) itemView.findViewById(R.id.tv_business_type);
            ivPeriodStart = (ImageView) itemView.findViewById(R.id.iv_period_start);
            llRegistrationPeriod = (LinearLayout) itemView.findViewById(R.id.ll_registration_period);
            tvRegistrationPeriod = (TextView) itemView.findViewById(R.id.tv_registration_period);
            ivPeriodEnd = (ImageView) itemView.findViewById(R.id.iv_period_end);
        }
    }
}
