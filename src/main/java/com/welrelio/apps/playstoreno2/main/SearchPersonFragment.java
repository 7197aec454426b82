/*
 * Shows a searchable, pageable list of people, with a collapsible filter panel pinned as the first
 * row of a RecyclerView. Filter values arrive from the fragment arguments and from the header's
 * spinners and text box, and are kept in the mSearch* fields. loadPersonSearch sends them, plus
 * the mSeqNumber cursor, through Parser.getPersonSearch. Each response either replaces or extends
 * mPersonDatas, which DataAdapter renders below the header. Pull-to-refresh and the search button
 * restart from the first page. Scrolling asks for the next page, and bMoreLoadingProcess keeps
 * those page requests from overlapping.
 */
package com.welrelio.apps.playstoreno2.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.welrelio.apps.playstoreno2.detail.PersonDetailActivity;
import com.welrelio.apps.playstoreno2.network.data.PersonData;
import com.welrelio.apps.playstoreno2.network.data.PersonResult;
import com.welrelio.apps.playstoreno2.network.data.SearchAreaData;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

import java.util.ArrayList;

/**
 * Fragment holding the search state, the result list and the views that display it; it keeps the
 * list and the filters only while this instance lives.
 */
public class SearchPersonFragment extends Fragment {
    private static final String TAG = SearchPersonFragment.class.getSimpleName();
    private Context mContext;
    /**
     * Created by the first showLoadingProgress call and reused on every later call, so one dialog
     * is shown and hidden repeatedly.
     */
    private ProgressSingleDialog progress;

    /**
     * Kept as fields because the click listener built in initHeaderView updates them after that
     * method returns.
     */
    private TextView tvArrowUpDown;
    private ImageView ivArrowUpDown;

    private Parser mParser;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private DataAdapter mdataAdapter;
    private RecyclerViewOnScrollListener scrollListener;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Container for the filter panel. initControl creates it once, initHeaderView fills it, and
     * the adapter attaches it to row 0 each time the header is bound.
     */
    private LinearLayout llHeaderItem;
    private TextView mTvNoItem;
    /**
     * The same list instance is handed to DataAdapter, so adding to or clearing it and then
     * calling notifyDataSetChanged is how new results reach the screen.
     */
    private ArrayList<PersonData> mPersonDatas = new ArrayList<PersonData>();

    /**
     * Sub-areas of the selected city, in the order their names were added to mSubCity; spinner
     * position p corresponds to index p - 1 here because mSubCity has a placeholder at 0.
     */
    private ArrayList<SearchAreaData> searchSubAreaDatas = new ArrayList<>();
    /**
     * Backing list of the sub-city spinner adapter; it is changed in place so that the adapter,
     * which holds this same list, sees the new entries.
     */
    private ArrayList<String> mSubCity = new ArrayList<>();

    /**
     * Parallel to mJobSubTypeNums: a label and its number are added together, at the same index.
     */
    private ArrayList<String> mJobSubTypes = new ArrayList<String>();
    private ArrayList<String> mJobSubTypeNums = new ArrayList<String>();
    /**
     * Filter values sent with every request. Each is set from a spinner's value array or the
     * search box, and several are reset to an empty string when their spinner goes back to its
     * first entry.
     */
    private String mSearchCity = "";
    private String mSearchBorough = "";
    private String mSearchType = "";
    private String mSearchSubType = "";
    private String mSearchPersonType = "";
    private String mSearchAge = "";
    private String mSearchSubAge = "";
    private String mSearchWords = "";
    /**
     * Paging cursor. It is cleared for a fresh search or refresh, and set to the last loaded
     * person's number before a page request.
     */
    private String mSeqNumber = "";

    /**
     * True while a page request is in flight. It is set only in paging mode and cleared in each
     * success, server-error and network-error path.
     */
    Boolean bMoreLoadingProcess = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DMCLog.i(null, TAG);
        mContext = activity;

