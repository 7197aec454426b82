/*
 * Shows a pull-to-refresh, paged and searchable list of board posts of the FIND_FRIEND community
 * type. The list is shown only to a logged-in user whose member type is not COMPANY_MEMBER and
 * whose gender type is "girl"; anyone else sees login notices instead. loadBbsList asks Parser for
 * a page and fills mBbsDatas. BbsListAdapter reads that same list, with a search header at
 * position 0 and post i at position i+1. Refresh, search, write, delete and vote each call
 * scrollListener.init(), clear the mSeqNumber cursor and reload the first page, while scrolling
 * appends pages after the last post's number. Modify and delete go through a password check,
 * getBbsListCheck, before the write screen opens or setBbsDetailDelete runs, and onActivityResult
 * applies what the detail, write and login screens report back.
 */
package com.welrelio.apps.playstoreno2.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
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
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.CommonDialog;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.RecyclerViewOnScrollListener;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.detail.BbsDetailActivity;
import com.welrelio.apps.playstoreno2.detail.BbsWriteActivity;
import com.welrelio.apps.playstoreno2.login.LoginActivity;
import com.welrelio.apps.playstoreno2.network.data.BbsData;
import com.welrelio.apps.playstoreno2.network.data.BbsDataResult;
import com.welrelio.apps.playstoreno2.network.data.BbsSearchResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment state lives in the fields below; mBbsDatas is the same list object the adapter holds,
 * so it is only changed in place (add, clear, addAll, remove) and never reassigned.
 */
public class CommunityFriendFragment extends Fragment {
    private static final String TAG = CommunityFriendFragment.class.getSimpleName();

    /**
     * Set in onAttach and used for every toast, dialog, preference lookup and system service here,
     * so it stays null until the fragment is attached; onCreateView checks this.
     */
    private Context mContext;
    
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecylerView;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerViewOnScrollListener scrollListener;
    private BbsListAdapter mAdapter;
    /**
     * Posts below the header row; index i in this list is adapter position i+1, so every notify
     * call and every position lookup adds or subtracts one.
     */
    private ArrayList<BbsData> mBbsDatas = new ArrayList<BbsData>();
    /**
     * Created lazily by the first showLoadingProgress call and reused after that.
     */
    private ProgressSingleDialog progress;
    private Parser mParser;
    private LinearLayout llNeedToLogin;
    private LinearLayout llNeedToGeneralLogin;
    
    private LinearLayout llCategoryItem;
    private TextView tvNoItem;

    /**
     * Paging cursor sent with every list request: empty asks for the first page, and a load-more
     * sets it to the number of the last loaded post.
     */
    String mSeqNumber = "";
    /**
     * Lets only one load-more request run at a time; it is set before the request and cleared in
     * both response callbacks.
     */
    Boolean bMoreLoadingProcess = false;
    /**
     * Password sent by getBbsListCheck and setBbsDetailDelete; it comes either from the text typed
     * into showEditDialog or from the stored password of the user's own post.
     */
    String mEditString = "";
    
    /**
     * Spinner position within R.array.bbs_search_type; it is kept here so each rebuild of the
     * header can restore the selection.
     */
    int mSearchType = 0;
    /**
     * Current search words; empty means no search filter and no title highlighting.
     */
    String mSearchWords = "";
    /**
     * Search count plus notice count from the last first-page load; onBindBbsViewHolder numbers
     * rows downward from it.
     */
    int mTotalCount;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DMCLog.i(null, TAG);

