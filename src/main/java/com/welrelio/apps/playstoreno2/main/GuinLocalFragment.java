/*
 * Shows a paged list of job postings filtered by city, sub-area, type and words, under a header of
 * filter spinners and region tiles. onCreateView creates the Parser and calls initControl, which
 * wires pull-to-refresh, the scroll listener and the adapter, then builds the header in
 * initHeaderView. loadGuinSearch replaces the shared list mGuinDatas with six groups of results,
 * each tagged with a type label. Scrolling to the bottom calls loadGuinRecruit, which appends
 * further results using the last item's date. The filter fields and mGuinDatas are shared state
 * between the spinner listeners, both loaders and DataAdapter, which holds the same list instance.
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

/**
 * Needs onAttach to run before onCreateView, because mContext is set there and every view and
 * adapter built later uses it.
 */
public class GuinLocalFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "GuinLocalFragment";
	private ProgressSingleDialog progress;
	private Parser mParser;
	private Context mContext;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	private RecyclerViewOnScrollListener scrollListener;
	/**
	 * Built once in initControl around mGuinDatas. Every change to that list must be followed by a
	 * notify call on this adapter.
	 */
	private DataAdapter mAdapter;
	
	/**
	 * The same instance is handed to DataAdapter, so clearing or appending here changes what the
	 * adapter shows without copying. It is never reassigned.
	 */
	private ArrayList<GuinData> mGuinDatas = new ArrayList<GuinData>();
	/**
	 * Container for the whole search header, built in initHeaderView. The adapter's header row
	 * re-parents it on each bind.
	 */
	private LinearLayout llCategoryItem;
	/**
	 * Kept index-aligned with mSubCity shifted by one, because mSubCity has a placeholder at 0:
	 * sub-area spinner position p maps to entry p-1 here.
	 */
	private ArrayList<SearchAreaData> searchSubAreaDatas = new ArrayList<SearchAreaData>();
	/**
	 * Backing list of the sub-area spinner adapter. It is cleared and refilled in place, so the
	 * adapter sees the new contents after notifyDataSetChanged.
	 */
	private ArrayList<String> mSubCity = new ArrayList<String>();
	
	private TextView mTvNoItem;
	private Spinner spSearchCity;
	
	/**
	 * The filter values passed to both server calls. City, borough and type are codes from
	 * resource arrays or area data, not the labels shown in the spinners.
	 */
	String mSearchCity = "";
	String mSearchBorough = "";
	String mSearchType = "";
	String mSearchWords = "";
	String mSeqNumber = "";
	/**
	 * Date of the last loaded item, used as the paging argument. It is cleared whenever the
	 * filters change or the list is refreshed, so the next search starts from the beginning.
	 */
	String mDate = "";
	/**
	 * Guard that allows only one page request at a time. It is set before the request and cleared
	 * in every callback path of loadGuinRecruit.
	 */
	Boolean bMoreLoading = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DMCLog.i(null, TAG);
		// Kept because later code runs inside listeners and the adapter, where a Context is needed
		// but getActivity may not be at hand.
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common, null);
		// Without an attached fragment and a context, the view is returned empty and no parser,
		// controls or request are created.
		if (isAdded() && mContext != null) {
			mParser = new Parser();
			initControl(view);
			// The first search runs with every filter still at its empty starting value, before
			// the user has touched a spinner.
			loadGuinSearch(true);
		}
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View view) {
		// Each region tile selects a fixed city spinner position. Setting the selection fires that
		// spinner's onItemSelected, which does the reload, so this method never loads data itself.
		// For example, ll_local_21 selects position 4. Position 0 is reachable only from the
		// spinner.
		switch (view.getId()) {
			case R.id.ll_local_11 : spSearchCity.setSelection(1); break;
			case R.id.ll_local_12 : spSearchCity.setSelection(2); break;
			case R.id.ll_local_13 : spSearchCity.setSelection(3); break;
			case R.id.ll_local_21 : spSearchCity.setSelection(4); break;
			case R.id.ll_local_22 : spSearchCity.setSelection(5); break;
			case R.id.ll_local_23 : spSearchCity.setSelection(6); break;
			case R.id.ll_local_31 : spSearchCity.setSelection(7); break;
			case R.id.ll_local_32 : spSearchCity.setSelection(8); break;
			case R.id.ll_local_33 : spSearchCity.setSelection(9); break;
			case R.id.ll_local_41 : spSearchCity.setSelection(10); break;
			case R.id.ll_local_42 : spSearchCity.setSelection(11); break;
			case R.id.ll_local_43 : spSearchCity.setSelection(12); break;
			case R.id.ll_local_51 : spSearchCity.setSelection(13); break;
			case R.id.ll_local_52 : spSearchCity.setSelection(14); break;
			case R.id.ll_local_53 : spSearchCity.setSelection(15); break;
			case R.id.ll_local_61 : spSearchCity.setSelection(16); break;
			case R.id.ll_local_62 : spSearchCity.setSelection(17); break;
			case R.id.ll_local_63 : spSearchCity.setSelection(18); break;
		}
	}
	
	private void initControl(View view) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Paging state is reset before clearing the date, so the scroll listener and the
				// next search both start again from the first page.
				scrollListener.init();
				mSeqNumber = "";
				mDate = "";
				loadGuinSearch(true);
			}
		});
		
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		mRecyclerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
		mLinearLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		
        // 스크롤 하단 감지
        scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
            @Override public void onLoadMore(int currentPage) {
            	loadGuinRecruit(false);
            }
        };
        mRecyclerView.setOnScrollListener(scrollListener);
        
        // Created in code rather than inflated, so a single instance can be passed to the
        // adapter's header row.
        llCategoryItem = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
 		llCategoryItem.setLayoutParams(params);
 		llCategoryItem.setOrientation(LinearLayout.VERTICAL);
 		
 		// Set after the layout manager and scroll listener, and before initHeaderView, which only
 		// fills llCategoryItem that the adapter will show in its header.
 		mAdapter = new DataAdapter(mContext, mGuinDatas);
        mRecyclerView.setAdapter(mAdapter);
		
        mTvNoItem = (TextView) view.findViewById(R.id.tv_no_item);
        mTvNoItem.setText(getString(R.string.guin_search_no_item));
		initHeaderView();
	}
	
	private void initHeaderView() {
		// Clears earlier content so a second call does not stack a second header.
		llCategoryItem.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 	View view = inflater.inflate(R.layout.layout_search_guin_header_view, null);
	 	((LinearLayout)view.findViewById(R.id.ll_header_content)).setVisibility(View.VISIBLE);
	 	((TextView)view.findViewById(R.id.tv_header_title)).setText(R.string.guin_local_search);
	 	
	 	final LinearLayout llContentHeader = (LinearLayout)view.findViewById(R.id.ll_content_header);
	 	final TextView tvArrowUpDown = (TextView)view.findViewById(R.id.tv_arrow_up_down);
	 	final ImageView ivArrowUpDown = (ImageView)view.findViewById(R.id.iv_arrow_up_down);
	 	LinearLayout llArrayUpDown = (LinearLayout)view.findViewById(R.id.ll_arraw_up_down);
	 	llArrayUpDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the collapsible part of the header and swaps its label and arrow to
				// match the new state.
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
	 	
		// The city labels come from one array and their codes from guin_city_number. The two
		// arrays are matched by index, so they must be the same length and in the same order.
		ArrayAdapter<CharSequence> spCityAdapter = ArrayAdapter.createFromResource(mContext, R.array.guin_city, R.layout.layout_spinner_view);
		spCityAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
		// Backed by mSubCity, so the sub-area spinner shows whatever that list holds at the last
		// notifyDataSetChanged.
		final ArrayAdapter<String> spSubCityAdapter = new ArrayAdapter<String>(mContext, R.layout.layout_spinner_view, mSubCity);
		spSubCityAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
				
		spSearchCity = (Spinner) view.findViewById(R.id.sp_city);
		final Spinner spSearchSubCity = (Spinner) view.findViewById(R.id.sp_sub_city);
		
		spSearchCity.setPrompt(getString(R.string.area_select));
		spSearchCity.setAdapter(spCityAdapter);
		spSearchCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the chosen label position to its city code. For position 3 the code is
				// cityNumbers[3].
				String[] cityNumbers = getResources().getStringArray(R.array.guin_city_number);
				// A reload happens only when the city code really changes, so re-selecting the
				// same city sends no request. The borough is cleared because it belongs to the
				// previous city.
				if (!mSearchCity.equals(cityNumbers[position])) {
					mSearchCity = cityNumbers[position];
					// Resets the sub-area spinner to its placeholder. Its own listener then sees
					// position 0 and, because mSearchBorough was already emptied just before, does
					// not send a second search.
					spSearchSubCity.setSelection(0);
					mSearchBorough = "";
					scrollListener.init();
					mDate = "";
					loadGuinSearch(true);
				}
				
				// Rebuilds the sub-area choices from the application-wide area map. The
				// placeholder is inserted at index 0 after the loop, which creates the
				// one-position offset the sub-area listener relies on.
				if (PlayStoreApplication.searchAreaMap.containsKey(mSearchCity)) {
					mSubCity.clear();
					searchSubAreaDatas = PlayStoreApplication.searchAreaMap.get(mSearchCity);
					for (SearchAreaData s : searchSubAreaDatas) {
						mSubCity.add(s.getGuinGu());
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
		spSearchSubCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the placeholder. Any other position p reads
				// searchSubAreaDatas.get(p-1), so position 3 uses entry 2.
				if (position > 0) {
					// Returns early when the list does not reach that index, such as when a stale
					// spinner position outlives a shorter list.
					if (searchSubAreaDatas == null || searchSubAreaDatas.size() < position)
						return;
					// As with the city, only a changed borough code resets paging and reloads.
					if (!mSearchBorough.equals(searchSubAreaDatas.get(position-1).getNumber())) {
						mSearchBorough = searchSubAreaDatas.get(position-1).getNumber();
						scrollListener.init();
						mDate = "";
						loadGuinSearch(true);
					}
				} else {
					// Choosing the placeholder clears the borough filter, but only reloads if a
					// borough was set before.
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
		
		Spinner spSearchType = (Spinner) view.findViewById(R.id.sp_type);
		spSearchType.setPrompt(getString(R.string.type_select));
		ArrayAdapter<CharSequence> spBusinessTypeAdapter = ArrayAdapter.createFromResource(mContext, R.array.guin_type, R.layout.layout_spinner_view);
		spBusinessTypeAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
		spSearchType.setAdapter(spBusinessTypeAdapter);
		spSearchType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The type codes come from guin_type_number, matched by index with the guin_type
				// labels.
				String[] typeNumbers = getResources().getStringArray(R.array.guin_type_number);
				// The date is cleared before the new type is stored, and a search is sent only
				// when the code differs from the current one.
				if (!mSearchType.equals(typeNumbers[position])) {
					scrollListener.init();
					mDate = "";
					mSearchType = typeNumbers[position];
					loadGuinSearch(true);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Shows the grid of region tiles. Each tile is routed to this fragment's onClick.
		LinearLayout ll_header = (LinearLayout) view.findViewById(R.id.ll_local_header);
 		ll_header.setVisibility(View.VISIBLE);
 		
 		LinearLayout llLocal11 = (LinearLayout) view.findViewById(R.id.ll_local_11);
 		llLocal11.setOnClickListener(this);
 		
 		LinearLayout llLocal12 = (LinearLayout) view.findViewById(R.id.ll_local_12);
 		llLocal12.setOnClickListener(this);
 		
 		LinearLayout llLocal13 = (LinearLayout) view.findViewById(R.id.ll_local_13);
 		llLocal13.setOnClickListener(this);
 		
 		LinearLayout llLocal21 = (LinearLayout) view.findViewById(R.id.ll_local_21);
 		llLocal21.setOnClickListener(this);
 		
 		LinearLayout llLocal22 = (LinearLayout) view.findViewById(R.id.ll_local_22);
 		llLocal22.setOnClickListener(this);
 		
 		LinearLayout llLocal23 = (LinearLayout) view.findViewById(R.id.ll_local_23);
 		llLocal23.setOnClickListener(this);
 		
 		LinearLayout llLocal31 = (LinearLayout) view.findViewById(R.id.ll_local_31);
 		llLocal31.setOnClickListener(this);
 		
 		LinearLayout llLocal32 = (LinearLayout) view.findViewById(R.id.ll_local_32);
 		llLocal32.setOnClickListener(this);
 		
 		LinearLayout llLocal33 = (LinearLayout) view.findViewById(R.id.ll_local_33);
 		llLocal33.setOnClickListener(this);
 		
 		LinearLayout llLocal41 = (LinearLayout) view.findViewById(R.id.ll_local_41);
 		llLocal41.setOnClickListener(this);
 		
 		LinearLayout llLocal42 = (LinearLayout) view.findViewById(R.id.ll_local_42);
 		llLocal42.setOnClickListener(this);
 		
 		LinearLayout llLocal43 = (LinearLayout) view.findViewById(R.id.ll_local_43);
 		llLocal43.setOnClickListener(this);
 		
 		LinearLayout llLocal51 = (LinearLayout) view.findViewById(R.id.ll_local_51);
 		llLocal51.setOnClickListener(this);
 		
 		LinearLayout llLocal52 = (LinearLayout) view.findViewById(R.id.ll_local_52);
 		llLocal52.setOnClickListener(this);
 		
 		LinearLayout llLocal53 = (LinearLayout) view.findViewById(R.id.ll_local_53);
 		llLocal53.setOnClickListener(this);
 		
 		LinearLayout llLocal61 = (LinearLayout) view.findViewById(R.id.ll_local_61);
 		llLocal61.setOnClickListener(this);
 		
 		LinearLayout llLocal62 = (LinearLayout) view.findViewById(R.id.ll_local_62);
 		llLocal62.setOnClickListener(this);
 		
 		LinearLayout llLocal63 = (LinearLayout) view.findViewById(R.id.ll_local_63);
 		llLocal63.setOnClickListener(this);
 		// The finished header is added to the container last, after all of its listeners are
 		// wired.
 		llCategoryItem.addView(view);
	}
	
	/**
	 * Appends the next page of results to mGuinDatas. It returns early while another page is
	 * loading, or when the list is empty, because the first page comes only from loadGuinSearch.
	 */
	private void loadGuinRecruit(Boolean showProgress) {
		if (showProgress) {
			showLoadingProgress();
		}
		// An empty list is not paged: its first page comes with the search.
		if (bMoreLoading || mGuinDatas.size() == 0)
			return;
		
		bMoreLoading = true;
		
		// The last loaded item supplies the cursor, and its date is passed as the paging argument.
		if (mGuinDatas.size() > 0) {
			// The number and date are read from the last item currently in the list, which is the
			// last item of the previous page or search.
			mSeqNumber = mGuinDatas.get(mGuinDatas.size()-1).getNumber();
			mDate = mGuinDatas.get(mGuinDatas.size()-1).getGuinDate();
		}
		
		// Sends the same filters as the search, with mDate as the paging argument.
		mParser.getGuinRecruit(mSearchCity, mSearchBorough, mSearchType, mSearchWords, mDate, new ResponseListener() {
			@Override
			public void onResponse(IJsonData response) {
				hideLoadingProgress();
				if (response instanceof GuinDataResult) {
					GuinDataResult guinResult = (GuinDataResult)response;
					if (guinResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
						// New items are appended after the existing ones without a type label
						// being set here. DataAdapter therefore maps them to the plain row type
						// unless their own label matches one of the others.
						for (GuinData data : guinResult.getGuinDatas()) {
							mGuinDatas.add(data);
						}
						mAdapter.notifyDataSetChanged();
						// The flag is cleared only after the items are added, so a scroll event
						// during the update cannot start an overlapping request.
						bMoreLoading = false;
					} else {
						// A response with a failing result code also clears the flag, so scrolling
						// can retry.
						bMoreLoading = false;
						hideLoadingProgress();
						if (isAdded()) Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the flag is cleared as well, so a later scroll can try the
				// same page again.
				hideLoadingProgress();
				if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
				bMoreLoading = false;
			}
		});
	}
	
	/**
	 * Sends a first-page search with the current filters and replaces the whole list with the
	 * result.
	 */
	private void loadGuinSearch(Boolean showProgress) {
		if (showProgress) {
			showLoadingProgress();
		}
		
		mParser.getGuinSearch(mSearchCity, mSearchBorough, mSearchType, mSearchWords, mDate, new ResponseListener() {
			@Override
			public void onResponse(IJsonData response) {
				// The dialog and the refresh spinner are stopped before the attached check, so
				// they do not stay visible after the fragment is detached.
				hideLoadingProgress();
				
				Activity activity = getActivity();
				mSwipeRefreshLayout.setRefreshing(false);
				// A response that arrives after the fragment left its activity is dropped, because
				// getString and the views need an attached fragment.
				if (activity == null || !isAdded())
					return;
				
				if (response instanceof GuinSearchResult) {
					GuinSearchResult guinResult = (GuinSearchResult)response;
					if (guinResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
						// The list is cleared only on success, so a failed search keeps the
						// previous results on screen.
						mGuinDatas.clear();
						// The six groups are added in this fixed order, which is also their
						// display order. Each item gets a label that DataAdapter.getItemViewType
						// maps to a row layout.
						for (GuinData data : guinResult.getGuinPreferDatas()) {
							data.setGuinType("우대");
							mGuinDatas.add(data);
						}
						for (GuinData data : guinResult.getGuinPremiumDatas()) {
							data.setGuinType("프리미엄");
							mGuinDatas.add(data);
						}
						for (GuinData data : guinResult.getGuinSpecialDatas()) {
							data.setGuinType("스페셜");
							mGuinDatas.add(data);
						}
						for (GuinData data : guinResult.getGuinSpeedDatas()) {
							data.setGuinType("급구");
							mGuinDatas.add(data);
						}
						for (GuinData data : guinResult.getGuinRecommandDatas()) {
							data.setGuinType("추천");
							mGuinDatas.add(data);
						}
						for (GuinData data : guinResult.getGuinRecruitDatas()) {
							data.setGuinType("줄광고");
							mGuinDatas.add(data);
						}
						
						mRecyclerView.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();
						// With zero results, the recycler still shows its header, and the
						// empty-text view appears below it.
						if (mGuinDatas != null && mGuinDatas.size() == 0) {
							mTvNoItem.setVisibility(View.VISIBLE);
						} else {
							mTvNoItem.setVisibility(View.GONE);
						}
					} else {
						hideLoadingProgress();
						Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);
				if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Reuses one dialog instance. Any exception from showing it again is ignored, so no loading
	 * indicator appears in that case.
	 */
	private void showLoadingProgress() {
		if (progress != null) {
			try {
				progress.show();
			} catch (Exception e) {}
		} else {
			// Created on the first call. Cancelling it only dismisses it, and the request it
			// belongs to keeps running.
			progress = ProgressSingleDialog.dialogShow(getActivity(), getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override public void onCancel() {
                	progress.dismiss();
                }
            });
		}
	}
	
	/**
	 * Safe to call repeatedly, because it dismisses only a dialog that exists and is currently
	 * showing.
	 */
	private void hideLoadingProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
	
	/**
	 * Row 0 is always the header hosting llCategoryItem. Row p for p greater than 0 shows
	 * mData.get(p-1), so every item lookup in this class subtracts one.
	 */
	private class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final int ITEM_VIEW_TYPE_HEADER = 0;
		private final int ITEM_VIEW_TYPE_PREFER = 1;
		private final int ITEM_VIEW_TYPE_PREMIUM = 2;
		private final int ITEM_VIEW_TYPE_SPECIAL = 3;
		private final int ITEM_VIEW_TYPE_SPEED = 4;
		private final int ITEM_VIEW_TYPE_RECOMMAND = 5;
		private final int ITEM_VIEW_TYPE_RECRUIT = 6;
		
		private Context mContext;
		private ArrayList<GuinData> mData;
		
		private String[] payTypes;
		/**
		 * Icons matched by index with payTypes. The pay label at index i uses the drawable at
		 * index i of this array.
		 */
		private TypedArray imgs;
		
		public DataAdapter(Context context, ArrayList<GuinData> data) {
			mContext = context;
			mData = data;
			
			payTypes = mContext.getResources().getStringArray(R.array.guin_pay);
			imgs = mContext.getResources().obtainTypedArray(R.array.guin_pay_type);
		}
		
		@Override
		public int getItemViewType(int position) {
			// Position 0 is always the header, even when mData is empty.
			if (position == 0) {
				return ITEM_VIEW_TYPE_HEADER;
			} else {
				int vType = -1;
				// Any label not listed here, including the label for plain rows and a missing
				// label on appended items, leaves vType at -1 and falls through to
				// ITEM_VIEW_TYPE_RECRUIT.
				switch (mData.get(position-1).getGuinType()) {
					case "우대" : vType = ITEM_VIEW_TYPE_PREFER; break;
					case "프리미엄" : vType = ITEM_VIEW_TYPE_PREMIUM; break;
					case "스페셜" : vType = ITEM_VIEW_TYPE_SPECIAL; break;
					case "급구" : vType = ITEM_VIEW_TYPE_SPEED; break;
					case "추천" : vType = ITEM_VIEW_TYPE_RECOMMAND; break;
				}
				
				if (vType == ITEM_VIEW_TYPE_PREFER) {
					return ITEM_VIEW_TYPE_PREFER;
				} else if (vType == ITEM_VIEW_TYPE_PREMIUM) {
					return ITEM_VIEW_TYPE_PREMIUM;
				} else if (vType == ITEM_VIEW_TYPE_SPECIAL) {
					return ITEM_VIEW_TYPE_SPECIAL;
				} else if (vType == ITEM_VIEW_TYPE_SPEED) {
					return ITEM_VIEW_TYPE_SPEED;
				} else if (vType == ITEM_VIEW_TYPE_RECOMMAND) {
					return ITEM_VIEW_TYPE_RECOMMAND;
				} else {
					return ITEM_VIEW_TYPE_RECRUIT;
				}
			}
		}
		
		@Override
		public int getItemCount() {
			// The extra row is the header, so an empty list still has a count of 1.
			return mData.size() + 1;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			// Each view type inflates its own row layout. All non-header types share ViewHolder,
			// so every layout must contain the same view ids.
			if (viewType == ITEM_VIEW_TYPE_HEADER) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item_header, parent, false);
				viewHolder = new HeaderHolder(view);
			} else if (viewType == ITEM_VIEW_TYPE_PREFER) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_prefer_item, parent, false);
				viewHolder = new ViewHolder(view);
			} else if (viewType == ITEM_VIEW_TYPE_PREMIUM) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_premium_item, parent, false);
				viewHolder = new ViewHolder(view);
			} else if (viewType == ITEM_VIEW_TYPE_SPECIAL) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_special_item, parent, false);
				viewHolder = new ViewHolder(view);
			} else if (viewType == ITEM_VIEW_TYPE_SPEED) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_speed_item, parent, false);
				viewHolder = new ViewHolder(view);
			} else if (viewType == ITEM_VIEW_TYPE_RECOMMAND) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recom_item, parent, false);
				viewHolder = new ViewHolder(view);
			} else if (viewType == ITEM_VIEW_TYPE_RECRUIT) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item, parent, false);
				viewHolder = new ViewHolder(view);
			}
			parent.setTag(viewHolder);
			return viewHolder;
		}
		
		public class HeaderHolder extends RecyclerView.ViewHolder {
			LinearLayout llHeader;
			LinearLayout llCategoryHeader;
			
			public HeaderHolder(View v) {
				super(v);
				
				// The header layout's own title bar is hidden. Only the category container is
				// used, and it receives llCategoryItem on bind.
				llCategoryHeader = (LinearLayout) v.findViewById(R.id.ll_category_header);
				llHeader = (LinearLayout) v.findViewById(R.id.ll_header);
				llHeader.setVisibility(View.GONE);
			}
		}
		
		private void onBindHeaderView(HeaderHolder holder, int position) {
			// Any earlier child is removed before the shared header view is added again, so the
			// container never holds two headers.
			holder.llCategoryHeader.removeAllViews();
			holder.llCategoryHeader.addView(llCategoryItem);
		}
		
		private void onBindRecruitView(ViewHolder holder, int position) {
			// Item index is position minus one because of the header row.
			GuinData data = mData.get(position-1);
			if (data != null) {
				PlayStoreApplication.getImageLoader().displayImage(Utils.getWebUrl(data.getGuinPhoto()), 
						holder.ivThumbnail, PlayStoreApplication.options, PlayStoreApplication.animateFirstListener);
				holder.tvZoom.setText(data.getCity() + " " + data.getArea());
				holder.tvName.setText(data.getGuinComName());
				
				// White is set first, so a recycled row never keeps the colour it showed before.
				// The colour is then replaced only when the item's colour string is not exactly
				// "#FFFFFF".
				holder.tvTitle.setBackgroundColor(Color.WHITE);
				try {
					// White is set above, so a recycled row does not keep the colour it showed
					// before. A malformed color string makes parseColor throw, and it is ignored
					// here, leaving white.
					if (!data.getGuinBgcolor().equals("#FFFFFF")) {
						holder.tvTitle.setBackgroundColor(Color.parseColor(data.getGuinBgcolor()));
					}
				} catch (Exception e) {}
				
				holder.tvTitle.setText(data.getGuinTitle());
				// Only the exact string "1" makes the title bold. Any other value sets the normal
				// typeface, which undoes bold left over from a recycled row.
				if (data.getGuinBold().equals("1")) {
					holder.tvTitle.setTypeface(null, Typeface.BOLD);
				} else {
					holder.tvTitle.setTypeface(null, Typeface.NORMAL);
				}
				
				// Finds the pay label's index. Index 0 shows the interview icon in place of an
				// amount. Any other index shows the matching icon from imgs and the pay text. If
				// no label matches, none of the three views is changed.
				for (int i = 0; i < payTypes.length; i++) {
					if (data.getGuinPayType().equals(payTypes[i])) {
						if (i == 0) {
							holder.ivPayType.setVisibility(View.GONE);
							holder.ivPayTypeInterView.setVisibility(View.VISIBLE);
							holder.tvPay.setVisibility(View.GONE);
						} else {
							holder.ivPayType.setImageResource(imgs.getResourceId(i, -1));
							holder.ivPayType.setVisibility(View.VISIBLE);
							holder.ivPayTypeInterView.setVisibility(View.GONE);
							holder.tvPay.setVisibility(View.VISIBLE);
							holder.tvPay.setText(data.getGuinPay());
						}
						break;
					}
				}
				
				holder.tvBusinessType.setText(data.getType1());
				// A value that cannot be parsed leaves daySum at 0, which puts the row in the
				// lowest tier.
				int daySum = 0;
				try {
					daySum = Integer.parseInt(data.getAdvDaySum());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Tier by total days: up to 60 uses bronze, 61 to 120 silver, 121 to 180 gold, and
				// above 180 the super style with its own backgrounds. For example, 90 days gives
				// the silver medal with colorAdv_2.
				if (daySum <= 60) {
					holder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bronze_medal));
					holder.llRegistrationPeriod.setBackgroundResource(R.drawable.mid_bg);
					holder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_1));
					holder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_bg));
				} else if (daySum <= 120){
					holder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.silver_medal));
					holder.llRegistrationPeriod.setBackgroundResource(R.drawable.mid_bg);
					holder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_2));
					holder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_bg));
				} else if (daySum <= 180){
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
				// Shows the day count and the day total side by side, each formatted from its own
				// string resource.
				holder.tvRegistrationPeriod.setText(mContext.getString(R.string.adv_day_count, data.getAdvDayCount()) + " " + 
						mContext.getString(R.string.adv_day_sum, data.getAdvDaySum()));
			}
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Tags the row with its adapter position, header included.
			holder.itemView.setTag(position);
			if (holder instanceof HeaderHolder) {
				onBindHeaderView((HeaderHolder)holder, position);
			} else if (holder instanceof ViewHolder) {
				onBindRecruitView((ViewHolder)holder, position);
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
			
			public ViewHolder(View v) {
				super(v);
				// Tapping a row opens DetailActivity for the item's number. getPosition()-1
				// removes the header offset, as in onBindRecruitView.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, DetailActivity.class);
						// The ad type is sent as the ordinal of the RECRUIT constant, so it
						// depends on that enum's declaration order.
						intent.putExtra("ad_type", Constant.adType.RECRUIT.ordinal());
						intent.putExtra("numberID", mData.get(getPosition()-1).getNumber());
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
}