        final Bundle args = getArguments();
        if (args != null) {
            mSearchCity = args.getString("search_city", "");
            mSearchBorough = args.getString("search_borough", "");
            mSearchType = args.getString("search_type", "");
            mSearchWords = args.getString("search_words", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the view is not attached to the container here; the
        // framework attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_common, null);

        // When the fragment is not attached or onAttach has not set a context, the bare layout is
        // returned with no controls wired and no request sent.
        if (!isAdded() || mContext == null) {
            return rootView;
        }
        mParser = new Parser();

        initControl(rootView);
        // First load shows the dialog and runs in replace mode, so the list starts from the
        // server's first page.
        loadPersonSearch(true, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the refresh layout, list, scroll listener, adapter and header. The adapter is created
     * after llHeaderItem exists because binding row 0 adds that view, and initHeaderView runs last
     * to fill it.
     */
    private void initControl(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts the scroll listener via init and clears the cursor so the reload
                // fetches the first page and replaces the list, rather than appending to it.
                scrollListener.init();
                mSeqNumber = "";
                loadPersonSearch(true, false);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Paging requests pass false for the progress flag, so no dialog covers the list while
        // more rows load.
        scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                //load_more loading
                loadPersonSearch(false, true);
            }
        };
        mRecyclerView.setOnScrollListener(scrollListener);

        // Built in code rather than inflated, so the same container can be moved into whichever
        // header holder the adapter binds.
        llHeaderItem = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llHeaderItem.setLayoutParams(params);
        llHeaderItem.setOrientation(LinearLayout.VERTICAL);

        mdataAdapter = new DataAdapter(mContext, mPersonDatas);
        mRecyclerView.setAdapter(mdataAdapter);

        mTvNoItem = (TextView) view.findViewById(R.id.tv_no_item);
        mTvNoItem.setText(getString(R.string.guin_search_no_item));

        initHeaderView();
    }

    /**
     * Builds the filter panel: an open/close toggle, city and sub-city, type and sub-type, person
     * type, an age range, and a word box with a search button. Every listener writes into the
     * mSearch* fields; only the search button sends a request.
     */
    private void initHeaderView() {
        // Clears earlier content so a repeated call replaces the panel instead of stacking a
        // second copy.
        llHeaderItem.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View currentItemLayout = inflater.inflate(R.layout.layout_search_person_view, null);

        LinearLayout llHeaderContent = (LinearLayout) currentItemLayout.findViewById(R.id.ll_header_content);
        llHeaderContent.setVisibility(View.VISIBLE);
        TextView tvHeaderTitle = (TextView) currentItemLayout.findViewById(R.id.tv_header_title);
        tvHeaderTitle.setText(R.string.person_search);

        final LinearLayout llLocalContent = (LinearLayout) currentItemLayout.findViewById(R.id.ll_search_content);

        tvArrowUpDown = (TextView) currentItemLayout.findViewById(R.id.tv_arrow_up_down);
        ivArrowUpDown = (ImageView) currentItemLayout.findViewById(R.id.iv_arrow_up_down);
        LinearLayout llArrowUpDown = (LinearLayout) currentItemLayout.findViewById(R.id.ll_arraw_up_down);

        tvArrowUpDown.setText(getString(R.string.open));
        ivArrowUpDown.setImageDrawable(getResources().getDrawable(R.drawable.gray_arrow_top));
        // Sets the label and arrow to match the freshly inflated content's visibility: open with
        // the top arrow when shown, close with the bottom arrow when hidden.
        if(llLocalContent.getVisibility() == View.VISIBLE) {
            tvArrowUpDown.setText(getString(R.string.open));
            ivArrowUpDown.setImageDrawable(getResources().getDrawable(R.drawable.gray_arrow_top));
        } else {
            tvArrowUpDown.setText(getString(R.string.close));
            ivArrowUpDown.setImageDrawable(getResources().getDrawable(R.drawable.gray_arrow_bottom));
        }

        // Toggles the filter content and swaps the label and arrow so they keep the same pairing
        // as the initial state.
        llArrowUpDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(llLocalContent.getVisibility() == View.VISIBLE) {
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

        // Labels come from guin_city, and the value sent to the server is taken from
        // guin_city_number at the same index, so the two arrays must line up.
        ArrayAdapter<CharSequence> spCityAdapter = ArrayAdapter.createFromResource(mContext,
                R.array.guin_city, R.layout.layout_spinner_view);
        spCityAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);

        final ArrayAdapter spSubCityAdapter = new ArrayAdapter(mContext, R.layout.layout_spinner_view, mSubCity);
        spSubCityAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);

        final Spinner spCity = (Spinner) currentItemLayout.findViewById(R.id.sp_city);
        final Spinner spSearchSubCity = (Spinner) currentItemLayout.findViewById(R.id.sp_sub_city);
        // The sub-city spinner is hidden from the start, although its adapter and listener are
        // still set up below.
        spSearchSubCity.setVisibility(View.GONE);

        spCity.setPrompt(getString(R.string.area_select));
        spCity.setAdapter(spCityAdapter);
        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] items = getResources().getStringArray(R.array.guin_city_number);
                // Only a real change of city resets the sub-area; selecting the current city again
                // keeps mSearchBorough.
                if(!mSearchCity.equals(items[position])) {
                    mSearchCity = items[position];
                    spSearchSubCity.setSelection(0);
                    mSearchBorough = "";
                }

