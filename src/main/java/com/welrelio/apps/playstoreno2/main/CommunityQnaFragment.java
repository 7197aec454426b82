/*
 * Shows a paged, searchable question-and-answer board list in a RecyclerView whose first row is a
 * search header with a price-guide web view. loadBbsList asks the Parser for one page of the QNA
 * community type, keyed by the last row's number and groups, and fills mBbsDatas, the same list
 * the adapter reads. The header is rebuilt after each successful response. Swipe refresh, the
 * header's search button and a successful write or reply clear the paging keys and reload from the
 * start, while the scroll listener appends further pages. Results from the detail screen patch or
 * remove a single row in place, and every adapter position is one higher than its list index
 * because row 0 is the header.
 */
package com.welrelio.apps.playstoreno2.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.RecyclerViewOnScrollListener;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.detail.BbsDetailActivity;
import com.welrelio.apps.playstoreno2.network.data.BbsData;
import com.welrelio.apps.playstoreno2.network.data.BbsSearchResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunityQnaFragment extends Fragment {
    private static final String TAG = "CommunityQnaFragment";

    /**
     * Set in onAttach to the hosting Activity; the (Activity) cast in webSetting and every
     * inflate, dialog and toast depend on it.
     */
    private Context mContext;
    private Parser mParser;
    private ProgressSingleDialog progress;

    /**
     * Sum of the search and notice counts from the latest full (non-paging) load; non-notice rows
     * are numbered down from it, so with 50 the first data row shows 50 and the third shows 48.
     */
    int mTotalCount;

    /**
     * Single header content container, created in initControl and refilled by initHeaderView; the
     * adapter puts this same view into its header row.
     */
    private LinearLayout llCategoryItem;

    private RecyclerView mRecylerView;
    private BbsListAdapter mAdapter;
    /**
     * Shared by reference with BbsListAdapter, so it is changed in place (clear, addAll, add,
     * remove) and never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<BbsData> mBbsDatas = new ArrayList<BbsData>();
    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tvNoItem;
    private RecyclerViewOnScrollListener scrollListener;
    /**
     * Paging cursor sent to the server; empty strings request the first page, and a load-more
     * copies them from the last loaded row.
     */
    String mSeqNumber = "";
    String mGroups = "";

    /**
     * Blocks a second load-more while one is in flight; both response callbacks reset it.
     */
    Boolean bMoreLoadingProcess = false;

    /**
     * Spinner position of the search type, kept here so the header rebuild can restore it.
     */
    int mSearchType = 0;
    /**
     * Current search term; besides the request it drives title and content highlighting and is
     * passed to the detail screen.
     */
    String mSearchWords = "";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DMCLog.i(null, TAG);
        // Stored before onCreateView runs, which checks it before building anything.
        mContext = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vMain = inflater.inflate(R.layout.fragment_community, null);
        // Parser and views are only set up while the fragment is attached; otherwise the bare
        // layout is returned and no request is made.
        if (isAdded() && mContext != null) {
            mParser = new Parser();

            initControl(vMain);
            // First load shows the progress dialog and replaces the list rather than appending.
            loadBbsList(true,false);
        }
        return vMain;
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new post changes the list from the top, so the cursor is cleared and the whole list
        // reloaded without a progress dialog, with the scroll listener re-initialised alongside.
        if (requestCode == Constant.BBS_WRITE_REQUEST) {
            if (resultCode == Constant.RESPONSE_SUCCESS) {
                scrollListener.init();
                mSeqNumber = "";
                mGroups = "";
                loadBbsList(false,false);
            }
        }
        else if (requestCode == Constant.BBS_VIEW_REQUEST) {
            if (resultCode == Constant.RESPONSE_SUCCESS) {
                // The detail screen returns its possibly edited copy; it is matched by number and
                // its fields are copied into the row already in the list.
                BbsData bbsData = data.getParcelableExtra("data");
                for(int nIndex = 0; nIndex < mBbsDatas.size(); nIndex++) {
                    if (mBbsDatas.get(nIndex).getNumber().equals(bbsData.getNumber())) {
                        mBbsDatas.get(nIndex).setTitle(bbsData.getTitle());
                        mBbsDatas.get(nIndex).setContent(bbsData.getContent());
                        mBbsDatas.get(nIndex).setCountNum(bbsData.getCountNum());
                        mBbsDatas.get(nIndex).setRecommandNum(bbsData.getRecommandNum());
                        mBbsDatas.get(nIndex).setRippleCount(bbsData.getRippleCount());
                        mBbsDatas.get(nIndex).setViewLock(bbsData.getViewLock());
                        mBbsDatas.get(nIndex).setAdChkFlag(bbsData.getAdChkFlag());
                        mBbsDatas.get(nIndex).setAttach1(bbsData.getAttach1());
                        mBbsDatas.get(nIndex).setAttach2(bbsData.getAttach2());
                        mBbsDatas.get(nIndex).setAttach3(bbsData.getAttach3());
                        mBbsDatas.get(nIndex).setAttach4(bbsData.getAttach4());
                        mBbsDatas.get(nIndex).setAttach5(bbsData.getAttach5());
                        // Adapter position is list index plus one because of the header; list
                        // index 2 redraws position 3.
                        mAdapter.notifyItemChanged(nIndex + 1);
                        break;
                    }
                }
            }
            else if (resultCode == Constant.RESPONSE_DELETE_SUCCESS) {
                // Removes the row whose number matches the deleted post, again shifting by one for
                // the header.
                if (data != null) {
                    BbsData bbsData = data.getParcelableExtra("data");
                    DMCLog.d(null, "bbsData.getNumber() == " + bbsData.getNumber());
                    for(int nIndex = 0; nIndex < mBbsDatas.size(); nIndex++) {
                        if (mBbsDatas.get(nIndex).getNumber().equals(bbsData.getNumber())) {
                            mBbsDatas.remove(nIndex);
                            mAdapter.notifyItemRemoved(nIndex + 1);
                            break;
                        }
                    }
                }
            } else if (resultCode == Constant.RESPONSE_REPLY_SUCCESS) {
                // A reply is handled like a new post: cursor cleared and the full list reloaded.
                scrollListener.init();
                mSeqNumber = "";
                mGroups = "";
                loadBbsList(false,false);
            }
        }
    }

    /**
     * Wires refresh, list, scroll paging, header container and adapter; it has to run before
     * loadBbsList, whose callbacks use these views.
     */
    private void initControl(View vMain) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) vMain.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page with the current search settings
                // and the progress dialog.
                scrollListener.init();
                mSeqNumber = "";
                mGroups = "";
                loadBbsList(true,false);
            }
        });

        mRecylerView = (RecyclerView) vMain.findViewById(R.id.recycler_view_bbs);

        mRecylerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLinearLayoutManager);
        mRecylerView.setItemAnimator(new DefaultItemAnimator());

        scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadBbsList(false,true);
            }
        };
        mRecylerView.setOnScrollListener(scrollListener);

        tvNoItem = (TextView) vMain.findViewById(R.id.tv_no_item);

        // Full-width vertical container built in code; it stays empty until the first successful
        // load calls initHeaderView.
        llCategoryItem = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llCategoryItem.setLayoutParams(layoutParams);
        llCategoryItem.setOrientation(LinearLayout.VERTICAL);
        // The adapter receives mBbsDatas itself, not a copy.
        mAdapter = new BbsListAdapter(mContext,mBbsDatas);
        mRecylerView.setAdapter(mAdapter);
    }

    /**
     * Rebuilds the header from scratch after each successful load; removeAllViews first keeps old
     * search views from piling up.
     */
    private void initHeaderView() {
        llCategoryItem.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vSearch = inflater.inflate(R.layout.layout_bbs_search_view, null);

        Spinner spBbsSearch = (Spinner) vSearch.findViewById(R.id.sp_bbs_search);
        spBbsSearch.setPrompt(getString(R.string.bbs_search_title));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.bbs_search_type,
                R.layout.layout_spinner_view);
        adapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
        spBbsSearch.setAdapter(adapter);
        spBbsSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the choice; nothing reloads until the search button is pressed.
                mSearchType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the previous search type after the rebuild, as setText below restores the
        // search words.
        spBbsSearch.setSelection(mSearchType);

        final EditText etSearchWord = (EditText) vSearch.findViewById(R.id.et_bbs_search);
        if (!mSearchWords.isEmpty()) etSearchWord.setText(mSearchWords);

        LinearLayout llReSearch = (LinearLayout) vSearch.findViewById(R.id.ll_bbs_search);
        llReSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search takes the typed words, clears the cursor and reloads from the first page
                // with a progress dialog.
                scrollListener.init();
                mSearchWords = etSearchWord.getText().toString();
                mSeqNumber = "";
                mGroups = "";
                loadBbsList(true,false);
            }
        });

        // Keyboard is hidden on every rebuild, including after a search.
        hideKeyboard(etSearchWord);

        LinearLayout llPriceGuide = (LinearLayout) vSearch.findViewById(R.id.ll_bbs_product_price);
        llPriceGuide.setVisibility(View.VISIBLE);
        WebView wvPriceGuide = (WebView) vSearch.findViewById(R.id.wv_bbs_prodect_price);
        // The price guide web view is configured and reloaded from the server each time the header
        // is rebuilt.
        webSetting(wvPriceGuide);
        wvPriceGuide.loadUrl(ParserInfo.SERVER_URL_HTTP + "/bbs_cs_price.php");

        LinearLayout llCustomerCenter = (LinearLayout) vSearch.findViewById(R.id.ll_customer_center);
        // Customer center row is hidden, so its dial listener only matters if the row is shown
        // again.
        llCustomerCenter.setVisibility(View.GONE);
        llCustomerCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-0000"));
                startActivity(callIntent);
            }
        });

        llCategoryItem.addView(vSearch);
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing without an input service or an EditText.
        if ( imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * bProgress controls the dialog; bLoadMore chooses between appending the next page and
     * replacing the list.
     */
    private void loadBbsList(Boolean bProgress,boolean bLoadMore) {
        if (bProgress) showLoadingProgress();
        if (bLoadMore) {
            // An empty list is not paged: its first page comes with the load.
            if (bMoreLoadingProcess || mBbsDatas.size() == 0) return;
            // Set before the request so scroll events arriving meanwhile are ignored.
            bMoreLoadingProcess = true;
            if (mBbsDatas.size() > 0) {
                // Cursor becomes the last row's number and groups, so the server returns what
                // follows it; a list ending with number 120 sends 120.
                mSeqNumber = mBbsDatas.get(mBbsDatas.size() - 1).getNumber();
                mGroups = mBbsDatas.get(mBbsDatas.size() - 1).getGroups();
            }
        }
        // Sends the paging flag, the QNA type ordinal, the cursor, the search type and the search
        // words.
        mParser.getBbsCsSearchList(bLoadMore, Constant.communityType.QNA.ordinal(), mSeqNumber, mGroups, mSearchType, mSearchWords, new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                // Progress and refresh spinner are stopped before the attachment check so they end
                // even if the fragment has gone.
                hideLoadingProgress();
                Activity activity = getActivity();
                mSwipeRefreshLayout.setRefreshing(false);
                // UI work only happens while the fragment is still attached to an activity.
                if (activity != null && isAdded()) {
                    if (response instanceof BbsSearchResult) {
                        BbsSearchResult bbsSearchResult = (BbsSearchResult) response;
                        if (bbsSearchResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                            // Load-more appends and leaves mTotalCount alone so row numbers
                            // continue across pages; a full load recomputes the total and replaces
                            // the list.
                            if (bLoadMore) {
                                for(BbsData bbsData : bbsSearchResult.getBbsDatas()) {
                                    mBbsDatas.add(bbsData);
                                }
                            } else {
                                mTotalCount = bbsSearchResult.getSearchListCount() + bbsSearchResult.getNoticeListCount();
                                mBbsDatas.clear();
                                mBbsDatas.addAll(bbsSearchResult.getBbsDatas());
                            }
                            // The header row is rebuilt on every successful load, paging ones
                            // included.
                            initHeaderView();
                            mRecylerView.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                            // Empty message shows only when the list has no rows; the header row
                            // remains either way.
                            if (mBbsDatas.size() == 0) {
                                tvNoItem.setVisibility(View.VISIBLE);
                            } else {
                                tvNoItem.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Cleared whatever the outcome, including detached fragments and unexpected
                // response types, so paging can resume.
                bMoreLoadingProcess = false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Error path resets the paging guard and spinners; the toast needs the fragment
                // attached for getString.
                bMoreLoadingProcess = false;
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);
                if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reuses the one dialog once created; exceptions from showing it are ignored. Its cancel
     * callback dismisses it.
     */
    private void showLoadingProgress(){
        if(progress != null){
            try {
                progress.show();
            } catch (Exception e) {
            }
            return;
        }

        progress = ProgressSingleDialog.dialogShow(getActivity(), getString(R.string.loading),new ProgressSingleDialog.OnCancelInterface() {
            @Override
            public void onCancel() {
                progress.dismiss();
            }
        });
    }

    private void hideLoadingProgress(){
        // Dismisses only a dialog that exists and is showing.
        if(progress != null && progress.isShowing()) progress.dismiss();
    }

    /**
     * Sets up a web view for JavaScript pages: a "client" interface object, DOM storage, zoom, no
     * caching, mixed content allowed from Lollipop on, long-press consumed, and page alert and
     * confirm shown as native dialogs.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void webSetting(WebView webView)
    {
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The cast assumes mContext is an Activity, which onAttach provides.
        webView.addJavascriptInterface(new Javascript((Activity) mContext, mContext), "client");
        webView.setWebViewClient(new WebClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 로드 된 웹 페이지에서 javascript를 사용 할 수
        // 있도록 설정. javascript를 사용 할 경우 보안상 취약점이 있을 수 있다.
        settings.setDomStorageEnabled(true); // DOM Storage 사용 여부
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);  // 브라우저 캐싱 데이터 사용 안함
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // API Level 21 부터는 HTTP, HTTPS 섞어쓰기 방지를 위한 정책이 생겨 이를 허용하도록 설정
        }
        //롱클릭시 발생하는 context menu를 지원하지 않도록 함
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

            }
        });
    }

    /**
     * Passes every callback to the default client; shouldOverrideUrlLoading logs the URL and
     * returns false so the WebView loads every link itself.
     */
    class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DMCLog.i(null, TAG, "call shouldOverrideUrlLoading() = " + url);
            return false;
        }
    }


    /**
     * Object registered under the name "client"; it keeps the activity and context it was given.
     */
    private class Javascript {
        Activity mActivity = null;
        Context mContext = null;

        Javascript(Activity activity,Context context)
        {
            mActivity = activity;
            mContext = context;
        }
    }

    /**
     * Position 0 is the header; positions 1 to n map to mData index position minus one.
     */
    public class BbsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int ITEM_VIEW_TYPE_HEADER = 0;
        private final int ITEM_VIEW_TYPE_ITEM = 1;

        private ArrayList<BbsData> mData;
        private Context mContext;

        public BbsListAdapter(Context context, ArrayList<BbsData> data) {
            this.mContext = context;
            this.mData = data;
        }

        @Override
        public int getItemCount() {
            // One extra slot for the header, so the header shows even with no rows.
            return mData.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item_header, parent, false);
                viewHolder = new HeaderHolder(view);
            } else if (viewType == ITEM_VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_bbs_item, parent, false);
                viewHolder = new ViewHolder(view);
            }
            parent.setTag(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Tags the row view with its adapter position.
            holder.itemView.setTag(position);

            if (holder instanceof HeaderHolder) {
                onBindHeaderView((HeaderHolder) holder, position);
            } else if (holder instanceof ViewHolder) {
                onBindBbsViewHolder((ViewHolder) holder, position);
            }
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {
            LinearLayout llCategoryHeader;
            LinearLayout llHeader;

            public HeaderHolder(View view) {
                super(view);
                llCategoryHeader = (LinearLayout) view.findViewById(R.id.ll_category_header);
                llHeader = (LinearLayout) view.findViewById(R.id.ll_header);
                // The layout's own header area is hidden; only the category container is filled.
                llHeader.setVisibility(View.GONE);
            }
        }

        private void onBindHeaderView(HeaderHolder viewHolder, int position) {
            // Old children are removed before adding the shared llCategoryItem.
            viewHolder.llCategoryHeader.removeAllViews();
            viewHolder.llCategoryHeader.addView(llCategoryItem);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvNumber;
            ImageView ivNumber;
            ImageView ivReplay;
            ImageView ivDataMemo;
            TextView tvTitle;
            ImageView ivNew;
            TextView tvRippleCount;
            LinearLayout llContent;
            TextView tvContent;
            ImageView ivMoreMenu;
            LinearLayout llRegDate;
            TextView tvWriter;
            TextView tvRegDate;
            TextView tvCount;
            TextView tvRecommand;
            ImageView ivWriteFrom;

            public ViewHolder(View view) {
                super(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adapter position minus one gives the row; only rows whose blind flag
                        // reads "FALSE" in any case open the detail screen, others show a caution
                        // toast.
                        if (mData.get(getPosition() - 1).getIsBlind().toUpperCase().equals("FALSE")) {
                            Intent intent = new Intent(mContext, BbsDetailActivity.class);
                            intent.putExtra("data", mData.get(getPosition() - 1));
                            intent.putExtra("search_words", mSearchWords);
                            // Started for a result with BBS_VIEW_REQUEST so onActivityResult can
                            // patch or remove this row.
                            startActivityForResult(intent, Constant.BBS_VIEW_REQUEST);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.bbs_caution), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                tvNumber = (TextView) view.findViewById(R.id.tv_bbs_num);
                ivNumber = (ImageView) view.findViewById(R.id.iv_bbs_num);
                ivReplay = (ImageView) view.findViewById(R.id.iv_replay);
                ivDataMemo = (ImageView) view.findViewById(R.id.iv_data_memo);
                tvTitle = (TextView) view.findViewById(R.id.tv_bbs_title);
                ivNew = (ImageView) view.findViewById(R.id.iv_bbs_new);
                tvRippleCount = (TextView) view.findViewById(R.id.tv_bbs_ripple_count);
                llContent = (LinearLayout) view.findViewById(R.id.ll_bbs_content);
                tvContent = (TextView) view.findViewById(R.id.tv_bbs_content);
                ivMoreMenu = (ImageView) view.findViewById(R.id.iv_bbs_more_menu);
                llRegDate = (LinearLayout) view.findViewById(R.id.ll_bbs_list_regDate);
                tvWriter = (TextView) view.findViewById(R.id.tv_bbs_writer);
                tvRegDate = (TextView) view.findViewById(R.id.tv_bbs_regDate);
                tvCount = (TextView) view.findViewById(R.id.tv_bbs_count);
                tvRecommand = (TextView) view.findViewById(R.id.tv_bbs_rcmd);
                ivWriteFrom = (ImageView) view.findViewById(R.id.iv_bbs_wirte_from);
            }
        }

        public void onBindBbsViewHolder(ViewHolder viewHolder, int position) {
            // Position minus one skips the header.
            final BbsData itemData = mData.get(position - 1);
            if (itemData == null) return;


            // Notice rows show an icon in place of a number; others get mTotalCount minus their
            // list index, so with a total of 30, position 1 shows 30 and position 4 shows 27.
            if (itemData.getIsNotice().equals("Y")) {
                viewHolder.tvNumber.setVisibility(View.GONE);
                viewHolder.ivNumber.setVisibility(View.VISIBLE);
                viewHolder.ivDataMemo.setVisibility(View.GONE);
            } else {
                viewHolder.tvNumber.setVisibility(View.VISIBLE);
                viewHolder.ivNumber.setVisibility(View.GONE);
                viewHolder.ivDataMemo.setVisibility(View.VISIBLE);
                viewHolder.tvNumber.setText(Integer.toString(mTotalCount - (position - 1)));
            }


            if(TextUtils.isEmpty(mSearchWords)) {
                viewHolder.tvTitle.setText(itemData.getTitle());
            } else {
                String strTitle = itemData.getTitle();
                SpannableStringBuilder style = new SpannableStringBuilder(strTitle);
                // Pattern.quote makes the search words match literally, and matching ignores case;
                // searching "app" in "App apps" gives a yellow background to 0–3 and 4–7.
                Pattern pattern = Pattern.compile(Pattern.quote(mSearchWords), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(strTitle);
                while (matcher.find()) {
                    style.setSpan(new BackgroundColorSpan(Color.rgb(255,255,0)), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                viewHolder.tvTitle.setText(style);
            }

            // Lock icon when the view lock is "1"; otherwise the memo icon when all five
            // attachments are empty and the data icon when any is set.
            if (itemData.getViewLock().equals("1")) {
                viewHolder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_lock));
            } else if (TextUtils.isEmpty(itemData.getAttach1())
                    && TextUtils.isEmpty(itemData.getAttach2())
                    && TextUtils.isEmpty(itemData.getAttach3())
                    && TextUtils.isEmpty(itemData.getAttach4())
                    && TextUtils.isEmpty(itemData.getAttach5()) ) {
                viewHolder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data_memo));
            } else {
                viewHolder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data));
            }

            // The reply count appears only when above zero, so 3 becomes "  [3]".
            if (Integer.valueOf(itemData.getRippleCount()) > 0) {
                viewHolder.tvRippleCount.setText("  [" + itemData.getRippleCount() + "]");
                viewHolder.tvRippleCount.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvRippleCount.setText("");
                viewHolder.tvRippleCount.setVisibility(View.GONE);
            }

            // Content preview only for rows that are neither notices nor blind; locked posts show
            // the lock text in place of the content.
            if (!itemData.getIsNotice().equals("Y") && !itemData.getIsBlind().toUpperCase().equals("TRUE")) {
                viewHolder.llContent.setVisibility(View.VISIBLE);
                if (itemData.getViewLock().equals("1")) {
                    viewHolder.tvContent.setText(getString(R.string.lock_comment));
                } else {
                    if(TextUtils.isEmpty(mSearchWords)) {
                        // HTML is rendered and flattened to plain text for the preview.
                        viewHolder.tvContent.setText(Html.fromHtml(itemData.getContent()).toString());
                    } else {
                        SpannableStringBuilder style = new SpannableStringBuilder(Html.fromHtml(itemData.getContent()));
                        Pattern pattern = Pattern.compile(Pattern.quote(mSearchWords), Pattern.CASE_INSENSITIVE);
                        // Matches run on a second parse of the same HTML, so offsets line up with
                        // the styled text.
                        Matcher matcher = pattern.matcher(Html.fromHtml(itemData.getContent()));
                        while (matcher.find())
                        {
                            style.setSpan(new BackgroundColorSpan(Color.rgb(255,255,0)), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        viewHolder.tvContent.setText(style);
                    }
                }

                //답글일 경우
                int nDepth = 0;
                // A depth that fails to parse counts as 0, which hides the reply icon.
                try {
                    nDepth = Integer.valueOf(itemData.getDepth());
                } catch (Exception e) {
                    nDepth = 0;
                }
                if (nDepth > 0) {
                    viewHolder.ivReplay.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Reply icon is indented 16dp per level, so depth 2 gets a 32dp left margin.
                    layoutParams.setMargins((int) Utils.convertDpToPixel(mContext, nDepth * 16), 0, 0, 0);
                    viewHolder.ivReplay.setLayoutParams(layoutParams);
                } else {
                    viewHolder.ivReplay.setVisibility(View.GONE);
                }
                viewHolder.ivMoreMenu.setVisibility(View.GONE);
            } else {
                viewHolder.llContent.setVisibility(View.GONE);
                viewHolder.tvContent.setText("");
                viewHolder.ivMoreMenu.setVisibility(View.GONE);
            }

            // Date row is shown only for notices.
            if (itemData.getIsNotice().equals("Y")) {
                viewHolder.llRegDate.setVisibility(View.VISIBLE);
            } else {
                viewHolder.llRegDate.setVisibility(View.GONE);
            }
            // Writers whose member type is "0" get a non-member label; the writer view is then
            // hidden anyway.
            if (itemData.getMemberType().equals("0")) {
                viewHolder.tvWriter.setText(itemData.getWriter() + "[" + getString(R.string.non_member) + "] | ");
            } else {
                viewHolder.tvWriter.setText(itemData.getWriter() + " | ");
            }
            viewHolder.tvWriter.setVisibility(View.GONE);


            // The first ten characters are taken as a dash-separated year, month and day, so
            // regDate must have at least ten.
            String strRegDate = itemData.getRegDate().substring(0, 10);
            long lgNow = Calendar.getInstance().getTimeInMillis();
            long lgDate = getCalendar(strRegDate).getTimeInMillis();
            // Whole days from local midnight of the post date to now; a post from yesterday read
            // at noon today is 1.5 days, truncated to 1, so it is marked new, while two days back
            // gives 2 and is not.
            long lgDiff = (lgNow - lgDate) / 1000 / (60 * 60 * 24);
            if (lgDiff < 2) {
                //새글로 표시
                viewHolder.ivNew.setVisibility(View.VISIBLE);
                viewHolder.tvRegDate.setTextColor(Color.RED);
            } else {
                viewHolder.tvRegDate.setTextColor(getResources().getColor(R.color.common_list_text_color));
                viewHolder.ivNew.setVisibility(View.GONE);
            }
            viewHolder.tvRegDate.setText(strRegDate);

            viewHolder.tvCount.setText(" | 조회수:" + itemData.getCountNum());

            // No source means no icon and no trailing separator; otherwise the separator is added
            // and one of three icons is chosen by source.
            if (itemData.getWriteFrom().isEmpty()) {
                viewHolder.ivWriteFrom.setVisibility(View.GONE);
                viewHolder.tvRecommand.setText(" | 추천:" + itemData.getRecommandNum());
            } else {
                viewHolder.ivWriteFrom.setVisibility(View.VISIBLE);
                viewHolder.tvRecommand.setText(" | 추천:" + itemData.getRecommandNum() + " | ");
                if (itemData.getWriteFrom().equals("PC-web")) {
                    viewHolder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_pc));
                } else if (itemData.getWriteFrom().equals("mobile-web")) {
                    viewHolder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_mobile));
                } else if (itemData.getWriteFrom().equals("Android-app")) {
                    viewHolder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_app));
                }
            }
        }

        /**
         * Splits a dash-separated date into year, month and day, subtracting one from the month
         * since Calendar months start at 0, at local midnight. Returns null for null or fewer than
         * three parts; a number that fails to parse leaves that field at 0.
         */
        private Calendar getCalendar(String strDate) {
            if (strDate == null) return null;
            String strDateList[] = new String(strDate.trim()).split("-");
            if (strDateList.length < 3) return null;
            int nYear = 0;
            int nMonth = 0;
            int nDay = 0;
            try {
                nYear = Integer.parseInt(strDateList[0]);
                nMonth = Integer.parseInt(strDateList[1])-1;
                nDay = Integer.parseInt(strDateList[2]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            Calendar cal = Calendar.getInstance();
            cal.set(nYear, nMonth, nDay, 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header type; every other position is an item.
            if (position == 0) return ITEM_VIEW_TYPE_HEADER;
            else return ITEM_VIEW_TYPE_ITEM;
        }
    }
}
