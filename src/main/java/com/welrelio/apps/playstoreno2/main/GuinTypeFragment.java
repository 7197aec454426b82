/*
 * Shows a filterable, paged list of GuinData rows in a RecyclerView, with a filter header as the
 * first row. onCreateView builds the views and calls loadGuinSearch. Its response replaces
 * mGuinDatas with six typed groups. Scrolling to the end calls loadGuinRecruit, which appends rows
 * using the last row's date as the cursor. The city, sub-city and type spinners in the header, and
 * pull-to-refresh, each clear the cursor and rerun loadGuinSearch. DataAdapter reads the same
 * mGuinDatas list the two requests fill, and it picks each row's layout from the item's guin type
 * string.
 */
package com.welrelio.apps.playstoreno2.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.RecyclerViewOnScrollListener;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.detail.DetailActivity;
import com.welrelio.apps.playstoreno2.network.data.GuinData;
import com.welrelio.apps.playstoreno2.network.data.GuinDataResult;
import com.welrelio.apps.playstoreno2.network.data.GuinSearchResult;
import com.welrelio.apps.playstoreno2.network.data.SearchAreaData;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

import java.util.ArrayList;

public class GuinTypeFragment extends Fragment {
	private final static String TAG = GuinTypeFragment.class.getSimpleName();
	/**
	 * Set in onAttach to the hosting activity. onCreateView builds nothing while it is still null,
	 * and the adapter, the inflaters and the toasts all rely on it.
	 */
	private Context mContext;

	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		DMCLog.i(null, TAG);
		this.mContext = activity;
	}

	private RecyclerView mRecyclerView;
	private TextView mTvNoItem;
	private LinearLayoutManager mLinearLayoutManager;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerViewOnScrollListener scrollListener;
	private DataAdapter mAdapter;
	/**
	 * DataAdapter is given this same instance, so it is the one list that both requests fill and
	 * the adapter reads. Change it only together with a notifyDataSetChanged call.
	 */
	private ArrayList<GuinData> mGuinDatas = new ArrayList<GuinData>();

	// 해당시군구 같은 number 를 가진 데이터 얻어옴
	private ArrayList<SearchAreaData> searchSubAreaDatas = new ArrayList<SearchAreaData>();

	/**
	 * Labels shown by the sub-city spinner. After each city selection, index 0 holds the prompt
	 * string and index n is the label of searchSubAreaDatas entry n-1, so the two lists are
	 * rebuilt together.
	 */
	private ArrayList<String> mSubCity = new ArrayList<String>();
	/**
	 * Filter values sent with both requests. City, borough and type hold number strings from
	 * resource arrays or searchAreaMap, not the labels shown in the spinners.
	 */
	String mSearchCity = "";
	String mSearchBorough = "";
	String mSearchType = "";
	String mSearchWords = "";

	/**
	 * Paging cursor copied from the last loaded row. Every filter change clears mDate, and
	 * pull-to-refresh clears both fields, so the next search starts from the first page.
	 */
	String mSeqNumber = "";
	String mDate = "";

	/**
	 * True while a loadGuinRecruit request is in flight. loadGuinSearch neither checks nor sets
	 * it.
	 */
	Boolean bMoreLoading = false;

	private Parser mParser; // API Parser

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the container's layout params are not applied to the
		// returned view.
		View v = inflater.inflate(R.layout.fragment_common, null);
		// The parser, the controls and the first search are set up only while attached with a
		// context. Otherwise a bare view without an adapter or listeners is returned.
		if (isAdded() && mContext != null) {
			mParser = new Parser();
			initControl(v);
			loadGuinSearch(true);
		}

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Wires pull-to-refresh, the RecyclerView with its paging listener and adapter, the empty-list
	 * text and the filter header. llCategoryItem has to exist before initHeaderView runs.
	 */
	private void initControl(View v) {

		// Set the color scheme of the SwipeRefreshLayout
		mSwipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// scrollListener is assigned further down in this method. A refresh can
						// only fire after initControl has returned, and the listener is reset here
						// because the list is about to be replaced from its first page.
						scrollListener.init();

						mSeqNumber = "";
						mDate = "";
						loadGuinSearch(true);
					}
				});

		// init RecyclerView
		mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
		// The item view cache size comes from Constant and applies to every row type, the header
		// included.
		mRecyclerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
		mLinearLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// Paging runs without the progress dialog. current_page is ignored, because the cursor is
		// taken from the last row instead.
		scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
			@Override
			public void onLoadMore(int current_page) {
				loadGuinRecruit(false);
			}
		};
		mRecyclerView.setOnScrollListener(scrollListener);
		// Single container for the filter header. initHeaderView fills it once, and
		// onBindHeaderView attaches it to whichever header holder is bound.
		llCategoryItem = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llCategoryItem.setLayoutParams(params);
		llCategoryItem.setOrientation(LinearLayout.VERTICAL);
		// The adapter keeps a reference to mGuinDatas rather than its own list, which is why the
		// request callbacks only need notifyDataSetChanged.
		mAdapter = new DataAdapter(mContext, mGuinDatas);
		mRecyclerView.setAdapter(mAdapter);

		mTvNoItem = (TextView) v.findViewById(R.id.tv_no_item);
		// The text is set here, but its visibility is switched only after a search result arrives.
		mTvNoItem.setText(getString(R.string.guin_search_no_item));

		initHeaderView();
	}

	/**
	 * Position 0 is the filter header. Position p > 0 shows mData.get(p - 1), which is why
	 * getItemCount adds one and every data lookup subtracts one.
	 */
	private class DataAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final int ITEM_VIEW_TYPE_HEADER = 0;
		private final int ITEM_VIEW_TYPE_PREFER = 1;
		private final int ITEM_VIEW_TYPE_PREMIUM = 2;
		private final int ITEM_VIEW_TYPE_SPECIAL = 3;
		private final int ITEM_VIEW_TYPE_SPEED = 4;
		private final int ITEM_VIEW_TYPE_RECOMMAND = 5;
		private final int ITEM_VIEW_TYPE_RECRUIT = 6;

		private ArrayList<GuinData> mData;
		private Context mContext;
		/**
		 * payTypes and imgs are parallel resource arrays. The index where an item's pay type
		 * matches payTypes selects the icon in imgs.
		 */
		private String[] payTypes;
		private TypedArray imgs;

		public DataAdapter(Context context, ArrayList<GuinData> data) {
			mContext = context;
			mData = data;

			payTypes = mContext.getResources().getStringArray(R.array.guin_pay);
			imgs = mContext.getResources().obtainTypedArray(
					R.array.guin_pay_type);
		}

		@Override
		public int getItemViewType(int position) {
			// Maps the item's guin type to a view type in two steps. Any string other than the
			// five listed, including the one loadGuinSearch gives ordinary rows, falls through to
			// ITEM_VIEW_TYPE_RECRUIT. For example, position 3 reads mData.get(2); with type "스페셜",
			// i becomes 2 and ITEM_VIEW_TYPE_SPECIAL is returned.
			int i = 0;
			if (position == 0)
				return ITEM_VIEW_TYPE_HEADER;
			else
				i = 1;
			String guinType = mData.get(position - i).getGuinType();
			
			// A switch on a String throws on null, so every item needs its guin type set before it
			// is displayed.
			switch (guinType) {
			case "우대":
				i = 0;
				break;
			case "프리미엄":
				i = 1;
				break;
			case "스페셜":
				i = 2;
				break;
			case "급구":
				i = 3;
				break;
			case "추천":
				i = 4;
				break;
			default:
				i = -1;
				break;
			}
			switch (i) {
			case 0:
				return ITEM_VIEW_TYPE_PREFER;
			case 1:
				return ITEM_VIEW_TYPE_PREMIUM;
			case 2:
				return ITEM_VIEW_TYPE_SPECIAL;
			case 3:
				return ITEM_VIEW_TYPE_SPEED;
			case 4:
				return ITEM_VIEW_TYPE_RECOMMAND;
			default:
				return ITEM_VIEW_TYPE_RECRUIT;
			}
		}

		@Override
		public int getItemCount() {
			// The extra one is the header, so the filters stay visible even when no data has
			// loaded.
			return mData.size() + 1;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			// Every non-header type uses the same ViewHolder class with a different row layout, so
			// onBindRecruitView binds all of them alike.
			RecyclerView.ViewHolder holder = null;
			View v;
			if (viewType == ITEM_VIEW_TYPE_HEADER) {
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_row_recruit_item_header, parent, false);
				holder = new HeaderHolder(v);
			} else if (viewType == ITEM_VIEW_TYPE_PREFER) { // 우대
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_row_prefer_item, parent, false);
				holder = new ViewHolder(v);

			} else if (viewType == ITEM_VIEW_TYPE_PREMIUM) { // 프리미엄
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_row_premium_item, parent, false);
				holder = new ViewHolder(v);

			} else if (viewType == ITEM_VIEW_TYPE_SPECIAL) { // 스페셜
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_row_special_item, parent, false);
				holder = new ViewHolder(v);

			} else if (viewType == ITEM_VIEW_TYPE_SPEED) { // 급구
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_row_speed_item, parent, false);
				holder = new ViewHolder(v);

			} else if (viewType == ITEM_VIEW_TYPE_RECOMMAND) { // 추천
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_row_recom_item, parent, false);
				holder = new ViewHolder(v);

			} else if (viewType == ITEM_VIEW_TYPE_RECRUIT) { // 줄광고
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_row_recruit_item, parent, false);
				holder = new ViewHolder(v);
			}
			parent.setTag(holder);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			holder.itemView.setTag(position);
			if (holder instanceof HeaderHolder) {
				onBindHeaderView((HeaderHolder) holder, position);
			} else if (holder instanceof ViewHolder) {
				onBindRecruitView((ViewHolder) holder, position);
			}
		}

		private void onBindHeaderView(HeaderHolder holder, int position) {
			// The same llCategoryItem is reattached rather than rebuilt, so spinner selections
			// survive a rebind of the header row.
			holder.llCategoryHeader.removeAllViews();
			holder.llCategoryHeader.addView(llCategoryItem);
		}

		private void onBindRecruitView(ViewHolder holder, int position) {
			// Subtract one for the header at position 0.
			GuinData item = mData.get(position - 1);
			if (item != null) {

				PlayStoreApplication.getImageLoader().displayImage(
						Utils.getWebUrl(item.getGuinPhoto()),
						holder.ivThumbnail, PlayStoreApplication.options,
						PlayStoreApplication.animateFirstListener);

				// City and area are shown together, separated by a single space.
				holder.tvZoom.setText(item.getCity() + " " + item.getArea());
				holder.tvName.setText(item.getGuinComName());

				holder.tvTitle.setBackgroundColor(Color.WHITE);
				try {
					// White is set above, so a recycled row does not keep the colour it showed
					// before. Only the exact upper-case string "#FFFFFF" is skipped, so "#ffffff"
					// is parsed and applied. An unparseable color is ignored and the title stays white.
					if (!item.getGuinBgcolor().equals("#FFFFFF")) {
						holder.tvTitle.setBackgroundColor(Color.parseColor(item
								.getGuinBgcolor()));
					}

				} catch (Exception e) {

				}
				holder.tvTitle.setText(item.getGuinTitle());
				// Only the exact string "1" makes the title bold. The else branch resets the
				// typeface for recycled rows.
				if (item.getGuinBold().equals("1")) {
					holder.tvTitle.setTypeface(null, Typeface.BOLD);
				} else {
					holder.tvTitle.setTypeface(null, Typeface.NORMAL);
				}

				// The loop stops at the first match. Index 0 hides the amount and shows the
				// interview icon. Any other index shows the icon at that same index in imgs,
				// together with the pay amount.
				for (int i = 0; i < payTypes.length; i++) {
					if (item.getGuinPayType().equals(payTypes[i])) { // Pay 유형

						if (i == 0) { // 면접시 결정
							holder.ivPayType.setVisibility(View.GONE);
							holder.ivPayTypeInterView.setVisibility(View.VISIBLE);
							holder.tvPay.setVisibility(View.GONE);
						} else {
							holder.ivPayType.setImageResource(imgs
									.getResourceId(i, -1));
							holder.ivPayType.setVisibility(View.VISIBLE);
							holder.ivPayTypeInterView.setVisibility(View.GONE);
							holder.tvPay.setVisibility(View.VISIBLE);
							holder.tvPay.setText(item.getGuinPay());
						}
						break;
					}
				}

				holder.tvBusinessType.setText(item.getType1()); // 업종

				// 등록기간
				int registerDayCount = 0;
				try {
					// A missing or non-numeric day sum leaves the count at 0, which falls into the
					// lowest tier.
					registerDayCount = Integer.parseInt(item.getAdvDaySum());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Tiers by total days are: up to 60, 61 to 120, 121 to 180, and above 180. For
				// example, "150" fails the first two tests and gets the gold medal with
				// colorAdv_3. Only the top tier switches the middle and end backgrounds to the
				// super drawables.
				if (registerDayCount <= 60) {
					holder.ivPeriodStart.setImageDrawable(mContext
							.getResources()
							.getDrawable(R.drawable.bronze_medal));
					holder.llRegistrationPeriod
							.setBackgroundResource(R.drawable.mid_bg);
					holder.tvRegistrationPeriod.setTextColor(mContext
							.getResources().getColor(R.color.colorAdv_1));
					holder.ivPeriodEnd.setImageDrawable(mContext
							.getResources().getDrawable(R.drawable.last_bg));
				} else if (registerDayCount <= 120) {
					holder.ivPeriodStart.setImageDrawable(mContext
							.getResources()
							.getDrawable(R.drawable.silver_medal));
					holder.llRegistrationPeriod
							.setBackgroundResource(R.drawable.mid_bg);
					holder.tvRegistrationPeriod.setTextColor(mContext
							.getResources().getColor(R.color.colorAdv_2));
					holder.ivPeriodEnd.setImageDrawable(mContext
							.getResources().getDrawable(R.drawable.last_bg));
				} else if (registerDayCount <= 180) {
					holder.ivPeriodStart.setImageDrawable(mContext
							.getResources().getDrawable(R.drawable.gold_medal));
					holder.llRegistrationPeriod
							.setBackgroundResource(R.drawable.mid_bg);
					holder.tvRegistrationPeriod.setTextColor(mContext
							.getResources().getColor(R.color.colorAdv_3));
					holder.ivPeriodEnd.setImageDrawable(mContext
							.getResources().getDrawable(R.drawable.last_bg));
				} else {
					holder.ivPeriodStart.setImageDrawable(mContext
							.getResources()
							.getDrawable(R.drawable.super_medal));
					holder.llRegistrationPeriod
							.setBackgroundResource(R.drawable.super_bg);
					holder.tvRegistrationPeriod.setTextColor(mContext
							.getResources().getColor(R.color.colorAdv_4));
					holder.ivPeriodEnd.setImageDrawable(mContext
							.getResources()
							.getDrawable(R.drawable.super_last));
				}

				// Joins the formatted day count and the formatted day sum with a space. Both
				// format strings take the item's raw string values.
				holder.tvRegistrationPeriod.setText(mContext.getString(
						R.string.adv_day_count, item.getAdvDayCount())
						+ " "
						+ mContext.getString(R.string.adv_day_sum,
								item.getAdvDaySum()));
			}
		}

		public class HeaderHolder extends RecyclerView.ViewHolder {
			LinearLayout llCategoryHeader, llHeader;

			public HeaderHolder(View v) {
				super(v);
				llCategoryHeader = (LinearLayout) v
						.findViewById(R.id.ll_category_header);
				llHeader = (LinearLayout) v.findViewById(R.id.ll_header);
				// The header layout's own llHeader is hidden, so only the category container
				// holding the filters is visible.
				llHeader.setVisibility(View.GONE);
			}
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			ImageView ivThumbnail;
			TextView tvZoom, tvName, tvTitle;

			ImageView ivPayType;
			ImageView ivPayTypeInterView;

			TextView tvPay, tvBusinessType;
			ImageView ivPeriodStart;

			LinearLayout llRegistrationPeriod;
			TextView tvRegistrationPeriod;
			ImageView ivPeriodEnd;

			public ViewHolder(View view) {
				super(view);

				// getPosition() counts the header, so one is subtracted to find the clicked item.
				// The detail screen receives the RECRUIT ad type ordinal and that item's number.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								DetailActivity.class);
						intent.putExtra("ad_type",
								Constant.adType.RECRUIT.ordinal());
						intent.putExtra("numberID",
								mData.get(getPosition() - 1).getNumber());
						mContext.startActivity(intent);
					}
				});

				ivThumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);

				tvZoom = (TextView) view.findViewById(R.id.tv_zoon);
				tvName = (TextView) view.findViewById(R.id.tv_name);
				tvTitle = (TextView) view.findViewById(R.id.tv_title);

				ivPayType = (ImageView) view.findViewById(R.id.iv_pay_type); // 결제
																				// 유형
																				// 이미지
				ivPayTypeInterView = (ImageView) view
						.findViewById(R.id.iv_pay_type_interview); // 면접 이미지
				tvPay = (TextView) view.findViewById(R.id.tv_pay); // 정산기준

				tvBusinessType = (TextView) view
						.findViewById(R.id.tv_business_type); // 업종

				ivPeriodStart = (ImageView) view
						.findViewById(R.id.iv_period_start); // 왼쪽 등록기간 top

				llRegistrationPeriod = (LinearLayout) view
						.findViewById(R.id.ll_registration_period); // 등록기간(layout)
				tvRegistrationPeriod = (TextView) view
						.findViewById(R.id.tv_registration_period); // 등록기간(text)

				ivPeriodEnd = (ImageView) view.findViewById(R.id.iv_period_end); // 오른쪽
																					// 등록기간
																					// top

			}
		}
	}

	private LinearLayout llCategoryItem;

	private void initHeaderView() {
		// Cleared first so that a repeated call does not stack a second header view.
		llCategoryItem.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(
				R.layout.layout_search_guin_header_view, null);

		final LinearLayout llHeaderContent = (LinearLayout) v
				.findViewById(R.id.ll_header_content);
		llHeaderContent.setVisibility(View.VISIBLE);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_header_title);
		tvTitle.setText(R.string.guin_type_search);

		final LinearLayout llContentHeader = (LinearLayout) v
				.findViewById(R.id.ll_content_header);

		final TextView tvArrowUpDown = (TextView) v
				.findViewById(R.id.tv_arrow_up_down);
		final ImageView ivArrowUpDown = (ImageView) v
				.findViewById(R.id.iv_arrow_up_down);

		LinearLayout llArrowUpDown = (LinearLayout) v
				.findViewById(R.id.ll_arraw_up_down);
		// Each click flips llContentHeader between visible and gone, and swaps the label text and
		// arrow drawable to match.
		llArrowUpDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (llContentHeader.getVisibility() == View.VISIBLE) { // close
					llContentHeader.setVisibility(View.GONE);
					tvArrowUpDown.setText(getString(R.string.close));
					ivArrowUpDown.setImageDrawable(getResources().getDrawable(
							R.drawable.gray_arrow_bottom));
				} else { // open
					llContentHeader.setVisibility(View.VISIBLE);
					tvArrowUpDown.setText(getString(R.string.open));
					ivArrowUpDown.setImageDrawable(getResources().getDrawable(
							R.drawable.gray_arrow_top));
				}
			}
		});
		ArrayAdapter<CharSequence> spCityAdapter = ArrayAdapter
				.createFromResource(mContext, R.array.guin_city,
						R.layout.layout_spinner_view);
		spCityAdapter
				.setDropDownViewResource(R.layout.layout_spinner_drop_down);

		final ArrayAdapter<String> spSubCityAdapter = new ArrayAdapter<String>(
				mContext, R.layout.layout_spinner_view, mSubCity);
		spSubCityAdapter
				.setDropDownViewResource(R.layout.layout_spinner_drop_down);

		Spinner spCity = (Spinner) v.findViewById(R.id.sp_city);
		final Spinner spSearchSubCity = (Spinner) v
				.findViewById(R.id.sp_sub_city);
		spCity.setPrompt(getString(R.string.area_select));
		spCity.setAdapter(spCityAdapter);
		spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {

				// guin_city and guin_city_number are parallel arrays, so the selected label's
				// position picks the number sent as the city filter.
				String[] cityNumbers = getResources().getStringArray(
						R.array.guin_city_number);
				// Only a real change of city resets the borough, the sub-city spinner and the
				// cursor, then reruns the search. Reselecting the same city keeps the current
				// list.
				if (!mSearchCity.equals(cityNumbers[position])) {
					mSearchCity = cityNumbers[position];
					spSearchSubCity.setSelection(0);
					mSearchBorough = "";
					scrollListener.init();
					mDate = "";
					loadGuinSearch(true);
				}

				// The sub-city labels are rebuilt on every selection, even an unchanged one, from
				// the entries searchAreaMap holds under the city number, with the prompt inserted
				// at index 0.
				if (PlayStoreApplication.searchAreaMap.containsKey(mSearchCity)) {
					mSubCity.clear();
					searchSubAreaDatas = PlayStoreApplication.searchAreaMap
							.get(mSearchCity);
					for (SearchAreaData data : searchSubAreaDatas) {
						mSubCity.add(data.getGuinGu());
					}
					mSubCity.add(0, getString(R.string.sub_area_select));
					spSubCityAdapter.notifyDataSetChanged();
				} else {
					// the current list may be shared with searchAreaMap, so replace it instead of clearing it
					searchSubAreaDatas = new ArrayList<SearchAreaData>();
					mSubCity.clear();
					mSubCity.add(0, getString(R.string.sub_area_select));
					spSubCityAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spSearchSubCity.setPrompt(getString(R.string.sub_area_select));
		spSearchSubCity.setAdapter(spSubCityAdapter);
		spSearchSubCity
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the prompt and means no borough. Position n maps to
						// searchSubAreaDatas entry n-1, and the size check keeps that index in
						// range. For example, position 2 needs at least two entries and reads
						// index 1.
						if (position > 0) {
							if (searchSubAreaDatas != null
									&& searchSubAreaDatas.size() >= position) {
								if (!mSearchBorough
										.equals(searchSubAreaDatas.get(position - 1)
												.getNumber())) {
									mSearchBorough = searchSubAreaDatas.get(
											position - 1).getNumber();
									scrollListener.init();
									mDate = "";
									loadGuinSearch(true);
								}
							}
						} else {
							// Returning to the prompt reloads only if a borough was set before.
							if (!mSearchBorough.equals("")) {
								mSearchBorough = "";
								scrollListener.init();
								mDate = "";
								loadGuinSearch(true);
							}

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		Spinner spType = (Spinner) v.findViewById(R.id.sp_type);
		spType.setPrompt(getString(R.string.type_select));
		ArrayAdapter<CharSequence> spTypeAdapter = ArrayAdapter
				.createFromResource(mContext, R.array.guin_type,
						R.layout.layout_spinner_view);
		spTypeAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
		spType.setAdapter(spTypeAdapter);
		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// guin_type and guin_type_number are parallel arrays, so the spinner position
				// picks the type number sent to the server.
				String[] types = getResources().getStringArray(
						R.array.guin_type_number);
				if (!mSearchType.equals(types[position])) {
					// The cursor is cleared before the search so that the new type is fetched from
					// its first page.
					scrollListener.init();
					mDate = "";
					mSearchType = types[position];
					loadGuinSearch(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		llCategoryItem.addView(v);
	}

	private ProgressSingleDialog progress;

	/**
	 * Appends the next page to mGuinDatas through getGuinRecruit, using the same filters as the
	 * search plus the date cursor.
	 */
	private void loadGuinRecruit(Boolean loadingDialog) {

		if (loadingDialog)
			showLoadingProgress();

		// Only one paging request may run at a time. Every response path that reaches the result
		// handling clears bMoreLoading, and until then further onLoadMore calls are dropped. An
		// empty list is not paged: its first page comes with the search.
		if (bMoreLoading || mGuinDatas.size() == 0)
			return;

		bMoreLoading = true;

		// Paging cursor: the last loaded item's date is what is sent to getGuinRecruit, so the
		// next page continues after the row currently at the bottom.
		if (mGuinDatas.size() > 0) {
			int lastIndex = mGuinDatas.size() - 1;
			mSeqNumber = mGuinDatas.get(lastIndex).getNumber();
			mDate = mGuinDatas.get(lastIndex).getGuinDate();
			Log.d(TAG, "guin_date ------------------->" + mDate);
		}
		mParser.getGuinRecruit(mSearchCity, mSearchBorough, mSearchType,
				mSearchWords, mDate, new ResponseListener() {

					@Override
					public void onResponse(IJsonData response) {
						// Items appended here are not given a guin type. Whatever the parsed
						// object holds decides their row layout in getItemViewType.
						hideLoadingProgress();
						if (response instanceof GuinDataResult) {
							GuinDataResult guinDataResult = (GuinDataResult) response;
							if (guinDataResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
								
								for (GuinData data : guinDataResult
										.getGuinDatas()) {
									mGuinDatas.add(data);
								}

								mAdapter.notifyDataSetChanged();
								bMoreLoading = false;
							} else {
								bMoreLoading = false;
								hideLoadingProgress();
								// Fragment.getString needs an attached fragment, so the toast is
								// skipped once detached.
								if (isAdded())
									Toast.makeText(mContext,
											getString(R.string.server_error),
											Toast.LENGTH_SHORT).show();
							}

						}

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingProgress();
						if (isAdded())
							Toast.makeText(mContext,
									getString(R.string.process_error),
									Toast.LENGTH_SHORT).show();
						bMoreLoading = false;

					}
				});
	}

	/**
	 * Fetches the first page for the current filters. On success it replaces mGuinDatas entirely
	 * and decides whether the empty-list text is shown.
	 */
	private void loadGuinSearch(Boolean loadingDialog) {

		if (loadingDialog)
			showLoadingProgress();

		mParser.getGuinSearch(mSearchCity, mSearchBorough, mSearchType,
				mSearchWords, mDate, new ResponseListener() {

					@Override
					public void onResponse(IJsonData response) {
						hideLoadingProgress();

						Activity activity = getActivity();
						// The refresh indicator is stopped before the attached check, so it ends
						// even when the result itself is dropped.
						mSwipeRefreshLayout.setRefreshing(false);
						if (activity != null && isAdded()) {
							if (response instanceof GuinSearchResult) {
								GuinSearchResult guinSearchResult = (GuinSearchResult) response;
								if (guinSearchResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {											
									// Rebuilds the list in a fixed group order, tagging each item
									// with the string getItemViewType maps to its layout. For
									// example, 2 prefer items and 3 recruit items fill positions
									// 1-2 with the prefer layout and positions 3-5 with the
									// ordinary recruit layout.
									mGuinDatas.clear();
									for (GuinData data : guinSearchResult
											.getGuinPreferDatas()) {
										data.setGuinType("우대");
										mGuinDatas.add(data);
									}
									for (GuinData data : guinSearchResult
											.getGuinPremiumDatas()) {
										data.setGuinType("프리미엄");
										mGuinDatas.add(data);
									}
									for (GuinData data : guinSearchResult
											.getGuinSpecialDatas()) {
										data.setGuinType("스페셜");
										mGuinDatas.add(data);
									}
									for (GuinData data : guinSearchResult
											.getGuinSpeedDatas()) {
										data.setGuinType("급구");
										mGuinDatas.add(data);
									}
									for (GuinData data : guinSearchResult
											.getGuinRecommandDatas()) {
										data.setGuinType("추천");
										mGuinDatas.add(data);
									}
									for (GuinData data : guinSearchResult
											.getGuinRecruitDatas()) {
										data.setGuinType("줄광고");
										mGuinDatas.add(data);
									}									
									
									mRecyclerView.setVisibility(View.VISIBLE);

									mAdapter.notifyDataSetChanged();

									// An empty result still leaves the header row in place, so the
									// no-item text appears under the filters.
									if (mGuinDatas != null
											&& mGuinDatas.size() == 0) {
										mTvNoItem.setVisibility(View.VISIBLE);
									} else {
										mTvNoItem.setVisibility(View.GONE);
									}
								} else {
									hideLoadingProgress();
									Toast.makeText(mContext,
											getString(R.string.server_error),
											Toast.LENGTH_SHORT).show();

								}
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingProgress();
						mSwipeRefreshLayout.setRefreshing(false);
						if (isAdded())
							Toast.makeText(mContext,
									getString(R.string.process_error),
									Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Uses a single dialog for both request paths. The first call creates it through dialogShow.
	 * Later calls show it again and swallow any exception from show.
	 */
	private void showLoadingProgress() {
		if (progress != null) {
			try {
				progress.show();
			} catch (Exception e) {
			}
		} else
			progress = ProgressSingleDialog.dialogShow(getActivity(),
					getString(R.string.loading),
					new ProgressSingleDialog.OnCancelInterface() {
						@Override
						public void onCancel() {
							// Cancelling only dismisses the dialog. The pending request still
							// completes and its callback still runs.
							progress.dismiss();
						}
					});
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden, so the second call made in the
	 * server-error branches has no further effect.
	 */
	private void hideLoadingProgress() {
		if (progress != null) {
			if (progress.isShowing())
				progress.dismiss();
		}
	}
}