                // Rebuilds the sub-area names for the chosen city from
                // PlayStoreApplication.searchAreaMap. A city with no entry ends up with only the
                // placeholder row.
                if(PlayStoreApplication.searchAreaMap.containsKey(mSearchCity)) {
                    mSubCity.clear();
                    searchSubAreaDatas = PlayStoreApplication.searchAreaMap.get(mSearchCity);
                    for(SearchAreaData searchAreaData: searchSubAreaDatas) {
                        mSubCity.add(searchAreaData.getGuinGu());
                    }

                    //first add select
                    mSubCity.add(0, getString(R.string.sub_area_select));
                    spSubCityAdapter.notifyDataSetChanged();
                } else {
                    // the current list may be shared with searchAreaMap, so replace it instead of clearing it
                    searchSubAreaDatas = new ArrayList<SearchAreaData>();
                    mSubCity.clear();

                    //first add select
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
                // Position 0 is the placeholder and clears the borough. For example, position 3
                // reads searchSubAreaDatas.get(2), and the size check keeps position - 1 inside
                // the list.
                if(position > 0) {
                    if(searchSubAreaDatas != null && searchSubAreaDatas.size() >= position) {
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

        ArrayAdapter<CharSequence> spTypeAdapter = ArrayAdapter.createFromResource(mContext,
                R.array.guin_type, R.layout.layout_spinner_view);
        spTypeAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);

        final ArrayAdapter spSubTypeAdapter = new ArrayAdapter(mContext, R.layout.layout_spinner_view, mJobSubTypes);
        spSubTypeAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);

        Spinner spType = (Spinner) currentItemLayout.findViewById(R.id.sp_type);
        final Spinner spSearchSubType = (Spinner) currentItemLayout.findViewById(R.id.sp_sub_type);
        spSearchSubType.setVisibility(View.GONE);

        spType.setAdapter(spTypeAdapter);
        // Maps the chosen type to its number, then loads the matching sub-type label and number
        // arrays. The number at items index 1 through 6 selects sub-type arrays 1 through 6.
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] items = getResources().getStringArray(R.array.guin_type_number);
                // As with the city, a borough-style reset of the sub-type happens only when the
                // type value actually changes.
                if(!mSearchType.equals(items[position])) {
                    mSearchType = items[position];
                    spSearchSubType.setSelection(0);
                    mSearchSubType = "";
                }

