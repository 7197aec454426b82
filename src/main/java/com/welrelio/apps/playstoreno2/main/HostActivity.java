/*
 * Shows a scrollable list of host entries for one search zone, loaded from the server through
 * Parser.getHostList. onCreate inflates the list layout into app_contents, wires up the
 * swipe-refresh, RecyclerView and DataAdapter, then requests the list for the current mSearchZone.
 * Each successful response refills mHostListInfo, which the adapter holds as its own list, and
 * rebuilds the header views in llCategoryItem, where a zone spinner can change mSearchZone and
 * start another load. The adapter shows that header at position 0 and one row per host after it.
 * Tapping a row opens the host's detail screen, and the header's more control opens a fuller list
 * for the same zone.
 */
package com.welrelio.apps.playstoreno2.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.RecyclerViewOnScrollListener;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.detail.HostDetailActivity;
import com.welrelio.apps.playstoreno2.network.data.HostBarData;
import com.welrelio.apps.playstoreno2.network.data.HostBarDataResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

import java.util.ArrayList;

public class HostActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = HostActivity.class.getSimpleName();
	private Context mContext;
	private Parser mParser;
	/**
	 * The same list object is given to mAdapter as its data, so it is cleared and refilled in
	 * place rather than replaced, and notifyDataSetChanged then shows the new rows.
	 */
	private ArrayList<HostBarData> mHostListInfo = new ArrayList<HostBarData>();

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mRecyclerView;
	private DataAdapter mAdapter;
	private LinearLayoutManager mLinearLayoutManager;
	private RecyclerViewOnScrollListener scrollListener;

	/**
	 * Container for the zone-search header. It is created once in initControl, emptied and
	 * refilled by initHeaderView after each successful load, and placed into the adapter's header
	 * row whenever position 0 is bound.
	 */
	private LinearLayout llCategoryItem;
	/**
	 * Created on the first load that shows a dialog, then reused for later shows.
	 */
	private ProgressSingleDialog progress = null;
	private TextView mTvNoItem;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mParser = new Parser();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so app_contents supplies the layout params when the view is
		// added.
		View view_ = inflater.inflate(R.layout.fragment_common, null, false);

		app_contents.addView(view_);

		initControl();
		// The first load passes false, so no progress dialog appears then; only pull-to-refresh
		// and zone changes show it.
		loadHostListInfo(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Plays a slide-to-the-right exit animation on every finish, including the one reached from
	 * the home button through onBackPressed.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_header_more: // 더보기 버튼 이벤트
				Intent intent = new Intent(mContext, MoreViewActivity.class);
				intent.putExtra("ad_type", Constant.adType.HOST.ordinal());
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	private void initControl() {
		/***
		 * swipeRefreshLayout
		 */
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				scrollListener.init();
				// The pull gesture reloads the current zone with the progress dialog shown; the
				// swipe spinner is stopped again in both response callbacks.
				loadHostListInfo(true);
			}
		});

		/***
		 * RecyclerView
		 */
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mRecyclerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);

		mLinearLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
			@Override
			public void onLoadMore(int currentPage) {
			}
		};

		mRecyclerView.setOnScrollListener(scrollListener);

		// Built in code at full width and wrapped height, so the header pieces added later stack
		// vertically.
		llCategoryItem = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
		llCategoryItem.setLayoutParams(params);
		llCategoryItem.setOrientation(LinearLayout.VERTICAL);

		mTvNoItem = (TextView) findViewById(R.id.tv_no_item);
		mTvNoItem.setText(getString(R.string.no_host_info));

		/**
		 * DataAdapter
		 */
		mAdapter = new DataAdapter(mContext, mHostListInfo);
		// The adapter is attached before any data arrives, so the list first holds only the header
		// row, with llCategoryItem still empty until the first successful response.
		mRecyclerView.setAdapter(mAdapter);
	}

	private void initHeaderView() {
		// Clearing first keeps repeated loads from stacking one more header view per response.
		llCategoryItem.removeAllViews();

		initLocalSelect();
	}

	/**
	 * 지역선택, 광고, 업태선택 영역 초기화 함수
	 */
	private void initLocalSelect() {
		// A fresh header is inflated on every call, so its toggle state, spinner and listeners are
		// all rebuilt after each successful load.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view_ = inflater.inflate(R.layout.layout_search_header_view, null);

		LinearLayout llHeaderContent = (LinearLayout) view_.findViewById(R.id.ll_header_content);
		llHeaderContent.setVisibility(View.VISIBLE);

		TextView tvHeaderTitle = (TextView) view_.findViewById(R.id.tv_header_title);
		tvHeaderTitle.setText(getString(R.string.area_type_search));

		final LinearLayout llContentHeader = (LinearLayout) view_.findViewById(R.id.ll_content_header);
		final TextView tvArrowUpDown = (TextView) view_.findViewById(R.id.tv_arrow_up_down);
		final ImageView ivArrowUpDown = (ImageView) view_.findViewById(R.id.iv_arrow_up_down);

		LinearLayout llArrowUpDown = (LinearLayout) view_.findViewById(R.id.ll_arraw_up_down);
		llArrowUpDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapsing the content area sets the close string and the downward arrow;
				// expanding sets the open string and the upward arrow.
				if (llContentHeader.getVisibility() == View.VISIBLE) {
					llContentHeader.setVisibility(View.GONE);
					tvArrowUpDown.setText(getString(R.string.close));
					ivArrowUpDown.setImageDrawable(getResources().getDrawable(R.drawable.gray_arrow_bottom));
				} else {
					llContentHeader.setVisibility(View.VISIBLE);
					tvArrowUpDown.setText(getString(R.string.open));
					ivArrowUpDown.setImageDrawable(getResources().getDrawable(R.drawable.gray_arrow_top));
				}
			}
		});

		// ***** 행정구역 설정 */
		Spinner spCity = (Spinner) view_.findViewById(R.id.sp_city);
		spCity.setPrompt(getString(R.string.area_select));

		// Labels come from host_zoon while the value sent to the server comes from
		// host_zoon_number at the same position, so the two arrays must keep the same length and
		// order.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.host_zoon, R.layout.layout_spinner_view);
		adapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
		spCity.setAdapter(adapter);
		spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String[] cityValue = getResources().getStringArray(R.array.host_zoon_number);
				// Only a value different from mSearchZone starts a load. Without this check, the
				// setSelection below, which runs again each time a response rebuilds the header,
				// could start a new request after every load.
				if (mSearchZone.equals(cityValue[position])) {
					// 아무일도 하지 않음
				} else {
					mSearchZone = cityValue[position];
					loadHostListInfo(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Restores the spinner to the zone being searched, since the header is re-inflated after
		// each load; if mSearchZone matches no entry, no selection is set here.
		String[] cityValue = getResources().getStringArray(R.array.host_zoon_number);
		for (int index = 0; index < cityValue.length; index++) {
			String value = cityValue[index];
			if (mSearchZone.equals(value)) {
				spCity.setSelection(index);
				break;
			}
		}

		// 업태선택스피너
		Spinner spType = (Spinner) view_.findViewById(R.id.sp_type);
		// The business-type spinner in this header layout is hidden on this screen.
		spType.setVisibility(View.GONE);

		// 광고 객체 생성
		LinearLayout llAdHost = (LinearLayout) view_.findViewById(R.id.ll_ad_host);
		llAdHost.setVisibility(View.VISIBLE);
		// Tapping the ad area opens the dialer with a fixed number filled in; ACTION_DIAL does not
		// place the call by itself.
		llAdHost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:555-0100"));
				startActivity(callIntent);
			}
		});

		// The new header joins llCategoryItem only here; it appears when the adapter next binds
		// position 0, which the notifyDataSetChanged after each load brings about.
		llCategoryItem.addView(view_);
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.host));
	}

	/**
	 * Zone code sent with every list request and passed on to the more screen. It starts empty and
	 * is changed only by the zone spinner.
	 */
	private String mSearchZone = "";

	/**
	 * isRefresh only decides whether the progress dialog is shown; every call requests the list
	 * for the current mSearchZone.
	 */
	private void loadHostListInfo(Boolean isRefresh) {
		if(isRefresh) {
			showLoadingProgress();
		}

		mParser.getHostList(mSearchZone, new ResponseListener() {
			@Override
			public void onResponse(IJsonData result) {
				// The dialog and swipe spinner are cleared for any response, even one whose result
				// code is not OK, and in that case the current list stays as it was.
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);

				if (result instanceof HostBarDataResult) {
					HostBarDataResult hostBarDataResult = (HostBarDataResult) result;
					if (hostBarDataResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
						// Refilling in place keeps the adapter's list current; for example, 5
						// hosts returned give 6 adapter rows, the header plus five.
						mHostListInfo.clear();
						mHostListInfo.addAll(hostBarDataResult.getHostBarDatas());
						initHeaderView();

						// An empty result shows the no_host_info message, while the list and its
						// header row stay visible so another zone can still be picked.
						if(mHostListInfo.size() == 0) {
							mTvNoItem.setVisibility(View.VISIBLE);
						} else {
							mTvNoItem.setVisibility(View.GONE);
						}

						mRecyclerView.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// A request failure keeps the previous list and header and only reports the error
				// with a toast.
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showLoadingProgress() {
		if (progress != null) {
			// Exceptions from showing the reused dialog are swallowed, so the load goes on without
			// a dialog.
			try {
				progress.show();
			} catch (Exception e) {
			}
		} else {
			progress = ProgressSingleDialog.dialogShow(mContext,
					getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
						@Override
						public void onCancel() {
							// Cancelling only dismisses the dialog; the request already started
							// keeps running, and its callbacks still update the list.
							progress.dismiss();
						}
					});
		}
	}

	private void hideLoadingProgress() {
		// Returns at once when no dialog was ever created, as after the initial load, which never
		// shows one.
		if (progress == null) {
			return;
		}

		if (progress.isShowing()) {
			progress.dismiss();
		}
	}

	/************************************************************************************************************************************************************
	 * DataAdapter
	 ***********************************************************************************************************************************************************/
	private class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * This field shadows the activity's mContext; the activity passes itself in, so both refer
		 * to the activity.
		 */
		private Context mContext;
		private ArrayList<HostBarData> mData;

		/**
		 * Position 0 always gets the header type and every other position the item type;
		 * getItemCount adds one for that header row.
		 */
		private final int ITEM_VIEW_TYPE_HEADER = 0;
		private final int ITEM_VIEW_TYPE_ITEM = 1;

		public DataAdapter(Context ctx, ArrayList<HostBarData> data) {
			mContext = ctx;
			mData = data;
		}

		@Override
		public int getItemCount() {
			return mData.size() + 1; // header + item
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {

			RecyclerView.ViewHolder holder = null;
			if (viewType == ITEM_VIEW_TYPE_HEADER) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item_header, parent, false);
				holder = new HeaderHolder(view);
			} else if (viewType == ITEM_VIEW_TYPE_ITEM) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_host_bar_item, parent, false);
				holder = new ViewHolder(view);
			}

			parent.setTag(holder);
			return holder;
		}

		private void onBindHeaderView(HeaderHolder headerHolder, int position) {
			// The single llCategoryItem is moved into whichever header holder is being bound,
			// after that holder's container is emptied.
			headerHolder.llCategoryHeader.removeAllViews();
			headerHolder.llCategoryHeader.addView(llCategoryItem);
		}

		private void onBindRecruitView(ViewHolder holder, int position) {
			// Item rows are offset by one for the header, so position 1 reads mData[0] and
			// position n reads mData[n - 1].
			HostBarData hostBarData = mData.get(position - 1);
			if(hostBarData != null) {
				PlayStoreApplication.getImageLoader().displayImage(Utils.getWebUrl(hostBarData.getImageUrl()),
						holder.ivThumbnail, PlayStoreApplication.options,
						PlayStoreApplication.animateFirstListener);

				String[] zoonItem = mContext.getResources().getStringArray(R.array.host_zoon);
				int index;
				int zoon;
				try {
					// A null or non-numeric zone code makes parseInt throw NumberFormatException,
					// which falls back to 0 after printing the stack trace instead of failing the
					// bind.
					zoon = Integer.parseInt(hostBarData.getZoon());
				} catch (NumberFormatException e) {
					zoon = 0;
					e.printStackTrace();
				}

				// 첫 항목을 건너뛰고 구역 이름을 표시
				index = zoon + 1;
				// zoon "2" shows host_zoon[3], and an unparsable zoon shows host_zoon[1]. When
				// index is past the end, the label is cleared.
				if(zoonItem.length > index) {
					holder.tvZoom.setText("["+ zoonItem[index] + "]");
				} else holder.tvZoom.setText("");
				holder.tvTitle.setText(hostBarData.getName());
				// getSetMenu, getTc and getStartTime must not return null here. An empty value
				// shows no_info, as a new row does.
				if(!hostBarData.getSetMenu().isEmpty()) {
					holder.tvSetMenu.setText(hostBarData.getSetMenu());
				} else holder.tvSetMenu.setText(R.string.no_info);
				if(!hostBarData.getTc().isEmpty()) {
					holder.tvTC.setText(hostBarData.getTc());
				} else holder.tvTC.setText(R.string.no_info);
				if(!hostBarData.getStartTime().isEmpty()) {
					// Only the start time is checked for emptiness; the end time is appended as
					// returned, so start 18:00 and end 02:00 show as "18:00 ~ 02:00".
					holder.tvTime.setText(hostBarData.getStartTime() + " ~ " + hostBarData.getEndTime());
				} else holder.tvTime.setText(R.string.no_info);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			holder.itemView.setTag(position);
			if (holder instanceof HeaderHolder) {
				onBindHeaderView((HeaderHolder) holder, position);
			} else if (holder instanceof ViewHolder) {
				onBindRecruitView((ViewHolder) holder, position);
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0)
				return ITEM_VIEW_TYPE_HEADER;
			return ITEM_VIEW_TYPE_ITEM;
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			ImageView ivThumbnail;
			TextView tvZoom;
			TextView tvTitle;
			TextView tvSetMenu;
			TextView tvTC;
			TextView tvTime;

			public ViewHolder(View view) {
				super(view);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getPosition is read at tap time, so the row opens whichever host is at
						// its current place, again offset by one for the header.
						if (getPosition() == RecyclerView.NO_POSITION) return; // removed from the list
						Intent intent = new Intent(mContext, HostDetailActivity.class);
						// The detail screen receives the host's name, zone code and number under
						// these extra keys, with the ad type given as the HOST ordinal.
						intent.putExtra("ad_type", Constant.adType.HOST.ordinal());
						intent.putExtra("name", mData.get(getPosition() - 1).getName());
						intent.putExtra("zoon", mData.get(getPosition() - 1).getZoon());
						intent.putExtra("numberID", mData.get(getPosition() - 1).getNumber());
						mContext.startActivity(intent);
					}
				});

				ivThumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
				tvZoom = (TextView) view.findViewById(R.id.tv_zoon);
				tvTitle = (TextView) view.findViewById(R.id.tv_title);
				tvSetMenu = (TextView) view.findViewById(R.id.tv_setMenu);
				tvTC = (TextView) view.findViewById(R.id.tv_tc);
				tvTime = (TextView) view.findViewById(R.id.tv_time);
			}
		}

		/**
		 * The header's title is set to host_bar, next to its "more" control.
		 */
		public class HeaderHolder extends RecyclerView.ViewHolder {
			LinearLayout llCategoryHeader;
			LinearLayout llHeaderMoreMain;

			LinearLayout llHeaderTitle;
			TextView tvHeaderTitle;
			LinearLayout llHeaderMore;

			public HeaderHolder(View view) {
				super(view);

				llCategoryHeader = (LinearLayout) view.findViewById(R.id.ll_category_header);
				llHeaderMoreMain = (LinearLayout) view.findViewById(R.id.ll_header_more_main);

				llHeaderTitle = (LinearLayout) view.findViewById(R.id.ll_header_title);
				tvHeaderTitle = (TextView) view.findViewById(R.id.tv_header_title);
				tvHeaderTitle.setText(getString(R.string.host_bar));

				llHeaderMore = (LinearLayout) view.findViewById(R.id.ll_header_more);

				llHeaderTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});

				// 더보기
				llHeaderMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike the activity's own onClick, this passes the current mSearchZone
						// along with the ad type, and plays a slide-in-from-right animation that
						// mirrors the one in finish.
						Intent intent = new Intent(mContext, com.welrelio.apps.playstoreno2.main.MoreViewActivity.class);
						intent.putExtra("search_zone", mSearchZone);
						intent.putExtra("ad_type", Constant.adType.HOST.ordinal());
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				});
			}
		}

	}
}