        // The hosting activity serves as the context for all later work.
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, null);
        if (isAdded() && mContext != null) {
            // Must exist before the loadBbsList call below, which sends its request through it.
            mParser = new Parser();

            // Binds the views and the adapter first, because the visibility changes below and the
            // load callbacks touch those views.
            initControl(view);

                // Eligibility test, repeated in onActivityResult and onRefresh: logged in, not a
                // company member, and gender type equal to "girl". equals is called on the
                // returned gender value, so that value must not be null.
                if(SettingInfo.getLogin(mContext) && 
                        UserInfo.getUserMemberType(mContext) != Constant.MemberType.COMPANY_MEMBER.ordinal() && UserInfo.getUserGenderType(mContext).equals("girl")){
                    llNeedToGeneralLogin.setVisibility(View.GONE);
                    loadBbsList(true,false);
                } else{
                    // Ineligible users always see the general-login notice; the login prompt
                    // appears only when nobody is logged in.
                    if(SettingInfo.getLogin(mContext)){
                        llNeedToLogin.setVisibility(View.GONE);
                    } else {
                        llNeedToLogin.setVisibility(View.VISIBLE);
                    }
                    // The list and the empty-list text are hidden so that only the notices remain
                    // visible.
                    mRecylerView.setVisibility(View.GONE);
                    tvNoItem.setVisibility(View.GONE);
                    llNeedToGeneralLogin.setVisibility(View.VISIBLE);
                }
        }

        return view;
    }
    
    /**
     * These overrides only call the superclass and add no behaviour.
     */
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
        // A successful write reloads the list from the first page without the progress dialog.
        if (requestCode == Constant.BBS_WRITE_REQUEST) {
            if(resultCode == Constant.RESPONSE_SUCCESS){
                // Clearing the scroll listener and the cursor together makes the next request
                // fetch the first page again; the same pair appears before every fresh load.
                scrollListener.init();
                mSeqNumber = "";
                loadBbsList(false,false);
            } 
        } else if (requestCode == Constant.BBS_VIEW_REQUEST) {
            if(resultCode == Constant.RESPONSE_SUCCESS){
                // The detail screen returns the edited post; it is matched by number, and the list
                // entry is patched field by field instead of being reloaded.
                BbsData bbsData = data.getParcelableExtra("data");
                for (int i = 0; i < mBbsDatas.size(); i++) {
                    if (mBbsDatas.get(i).getNumber().equals(bbsData.getNumber())) {
                        mBbsDatas.get(i).setTitle(bbsData.getTitle());
                        mBbsDatas.get(i).setContent(bbsData.getContent());
                        mBbsDatas.get(i).setCountNum(bbsData.getCountNum());
                        mBbsDatas.get(i).setRecommandNum(bbsData.getRecommandNum());
                        mBbsDatas.get(i).setRippleCount(bbsData.getRippleCount());
                        mBbsDatas.get(i).setViewLock(bbsData.getViewLock());
                        mBbsDatas.get(i).setAdChkFlag(bbsData.getAdChkFlag());
                        mBbsDatas.get(i).setAttach1(bbsData.getAttach1());
                        mBbsDatas.get(i).setAttach2(bbsData.getAttach2());
                        mBbsDatas.get(i).setAttach3(bbsData.getAttach3());
                        mBbsDatas.get(i).setAttach4(bbsData.getAttach4());
                        mBbsDatas.get(i).setAttach5(bbsData.getAttach5());
                        // Plus one skips the header row: data index 0 is adapter position 1.
                        mAdapter.notifyItemChanged(i+1);
                        break;
                    }
                }
            } else if(resultCode == Constant.RESPONSE_DELETE_SUCCESS){
                if (data != null) {
                    BbsData bbsData = data.getParcelableExtra("data");
                    DMCLog.d(null, "bbsData.getNumber() == " + bbsData.getNumber());
                    for (int i = 0; i < mBbsDatas.size(); i++) {
                        if (mBbsDatas.get(i).getNumber().equals(bbsData.getNumber())) {
                            mBbsDatas.remove(i);
                            // The same header offset applies here, so removing index 2 animates
                            // out adapter position 3.
                            mAdapter.notifyItemRemoved(i+1);
                            break;
                        }
                    }
                }
            }  
        } else if (resultCode == Constant.LOGIN_SUCCESS_RESULT_CODE) {
            if(SettingInfo.getLogin(mContext) && 
                    UserInfo.getUserMemberType(mContext) != Constant.MemberType.COMPANY_MEMBER.ordinal() && UserInfo.getUserGenderType(mContext).equals("girl")){
                llNeedToGeneralLogin.setVisibility(View.GONE);
                
                scrollListener.init();
                mSeqNumber = "";
                loadBbsList(true,false);
            } else{
                if(SettingInfo.getLogin(mContext)){
                    llNeedToLogin.setVisibility(View.GONE);
                } else {
                    llNeedToLogin.setVisibility(View.VISIBLE);
                }
                mRecylerView.setVisibility(View.GONE);
                tvNoItem.setVisibility(View.GONE);
                llNeedToGeneralLogin.setVisibility(View.VISIBLE);
            }
            // After any login result, receivers of this custom action are told about the login,
            // whether or not the list became visible.
            Intent loginIntent = new Intent("com.welrelio.apps.playstoreno2.intent.action.login");
            mContext.sendBroadcast(loginIntent);
        }
    }

    /**
     * Finds and wires every view and creates the adapter; it must run before any load, because the
     * load callbacks use mSwipeRefreshLayout, mRecylerView and tvNoItem.
     */
    private void initControl(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh applies the same eligibility test as onCreateView before
                // reloading from the first page with the progress dialog.
                if(SettingInfo.getLogin(mContext) && 
                        UserInfo.getUserMemberType(mContext) != Constant.MemberType.COMPANY_MEMBER.ordinal() && UserInfo.getUserGenderType(mContext).equals("girl")){
                    llNeedToGeneralLogin.setVisibility(View.GONE);
                    scrollListener.init();
                    mSeqNumber = "";
                    loadBbsList(true,false);
                } else{
                    if(SettingInfo.getLogin(mContext)){
                        llNeedToLogin.setVisibility(View.GONE);
                    } else {
                        llNeedToLogin.setVisibility(View.VISIBLE);
                    }
                    mRecylerView.setVisibility(View.GONE);
                    tvNoItem.setVisibility(View.GONE);
                    llNeedToGeneralLogin.setVisibility(View.VISIBLE);
                    // With no request started on this path, the spinner has to be stopped here,
                    // because no callback will stop it.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mRecylerView = (RecyclerView) view.findViewById(R.id.recycler_view_bbs);
        mRecylerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLinearLayoutManager);
        mRecylerView.setItemAnimator(new DefaultItemAnimator());

        llNeedToGeneralLogin = (LinearLayout) view.findViewById(R.id.ll_need_to_general_login);
        llNeedToLogin = (LinearLayout) view.findViewById(R.id.ll_need_to_login);
        llNeedToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent intent = new Intent(mContext, LoginActivity.class);
                // Request code 0 matches neither board request, so the result falls to the
                // LOGIN_SUCCESS_RESULT_CODE branch of onActivityResult.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        
        // The page number passed in is ignored; loadBbsList takes its cursor from the last loaded
        // post instead.
        scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadBbsList(false,true);
            }
        };
        mRecylerView.setOnScrollListener(scrollListener);

        tvNoItem = (TextView) view.findViewById(R.id.tv_no_item);
        
        // A single container built in code; initHeaderView fills it, and the header holder hosts
        // it at position 0.
        llCategoryItem = new LinearLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llCategoryItem.setLayoutParams(lp);
        llCategoryItem.setOrientation(LinearLayout.VERTICAL);
        
        // The adapter gets the same list instance that the load callbacks change.
        mAdapter = new BbsListAdapter(mContext, mBbsDatas);
        mRecylerView.setAdapter(mAdapter);
    }

    /**
     * Rebuilds the search bar inside llCategoryItem after each successful load, restoring the
     * stored search type and words so the rebuild does not lose them.
     */
    private void initHeaderView(){
        llCategoryItem.removeAllViews();
        
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View categoryView = inflater.inflate(R.layout.layout_bbs_search_view, null);
        
        Spinner spSearch = (Spinner) categoryView.findViewById(R.id.sp_bbs_search);
        spSearch.setPrompt(getString(R.string.bbs_search_title));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, 
                R.array.bbs_search_type, R.layout.layout_spinner_view);
        adapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
        spSearch.setAdapter(adapter);
        spSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
              // Only the index is stored; it is sent as the search type on the next load.
              mSearchType = position;
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
        });
        // Restores the type chosen before this rebuild.
        spSearch.setSelection(mSearchType);
        
        final EditText etSearchWord = (EditText) categoryView.findViewById(R.id.et_bbs_search);
        // The stored words are put back so the field still shows the active search after a reload.
        if (!mSearchWords.isEmpty())
        	etSearchWord.setText(mSearchWords);

        LinearLayout llSearch = (LinearLayout) categoryView.findViewById(R.id.ll_bbs_search);
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search resets paging and reads the words at click time, so the typed text
                // takes effect only when this button is pressed.
                scrollListener.init();
                mSeqNumber = "";
                mSearchWords = etSearchWord.getText().toString();
                loadBbsList(true, false);
            }
        });
        // Hides the soft keyboard through the field's window token after the bar is rebuilt.
        hideKeyboard(etSearchWord);
        // onBindHeaderView moves this container into the header row, so the new bar appears on the
        // next bind.
        llCategoryItem.addView(categoryView);
    }

    private void hideKeyboard(EditText etSearchWord) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Either value being null skips the call.
        if(inputMethodManager != null && etSearchWord != null) {
            inputMethodManager.hideSoftInputFromWindow(etSearchWord.getWindowToken(), 0);
        }
    }
    
    /**
     * bProgress shows the dialog and bMore appends the next page. Without bMore, the current
     * mSeqNumber is sent as it stands, which is why every caller clears it first.
     */
    private void loadBbsList(Boolean bProgress, boolean bMore){
        if(bProgress) showLoadingProgress();
        if(bMore){
            // An empty list is not paged: its first page comes with the load.
            if(bMoreLoadingProcess || mBbsDatas.size() == 0) return;
            // Set before the request, so onLoadMore calls made while the list keeps scrolling
            // return early until a callback clears the flag.
            bMoreLoadingProcess = true;
            if(mBbsDatas.size() > 0) {
                int idx = mBbsDatas.size() - 1;
                // The last post's number becomes the cursor: a list that ends with post number
                // "1234" sends "1234" for the next page.
                mSeqNumber = mBbsDatas.get(idx).getNumber(); 
            }
        }
        
        // The board type is sent as the ordinal of FIND_FRIEND, along with the cursor, search type
        // and search words.
        mParser.getBbsSearchList(bMore, Constant.communityType.FIND_FRIEND.ordinal(),
        		mSeqNumber, mSearchType, mSearchWords, new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                // Safe to call even when no dialog is open, because hideLoadingProgress checks
                // isShowing.
                hideLoadingProgress();
                Activity activity = getActivity();
                mSwipeRefreshLayout.setRefreshing(false);
                // A response that arrives after detaching, or that has another type, is dropped;
                // the load-more flag is still cleared below.
                if(activity != null && isAdded() && response instanceof BbsSearchResult){
                	BbsSearchResult result = (BbsSearchResult) response;
                        if(result.getResultCode() == Constant.SERVER_RESPONSE_OK ) {
                            // A load-more appends the new posts; a fresh load replaces the list
                            // and the total, so row numbers stay the same across the pages that
                            // follow.
                            if(bMore) {
                                for(BbsData data : result.getBbsDatas()){
                                    mBbsDatas.add(data);
                                } 
                            } else {
                            	// For example, 40 search results plus 3 notices give a total of
                            	// 43.
                            	mTotalCount = result.getSearchListCount() + result.getNoticeListCount();
                                mBbsDatas.clear();
                                mBbsDatas.addAll(result.getBbsDatas());    
                            }

                        	// The header is rebuilt on every successful load, so the search bar
                        	// always reflects the current type and words.
                        	initHeaderView();
                        	mRecylerView.setVisibility(View.VISIBLE);
                            // A full refresh rebinds the header row as well as the posts.
                            mAdapter.notifyDataSetChanged();

                            // An empty result keeps the header and shows the no-item text below
                            // it.
                            if(mBbsDatas.size() == 0 ) {
                                tvNoItem.setVisibility(View.VISIBLE);
                            } else {
                                tvNoItem.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-OK result code leaves the list unchanged and only shows a
                            // toast.
                            Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                }

                // Reached on every response path, including error codes and a detached fragment,
                // so paging never stays locked.
                bMoreLoadingProcess = false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures also release the paging lock and stop both progress indicators.
                bMoreLoadingProcess = false;
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);
                // isAdded guards getString, which needs an attached fragment.
                if (isAdded()) Toast.makeText(mContext,getString(R.string.process_error),Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Checks mEditString against the server for this post. On success a modify opens the write
     * screen in MODIFY mode, and a delete goes on to setBbsDetailDelete. On failure it shows a
     * toast and opens the password dialog again, which clears mEditString.
     */
    private void getBbsListCheck(final boolean bModify, final BbsData bbsData){
        showLoadingProgress();
        String actType = String.valueOf(Constant.communityType.FIND_FRIEND.ordinal());
        String number = bbsData.getNumber();
        // The caller must fill mEditString before this method runs.
        String passWord = mEditString;
        mParser.getBbsListCheck(actType, number, passWord, new ResponseListener() {
            
            @Override
            public void onResponse(IJsonData resultObj) {
                if(resultObj instanceof BbsDataResult){
                    BbsDataResult result = (BbsDataResult) resultObj;
                    if(result.getResultCode() == Constant.SERVER_RESPONSE_OK ) {
                        // Only the modify path hides the dialog here; the delete path leaves it
                        // open for setBbsDetailDelete, which shows and hides it again.
                        if(bModify){
                            hideLoadingProgress();
                            Intent intent = new Intent(mContext, BbsWriteActivity.class);
                            intent.putExtra("bbs_type", Constant.communityType.FIND_FRIEND.ordinal());
                            intent.putExtra("bbs_write_mdoe", Constant.bbsWriteModeType.MODIFY.ordinal());
                            intent.putExtra("data",bbsData);
                            if(isAdded()){
                                // When the write screen returns success, the BBS_WRITE_REQUEST
                                // branch reloads the list.
                                startActivityForResult(intent,Constant.BBS_WRITE_REQUEST);
                                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }
                        } else {
                            setBbsDetailDelete(bbsData);
                        }
                    } else {
                        hideLoadingProgress();
                        Toast.makeText(mContext,getString(R.string.bbs_check_error),Toast.LENGTH_SHORT).show();
                        // A wrong password leads straight back to the prompt, so the user can try
                        // again.
                        showEditDialog(bModify,bbsData);
                    }
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();
                Toast.makeText(mContext,getString(R.string.process_error),Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Sends mode "delete" with the post number and mEditString. An OK result reloads the first
     * page without the dialog; each known error code maps to its own toast.
     */
    private void setBbsDetailDelete(BbsData bbsData){
        showLoadingProgress();
        String mode = "delete";
        String actType = String.valueOf(Constant.communityType.FIND_FRIEND.ordinal());
        String number = bbsData.getNumber();
        String editString = mEditString;
        
        mParser.setBbsDetailDelete(mode, actType, number, editString, new ResponseListener() {
            
            @Override
            public void onResponse(IJsonData resultObj) {
                // The dialog is hidden as soon as the response arrives, so the later hide calls in
                // the branches do nothing.
                hideLoadingProgress();
                if(resultObj instanceof BbsDataResult){
                    BbsDataResult result = (BbsDataResult) resultObj;
                    if(result.getResultCode() == Constant.SERVER_RESPONSE_OK ) {
                        Toast.makeText(mContext,getString(R.string.bbs_delete_success),Toast.LENGTH_SHORT).show();
                        // After a delete the whole first page is reloaded, unlike the in-place
                        // removal used for results from the detail screen.
                        scrollListener.init();
                        mSeqNumber = "";
                        loadBbsList(false,false);
                    } else if(result.getResultCode() == Constant.SERVER_RESPONSE_DELETE_RIPPLE_BEST_ERROR ) { 
                        hideLoadingProgress();
                        Toast.makeText(mContext,getString(R.string.bbs_delete_ripple_best_error),Toast.LENGTH_SHORT).show();
                    } else if(result.getResultCode() == Constant.SERVER_RESPONSE_DELETE_RIPPLE_ERROR ) { 
                        hideLoadingProgress();
                        Toast.makeText(mContext,getString(R.string.bbs_delete_ripple_error),Toast.LENGTH_SHORT).show();
                    } else if(result.getResultCode() == Constant.SERVER_RESPONSE_DELETE_PW_ERROR ) { 
                        hideLoadingProgress();
                        Toast.makeText(mContext,getString(R.string.bbs_check_error),Toast.LENGTH_SHORT).show();
                    } else {
                        hideLoadingProgress();
                        Toast.makeText(mContext,getString(R.string.bbs_delete_error),Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();
                Toast.makeText(mContext,getString(R.string.process_error),Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Sends a recommend ("recmnd") or report vote ("vote") with the post number, user id and local
     * IP address; success shows a toast and reloads the first page.
     */
    private void setBbsVoteRecmnd(final boolean bRecommand, BbsData bbsData){
        showLoadingProgress();
        
        final boolean recommand = bRecommand;
        // The flag chooses both the mode string and which success toast is shown.
        String mode = recommand ? "recmnd":"vote";
        String actType = String.valueOf(Constant.communityType.FIND_FRIEND.ordinal());
        String number = bbsData.getNumber();
        String userId;
        if(SettingInfo.getLogin(mContext)){
            userId = UserInfo.getUserId(mContext);
        } else {
            // A logged-out user is sent an empty id, and the request still goes out.
            userId = "";
        }
        
        String ip = Utils.getLocalIpAddressString();
        
        mParser.setBbsDetailVoteRecmnd(mode, actType, number, userId, ip, new ResponseListener() {
            
            @Override
            public void onResponse(IJsonData resultObj) {
                hideLoadingProgress();
                if(resultObj instanceof BbsDataResult){
                    BbsDataResult result = (BbsDataResult) resultObj;
                    if(result.getResultCode() == Constant.SERVER_RESPONSE_OK ) {
                        if(recommand) {
                            Toast.makeText(mContext,getString(R.string.bbs_recommand_success),Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext,getString(R.string.bbs_vote_success),Toast.LENGTH_SHORT).show();
                        }
                        scrollListener.init();
                        mSeqNumber = "";
                        loadBbsList(false,false);
                    } else if(result.getResultCode() == Constant.SERVER_RESPONSE_VOTE_DOUBLE_ERROR ) { 
                        Toast.makeText(mContext,getString(R.string.bbs_vote_double_error),Toast.LENGTH_SHORT).show();
                    } else if(result.getResultCode() == Constant.SERVER_RESPONSE_RECOMMAND_DOUBLE_ERROR ) { 
                        Toast.makeText(mContext,getString(R.string.bbs_recommand_double_error),Toast.LENGTH_SHORT).show();
                    } else { 
                        Toast.makeText(mContext,getString(R.string.process_error),Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();
                Toast.makeText(mContext,getString(R.string.process_error),Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * One header row followed by one row per post; position p > 0 shows mData.get(p - 1).
     */
    public class BbsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int ITEM_VIEW_TYPE_HEADER = 0;
        private final int ITEM_VIEW_TYPE_ITEM = 1;
        private ArrayList<BbsData> mData;
        /**
         * Shadows the fragment's mContext and holds the same object passed in from initControl.
         */
        private Context mContext;

        public BbsListAdapter(Context mContext, ArrayList<BbsData> myDataset) {
            this.mContext = mContext;
            mData = myDataset;
        }

        @Override
        public int getItemCount() {
            // Plus one for the header, so an empty list still shows the search bar.
            return mData.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item_header, parent, false);
                viewHolder = new HeaderHolder(v);
            } else if (viewType == ITEM_VIEW_TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_bbs_item, parent, false);
                viewHolder = new ViewHolder(v);
            }

            // The RecyclerView is tagged with the most recently created holder.
            parent.setTag(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each row's view is tagged with the adapter position it was last bound to.
            holder.itemView.setTag(position);
            if (holder instanceof HeaderHolder) {
                onBindHeaderView((HeaderHolder) holder, position);
            } else if (holder instanceof ViewHolder) {
                onBindBbsViewHolder((ViewHolder) holder, position);
            }
        }
        
        private void onBindHeaderView(HeaderHolder holder, int position) {
            // The container is cleared first, so the shared llCategoryItem is never added to it
            // twice.
            holder.llCategoryHeader.removeAllViews();
            holder.llCategoryHeader.addView(llCategoryItem);
        }
        
        public void onBindBbsViewHolder(ViewHolder holder, int position) {
            // Adapter position minus one gives the data index.
            final BbsData data = mData.get(position - 1);
            if (data != null) {
                // Notices ("Y") show an icon instead of a number and no memo icon.
                if(data.getIsNotice().equals("Y")){
                    holder.tvNumber.setVisibility(View.GONE);
                    holder.ivNumber.setVisibility(View.VISIBLE);
                    holder.ivDataMemo.setVisibility(View.GONE);
                } else {
                    holder.tvNumber.setVisibility(View.VISIBLE);
                    holder.ivNumber.setVisibility(View.GONE);
                    holder.ivDataMemo.setVisibility(View.VISIBLE);
                    // Rows count down from mTotalCount, with notices taking up positions too: with
                    // a total of 43, position 1 shows 43 and position 5 shows 39.
                    int count = mTotalCount - (position - 1);
                    holder.tvNumber.setText(Integer.toString(count));
                }

                // With no search words the title is shown as it is; otherwise each
                // case-insensitive match gets a yellow background.
                if (TextUtils.isEmpty(mSearchWords))
                	holder.tvTitle.setText(data.getTitle());
                else
                {
                	String str = data.getTitle();
                	SpannableStringBuilder spannable = new SpannableStringBuilder(str);
                	// Pattern.quote makes the words match literally, so "ab" in "Abc ab"
                	// highlights characters 0 to 2 and 4 to 6.
                	Pattern pattern = Pattern.compile(Pattern.quote(mSearchWords), Pattern.CASE_INSENSITIVE);
                	Matcher matcher = pattern.matcher(str);
                	while(matcher.find())
                		spannable.setSpan(new BackgroundColorSpan(Color.rgb(255, 255, 0)), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                	holder.tvTitle.setText(spannable);
                }
                // Icon precedence: a lock ("1") comes first, then any of the five attachments,
                // then the plain memo icon.
                if(data.getViewLock().equals("1")){
                    holder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_lock));
                } else if(!TextUtils.isEmpty(data.getAttach1()) || !TextUtils.isEmpty(data.getAttach2()) ||
				!TextUtils.isEmpty(data.getAttach3()) || !TextUtils.isEmpty(data.getAttach4()) || !TextUtils.isEmpty(data.getAttach5())){
                    holder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data));
                } else {
                    holder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data_memo));
                }
                // The ripple count is parsed as an integer, so it must be numeric text; "3" is
                // shown as "  [3]" and "0" hides the label.
                if(Integer.valueOf(data.getRippleCount()) > 0){
                    holder.tvRippleCount.setText("  ["+data.getRippleCount()+"]");
                    holder.tvRippleCount.setVisibility(View.VISIBLE);
                } else {
                    holder.tvRippleCount.setText("");
                    holder.tvRippleCount.setVisibility(View.GONE);
                }
                
                // Notices and blinded posts (compared as upper-case "TRUE") hide the content, the
                // menu and the ad icon.
                if(data.getIsNotice().equals("Y") || data.getIsBlind().toUpperCase().equals("TRUE")){
                    holder.llContent.setVisibility(View.GONE);
                    holder.tvContent.setText("");
                    holder.ivMoreMenu.setVisibility(View.GONE);
                    holder.ivDataAd.setVisibility(View.GONE);
                } else {
                    holder.llContent.setVisibility(View.VISIBLE);
                    // Locked posts show placeholder text instead of their content, and no ad icon.
                    if(data.getViewLock().equals("1")){
                        holder.tvContent.setText(getString(R.string.lock_comment));
                        holder.ivDataAd.setVisibility(View.GONE);
                    } else {
                    	if (data.getAdChkFlag().equals("Y"))
                    		holder.ivDataAd.setVisibility(View.VISIBLE);
                    	else
                    		holder.ivDataAd.setVisibility(View.GONE);
                    	// The content is parsed from HTML, and the matcher runs on a second parse
                    	// of the same HTML, so match offsets line up with the spannable text. With
                    	// empty search words the quoted pattern yields only zero-width matches,
                    	// which colour no text.
                    	SpannableStringBuilder spannable = new SpannableStringBuilder(Html.fromHtml(data.getContent()));
                    	Pattern pattern = Pattern.compile(Pattern.quote(mSearchWords), Pattern.CASE_INSENSITIVE);
                    	Matcher matcher = pattern.matcher(Html.fromHtml(data.getContent()));
                    	while(matcher.find())
                    		spannable.setSpan(new BackgroundColorSpan(Color.rgb(255, 255, 0)), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.tvContent.setText(spannable);
                    }
                    holder.ivMoreMenu.setVisibility(View.GONE);
                    // Clicking the icon opens the option popup for this row's post.
                    holder.ivMoreMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showBoardOptionDialog(data, view);
                        }
                    });
                }
                
                holder.llRegDate.setVisibility(View.VISIBLE);
                // Member type "0" adds the non-member label after the writer name.
                if(data.getMemberType().equals("0")){
                    holder.tvWriter.setText(data.getWriter() + "[" + getString(R.string.non_member) + "] | ");
                } else {
                    holder.tvWriter.setText(data.getWriter() + " | ");
                }
                holder.tvWriter.setVisibility(View.GONE);
                
                // The first ten characters of the registration date are kept for display and
                // passed to getCalendar, which splits them on "-" into year, month and day, so the
                // date text must be at least ten characters long.
                String strCreateDay = data.getRegDate().substring(0,10);
                Calendar today = Calendar.getInstance();
                // The gap runs from now back to local midnight of the creation day.
                long timegap = today.getTimeInMillis() - getCalendar(strCreateDay).getTimeInMillis();
                
                // posts younger than two days are marked as new
                if(timegap/1000/86400 < 2){
                    // Created yesterday with the time now 15:00 gives a gap of 39 hours, which
                    // integer division makes 1 day, so the post is marked new; a post from three
                    // days earlier gives 3 and is not.
                    holder.ivNew.setVisibility(View.VISIBLE);
                    holder.tvRegDate.setTextColor(Color.RED);
                } else{
                    holder.ivNew.setVisibility(View.GONE);
                    holder.tvRegDate.setTextColor(getResources().getColor(R.color.common_list_text_color));
                }
                holder.tvRegDate.setText(strCreateDay); 
                holder.tvCount.setText(" | 조회수:" + data.getCountNum());
                
                // An empty source hides the icon. The three known sources each set their own icon,
                // and any other value leaves the image this recycled row already had.
                if(data.getWriteFrom().isEmpty()){
                    holder.ivWriteFrom.setVisibility(View.GONE);
                    holder.tvRecommand.setText(" | 추천:" + data.getRecommandNum());
                } else {
                    holder.ivWriteFrom.setVisibility(View.VISIBLE);
                    holder.tvRecommand.setText(" | 추천:" + data.getRecommandNum() + " | ");
                    if(data.getWriteFrom().equals("PC-web")){
                        holder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_pc));
                    } else if(data.getWriteFrom().equals("mobile-web")){
                        holder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_mobile));
                    } else if(data.getWriteFrom().equals("Android-app")){
                        holder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_app));
                    }
                }
            }
        }

        /**
         * Turns a "-"-separated year-month-day string into a Calendar at local midnight. A null
         * string, or fewer than three parts, returns null.
         */
        private Calendar getCalendar(String strCreateDay) {
        	if (strCreateDay == null)
        		return null;
            int year = 0;
            int month = 0;
            int day = 0;

            // Trimmed first, so surrounding spaces do not end up in the year or the day.
            String comp[] = new String(strCreateDay.trim()).split("-");
            if (comp.length < 3)
                return null;
            Calendar cal = Calendar.getInstance();
            try {
                year = Integer.parseInt(comp[0]);
                // Calendar months start at 0, so a month part of "3" becomes 2.
                month = Integer.parseInt(comp[1]) - 1;
                day = Integer.parseInt(comp[2]);
            } catch (NumberFormatException e) {
                // Parsing stops at the first non-numeric part; fields not yet parsed stay 0 and
                // are passed to the lenient Calendar as they are.
                e.printStackTrace();
            }

            // Hours, minutes, seconds and milliseconds are zeroed, so the comparison is made
            // against the start of the day.
            cal.set(year, month, day, 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal;
        }
        
        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header; every other position is a post row.
            return position == 0 ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
        }

        /**
         * Holds the views of one post row; a click opens the detail screen unless the post is
         * blinded.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout llRegDate;
            TextView tvNumber;
            ImageView ivNumber;
            TextView tvTitle;
            ImageView ivNew;
            
            ImageView ivDataMemo;
            ImageView ivDataAd;
            
            TextView tvRippleCount;
            LinearLayout llContent;
            TextView tvContent;
            ImageView ivMoreMenu;
            TextView tvWriter;
            TextView tvRegDate;
            TextView tvCount;
            TextView tvRecommand;
            ImageView ivWriteFrom;

            public ViewHolder(View v) {
                super(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only posts whose blind flag upper-cases to "FALSE" open; the detail
                        // result comes back through the BBS_VIEW_REQUEST branch of
                        // onActivityResult.
                        if(mData.get(getPosition()-1).getIsBlind().toUpperCase().equals("FALSE")){
                            Intent intent = new Intent(mContext, BbsDetailActivity.class);
                            intent.putExtra("data", mData.get(getPosition() - 1));
                            // The detail screen also receives the current search words.
                            intent.putExtra("search_words", mSearchWords);
                            startActivityForResult(intent, Constant.BBS_VIEW_REQUEST);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.bbs_caution),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                
                tvNumber = (TextView) v.findViewById(R.id.tv_bbs_num);
                ivNumber = (ImageView) v.findViewById(R.id.iv_bbs_num);
                ivDataMemo = (ImageView) v.findViewById(R.id.iv_data_memo);
                ivDataAd = (ImageView) v.findViewById(R.id.iv_data_ad);
                tvTitle = (TextView) v.findViewById(R.id.tv_bbs_title);
                ivNew = (ImageView) v.findViewById(R.id.iv_bbs_new);
                tvRippleCount = (TextView) v.findViewById(R.id.tv_bbs_ripple_count);
                llContent = (LinearLayout) v.findViewById(R.id.ll_bbs_content);
                tvContent = (TextView) v.findViewById(R.id.tv_bbs_content);
                ivMoreMenu = (ImageView) v.findViewById(R.id.iv_bbs_more_menu);
                llRegDate = (LinearLayout) v.findViewById(R.id.ll_bbs_list_regDate);
                tvWriter = (TextView) v.findViewById(R.id.tv_bbs_writer);
                tvRegDate = (TextView) v.findViewById(R.id.tv_bbs_regDate);
                tvCount = (TextView) v.findViewById(R.id.tv_bbs_count);
                tvRecommand = (TextView) v.findViewById(R.id.tv_bbs_rcmd);
                ivWriteFrom = (ImageView) v.findViewById(R.id.iv_bbs_wirte_from);
            }
        }

        /**
         * Only the category container is used; llHeader is always hidden.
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
    }

    /**
     * Reuses the dialog once it exists and ignores any exception from show; the first call creates
     * it through ProgressSingleDialog.dialogShow with a cancel action that dismisses it.
     */
    private void showLoadingProgress() {
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e) {
            }
        } else {
            progress = ProgressSingleDialog.dialogShow(getActivity(),getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override
                public void onCancel() {
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Dismisses only a dialog that is showing, so repeated calls do nothing.
     */
    private void hideLoadingProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Option popup for a post. Recommend runs at once, and a report needs login plus confirmation.
     * For modify and delete, the logged-in author of a member post uses the stored post password
     * and skips the prompt; any other user, and every non-member post (type "0"), gets the
     * password prompt.
     */
    private void showBoardOptionDialog(final BbsData bbsData, final View view) {

        final PopupMenu popup = new PopupMenu(mContext, view);
        getActivity().getMenuInflater().inflate(R.menu.menu_bbs_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
	                switch (item.getItemId()) {
					case R.id.menu_recommand:
						setBbsVoteRecmnd(true, bbsData);
						break;
					case R.id.menu_declaration:
		                // A report is sent as a vote request once the user confirms it.
		                if(SettingInfo.getLogin(mContext))
		                    new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
		                            .setTitle(R.string.app_name)
		                            .setMessage(R.string.q_bbs_vote)
		                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int whichButton) {
		                                    setBbsVoteRecmnd(false, bbsData);
		                                }
		                            })
		                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int whichButton) {
		                                	CommonDialog.dismissDialog();
		                                }
		                            })
		                            .setCancelable(false)
		                            .create()
		                            .show();
		                else
		                    Toast.makeText(mContext,getString(R.string.bbs_vote_login_error),Toast.LENGTH_SHORT).show();
	                    break;
                case R.id.menu_modify:
                    if(bbsData.getMemberType().equals("0")){
                        showEditDialog(true,bbsData);
                    } else {
                        // Ownership means the logged-in user id equals the post's bbs id.
                        if(SettingInfo.getLogin(mContext) && UserInfo.getUserId(mContext).equals(bbsData.getBbsId())){
                            mEditString = bbsData.getBbsPass();
                            getBbsListCheck(true, bbsData);
                        } else {
                            showEditDialog(true,bbsData);
                        } 
                    }
                    break;
				case R.id.menu_delete:
					if(bbsData.getMemberType().equals("0")){
						showEditDialog(false,bbsData);
					} else {
						if(SettingInfo.getLogin(mContext) && UserInfo.getUserId(mContext).equals(bbsData.getBbsId())){
							mEditString = bbsData.getBbsPass();
							getBbsListCheck(false, bbsData);
						} else {
							showEditDialog(false,bbsData);
						} 
					}
					break;
                }

                // Returning false reports the click as not handled.
                return false;
            }
        });

        popup.show();
    }
    
    /**
     * Password prompt for modify (true) or delete (false). mEditString is cleared first, so an
     * earlier password is not reused. OK stores the typed text and calls getBbsListCheck; cancel
     * does nothing.
     */
    private void showEditDialog(final boolean bModify, final BbsData bbsData){
        mEditString = "";
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        if(bModify){
            alert.setTitle(R.string.bbs_view_lock_check); alert.setMessage(getString(R.string.bbs_view_lock_check_hint));
        } else {
            alert.setTitle(R.string.bbs_delete); alert.setMessage(getString(R.string.bbs_delete_hint));
        }
        final EditText input = new EditText(mContext);
        alert.setView(input);
        alert.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mEditString = input.getText().toString();
                getBbsListCheck(bModify,bbsData);
            }
        });
        alert.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        alert.show();
    }
}