                // An empty type number leaves the sub-type list with only its placeholder entry.
                if(TextUtils.isEmpty(mSearchType)) {
                    mJobSubTypeNums.clear();
                    mJobSubTypes.clear();

                    //first add select
                    mJobSubTypes.add(0, getString(R.string.sub_type_select));
                    spSubTypeAdapter.notifyDataSetChanged();
                } else {
                    mJobSubTypeNums.clear();
                    mJobSubTypes.clear();

                    String[] subTypes = null;
                    String[] subTypesNumber = null;
                    if(mSearchType.equals(items[1])) {
                        subTypes = getResources().getStringArray(R.array.guin_sub_type_1);
                        subTypesNumber = getResources().getStringArray(R.array.guin_sub_type_1_number);
                    } else if(mSearchType.equals(items[2])) {
                        subTypes = getResources().getStringArray(R.array.guin_sub_type_2);
                        subTypesNumber = getResources().getStringArray(R.array.guin_sub_type_2_number);
                    } else if(mSearchType.equals(items[3])) {
                        subTypes = getResources().getStringArray(R.array.guin_sub_type_3);
                        subTypesNumber = getResources().getStringArray(R.array.guin_sub_type_3_number);
                    } else if(mSearchType.equals(items[4])) {
                        subTypes = getResources().getStringArray(R.array.guin_sub_type_4);
                        subTypesNumber = getResources().getStringArray(R.array.guin_sub_type_4_number);
                    } else if(mSearchType.equals(items[5])) {
                        subTypes = getResources().getStringArray(R.array.guin_sub_type_5);
                        subTypesNumber = getResources().getStringArray(R.array.guin_sub_type_5_number);
                    } else if(mSearchType.equals(items[6])) {
                        subTypes = getResources().getStringArray(R.array.guin_sub_type_6);
                        subTypesNumber = getResources().getStringArray(R.array.guin_sub_type_6_number);
                    }

                    // Copies labels and numbers pairwise by index, so each sub-type array must be
                    // at least as long as its label array.
                    for(int i=0; i < subTypes.length; i++) {
                        mJobSubTypeNums.add(subTypesNumber[i]);
                        mJobSubTypes.add(subTypes[i]);
                    }
                    spSubTypeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spSearchSubType.setPrompt(getString(R.string.sub_type_select));
        spSearchSubType.setAdapter(spSubTypeAdapter);
        spSearchSubType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears the sub-type filter; other positions read from the parallel
                // number list after a size check.
                if(position > 0) {
                    if(mJobSubTypeNums != null && mJobSubTypeNums.size() >= position) {
                        mSearchSubType = mJobSubTypeNums.get(position);
                    }
                } else {
                    mSearchSubType = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner spGuinPersonType = (Spinner) currentItemLayout.findViewById(R.id.sp_guin_person_type);
        spGuinPersonType.setPrompt(getString(R.string.guin_person_type));
        ArrayAdapter<CharSequence> spGuinPersonTypeAdapter = ArrayAdapter.createFromResource(mContext,
                R.array.guin_person_type, R.layout.layout_spinner_view);
        spGuinPersonTypeAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
        spGuinPersonType.setAdapter(spGuinPersonTypeAdapter);
        spGuinPersonType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position > 0) {
                    // Unlike the other spinners, the person type sends the label text itself from
                    // guin_person_type, not a value from a number array.
                    mSearchPersonType = getResources().getStringArray(R.array.guin_person_type)[position];
                } else {
                    mSearchPersonType = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both age spinners use the same guin_age labels, and their values come from
        // guin_age_number at the same index.
        ArrayAdapter<CharSequence> spAgeAdapter = ArrayAdapter.createFromResource(mContext,
                R.array.guin_age, R.layout.layout_spinner_view);
        spAgeAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);

        ArrayAdapter<CharSequence> spSubAgeAdapter = ArrayAdapter.createFromResource(mContext,
                R.array.guin_age, R.layout.layout_spinner_view);
        spSubAgeAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);

        final Spinner spSearchSubAge = (Spinner) currentItemLayout.findViewById(R.id.sp_sub_age);
        final Spinner spSearchAge = (Spinner) currentItemLayout.findViewById(R.id.sp_age);

