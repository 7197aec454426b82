/*
 * Shows a paged, searchable list of board posts of the BANNER_REG community type in a RecyclerView
 * whose first row is a search header. loadBbsList asks Parser for posts. A full load clears and
 * refills mBbsDatas. A scroll-triggered load sends the number and groups of the last loaded post
 * as a cursor and appends the result. The adapter shares mBbsDatas and keeps position 0 for the
 * header, so list index i sits at adapter position i + 1. Swipe refresh, search and results from
 * the write and detail screens either reset the cursor and reload, or patch or remove one row in
 * place.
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

public class CommunityBannerReqFragment extends Fragment {
    private static final String TAG = "CommunityBannerReqFragment";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecylerView;
    private TextView tvNoItem;
    private LinearLayoutManager mLinearLayoutManager;
    private BbsListAdapter mAdapter;
    /**
     * Handed to BbsListAdapter by reference in initControl, so every add, clear or remove here
     * must be followed by a notify call on mAdapter.
     */
    private ArrayList<BbsData> mBbsDatas = new ArrayList<>();
    private LinearLayout llCategoryItem;
    /**
     * Sum of search and notice counts from the last full load. Appended pages leave it unchanged,
     * so row numbers keep counting down across pages.
     */
    int mTotalCount;

    private ProgressSingleDialog progress;
    private Parser mParser;
    private RecyclerViewOnScrollListener scrollListener;

    /**
     * Paging cursor taken from the last loaded post. Together with mGroups, an empty value asks
     * the server for the first page, so every fresh load clears both.
     */
    String mSeqNumber = "";
    String mGroups = "";
    /**
     * Blocks a second scroll-triggered load while one is in flight. Both response callbacks clear
     * it.
     */
    Boolean bMoreLoadingProcess = false;

    private Context mContext;
    /**
     * Position in the bbs_search_type spinner array. It survives header rebuilds and is sent with
     * every request.
     */
    int mSearchType = 0;
    /**
     * Empty means no filter. The adapter also skips highlighting when it is empty.
     */
    String mSearchWords = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        DMCLog.i(null, TAG);

        // onCreateView checks this context before building anything, and webSetting later casts it
        // back to Activity.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, null);
        // Controls and the first load are only set up while attached. Otherwise the bare inflated
        // view is returned with no adapter.
        if (isAdded() && mContext != null) {
            mParser = new Parser();
            initControl(view);
            loadBbsList(true, false);
        }
        return view;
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

        // A new post can land anywhere in the server's order, so the cursor is reset and the first
        // page reloaded without the progress dialog.
        if (requestCode == Constant.BBS_WRITE_REQUEST) {
            if (resultCode == Constant.RESPONSE_SUCCESS) {
                scrollListener.init();
                mSeqNumber = "";
                mGroups = "";
                loadBbsList(false, false);
            }
        } else if (requestCode == Constant.BBS_VIEW_REQUEST) {
            if (resultCode == Constant.RESPONSE_SUCCESS) {
                // Edited fields are copied into the existing object rather than replacing it, so
                // the adapter's shared list reflects the change.
                BbsData bbsData = data.getParcelableExtra("data");
                for (int n = 0; n < mBbsDatas.size(); n++) {
                    if (mBbsDatas.get(n).getNumber().equals(bbsData.getNumber())) {
                        mBbsDatas.get(n).setTitle(bbsData.getTitle());
                        mBbsDatas.get(n).setContent(bbsData.getContent());
                        mBbsDatas.get(n).setCountNum(bbsData.getCountNum());
                        mBbsDatas.get(n).setRecommandNum(bbsData.getRecommandNum());
                        mBbsDatas.get(n).setRippleCount(bbsData.getRippleCount());
                        mBbsDatas.get(n).setViewLock(bbsData.getViewLock());
                        mBbsDatas.get(n).setAdChkFlag(bbsData.getAdChkFlag());
                        mBbsDatas.get(n).setAttach1(bbsData.getAttach1());
                        mBbsDatas.get(n).setAttach2(bbsData.getAttach2());
                        mBbsDatas.get(n).setAttach3(bbsData.getAttach3());
                        mBbsDatas.get(n).setAttach4(bbsData.getAttach4());
                        mBbsDatas.get(n).setAttach5(bbsData.getAttach5());

                        // Offset by one for the header row: list index 0 is adapter position 1.
                        mAdapter.notifyItemChanged(n + 1);
                        break;
                    }
                }
            } else  if(resultCode == Constant.RESPONSE_DELETE_SUCCESS) {
                if (data != null) {
                    BbsData bbsData = data.getParcelableExtra("data");
                    DMCLog.d(null, "bbsData.getNumber() == " + bbsData.getNumber());
                    for (int i = 0; i < mBbsDatas.size(); i++) {
                        if (mBbsDatas.get(i).getNumber().equals(bbsData.getNumber())) {
                            mBbsDatas.remove(i);
                            // Same header offset. For example, removing list index 2 notifies
                            // adapter position 3.
                            mAdapter.notifyItemRemoved(i + 1);
                            break;
                        }
                    }
                }
            } else if (resultCode == Constant.RESPONSE_REPLY_SUCCESS) {
                // A reply is inserted among existing posts at a place only the server knows, so
                // the list is rebuilt from the first page.
                scrollListener.init();
                mSeqNumber = "";
                mGroups = "";
                loadBbsList(false, false);
            }
        }
    }

    private void initControl(View view) {
        mSwipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts paging from the top and shows the progress dialog.
                scrollListener.init();
                mSeqNumber = "";
                mGroups = "";
                loadBbsList(true, false);
            }
        });

        mRecylerView = (RecyclerView) view.findViewById(R.id.recycler_view_bbs);
        mRecylerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLinearLayoutManager);
        mRecylerView.setItemAnimator(new DefaultItemAnimator());
        // The page number passed in is not used. loadBbsList derives the cursor from the last item
        // instead.
        scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadBbsList(false, true);
            }
        };
        mRecylerView.setOnScrollListener(scrollListener);

        tvNoItem = (TextView) view.findViewById(R.id.tv_no_item);

        // Built in code rather than inflated. It is the container initHeaderView fills and the
        // header row reparents.
        llCategoryItem = new LinearLayout(mContext);
        LinearLayout.LayoutParams linearLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llCategoryItem.setLayoutParams(linearLayoutparams);
        llCategoryItem.setOrientation(LinearLayout.VERTICAL);

        // The adapter is created once over mBbsDatas. Later loads only mutate that list and
        // notify.
        mAdapter = new BbsListAdapter(mContext, mBbsDatas);
        mRecylerView.setAdapter(mAdapter);
    }

    private void initHeaderView() {
        // Called after every successful response, so old content is cleared first to keep a single
        // header view.
        llCategoryItem.removeAllViews();

        View viewHeader = ((LayoutInflater)  mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_bbs_search_view, null);
        Spinner spinner = (Spinner)viewHeader.findViewById(R.id.sp_bbs_search);
        spinner.setPrompt(getString(R.string.bbs_search_title));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.bbs_search_type, R.layout.layout_spinner_view);
        adapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only stored here. The new type takes effect on the next search click.
                mSearchType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the chosen type after the header is rebuilt, which would otherwise reset the
        // spinner to its first entry.
        spinner.setSelection(mSearchType);
        final EditText etSearchWord = (EditText)viewHeader.findViewById(R.id.et_bbs_search);
        // Puts the last searched words back into the freshly inflated field.
        if (!mSearchWords.isEmpty()) {
            etSearchWord.setText(mSearchWords);
        }
        LinearLayout llSearch = (LinearLayout) viewHeader.findViewById(R.id.ll_bbs_search);
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search starts a new result set: it stores the typed words, clears the cursor
                // and loads the first page with progress.
                scrollListener.init();
                mSearchWords = etSearchWord.getText().toString() ;
                mSeqNumber = "";
                mGroups = "";
                loadBbsList(true, false);
            }
        });
        hideKeyboard(etSearchWord);

        // #PRICE_VIEW#
        LinearLayout llProductPrice = (LinearLayout) viewHeader.findViewById(R.id.ll_bbs_product_price);
        llProductPrice.setVisibility(View.VISIBLE);

        WebView wvProductPrice = (WebView)viewHeader.findViewById(R.id.wv_bbs_prodect_price);
        webSetting(wvProductPrice);
        // Reloaded on every header rebuild, that is, after each successful list response.
        wvProductPrice.loadUrl(ParserInfo.SERVER_URL_HTTP + "/bbs_cs_price.php");

        // #CUSTOMER_CENTER_VIEW#
        LinearLayout llCustCenter = (LinearLayout) viewHeader.findViewById(R.id.ll_customer_center);
        // The customer-center row is hidden, though its dial listener is still attached.
        llCustCenter.setVisibility(View.GONE);
        llCustCenter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-0000"));
                startActivity(intent);
            }
        });

        llCategoryItem.addView(viewHeader);
    }

    private void hideKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager)  mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && et != null){
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * bProgress shows the dialog. bMoreLoading switches to append mode, which fills the cursor
     * from the last loaded post before the request.
     */
    private void loadBbsList(Boolean bProgress, boolean bMoreLoading) {

        if (bProgress) {
            showLoadingProgress();
        }
        if (bMoreLoading) {
            // An empty list is not paged: its first page comes with the load.
            if (bMoreLoadingProcess || mBbsDatas.size() == 0) return;
            bMoreLoadingProcess = true;
            if (mBbsDatas.size() > 0) {
                int lastIndex = mBbsDatas.size() - 1;
                // The cursor is the last post's number and groups, so the next page continues
                // after it.
                mSeqNumber = mBbsDatas.get(lastIndex).getNumber();
                mGroups= mBbsDatas.get(lastIndex).getGroups();
            }
        }

        mParser.getBbsCsSearchList(bMoreLoading, Constant.communityType.BANNER_REG.ordinal(), mSeqNumber, mGroups, mSearchType, mSearchWords, new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                // The dialog and refresh spinner are stopped before the attachment check, so they
                // are cleared even if the fragment has left its activity.
                hideLoadingProgress();

                Activity activity = getActivity();
                mSwipeRefreshLayout.setRefreshing(false);
                // List and header updates run only while attached, since getString and view access
                // need a live fragment.
                if (activity != null && isAdded()) {
                    if (response instanceof BbsSearchResult) {
                        BbsSearchResult result = (BbsSearchResult) response;
                        if (result.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                            if (bMoreLoading) {
                                // An appended page keeps mTotalCount, so numbering continues
                                // downward from the previous rows.
                                for (BbsData data : result.getBbsDatas()) {
                                    mBbsDatas.add(data);
                                }
                            } else {
                                // Example: 40 search results plus 3 notices gives 43, so the first
                                // row is numbered 43.
                                mTotalCount = result.getSearchListCount() + result.getNoticeListCount();
                                mBbsDatas.clear();
                                mBbsDatas.addAll(result.getBbsDatas());
                            }
                            // Rebuilding the header here also reloads the price WebView and
                            // reattaches the search listeners.
                            initHeaderView();
                            mRecylerView.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();

                            // The header row still shows when the list is empty, because
                            // getItemCount adds one.
                            if (mBbsDatas.size() == 0) {
                                tvNoItem.setVisibility(View.VISIBLE);
                            } else {
                                tvNoItem.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-OK result code leaves the current list untouched and only
                            // shows a toast.
                            Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Cleared whatever the outcome, so a failed or rejected page does not block later
                // scroll loads.
                bMoreLoadingProcess = false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                bMoreLoadingProcess = false;
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);
                if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One dialog instance is reused. Any exception from show() is swallowed.
     */
    private void showLoadingProgress() {
        if(progress != null) {
            try {
                progress.show();
            } catch(Exception e) {
            }
        } else {
            // The dialog is created on first use. Its cancel callback dismisses that same
            // instance.
            progress = ProgressSingleDialog.dialogShow(getActivity(),
                    getString(R.string.loading),
                    new ProgressSingleDialog.OnCancelInterface() {
                        @Override
                        public void onCancel() {
                            progress.dismiss();
                        }
                    });
        }
    }

    private void hideLoadingProgress() {
        if(progress != null) {
            if(progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void webSetting(WebView webView) {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Exposed to page scripts under the name "client". The cast holds because mContext is the
        // Activity passed to onAttach.
        webView.addJavascriptInterface(new Javascript( (Activity) mContext, mContext), "client");
        webView.setWebViewClient(new WebClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        // Skipping the cache means the price page is fetched fresh on each header rebuild.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from Lollipop, so older devices keep their default
            // mixed-content handling.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long click stops text selection in the page.
                return true; 	// true : no selection
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // Page alerts are shown as native, non-cancelable dialogs. Returning true tells
                // WebView the app handles the alert, and the page stays paused until
                // result.confirm() runs.
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                // A confirm() from the page maps to OK and Cancel buttons, which call confirm or
                // cancel on the JsResult.
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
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

        /**
         * Returning false lets the WebView load every URL itself. The override only logs it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)  {

            DMCLog.i(null, TAG, "call shouldOverrideUrlLoading() = "+url);
            return false;
        }

    }

    /**
     * Object registered with the WebView. It only holds the activity and context it was given.
     */
    private class Javascript {
        Activity mActivity = null;
        Context mContext = null;

        Javascript(Activity activity, Context context) {
            mActivity = activity;
            mContext = context;
        }
    }

    /**
     * Position 0 is always the header and position n is list item n - 1. Every index conversion in
     * this file depends on that offset.
     */
    public class BbsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int ITEM_VIEW_TYPE_HEADER = 0;
        private final int ITEM_VIEW_TYPE_ITEM = 1;
        private Context mContext;
        private ArrayList<BbsData> mData;
        public BbsListAdapter(Context context, ArrayList<BbsData> data) {
            mContext = context;
            mData = data;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_VIEW_TYPE_HEADER;
            }else {
                return ITEM_VIEW_TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            // The header row is counted on top of the posts: 20 posts give 21 rows, and an empty
            // list still gives 1.
            return mData.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view = null;
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item_header, parent, false);
                holder = new HeaderHolder(view);
            }else if (viewType == ITEM_VIEW_TYPE_ITEM) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_bbs_item, parent, false);
                holder = new ViewHolder(view);
            }

            parent.setTag(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each row's view is tagged with its adapter position at bind time.
            holder.itemView.setTag(position);
            if (holder instanceof HeaderHolder) {
                onBindHeaderView((HeaderHolder) holder, position);
            } else if (holder instanceof ViewHolder) {
                onBindBbsViewHolder((ViewHolder) holder, position);
            }
        }

        private void onBindHeaderView(HeaderHolder holder, int pos) {
            // Moves the shared llCategoryItem into this header, clearing the old child first so
            // only one copy shows.
            holder.llCategoryHeader.removeAllViews();
            holder.llCategoryHeader.addView(llCategoryItem);
        }

        public void onBindBbsViewHolder(ViewHolder vh, int pos) {
            // Adapter position minus the header gives the list index.
            BbsData item = mData.get(pos - 1);
            if (item != null) {
                // Notices show an icon in place of the running number and no attachment or lock
                // icon.
                if (item.getIsNotice().equals("Y")) {
                    vh.tvNumber.setVisibility(View.GONE);
                    vh.ivNumber.setVisibility(View.VISIBLE);
                    vh.ivDataMemo.setVisibility(View.GONE);
                } else {
                    vh.tvNumber.setVisibility(View.VISIBLE);
                    vh.ivNumber.setVisibility(View.GONE);
                    vh.ivDataMemo.setVisibility(View.VISIBLE);
                    // Counts down from the total: with mTotalCount 43, position 1 shows 43 and
                    // position 5 shows 39. Notices also use up indexes.
                    vh.tvNumber.setText(Integer.toString(mTotalCount - (pos - 1)));
                }

                if(TextUtils.isEmpty(mSearchWords)) {
                    vh.tvTitle.setText(item.getTitle());
                } else {
                    String textSet = item.getTitle();
                    SpannableStringBuilder spanText = new SpannableStringBuilder(textSet);
                    Pattern patten = null;
                    Matcher matcher = null;
                    // Quoting makes regex characters in the search words match literally, and
                    // matching ignores case.
                    patten = Pattern.compile(Pattern.quote(mSearchWords), Pattern.CASE_INSENSITIVE);
                    matcher = patten.matcher(textSet);
                    while (matcher.find()) {
                        // Every match in the title gets a yellow background.
                        spanText.setSpan(new BackgroundColorSpan(Color.rgb(255,255,0)), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    vh.tvTitle.setText(spanText);
                }
                // A locked post shows the lock icon. Otherwise the icon depends on whether any of
                // the five attachment fields is filled.
                if(item.getViewLock().equals("1")) {
                    vh.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_lock));
                } else {
                    if(TextUtils.isEmpty(item.getAttach1()) &&
                            TextUtils.isEmpty(item.getAttach2()) &&
                            TextUtils.isEmpty(item.getAttach3()) &&
                            TextUtils.isEmpty(item.getAttach4()) &&
                            TextUtils.isEmpty(item.getAttach5())) {
                        vh.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data_memo));
                    } else {
                        vh.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data));
                    }
                }
                int count = 0;
                // A positive comment count is shown in brackets after the title. Zero hides the
                // view.
                count = Integer.valueOf(item.getRippleCount()).intValue();
                if(count > 0) {
                    vh.tvRippleCount.setText("  [" + item.getRippleCount() + "]");
                    vh.tvRippleCount.setVisibility(View.VISIBLE);
                } else {
                    vh.tvRippleCount.setText("");
                    vh.tvRippleCount.setVisibility(View.GONE);
                }

                // Notices and posts whose blind flag reads TRUE in any case hide the content block
                // and the more-menu.
                if (item.getIsNotice().equals("Y") || item.getIsBlind().toUpperCase().equals("TRUE")) {
                    vh.llContent.setVisibility(View.GONE);
                    vh.tvContent.setText("");
                    vh.ivMoreMenu.setVisibility(View.GONE);
                } else {
                    vh.llContent.setVisibility(View.VISIBLE);
                    // A locked post shows a fixed lock message instead of its content.
                    if(item.getViewLock().equals("1")) {
                        vh.tvContent.setText(getString(R.string.lock_comment));
                    } else {
                        if(TextUtils.isEmpty(mSearchWords)) {
                            vh.tvContent.setText(Html.fromHtml(item.getContent()).toString());
                        } else {
                            // HTML is converted to plain text, and the search runs on that same
                            // converted text, so match offsets line up with spanText.
                            SpannableStringBuilder spanText = new SpannableStringBuilder(Html.fromHtml(item.getContent()));
                            Pattern patten = null;
                            Matcher matcher = null;
                            patten = Pattern.compile(Pattern.quote(mSearchWords), Pattern.CASE_INSENSITIVE);
                            matcher = patten.matcher(Html.fromHtml(item.getContent()));
                            while (matcher.find()) {
                                spanText.setSpan(new BackgroundColorSpan(Color.rgb(255,255,0)), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                            vh.tvContent.setText(spanText);
                        }
                    }

                    int depth = 0;
                    try {
                        // A depth that does not parse stays 0, so the row gets no reply indent.
                        depth = Integer.valueOf(item.getDepth()).intValue();
                    } catch (Exception e) { }

                    if (depth > 0) {
                        vh.ivReplay.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params
                                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
                        // Indents 16 dp per reply level: depth 2 gives a 32 dp left margin before
                        // the reply icon.
                        params.setMargins((int)Utils.convertDpToPixel(mContext, depth * 16), 0, 0, 0);
                        vh.ivReplay.setLayoutParams(params);
                    } else {
                        vh.ivReplay.setVisibility(View.GONE);
                    }

                    vh.ivMoreMenu.setVisibility(View.GONE);
                }

                // The date row is shown only for notices.
                if (item.getIsNotice().equals("Y")) {
                    vh.llRegDate.setVisibility(View.VISIBLE);
                } else {
                    vh.llRegDate.setVisibility(View.GONE);
                }

                // A member type of "0" adds the non-member label. The writer view is hidden right
                // after either way.
                if (item.getMemberType().equals("0")) {
                    vh.tvWriter.setText(item.getWriter() + "[" + getString(R.string.non_member) + "] | ");
                } else {
                    vh.tvWriter.setText(item.getWriter() + " | ");
                }

                vh.tvWriter.setVisibility(View.GONE);
                // Expects regDate to begin with a year-month-day date, and keeps only those first
                // ten characters.
                String strWriteDate = item.getRegDate().substring(0,10);
                Calendar current = Calendar.getInstance();
                // Measured from midnight of the write date. A post from yesterday, seen at 15:00
                // today, is about 39 hours old: diffDays is 1, so it is marked new. Anything 48
                // hours or more past that midnight is not.
                long diffSec = (current.getTimeInMillis() - getCalendar(strWriteDate).getTimeInMillis()) / 1000; //초 차이
                long diffDays = diffSec / (24*60*60); //일자수 차이

                if (diffDays < 2) {
                    vh.ivNew.setVisibility(View.VISIBLE);
                    vh.tvRegDate.setTextColor(Color.RED);
                } else {
                    vh.tvRegDate.setTextColor(getResources().getColor(R.color.common_list_text_color));
                    vh.ivNew.setVisibility(View.GONE);
                }

                vh.tvRegDate.setText(strWriteDate);
                vh.tvCount.setText(" | 조회수:" + item.getCountNum());
                // An empty source hides the icon and drops the trailing separator. PC-web,
                // mobile-web and Android-app each pick their own icon.
                if (item.getWriteFrom().isEmpty()) {
                    vh.ivWriteFrom.setVisibility(View.GONE);
                    vh.tvRecommand.setText( " | 추천:" + item.getRecommandNum());
                } else {
                    vh.ivWriteFrom.setVisibility(View.VISIBLE);
                    vh.tvRecommand.setText( " | 추천:" + item.getRecommandNum() + " | ");
                    if(item.getWriteFrom().equals("PC-web")) {
                        vh.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_pc));
                    } else if(item.getWriteFrom().equals("mobile-web")) {
                        vh.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_mobile));
                    } else if(item.getWriteFrom().equals("Android-app")) {
                        vh.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_app));
                    }
                }
            }
        }

        /**
         * Parses a hyphen-separated year, month and day. Fewer than three parts returns null, and
         * a part that fails to parse leaves its field at 0.
         */
        private Calendar getCalendar(String date){
            if (date == null) return null;

            String[] splitDate = new String(date.trim()).split("-");
            if (splitDate.length < 3) return null;

            Calendar result = Calendar.getInstance();

            int year = 0;
            int month = 0;
            int day = 0;
            try {
                year = Integer.parseInt(splitDate[0]);
                // Calendar months are zero-based, so a month part of 03 becomes index 2.
                month = Integer.parseInt(splitDate[1]) - 1; // index based month(0 ~ 11)
                day = Integer.parseInt(splitDate[2]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The time is set to exactly midnight, milliseconds included, so age is counted from
            // the start of that day.
            result.set(year, month, day, 0, 0, 0);
            result.set(Calendar.MILLISECOND, 0);
            return result;
        }

        /**
         * Holds one post row's views and opens the detail screen on tap.
         */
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
                    public void onClick(View v) {
                        // Maps the tapped adapter position back to its list index. Only posts
                        // whose blind flag reads FALSE open the detail screen; the rest show a
                        // caution toast.
                        if (mData.get(getPosition() - 1).getIsBlind().toUpperCase().equals("FALSE")) {
                            Intent intent = new Intent(mContext, BbsDetailActivity.class);
                            intent.putExtra("data", mData.get(getPosition() - 1));
                            intent.putExtra("search_words", mSearchWords);
                            // Started from the fragment, so the result comes back to this
                            // fragment's onActivityResult as BBS_VIEW_REQUEST.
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
        /**
         * The inner header area is always hidden. Only the category container is used, to host
         * llCategoryItem.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {
            public LinearLayout llCategoryHeader;
            public LinearLayout llHeader;

            public HeaderHolder(View itemView) {
                super(itemView);
                llCategoryHeader = (LinearLayout) itemView.findViewById(R.id.ll_category_header);
                llHeader = (LinearLayout) itemView.findViewById(R.id.ll_header);
                llHeader.setVisibility(View.GONE);
            }
        }
    }
}
