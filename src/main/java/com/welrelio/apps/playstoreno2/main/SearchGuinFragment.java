/*
 * Shows a job-listing search screen whose first list row is a collapsible filter panel (city,
 * sub-area, job type, keyword), with the results listed below it. Spinners and the keyword box
 * only update the filter fields. loadGuinSearch reads them and replaces mGuinDatas with six
 * labelled result groups. loadGuinRecruit is called by the scroll listener and appends further
 * rows after the last loaded one. mGuinDatas is the same list instance DataAdapter renders, so
 * each change is followed by notifyDataSetChanged. onAttach must fill the filters from the
 * fragment arguments before onCreateView sends the first search.
 */
package com.welrelio.apps.playstoreno2.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

public class SearchGuinFragment extends Fragment {
    private static final String TAG = "SearchGuinFragment";
    /**
     * Set in onAttach from the host activity and handed to the adapter; used for resources, system
     * services and starting DetailActivity.
     */
    private Context mContext;
    private Parser mParser;
    private ProgressSingleDialog progress;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView mTvNoItem;
    private DataAdapter mAdapter;
    /**
     * Holds the search panel; it is never part of the fragment layout itself but is inserted into
     * the adapter's header row, so the panel scrolls with the results.
     */
    private LinearLayout llCategoryItem;

    private RecyclerViewOnScrollListener scrollListener;

    /**
     * Shared by reference with DataAdapter, where position p shows element p - 1 because position
     * 0 is the header. loadGuinSearch clears and refills it, loadGuinRecruit appends to it, and it
     * is never reassigned, so the adapter always sees this instance.
     */
    private ArrayList<GuinData> mGuinDatas = new ArrayList<GuinData>();
    private TextView tvArrowUpDown;
    private ImageView ivArrowUpDown;

    /**
     * Sub-areas of the selected city, taken from PlayStoreApplication.searchAreaMap; entry i
     * belongs to sub-city spinner position i + 1.
     */
    private ArrayList<SearchAreaData> searchSubAreaDatas = new ArrayList<SearchAreaData>();
    /**
     * Labels backing the sub-city spinner adapter: index 0 is the select prompt, followed by one
     * label per entry of searchSubAreaDatas in the same order.
     */
    private ArrayList<String> mSubCity = new ArrayList<String>();

    /**
     * Filter values sent as request parameters by both loaders; an empty string stands for nothing
     * chosen or passed in.
     */
    String mSearchCity = "";
    String mSearchBorough = "";
    String mSearchType = "";
    String mSearchWords = "";
    /**
     * Paging cursor copied from the last loaded row; the pull-to-refresh and search-button paths
     * reset both to empty before a new search.
     */
    String mSeqNumber = "";
    String mDate = "";
    /**
     * True while a page request from loadGuinRecruit is outstanding, so scroll events arriving
     * meanwhile do not send another one.
     */
    Boolean bMoreLoading = false;

    public SearchGuinFragment() {
    }