        spSearchAge.setPrompt(getString(R.string.age_select));
        spSearchAge.setAdapter(spAgeAdapter);
        // Keeps the upper age above the lower one. For example, choosing lower position 2 while
        // the upper spinner is at 1 moves the upper to 3. Choosing the last position moves the
        // upper to that same last position.
        spSearchAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] items = getResources().getStringArray(R.array.guin_age_number);
                if(!mSearchAge.equals(items[position])) {
                    mSearchAge = items[position];

                    if(spSearchSubAge.getSelectedItemPosition() < position) {
                        if(position == items.length-1)
                            spSearchSubAge.setSelection(position);
                        else
                            spSearchSubAge.setSelection(position + 1);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spSearchSubAge.setPrompt(getString(R.string.age_select));
        spSearchSubAge.setAdapter(spSubAgeAdapter);
        spSearchSubAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] items = getResources().getStringArray(R.array.guin_age_number);
                // An upper age below the lower one is refused: a toast is shown and the spinner is
                // moved back to the index whose value equals the previous mSearchSubAge. When no
                // value matches, the spinner stays where the user put it.
                if(spSearchAge.getSelectedItemPosition() > position) {
                    Toast.makeText(mContext, getString(R.string.error_select_age), Toast.LENGTH_SHORT).show();

                    for(int i=0; i < items.length; i++) {
                        if(mSearchSubAge.equals(items[i])) {
                            spSearchSubAge.setSelection(i);
                            return;
                        }
                    }
                } else {
                    mSearchSubAge = items[position];
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final EditText etSearchWord = (EditText) currentItemLayout.findViewById(R.id.et_search_word);

        LinearLayout llSearchBtn = (LinearLayout) currentItemLayout.findViewById(R.id.ll_search_btn);
        // The search words are read only here, not as the user types. The listener is restarted
        // and the cursor cleared before loading, so the result replaces the list.
        llSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollListener.init();
                mSearchWords = etSearchWord.getText().toString();
                mSeqNumber = "";

                loadPersonSearch(true, false);
                hideKeyboard(etSearchWord);
            }
        });

        llHeaderItem.addView(currentItemLayout);
    }

    /**
     * Hides the soft keyboard using the edit text's window token; nothing happens when the service
     * or the view is missing.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Sends the current filters and cursor to the server. With bMoreLoading false, the response
     * replaces the list. With it true, at most one page request runs at a time and its rows are
     * appended.
     */
    private void loadPersonSearch(boolean isProgress, final boolean bMoreLoading) {
        if(isProgress) {
            showLoadingProgress();
        }

        if(bMoreLoading) {
            // Only one page request runs at a time. Scroll events during the request are dropped,
            // not queued. An empty list is not paged: its first page comes with the search.
            if (bMoreLoadingProcess || mPersonDatas.size() == 0) {
                return;
            }
            bMoreLoadingProcess = true;
            // The number of the last loaded person is the cursor for the next page.
            if(mPersonDatas.size() > 0) {
                mSeqNumber = mPersonDatas.get(mPersonDatas.size() - 1).getNumber();
            }
        }

        mParser.getPersonSearch(mSearchCity, mSearchBorough, mSearchType, mSearchSubType,
                mSearchPersonType, mSearchAge, mSearchSubAge, mSearchWords,
                mSeqNumber, new ResponseListener() {
                    @Override
                    public void onResponse(IJsonData iJsonData) {
                        // The dialog and the refresh spinner are both stopped first, whatever the
                        // result turns out to be.
                        hideLoadingProgress();
                        mSwipeRefreshLayout.setRefreshing(false);

                        if(iJsonData instanceof PersonResult) {
                            PersonResult personResult = (PersonResult) iJsonData;
                            if(personResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                                // Paging appends after the existing rows; a fresh search clears
                                // first, so stale rows from the previous filters never remain.
                                if(bMoreLoading) {
                                    for (PersonData data : personResult.getPersonDatas()) {
                                        mPersonDatas.add(data);
                                    }
                                } else {
                                    mPersonDatas.clear();
                                    mPersonDatas.addAll(personResult.getPersonDatas());
                                }
                                // Cleared only after the list is updated, so the next scroll can
                                // request the page that follows these rows.
                                bMoreLoadingProcess = false;
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mdataAdapter.notifyDataSetChanged();

                                // The empty message appears only when the whole list, not just the
                                // last page, has no entries.
                                if(mPersonDatas != null && mPersonDatas.size() == 0) {
                                    mTvNoItem.setVisibility(View.VISIBLE);
                                } else {
                                    mTvNoItem.setVisibility(View.GONE);
                                }
                            } else {
                                // A non-OK result code leaves the current rows untouched and
                                // releases the paging guard so scrolling can retry.
                                bMoreLoadingProcess = false;
                                hideLoadingProgress();
                                if (isAdded()) Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error also releases the paging guard and stops both
                        // indicators, so a later scroll or refresh can try again.
                        bMoreLoadingProcess = false;
                        hideLoadingProgress();
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows the existing dialog again when there is one, ignoring any exception thrown by show.
     * Otherwise it creates the dialog and keeps it for reuse.
     */
    private void showLoadingProgress() {
        if(progress != null) {
            try {
                progress.show();
            } catch (Exception e) {

            }
        } else {
            // Cancelling only dismisses the dialog; the request already sent keeps running, and
            // its response still updates the list.
            progress = ProgressSingleDialog.dialogShow(getActivity(), getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override
                public void onCancel() {
                    progress.dismiss();
                }
            });
        }
    }

    private void hideLoadingProgress() {
        if(progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Row 0 is the filter header and row i is person i - 1. For example, three people give
     * getItemCount 4, and row 3 shows mData.get(2).
     */
    private class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private ArrayList<PersonData> mData;
        private String[] payTypes;
        private TypedArray imgs;

        private final int ITEM_VIEW_TYPE_HEADER = 0;
        private final int ITEM_VIEW_TYPE_ITEM = 1;

        public DataAdapter(Context context, ArrayList<PersonData> data) {
            mContext = context;
            mData = data;
            // Pay labels and pay icons are read by the same index, so guin_pay and guin_pay_type
            // must line up.
            payTypes = mContext.getResources().getStringArray(R.array.guin_pay);
            imgs = mContext.getResources().obtainTypedArray(R.array.guin_pay_type);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item_header, parent, false);
                viewHolder = new HeaderHolder(view);
            } else if (viewType == ITEM_VIEW_TYPE_ITEM) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_person_item, parent, false);
                viewHolder = new ViewHolder(view);
            }
            // Stores the last created holder as the parent's tag.
            parent.setTag(viewHolder);
            return viewHolder;
        }

        /**
         * Moves the single shared llHeaderItem into this holder's container, so the filter panel,
         * with its spinners' current state, appears in row 0.
         */
        private void onBindHeaderView(HeaderHolder holder, final int position) {
            holder.llCategoryHeader.removeAllViews();
            holder.llCategoryHeader.addView(llHeaderItem);
        }

        private void onBindPersonView(ViewHolder holder, int position) {
            // Subtracts 1 to skip the header row.
            PersonData personData = mData.get(position - 1);

            if (personData != null) {
                holder.tvName.setText(personData.getUserName());

                // The gender label switches only when the prefix equals "girl"; any other prefix
                // keeps the first label.
                String sex = "남";
                if(personData.getUserPrefix().equals("girl")) {
                    sex = "여";
                }
                holder.tvGender.setText(sex + " " + personData.getUserAge());

                holder.tvArea.setText("희망지역 : " + personData.getJobCity() + " " + personData.getJobBorough());
                holder.tvTitle.setText(personData.getTitle());

                // Only the picture's visibility depends on whether an image path is present; no
                // image is loaded into the view here.
                if(personData.getUserImage().isEmpty()) {
                    holder.ivPicture.setVisibility(View.GONE);
                } else {
                    holder.ivPicture.setVisibility(View.VISIBLE);
                }
                holder.tvBusinessType.setText(personData.getJobType());

                // Finds the first pay label equal to the person's pay type. Index 0 shows the
                // interview icon and hides the amount. Any other index i shows icon i with the
                // amount. A type with no match leaves these views unchanged.
                for (int i = 0; i < payTypes.length; i++) {
                    if (personData.getGradeMoneyType().equals(payTypes[i])) {
                        if (i == 0) {
                            holder.ivPayType.setVisibility(View.GONE);
                            holder.ivPayTypeInterview.setVisibility(View.VISIBLE);
                            holder.tvPay.setVisibility(View.GONE);
                        } else {
                            holder.ivPayType.setImageResource(imgs.getResourceId(i, -1));
                            holder.ivPayType.setVisibility(View.VISIBLE);
                            holder.ivPayTypeInterview.setVisibility(View.GONE);
                            holder.tvPay.setVisibility(View.VISIBLE);
                            holder.tvPay.setText(personData.getGradeMoney());
                        }
                        return;
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Tags the row view with its adapter position.
            holder.itemView.setTag(position);

            if (holder instanceof HeaderHolder) {
                onBindHeaderView((HeaderHolder) holder, position);
            } else if (holder instanceof ViewHolder) {
                onBindPersonView((ViewHolder) holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // Plus one for the header, so an empty result still shows the filter panel.
            return mData.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header; every other position is a person row.
            if (position == 0) {
                return ITEM_VIEW_TYPE_HEADER;
            }
            return ITEM_VIEW_TYPE_ITEM;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvGender, tvArea, tvTitle;
            ImageView ivPicture;
            TextView tvBusinessType;
            ImageView ivPayType, ivPayTypeInterview;
            TextView tvPay;

            public ViewHolder(View containerView) {
                super(containerView);

                // Opens the detail screen for the tapped person. One is subtracted from the
                // holder's position for the header row, and the person's number is passed as
                // numberID.
                containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PersonDetailActivity.class);
                        intent.putExtra("numberID", mData.get(getPosition() - 1).getNumber());
                        mContext.startActivity(intent);
                    }
                });

                tvName = (TextView) containerView.findViewById(R.id.tv_name);
                tvGender = (TextView) containerView.findViewById(R.id.tv_gender);
                tvArea = (TextView) containerView.findViewById(R.id.tv_area);
                tvTitle = (TextView) containerView.findViewById(R.id.tv_title);
                ivPicture = (ImageView) containerView.findViewById(R.id.iv_picture);

                tvBusinessType = (TextView) containerView.findViewById(R.id.tv_business_type);

                ivPayType = (ImageView) containerView.findViewById(R.id.iv_pay_type);
                ivPayTypeInterview = (ImageView) containerView.findViewById(R.id.iv_pay_type_interview);
                tvPay = (TextView) containerView.findViewById(R.id.tv_pay);
            }
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {
            LinearLayout llCategoryHeader;
            TextView tvHeaderTitle;
            LinearLayout llHeaderTitle;
            LinearLayout llHeaderMore;

            public HeaderHolder(View itemView) {
                super(itemView);

                llCategoryHeader = (LinearLayout) itemView.findViewById(R.id.ll_category_header);
                tvHeaderTitle = (TextView) itemView.findViewById(R.id.tv_header_title);
                // The header title is a fixed string, and the title and more bars are hidden, so
                // only the category container shows, holding the filter panel.
                tvHeaderTitle.setText("일하고 싶어요! 인재정보");
                llHeaderTitle = (LinearLayout) itemView.findViewById(R.id.ll_header_title);
                llHeaderMore = (LinearLayout) itemView.findViewById(R.id.ll_header_more);

                llHeaderTitle.setVisibility(View.GONE);
                llHeaderMore.setVisibility(View.GONE);
            }
        }
    }
}