    /**
     * Runs before onCreateView, so any filters the caller passed are already in place when the
     * first search is sent. Missing keys, or no arguments at all, leave the fields as empty
     * strings.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DMCLog.i(null, TAG);
        mContext = activity;
        Bundle args = getArguments();
        if(args != null){
            mSearchCity = args.getString("search_city","");
            mSearchBorough = args.getString("search_borough","");
            mSearchType = args.getString("search_type","");
            mSearchWords = args.getString("search_words","");
        }
    }


    /**
     * Inflates the list layout, wires the controls and sends the first search. If the fragment is
     * not added or has no context, the bare view is returned and no parser, listener or request is
     * created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common, null);
        if (!isAdded() || mContext == null) {
            return view;
        }

        // Must exist before loadGuinSearch runs, because both loaders send their requests through
        // it.
        mParser = new Parser();

        initControl(view);
        loadGuinSearch(true);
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


    /**
     * Finds the views in fragment_common, connects pull-to-refresh and end-of-list scrolling to
     * the two loaders, and builds the adapter over mGuinDatas. The scroll listener is created
     * here, before any refresh callback can call its init().
     */
    private void initControl(View view) {
        // SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts a fresh search the same way the search button does: the listener's
                // init() is called and the paging cursor is cleared first.
                scrollListener.init();
                mSeqNumber = "";
                mDate = "";
                loadGuinSearch(true);
            }
        });

        // RecyclerView
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Reaching the end of the list asks for more rows; false is passed so paging shows no
        // progress dialog.
        scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                loadGuinRecruit(false);
            }
        };
        mRecyclerView.setOnScrollListener(scrollListener);

        // Created in code rather than looked up, since onBindHeaderView inserts this instance into
        // the header row.
        llCategoryItem = new LinearLayout(mContext);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llCategoryItem.setLayoutParams(params);
        llCategoryItem.setOrientation(LinearLayout.VERTICAL);

        // The adapter gets the fragment's own list rather than a copy, so later edits to
        // mGuinDatas appear once notifyDataSetChanged is called.
        mAdapter = new DataAdapter(mContext, mGuinDatas);
        mRecyclerView.setAdapter(mAdapter);

        mTvNoItem = (TextView) view.findViewById(R.id.tv_no_item);
        mTvNoItem.setText(getString(R.string.guin_search_no_item));

        // Fills llCategoryItem with the search panel, so it has to run after the container is
        // created above.
        initHeaderView();
    }

    /**
     * Empties the container first, so calling this again replaces the panel instead of stacking a
     * second one.
     */
    private void initHeaderView(){
        llCategoryItem.removeAllViews();
        initSearchView();
    }

    /**
     * Inflates the filter panel and connects its collapse toggle, three spinners and search button
     * to the filter fields. A spinner selection only changes a field; a request is sent only when
     * the search button is pressed.
     */
    private void initSearchView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_search_guin_view, null);

        LinearLayout llHeaderContent = (LinearLayout) contentView.findViewById(R.id.ll_header_content);
        llHeaderContent.setVisibility(View.VISIBLE);

        TextView tvHeaderTitle = (TextView) contentView.findViewById(R.id.tv_header_title);
        tvHeaderTitle.setText(R.string.guin_search);

        LinearLayout llLocalContent = (LinearLayout) contentView.findViewById(R.id.ll_search_content);
        tvArrowUpDown = (TextView) contentView.findViewById(R.id.tv_arrow_up_down);
        ivArrowUpDown = (ImageView) contentView.findViewById(R.id.iv_arrow_up_down);
        LinearLayout llArrowUpDown = (LinearLayout) contentView.findViewById(R.id.ll_arraw_up_down);

        // The label and arrow start in the open state, then are matched to the panel's visibility
        // from the layout: visible pairs with R.string.open and the top arrow, gone pairs with
        // R.string.close and the bottom arrow.
        tvArrowUpDown.setText(getString(R.string.open));
        ivArrowUpDown.setImageDrawable(getResources().getDrawable(R.drawable.gray_arrow_top));
        if (llLocalContent.getVisibility() == View.VISIBLE) {
            tvArrowUpDown.setText(getString(R.string.open));
            ivArrowUpDown.setImageDrawable(getResources().getDrawable(R.drawable.gray_arrow_top));
        } else {
            tvArrowUpDown.setText(getString(R.string.close));
            ivArrowUpDown.setImageDrawable(getResources().getDrawable(R.drawable.gray_arrow_bottom));
        }
        // Each tap flips the panel between VISIBLE and GONE and swaps the label and arrow with it,
        // keeping the same pairing as above.
        llArrowUpDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llLocalContent.getVisibility() == View.VISIBLE) {
                    llLocalContent.setVisibility(View.GONE);
                    tvArrowUpDown.setText(getString(R.string.close));
                    ivArrowUpDown.setImageDrawable(getResources().getDrawable(R.drawable.gray_arrow_bottom));
                } else {
                    llLocalContent.setVisibility(View.VISIBLE);
                    tvArrowUpDown.setText(getString(R.string.open));
                    ivArrowUpDown.setImageDrawable(getResources().getDrawable(R.drawable.gray_arrow_top));
                }

            }
        });

        // City names shown come from R.array.guin_city, while the value sent is read from
        // R.array.guin_city_number at the same index, so the two arrays must keep the same length
        // and order.
        ArrayAdapter<CharSequence> spCityAdapter = ArrayAdapter.createFromResource(mContext, R.array.guin_city, R.layout.layout_spinner_view);
        spCityAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);

        // Backed directly by mSubCity, so the city listener refreshes this spinner by editing that
        // list and calling notifyDataSetChanged.
        ArrayAdapter<String> spSubCityAdapter = new ArrayAdapter<String>(mContext, R.layout.layout_spinner_view, mSubCity);
        spSubCityAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);

        Spinner spSearchCity = (Spinner) contentView.findViewById(R.id.sp_city);
        final Spinner spSearchSubCity = (Spinner) contentView.findViewById(R.id.sp_sub_city);
        spSearchCity.setPrompt(getString(R.string.area_select));
        spSearchCity.setAdapter(spCityAdapter);
        spSearchCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] mGuinCtiyNumber = getResources().getStringArray(R.array.guin_city_number);
                // The borough is cleared and the sub-city spinner reset only when the city code
                // actually changes; picking the same city again keeps the chosen sub-area.
                if (!mSearchCity.equals(mGuinCtiyNumber[position])) {
                    mSearchCity = mGuinCtiyNumber[position];
                    spSearchSubCity.setSelection(0);
                    mSearchBorough = "";
                }

                // Rebuilds the sub-area labels from the map. The prompt is inserted at index 0
                // after the loop, moving each area down one place, so spinner position p names
                // searchSubAreaDatas.get(p - 1). Example: areas A, B, C give the list prompt, A,
                // B, C, and position 2 picks B.
                if (PlayStoreApplication.searchAreaMap.containsKey(mSearchCity)) {
                    mSubCity.clear();
                    searchSubAreaDatas = PlayStoreApplication.searchAreaMap.get(mSearchCity);
                    for (SearchAreaData areaData : searchSubAreaDatas) {
                        mSubCity.add(areaData.getGuinGu());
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

                // Position 0 is the prompt and clears the borough. For p > 0 the area at p - 1 is
                // used, and the size check keeps a stale position from reading past the list; for
                // example, position 3 needs at least three areas.
                if (position > 0) {
                    if (searchSubAreaDatas != null && searchSubAreaDatas.size() >= position) {
                        mSearchBorough = searchSubAreaDatas.get(position - 1).getNumber();
                    }
                } else {
                    mSearchBorough = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        final Spinner spSearchType = (Spinner) contentView.findViewById(R.id.sp_type);
        spSearchType.setPrompt(getString(R.string.job_type));
        ArrayAdapter<CharSequence> spTypeAdapter = ArrayAdapter.createFromResource(mContext, R.array.guin_type, R.layout.layout_spinner_view);
        spTypeAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
        spSearchType.setAdapter(spTypeAdapter);
        spSearchType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // R.array.guin_type_number supplies the code at the same index as the label picked
                // from R.array.guin_type.
                mSearchType = getResources().getStringArray(R.array.guin_type_number)[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final EditText etSearchWord = (EditText) contentView.findViewById(R.id.et_search_word);
        LinearLayout llSearchBtn = (LinearLayout) contentView.findViewById(R.id.ll_search_btn);
        llSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed words are captured only now, the listener's init() is called and the
                // paging cursor is cleared as in pull-to-refresh, and then the keyboard is
                // dismissed after the request is sent.
                scrollListener.init();
                mSearchWords = etSearchWord.getText().toString();
                mSeqNumber = "";
                mDate = "";
                loadGuinSearch(true);
                hideKeyboard(etSearchWord);
            }
        });


        // The finished panel goes into llCategoryItem, which the adapter's header row hosts.
        llCategoryItem.addView(contentView);
    }

    /**
     * Closes the soft keyboard tied to the given field's window; does nothing if the service or
     * the field is null.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager immHide = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (immHide != null) {
            if (editText != null)
                immHide.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
    /**
     * Fetches the next page of listings after the last loaded row and appends it to mGuinDatas.
     * The only caller, onLoadMore, passes false, so no dialog is shown for paging.
     */
    private void loadGuinRecruit(Boolean bRefresh) {
        if (bRefresh) {
            showLoadingProgress();
        }

        // This guard keeps a second page request from starting while one is in flight. The flag is
        // cleared in the response and error handlers below. An empty list is not paged: its first
        // page comes with the search.
        if (bMoreLoading || mGuinDatas.size() == 0) {
            return;
        }

        bMoreLoading = true;
        // The next page is keyed by the last loaded row. Only mDate is passed to the parser as the
        // cursor.
        if (mGuinDatas.size() > 0) {
            mSeqNumber = mGuinDatas.get(mGuinDatas.size() - 1).getNumber();
            mDate = mGuinDatas.get(mGuinDatas.size() - 1).getGuinDate();
        }

        // Reads the filter fields at call time, so spinner changes made since the last search are
        // already part of this page request.
        mParser.getGuinRecruit(mSearchCity, mSearchBorough, mSearchType, mSearchWords, mDate, new ResponseListener() {
            @Override
            public void onResponse(IJsonData jsonData) {
                hideLoadingProgress();
                if (jsonData instanceof GuinDataResult) {
                    GuinDataResult guinDataResult = (GuinDataResult) jsonData;
                    if (guinDataResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                        // Appended rows get no type label here, so getItemViewType works from
                        // whatever type the parsed GuinData already holds; any value other than
                        // the five matched labels renders as a plain recruit row.
                        for (GuinData guinData : guinDataResult.getGuinDatas()) {
                            mGuinDatas.add(guinData);
                        }
                        mAdapter.notifyDataSetChanged();
                        bMoreLoading = false;
                    } else {
                        bMoreLoading = false;
                        hideLoadingProgress();
                        if (isAdded()) Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                    }
                }
            }

            // A network failure also clears the flag, so scrolling again can retry the page; the
            // toast appears only while the fragment is still added, since getString needs an
            // attached fragment.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoadingProgress();
                if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
                bMoreLoading = false;
            }
        });
    }


    /**
     * Sends a full search with the current filters and, on an OK result, replaces mGuinDatas with
     * the six result groups. It is the only method that empties the list; the refresh and
     * search-button paths clear mDate before calling it.
     */
    private void loadGuinSearch(Boolean bRefresh) {
        if (bRefresh) {
            showLoadingProgress();
        }
        mParser.getGuinSearch(mSearchCity, mSearchBorough, mSearchType, mSearchWords, mDate, new ResponseListener() {
            @Override
            public void onResponse(IJsonData jsonData) {
                hideLoadingProgress();
                // The refresh indicator is stopped on every response, whether or not the result
                // code is OK.
                mSwipeRefreshLayout.setRefreshing(false);
                if (jsonData instanceof GuinSearchResult) {
                    GuinSearchResult guinSearchResult = (GuinSearchResult) jsonData;
                    if (guinSearchResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                        // The list is cleared only after an OK result, so a failed search leaves
                        // the previous results on screen.
                        mGuinDatas.clear();

                        // Groups are appended in a fixed order, and each row is stamped with the
                        // label that getItemViewType reads back to pick its layout. Changing a
                        // label here without the matching case there would render those rows as
                        // plain recruit rows.
                        for (GuinData guinData : guinSearchResult.getGuinPreferDatas()) {
                            guinData.setGuinType("우대");
                            mGuinDatas.add(guinData);
                        }

                        for (GuinData guinData : guinSearchResult.getGuinPremiumDatas()) {
                            guinData.setGuinType("프리미엄");
                            mGuinDatas.add(guinData);
                        }

                        for (GuinData guinData : guinSearchResult.getGuinSpecialDatas()) {
                            guinData.setGuinType("스페셜");
                            mGuinDatas.add(guinData);
                        }
                        for (GuinData guinData : guinSearchResult.getGuinSpeedDatas()) {
                            guinData.setGuinType("급구");
                            mGuinDatas.add(guinData);
                        }

                        for (GuinData guinData : guinSearchResult.getGuinRecommandDatas()) {
                            guinData.setGuinType("추천");
                            mGuinDatas.add(guinData);
                        }

                        for (GuinData guinData : guinSearchResult.getGuinRecruitDatas()) {
                            guinData.setGuinType("줄광고");
                            mGuinDatas.add(guinData);
                        }

                        mRecyclerView.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();

                        // Even with no results the header row with the search panel remains, since
                        // getItemCount adds one, and the no-item text is made visible alongside
                        // it.
                        if (mGuinDatas != null && mGuinDatas.size() == 0) {
                            mTvNoItem.setVisibility(View.VISIBLE);
                        } else {
                            mTvNoItem.setVisibility(View.GONE);
                        }

                    } else {
                        // The dialog was already hidden at the top of onResponse;
                        // hideLoadingProgress checks isShowing, so this second call has no effect.
                        hideLoadingProgress();
                        if (isAdded()) Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // A network failure stops both the dialog and the refresh indicator and leaves the
            // current list unchanged.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);
                if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Keeps one dialog per fragment: the first call creates it through
     * ProgressSingleDialog.dialogShow and stores it, and later calls show the stored instance. Any
     * exception from show() is swallowed so the load that follows still runs.
     */
    private void showLoadingProgress() {
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e) {

            }
        } else {
            // The cancel callback only dismisses the dialog; the request already sent continues
            // and its handler still runs.
            progress = ProgressSingleDialog.dialogShow(mContext, getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override
                public void onCancel() {
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so repeated calls and calls made before
     * any load do nothing.
     */
    private void hideLoadingProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Renders position 0 as a header hosting the search panel and each later position p as
     * mData.get(p - 1), picking one of six row layouts from the row's type label. All row layouts
     * share one ViewHolder, so each must provide every view ID it looks up.
     */
    private class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type codes returned by getItemViewType and matched in onCreateViewHolder; 0 is
         * reserved for the header.
         */
        private final int ITEM_VIEW_TYPE_HEADER = 0;
        private final int ITEM_VIEW_TYPE_PREFER = 1;
        private final int ITEM_VIEW_TYPE_PREMIUM = 2;
        private final int ITEM_VIEW_TYPE_SPECIAL = 3;
        private final int ITEM_VIEW_TYPE_SPEED = 4;
        private final int ITEM_VIEW_TYPE_RECOMMAND = 5;
        private final int ITEM_VIEW_TYPE_RECRUIT = 6;

        private Context mContext;
        private ArrayList<GuinData> mData;
        /**
         * payTypes and imgs are parallel: imgs entry i is the icon for payTypes[i]. Index 0 is
         * handled separately in onBindRecruitView and takes no icon from imgs.
         */
        private String payTypes[];
        private TypedArray imgs;

        public DataAdapter(Context context, ArrayList<GuinData> data) {
            mContext = context;
            mData = data;
            Resources res = mContext.getResources();
            payTypes = res.getStringArray(R.array.guin_pay);
            // Obtained once and kept for the adapter's lifetime so icons can be looked up on every
            // bind.
            imgs = res.obtainTypedArray(R.array.guin_pay_type);
        }

        /**
         * Maps a row's label to a view type in two steps: label to an index 0–4, then index to a
         * constant. Example: the label "스페셜" gives 2, which returns ITEM_VIEW_TYPE_SPECIAL (3).
         * The "줄광고" label and any unmatched label leave type at -1 and fall through to
         * ITEM_VIEW_TYPE_RECRUIT.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return ITEM_VIEW_TYPE_HEADER;
            else {
                int type = -1;
                switch (mData.get(position - 1).getGuinType()) {
                    case "우대":
                        type = 0;
                        break;
                    case "프리미엄":
                        type = 1;
                        break;
                    case "스페셜":
                        type = 2;
                        break;
                    case "급구":
                        type = 3;
                        break;
                    case "추천":
                        type = 4;
                        break;
                }
                switch (type) {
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
        }

        @Override
        public int getItemCount() {
            // One extra slot for the header, so an empty result list still shows the search panel.
            return mData.size() + 1;
        }

        /**
         * Inflates the layout for the view type with attachToRoot false, since RecyclerView
         * attaches rows itself. Every non-header type builds the same ViewHolder over a different
         * layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item_header, parent, false);
                vh = new HeaderHolder(v);
            } else if (viewType == ITEM_VIEW_TYPE_PREFER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_prefer_item, parent, false);
                vh = new ViewHolder(v);
            } else if (viewType == ITEM_VIEW_TYPE_PREMIUM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_premium_item, parent, false);
                vh = new ViewHolder(v);
            } else if (viewType == ITEM_VIEW_TYPE_SPECIAL) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_special_item, parent, false);
                vh = new ViewHolder(v);
            } else if (viewType == ITEM_VIEW_TYPE_SPEED) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_speed_item, parent, false);
                vh = new ViewHolder(v);
            } else if (viewType == ITEM_VIEW_TYPE_RECOMMAND) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recom_item, parent, false);
                vh = new ViewHolder(v);
            } else if (viewType == ITEM_VIEW_TYPE_RECRUIT) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item, parent, false);
                vh = new ViewHolder(v);
            }
            parent.setTag(vh);
            return vh;
        }

        /**
         * Holder for position 0; the layout's own llHeader section is hidden so only the inserted
         * search panel shows.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {
            LinearLayout llCategoryHeader;
            LinearLayout llHeader;

            public HeaderHolder(View itemView) {
                super(itemView);
                llCategoryHeader = (LinearLayout) itemView.findViewById(R.id.ll_category_header);
                llHeader = (LinearLayout) itemView.findViewById(R.id.ll_header);
                llHeader.setVisibility(View.GONE);
            }
        }

        /**
         * Inserts the single llCategoryItem instance into the header. Because it is the same view
         * each time, spinner choices and typed words persist across rebinds. The container is
         * emptied first so it never holds two children, and since a View may have only one parent,
         * llCategoryItem must not be attached anywhere else when this runs.
         */
        private void onBindHeaderView(HeaderHolder headerHolder, int position) {
            headerHolder.llCategoryHeader.removeAllViews();
            headerHolder.llCategoryHeader.addView(llCategoryItem);
        }

        /**
         * Fills a row from mData.get(position - 1). Holders are recycled between rows, so values
         * such as the title colour and typeface are set on every bind rather than only when they
         * differ from the default.
         */
        private void onBindRecruitView(ViewHolder viewHolder, int position) {
            GuinData guinData = mData.get(position - 1);
            if (guinData != null) {
                // Utils.getWebUrl turns the stored photo path into a URL, which the application's
                // shared image loader displays with the application-wide options and listener.
                PlayStoreApplication.getImageLoader().displayImage(Utils.getWebUrl(guinData.getGuinPhoto()), viewHolder.ivThumbnail, PlayStoreApplication.options,
                        PlayStoreApplication.animateFirstListener);
                // City and area are joined with a single space.
                viewHolder.tvZoom.setText(guinData.getCity() + " " + guinData.getArea());
                viewHolder.tvName.setText(guinData.getGuinComName());
                viewHolder.tvTitle.setBackgroundColor(Color.WHITE);
                try {
                    // White is the default, set above so a recycled row does not keep the colour
                    // it showed before. Color.parseColor throws IllegalArgumentException on an
                    // unparseable string, which is swallowed here so the row still binds.
                    if (!guinData.getGuinBgcolor().equals("#FFFFFF"))
                        viewHolder.tvTitle.setBackgroundColor(Color.parseColor(guinData.getGuinBgcolor()));
                } catch (Exception e) {

                }
                viewHolder.tvTitle.setText(guinData.getGuinTitle());
                // Bold only when the flag is exactly "1"; any other value resets the typeface to
                // normal so a recycled row does not stay bold.
                if (guinData.getGuinBold().equals("1"))
                    viewHolder.tvTitle.setTypeface(null, Typeface.BOLD);
                else
                    viewHolder.tvTitle.setTypeface(null, Typeface.NORMAL);
                // Finds the row's pay type in payTypes. A match at index 0 shows only the
                // interview icon and hides the amount; a match at any other index i shows
                // imgs.getResourceId(i, -1) with the pay amount. Example: a match at i = 2 takes
                // its icon from the third entry of R.array.guin_pay_type. The loop stops at the
                // first match.
                for (int i = 0; i < payTypes.length; i++) {
                    if (guinData.getGuinPayType().equals(payTypes[i])) {
                        if (i == 0) {
                            viewHolder.ivPayType.setVisibility(View.GONE);
                            viewHolder.ivPayTypeInterView.setVisibility(View.VISIBLE);
                            viewHolder.tvPay.setVisibility(View.GONE);
                        } else {
                            viewHolder.ivPayType.setImageResource(imgs.getResourceId(i, -1));
                            viewHolder.ivPayType.setVisibility(View.VISIBLE);
                            viewHolder.ivPayTypeInterView.setVisibility(View.GONE);
                            viewHolder.tvPay.setVisibility(View.VISIBLE);
                            viewHolder.tvPay.setText(guinData.getGuinPay());
                        }
                        break;
                    }
                }
                viewHolder.tvBusinessType.setText(guinData.getType1());
                // Holds the total advertised days; a non-numeric value is logged and leaves it at
                // 0.
                int period = 0;
                try {
                    period = Integer.parseInt(guinData.getAdvDaySum());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Badge tiers by total days: up to 60 bronze, 61–120 silver, 121–180 gold, above
                // 180 the super style with its own background and end cap. Example: "90" parses to
                // 90 and selects silver; an unparseable value counts as 0 and selects bronze.
                if (period <= 60) {
                    viewHolder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bronze_medal));
                    viewHolder.llRegistrationPeriod.setBackgroundResource(R.drawable.mid_bg);
                    viewHolder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_1));
                    viewHolder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_bg));
                } else if (period <= 120) {
                    viewHolder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.silver_medal));
                    viewHolder.llRegistrationPeriod.setBackgroundResource(R.drawable.mid_bg);
                    viewHolder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_2));
                    viewHolder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_bg));
                } else if (period <= 180) {
                    viewHolder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gold_medal));
                    viewHolder.llRegistrationPeriod.setBackgroundResource(R.drawable.mid_bg);
                    viewHolder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_3));
                    viewHolder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_bg));
                } else {
                    viewHolder.ivPeriodStart.setImageDrawable(mContext.getResources().getDrawable(R.drawable.super_medal));
                    viewHolder.llRegistrationPeriod.setBackgroundResource(R.drawable.super_bg);
                    viewHolder.tvRegistrationPeriod.setTextColor(mContext.getResources().getColor(R.color.colorAdv_4));
                    viewHolder.ivPeriodEnd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.super_last));
                }

                // Both day counts are put into their format strings and joined with a space into
                // one label.
                viewHolder.tvRegistrationPeriod.setText(mContext.getString(R.string.adv_day_count, guinData.getAdvDayCount()) + " " + mContext.getString(R.string.adv_day_sum, guinData.getAdvDaySum()));

            }
        }

        /**
         * Stores the adapter position as the row's tag, then dispatches on the holder class
         * created in onCreateViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            holder.itemView.setTag(position);
            if (holder instanceof HeaderHolder) {
                onBindHeaderView((HeaderHolder) holder, position);
            } else if (holder instanceof ViewHolder) {
                onBindRecruitView((ViewHolder) holder, position);
            }
        }

        /**
         * Shared by all five row layouts. Its click listener is set once when the holder is
         * created and reads the holder's position at click time, so it stays correct after the
         * holder is recycled.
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
                        // Subtracting 1 skips the header to reach the tapped row's data;
                        // DetailActivity receives the RECRUIT ad type as its enum ordinal and the
                        // row's number as numberID.
                        Intent detailIntent = new Intent(mContext, DetailActivity.class);
                        detailIntent.putExtra("ad_type", Constant.adType.RECRUIT.ordinal());
                        detailIntent.putExtra("numberID", mData.get(getPosition() - 1).getNumber());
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
}
