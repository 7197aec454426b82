/*
 * Shows the BEST community board as a paged, searchable list and runs the post actions (recommend,
 * report, modify, delete) from each row's popup menu. onCreateView wires the swipe refresh, the
 * scroll listener and the adapter, then calls loadBbsList. Each successful load replaces or
 * extends the shared mBbsDatas list, which the adapter reads directly, and rebuilds the search
 * header. Paging, search and reloads share state through mSeqNumber, mSearchType, mSearchWords and
 * bMoreLoadingProcess, so a fresh load must clear mSeqNumber and call scrollListener.init() first.
 * Modify and delete pass a server password check in getBbsListCheck, using mEditString, before the
 * write screen opens or the delete is sent; the detail and write screens report back through
 * onActivityResult.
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
 * Fragment that owns the list and its adapter. The adapter is an inner class so it can read the
 * fragment's search words, total count and header container while binding.
 */
public class CommunityBestFragment extends Fragment {
	private static final String TAG = "CommunityBestFragment";
	
	/**
	 * Set in onAttach from the hosting activity and used for inflation, toasts and dialogs.
	 * onCreateView skips all setup while it is still null.
	 */
	private Context mContext;
    
    /**
     * Container created once in initControl and refilled by initHeaderView after each successful
     * load. The adapter's header row moves it into its own layout at position 0.
     */
    private LinearLayout llCategoryItem;                                                //헤더
    
    private Parser mParser; 
	/**
	 * Single loading dialog, created lazily by showLoadingProgress and reused for every later
	 * request.
	 */
	private ProgressSingleDialog progress;
    private TextView tvNoItem;                                                          //아이템 없음
    
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecylerView;
    private LinearLayoutManager     mLinearLayoutManager;
    private RecyclerViewOnScrollListener scrollListener;

    private BbsListAdapter mAdapter;
    /**
     * Backing list, shared by reference with mAdapter, so every change here must be followed by a
     * notify call. An adapter position is always the list index plus one because of the header
     * row.
     */
    private ArrayList<BbsData> mBbsDatas = new ArrayList<BbsData>();
    
    /**
     * Sum of the search and notice counts from the last first-page load. Row numbers count down
     * from this value.
     */
    int mTotalCount;
    /**
     * Number of the last loaded post, sent as the paging cursor. Empty means the request starts
     * from the first page.
     */
    String mSeqNumber = "";
    /**
     * Blocks a second page request while one is in flight. Both response callbacks clear it.
     */
    Boolean bMoreLoadingProcess = false;												//아이템 더 가져오기
    
    /**
     * Password sent with the check and delete requests. It is either typed into showEditDialog or
     * taken from the post when its logged-in owner acts on it.
     */
    String mEditString = "";													//비번 수정용
    
    /**
     * Spinner position of the chosen search field. It survives header rebuilds and is sent with
     * every list request.
     */
    int mSearchType = 0;
    /**
     * Last submitted search text. A non-empty value filters on the server, turns on highlighting
     * in titles and contents, and is passed to the detail screen.
     */
    String mSearchWords = "";
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DMCLog.i(null, TAG);
		this.mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_community, null);
		// When the fragment is not attached, the bare layout is returned, so no parser, adapter or
		// request is created.
		if (!isAdded() || mContext==null){
            return contentView; 
        }
		
		mParser = new Parser();
		initControl(contentView);
		// The first load shows the progress dialog and asks for the first page, because mSeqNumber
		// starts empty.
		loadBbsList(true,false);
		
		return contentView;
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
	
	/**
	 * 상세페이지 갔다온 뒤 처리
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // A successful write reloads from the first page without the dialog, so a new or changed
	    // post appears in server order.
	    if (requestCode == Constant.BBS_WRITE_REQUEST ) {
	        if( resultCode == Constant.RESPONSE_SUCCESS ) {
	            scrollListener.init();
	            mSeqNumber = "";
	            loadBbsList(false,false);
	        }
	    }else if( requestCode == Constant.BBS_VIEW_REQUEST ) {
	        if( resultCode == Constant.RESPONSE_SUCCESS ) {                                                         //수정인경우
	            // For an edited post, only the entry with the same number is patched in place.
	            // Index i maps to adapter position i+1 because position 0 is the header.
	            BbsData bbsData = data.getParcelableExtra("data");
	            
	            for( int i=0; i<mBbsDatas.size(); i++ ) {
	                BbsData item = mBbsDatas.get(i);
	                if(item.getNumber().equals(bbsData.getNumber())) {
	                    mBbsDatas.get(i).setTitle( bbsData.getTitle() );
	                    mBbsDatas.get(i).setContent( bbsData.getContent() );
	                    mBbsDatas.get(i).setCountNum(bbsData.getCountNum());
	                    mBbsDatas.get(i).setRecommandNum(bbsData.getRecommandNum());
	                    mBbsDatas.get(i).setRippleCount(bbsData.getRippleCount());
	                    mBbsDatas.get(i).setViewLock(bbsData.getViewLock());
	                    mBbsDatas.get(i).setAdChkFlag( bbsData.getAdChkFlag() );
	                    mBbsDatas.get(i).setAttach1(bbsData.getAttach1());
	                    mBbsDatas.get(i).setAttach2(bbsData.getAttach2());
	                    mBbsDatas.get(i).setAttach3(bbsData.getAttach3());
	                    mBbsDatas.get(i).setAttach4(bbsData.getAttach4());
	                    mBbsDatas.get(i).setAttach5(bbsData.getAttach5());
	                    mAdapter.notifyItemChanged(i+1);
	                    break;
	                }
	            }
            }else if (resultCode == Constant.RESPONSE_DELETE_SUCCESS) {                                                    //삭제인경우
                // A deleted post is dropped locally instead of reloading, and notifyItemRemoved
                // uses i+1 for the header offset. Nothing changes if no entry has the returned
                // number.
                if (data != null) {
                    BbsData bbsData = data.getParcelableExtra("data");
                    
                    DMCLog.d(null, "bbsData.getNumber() == " + bbsData.getNumber() );
                    
                    for( int i=0; i<mBbsDatas.size(); i++ ) {
                        BbsData item = mBbsDatas.get(i);
                        if(item.getNumber().equals(bbsData.getNumber())) {
                            mBbsDatas.remove(i);
                            mAdapter.notifyItemRemoved(i+1);
                            break;
                        }
                    }
                }
            }
        }
	}
	
	/**
	 * 초기화
	 * @param rootView
	 */
	private void initControl( View rootView ) {
	    mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
	    mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
	    // Pull-to-refresh resets the scroll listener and the paging cursor before reloading, so
	    // the reply replaces the list instead of being appended to it.
	    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
	            scrollListener.init();
	            mSeqNumber = "";
	            loadBbsList( true,false );
	        }
	    });
	    		
		mRecylerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_bbs);
		mRecylerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
		
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLinearLayoutManager);
        mRecylerView.setItemAnimator(new DefaultItemAnimator());
        // When the scroll listener reports the end of the list, the next page is requested without
        // the dialog. loadBbsList drops the call if a page is already loading or the list is
        // empty.
        scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
            @Override public void onLoadMore(int current_page) {
                
            	loadBbsList( false,true );
            }
        };
        mRecylerView.setOnScrollListener(scrollListener);
        
        tvNoItem = (TextView) rootView.findViewById(R.id.tv_no_item);

        // The header container is created here but stays empty until the first successful response
        // calls initHeaderView.
        llCategoryItem = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        llCategoryItem.setLayoutParams(params);
        llCategoryItem.setOrientation(LinearLayout.VERTICAL);    
        
        // The adapter receives the same list object as mBbsDatas, so adds and clears made by the
        // fragment are what it binds.
        mAdapter = new BbsListAdapter(mContext, mBbsDatas );
        mRecylerView.setAdapter(mAdapter);
	}
	
	/**
	 * 검색 스피너
	 */
	private void initHeaderView() {
	    // The search view is cleared and re-inflated on every successful load, so the spinner and
	    // the edit text are new objects each time. Their state is restored from mSearchType and
	    // mSearchWords below.
	    llCategoryItem.removeAllViews();
	    
	    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View searchView = inflater.inflate(R.layout.layout_bbs_search_view, null);
        Spinner spinner = (Spinner) searchView.findViewById(R.id.sp_bbs_search);
        spinner.setPrompt(getString(R.string.bbs_search_title));
        
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.bbs_search_type, R.layout.layout_spinner_view);
        adapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Only records the choice. Nothing is requested until the search button is tapped.
                mSearchType = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Restores the earlier choice in the newly inflated spinner.
        spinner.setSelection( mSearchType );
        
        final EditText etSearchWord = (EditText) searchView.findViewById(R.id.et_bbs_search);
        if( !mSearchWords.isEmpty() )
            etSearchWord.setText(mSearchWords);
        
        LinearLayout llSearch = (LinearLayout) searchView.findViewById(R.id.ll_bbs_search);
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search starts over: the scroll listener is reset, the typed words are stored
                // and the cursor is cleared before the first page loads. Empty text loads the
                // unfiltered list and turns highlighting off.
                scrollListener.init();
                mSearchWords = etSearchWord.getText().toString();
                mSeqNumber = "";
                loadBbsList( true,false );
            }
        });
        
        // Runs on every rebuild, so the keyboard opened for typing a search is closed once results
        // arrive.
        hideKeyboard( etSearchWord );
        
        llCategoryItem.addView(searchView);
	}
	
	/**
	 * 키보드 사라지기
	 */
	private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService( Context.INPUT_METHOD_SERVICE );
        // Does nothing when the input service or the edit text is missing.
        if (imm != null && editText != null){
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
    
    /**
     * 리스트 받기
     */
    private void loadBbsList(Boolean bShowDialog,boolean bMoore) {
    	// bShowDialog only controls the progress dialog. bMoore chooses paging, which appends to
    	// the list, over a first-page load, which replaces the list and recomputes mTotalCount.
    	if (bShowDialog) showLoadingProgress();
    	
    	if( bMoore ) {
        	// An empty list is not paged: its first page comes with the load.
        	if( bMoreLoadingProcess || mBbsDatas.size() == 0 ) {
        		return;
        	}else {
        		bMoreLoadingProcess = true;
        	}
        	
        	// The cursor is the number of the last post held. For example, with 20 posts loaded,
        	// the 20th post's number is sent so the next page follows it.
        	if( mBbsDatas.size() > 0 ) {
        		int lastIndex = mBbsDatas.size() - 1;
    			BbsData item = mBbsDatas.get(lastIndex);
    			mSeqNumber = item.getNumber();
        	}
    	}
    	
    	// The board type is sent as the ordinal of BEST. The search field position and the words
    	// travel with every page, so paging continues the same search.
    	mParser.getBbsSearchList(bMoore, Constant.communityType.BEST.ordinal(), mSeqNumber, mSearchType, mSearchWords, new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                // The dialog and the refresh spinner are stopped before the attach check, so they
                // stop even after the fragment has left.
                hideLoadingProgress();
                
                Activity activity = getActivity();
                
                mSwipeRefreshLayout.setRefreshing(false);
                
                // Results are applied only while the fragment is attached and only when the reply
                // parsed as a BbsSearchResult.
                if( activity != null && isAdded() && response instanceof BbsSearchResult ) {
                    BbsSearchResult bbsSearchResult = (BbsSearchResult) response;
                    if (bbsSearchResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                    	// Paging appends the new posts after the existing ones. mTotalCount keeps
                    	// its first-page value, so row numbers keep counting down across pages.
                    	if( bMoore ) {
                    		ArrayList<BbsData> bbsDatas = bbsSearchResult.getBbsDatas();
                    		for (BbsData data : bbsDatas ) {
                    	        mBbsDatas.add(data);
                    	    }
                    	}else {
                    		// Example: 40 search results and 2 notices give mTotalCount 42, so the
                    		// first row below the header shows 42.
                    		mTotalCount = bbsSearchResult.getSearchListCount() + bbsSearchResult.getNoticeListCount();
                    		mBbsDatas.clear();
                    		mBbsDatas.addAll(bbsSearchResult.getBbsDatas());
                    	}
                    	
                    	// The header is rebuilt on every successful load. notifyDataSetChanged
                    	// then rebinds the header row that hosts it.
                    	initHeaderView();
                        mRecylerView.setVisibility(RecyclerView.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                        
                        // The empty message appears only when the list ends up empty. The header
                        // row stays in the adapter either way.
                        if (mBbsDatas.size() == 0)
                            tvNoItem.setVisibility(TextView.VISIBLE);
                        else 
                            tvNoItem.setVisibility(TextView.GONE);
                        
                    } else {
                    	Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
                
                // Cleared after every reply, whatever its result, so a failed or ignored page does
                // not block later paging.
                bMoreLoadingProcess = false;
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
            	// An error also releases the paging guard and stops both indicators. The toast is
            	// shown only while the fragment is attached.
            	bMoreLoadingProcess = false;
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);
                if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 수정 삭제 루틴
     * @param isModify
     * @param bbsData
     */
    private void getBbsListCheck( final boolean isModify, final BbsData bbsData) {
        // Sends mEditString as the password for this post, so mEditString must be set before this
        // is called.
        showLoadingProgress();
        String type = String.valueOf(Constant.communityType.BEST.ordinal());
        String seqNumber = bbsData.getNumber();
        String contents = mEditString;
        
        mParser.getBbsListCheck( type, seqNumber, contents, new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                if( response instanceof BbsDataResult ) {
                    BbsDataResult bbsDataResult = (BbsDataResult) response;
                    if( bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_OK ) {
                        // When the check passes, modify opens the write screen in modify mode with
                        // the post, and its result comes back to onActivityResult as
                        // BBS_WRITE_REQUEST. Delete chains into setBbsDetailDelete, which shows
                        // the dialog again itself.
                        if( isModify ) {
                            hideLoadingProgress();
                            Intent intent = new Intent(mContext, BbsWriteActivity.class);
                            intent.putExtra("bbs_type", Constant.communityType.BEST.ordinal() );
                            intent.putExtra("bbs_write_mdoe", Constant.bbsWriteModeType.MODIFY.ordinal() );
                            intent.putExtra("data", bbsData );
                            if( isAdded() ) {
                                startActivityForResult(intent, Constant.BBS_WRITE_REQUEST);
                                // The screen is started only while the fragment is attached. The
                                // new screen slides in from the right.
                                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }
                        }else {
                            setBbsDetailDelete( bbsData );
                        }
                    }else {
                        // A failed check shows an error and reopens the password dialog for the
                        // same action, which clears mEditString first.
                        hideLoadingProgress();
                        Toast.makeText(mContext, getString(R.string.bbs_check_error), Toast.LENGTH_SHORT).show();
                        showEditDialog( isModify, bbsData );
                    }
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();
                Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 삭제
     * @param bbsData
     */
    private void setBbsDetailDelete( final BbsData bbsData ) {
        // Sends the action "delete" with the same password that passed the check.
        showLoadingProgress();
        String action = "delete";
        String type = String.valueOf(Constant.communityType.BEST.ordinal());
        String seqNumber = bbsData.getNumber();
        String contents = mEditString;
        mParser.setBbsDetailDelete( action, type, seqNumber, contents, new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                hideLoadingProgress();
                if( response instanceof BbsDataResult ) {
                    BbsDataResult bbsDataResult = (BbsDataResult) response;
                    if( bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_OK ) {
                        Toast.makeText(mContext, getString(R.string.bbs_delete_success), Toast.LENGTH_SHORT).show();
                        
                        // Success reloads from the first page instead of removing the row locally.
                        scrollListener.init();
                        mSeqNumber = "";
                        loadBbsList(false,false);
                        
                    }else if( bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_DELETE_RIPPLE_BEST_ERROR ) {
                        hideLoadingProgress();
                        Toast.makeText(mContext, getString(R.string.bbs_delete_ripple_best_error), Toast.LENGTH_SHORT).show();
                    }else if( bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_DELETE_RIPPLE_ERROR ) {
                        hideLoadingProgress();
                        Toast.makeText(mContext, getString(R.string.bbs_delete_ripple_error), Toast.LENGTH_SHORT).show();
                    }else if( bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_DELETE_PW_ERROR ) {
                        hideLoadingProgress();
                        Toast.makeText(mContext, getString(R.string.bbs_check_error), Toast.LENGTH_SHORT).show();
                    }else {
                        hideLoadingProgress();
                        Toast.makeText(mContext, getString(R.string.bbs_delete_error), Toast.LENGTH_SHORT).show();
                    }
                    
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();
                Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 추천, 신고
     * @param bRcmd
     * @param bbsData
     */
    private void setBbsVoteRecmnd( final boolean bRcmd ,final BbsData bbsData ) {
        // bRcmd picks the action: "recmnd" for a recommendation and "vote" for a report. The user
        // id is sent only when logged in, otherwise an empty string, together with the local IP
        // address string.
        showLoadingProgress();
        String action = bRcmd? "recmnd":"vote";
        String type = String.valueOf(Constant.communityType.BEST.ordinal());
        String seqNumber = bbsData.getNumber();
        String id = (SettingInfo.getLogin(mContext))? UserInfo.getUserId(mContext) : "";
        String ip = Utils.getLocalIpAddressString();
        mParser.setBbsDetailVoteRecmnd( action,type, seqNumber, id, ip, new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                hideLoadingProgress();
                if( response instanceof BbsDataResult ) {
                    BbsDataResult bbsDataResult = (BbsDataResult) response;
                    if( bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_OK ) {
                        if( bRcmd ) {
                            Toast.makeText(mContext, getString(R.string.bbs_recommand_success), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(mContext, getString(R.string.bbs_vote_success), Toast.LENGTH_SHORT).show();
                        }
                        
                        // After a successful vote or recommendation the list reloads from the
                        // first page, so counts and order come from the server.
                        scrollListener.init();
                        mSeqNumber = "";
                        loadBbsList(false,false);
                    }else if(  bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_VOTE_DOUBLE_ERROR ) {
                        Toast.makeText(mContext, getString(R.string.bbs_vote_double_error), Toast.LENGTH_SHORT).show();
                    }else if(  bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_RECOMMAND_DOUBLE_ERROR ) {
                        Toast.makeText(mContext, getString(R.string.bbs_recommand_double_error), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();
                Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 프로그레스 다이얼로그를 보여준다.
     */
    private void showLoadingProgress() {
        // The dialog is created once and shown again later. Any exception from show is swallowed,
        // so a failure to show never stops the request.
        if ( progress!= null ) {
        	try { 
        		progress.show();
        	}catch (Exception e) {}
        }else {
        	// The cancel callback only dismisses the dialog. The request keeps running, and its
        	// callbacks still fire.
        	progress = ProgressSingleDialog.dialogShow(getActivity(), getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
			    @Override
			    public void onCancel() {
			    	progress.dismiss();
			    }
			});
        }
    }
    
    /**
     * 프로그레스 다이얼로그를 닫는다.
     */
    private void hideLoadingProgress() {
        // Does nothing when no dialog was created or it is already hidden, so callbacks may call
        // it more than once.
        if( progress != null ) {
            if( progress.isShowing() ) {
                progress.dismiss();
            }
        }
    }
    
	/**
	 * 신고, 수정, 삭제 팝업 띠우기
	 * 
	 * @param bbsData
	 * @param view
	 */
	private void showBoardOptionDialog( final BbsData bbsData, View view) {
	    // The popup is inflated through the activity's menu inflater, so this needs an attached
	    // fragment.
	    PopupMenu popupMenu = new PopupMenu(mContext, view);
	    getActivity().getMenuInflater().inflate(R.menu.menu_bbs_option, popupMenu.getMenu());
	    
	    popupMenu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	            switch (item.getItemId()) {
	                case R.id.menu_declaration:
	                	// Reporting requires a login. The confirmation dialog then calls
	                	// setBbsVoteRecmnd with bRcmd false.
	                	if( SettingInfo.getLogin(mContext) ) {
                            new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.app_name).setMessage(R.string.q_bbs_vote)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    setBbsVoteRecmnd( false, bbsData );
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int which) {
                                    CommonDialog.dismissDialog();
                                }
                            })
                            .setCancelable(false)
                            .create().show();
	                	}else {
	                	    Toast.makeText(mContext, getString(R.string.bbs_vote_login_error), Toast.LENGTH_SHORT).show();
	                	}
	                    break;
	                case R.id.menu_modify:
	                    // Member type "0" always goes through the password dialog.
	                    if( bbsData.getMemberType().equals("0") ) {                                     //비회원
	                        showEditDialog( true, bbsData );
	                    }else {                                                                         //회원
	                    	
	                    	//로그인한경우
	                    	if( SettingInfo.getLogin(mContext) && UserInfo.getUserId(mContext).equals(bbsData.getBbsId()) ) {
	                    		// A logged-in owner skips the dialog: the post's stored password
	                    		// becomes mEditString and the check runs at once.
	                    		mEditString = bbsData.getBbsPass();
	                    		getBbsListCheck( true, bbsData );
	                    		
	                    		return false;
	                    	}
	                    	
	                        showEditDialog( true, bbsData );
	                    }
	                    break;
	                case R.id.menu_delete:
	                    if( bbsData.getMemberType().equals("0") ) {                                     //비회원
	                        showEditDialog( false, bbsData );
	                    }else {                                                                         //회원
	                    	
	                    	//로그인한경우
	                    	if( SettingInfo.getLogin(mContext) && UserInfo.getUserId(mContext).equals(bbsData.getBbsId()) ) {
	                    		mEditString = bbsData.getBbsPass();
	                    		getBbsListCheck( false, bbsData );
	                    		
	                    		return false;
	                    	}
	                    	
	                        showEditDialog( false, bbsData );
	                    }
	                    break;
	                case R.id.menu_recommand:
                        // A recommendation has no login check or confirmation here; the server's
                        // result code decides the outcome.
                        setBbsVoteRecmnd( true, bbsData );
                        break;
	            }
	            
	            return false;
	        }
	    });
	    popupMenu.show();
	}
    
    /**
     * 비번 다이얼로그
     * @param isModify
     * @param bbsData
     */
    private void showEditDialog( final boolean isModify, final BbsData bbsData ) {
        // mEditString is cleared first so a password from an earlier action is never reused. The
        // typed text becomes mEditString only when OK is pressed.
        mEditString = "";
        
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        if( isModify ) {
            alert.setTitle(R.string.bbs_view_lock_check);
            alert.setMessage( getString(R.string.bbs_view_lock_check_hint) );
        }else {
            alert.setTitle(R.string.bbs_delete);
            alert.setMessage( getString(R.string.bbs_delete_hint) );
        }
        
        alert.setTitle(R.string.app_name);
        alert.setMessage( getString(R.string.bbs_password_hint) );
        
        // Set an EditText view to get user input 
        final EditText input = new EditText(mContext);
        // The EditText is the dialog's only input. An empty entry is still sent to the check.
        alert.setView(input);

        alert.setPositiveButton( getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
            	mEditString = input.getText().toString();
            	getBbsListCheck( isModify, bbsData );
            }
          });

        // Cancel only closes the dialog, leaving mEditString empty.
        alert.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
              // Canceled.
            }
        });
        
        alert.show();
    }
    
	/**
	 * 게시판 리스트 어댑터
	 */
    public class BbsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The adapter keeps its own context and list reference. mData is the same list as the
         * fragment's mBbsDatas.
         */
        private Context mContext;
        private ArrayList<BbsData> mData;
        
        
        /**
         * View types: the header appears only at position 0, and items fill every other position.
         */
        private final int ITEM_VIEW_TYPE_HEADER = 0;
        private final int ITEM_VIEW_TYPE_ITEM = 1;
        
        public BbsListAdapter(Context mContext, ArrayList<BbsData> mData) {
            this.mContext = mContext;
            this.mData = mData;
        }
        
        @Override
        public int getItemCount() {
            // One extra slot is added for the header, so even an empty list has one row.
            return mData.size()+1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if( viewType == ITEM_VIEW_TYPE_HEADER ) {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item_header, parent, false);
                viewHolder = new HeaderHolder(headerView);
                
            }else if( viewType == ITEM_VIEW_TYPE_ITEM ) {
                View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_bbs_item, parent, false);
                viewHolder = new ViewHolder(convertView);
            }
            
            parent.setTag(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each row's view is tagged with its adapter position at bind time.
            holder.itemView.setTag(position);
            
            if( holder instanceof HeaderHolder ) {
                onBindHeaderView( (HeaderHolder)holder,position);
            }else if( holder instanceof ViewHolder ) {
                onBindBbsViewHolder( (ViewHolder)holder,position);
            }
        }
        
        /**
         * 헤더
         * @param holder
         * @param position
         */
        private void onBindHeaderView( HeaderHolder holder, int position ) {
            // Moves the shared search container into this header row. removeAllViews clears
            // whatever the recycled header held before.
            holder.llCategoryHeader.removeAllViews();
            holder.llCategoryHeader.addView(llCategoryItem);
        }
        
        public void onBindBbsViewHolder( ViewHolder holder, int position ) {
            // Position minus one skips the header to reach the list index.
            final BbsData data = mData.get(position-1);
            
            if( data != null ) {
                // Notices (flag "Y") show an image instead of the number and no memo icon. Other
                // posts show the countdown number.
                if( data.getIsNotice().equals("Y") ) {
                    holder.tvNumber.setVisibility(TextView.GONE);
                    holder.ivNumber.setVisibility(ImageView.VISIBLE);
                    holder.ivDataMemo.setVisibility(ImageView.GONE);
                }else {
                    holder.tvNumber.setVisibility(TextView.VISIBLE);
                    holder.ivNumber.setVisibility(ImageView.GONE);
                    holder.ivDataMemo.setVisibility(ImageView.VISIBLE);
                    
                    // Example: mTotalCount 42 at position 3 gives 42 - 2 = 40. Notices still
                    // occupy positions, so the count includes them.
                    holder.tvNumber.setText( Integer.toString( mTotalCount - (position-1) ));
                }
                
                if( TextUtils.isEmpty(mSearchWords) ) {
                    holder.tvTitle.setText( data.getTitle() );
                }else {
                    String inputString = data.getTitle();
                    
                    SpannableStringBuilder spn = new SpannableStringBuilder( inputString );
                    // The search words are quoted as a literal and matched case-insensitively, and
                    // each match gets a yellow background span. Example: searching "ab" in "AbXab"
                    // highlights ranges 0-2 and 3-5.
                    Pattern p = Pattern.compile( Pattern.quote(mSearchWords) , Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher( inputString );
                    
                    while (m.find()) {
                        spn.setSpan( new BackgroundColorSpan(Color.rgb( 255,255,0)),
                                m.start(), 
                                m.end(), 
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE );   
                    } 
                    holder.tvTitle.setText(spn);
                }
                
                // Icon choice: a lock when the view lock is "1"; otherwise a data icon when any of
                // the five attachments is non-empty, else a memo icon.
                if( data.getViewLock().equals("1") ) {
                    holder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_lock));
                }else {
                    if( TextUtils.isEmpty(data.getAttach1()) && TextUtils.isEmpty(data.getAttach2()) && TextUtils.isEmpty(data.getAttach3()) && TextUtils.isEmpty(data.getAttach4()) && TextUtils.isEmpty(data.getAttach5()) ) {
                        holder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data_memo));
                    }else {
                        holder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data));
                    }
                }
                
                // The comment count is parsed as an integer, and only counts above zero are shown,
                // as "  [3]" for 3.
                if( Integer.valueOf( data.getRippleCount() ) > 0 ) {
                    holder.tvRippleCount.setText( "  ["+data.getRippleCount()+"]" );
                    holder.tvRippleCount.setVisibility(TextView.VISIBLE);
                }else {
                    holder.tvRippleCount.setText( "" );
                    holder.tvRippleCount.setVisibility(TextView.GONE);
                }
                
                // Notices and blinded posts (blind flag "TRUE" in any letter case) hide the
                // content block and every badge.
                if( data.getIsNotice().equals("Y") || data.getIsBlind().toUpperCase().equals("TRUE") ) {
                    holder.llContent.setVisibility(LinearLayout.GONE);
                    holder.tvContent.setText( "" );
                    holder.ivMoreMenu.setVisibility(ImageView.GONE);
                    holder.ivBestType.setVisibility(ImageView.GONE);
                    holder.ivBestTypeFirst.setVisibility(ImageView.GONE);
                    holder.ivDataAd.setVisibility(ImageView.GONE);
                }else {
                    holder.llContent.setVisibility(LinearLayout.VISIBLE);
                    
                    holder.ivDataAd.setVisibility( data.getAdChkFlag().equals("Y")? ImageView.VISIBLE : ImageView.GONE );
                    
                    if( data.getViewLock().equals("1") ) {
                        holder.tvContent.setText( getString(R.string.lock_comment) );
                    }else {
                        if( TextUtils.isEmpty(mSearchWords) ) {
                            // Content is HTML converted for display. When searching, the matcher
                            // runs over the same converted text, so the match offsets line up with
                            // spn.
                            holder.tvContent.setText( Html.fromHtml(data.getContent()).toString() );
                        }else {
                            SpannableStringBuilder spn = new SpannableStringBuilder( Html.fromHtml(data.getContent()) );
                            Pattern p = Pattern.compile( Pattern.quote(mSearchWords) , Pattern.CASE_INSENSITIVE);
                            Matcher m = p.matcher( Html.fromHtml(data.getContent()) );
                            
                            while (m.find()) {
                                spn.setSpan( new BackgroundColorSpan(Color.rgb( 255,255,0)),
                                                            m.start(), 
                                                            m.end(), 
                                                            Spanned.SPAN_INCLUSIVE_INCLUSIVE );   
                            } 
                            holder.tvContent.setText(spn);
                        }
                    }
                    
                    // Best badges: when a best type is set, a top flag of "Y" uses the first-place
                    // icon set and anything else uses the regular set. The types read, comment and
                    // pick each have their own drawable.
                    if( TextUtils.isEmpty(data.getBestType()) ) { 
                        holder.ivBestType.setVisibility(ImageView.GONE);
                        holder.ivBestTypeFirst.setVisibility(ImageView.GONE);
                    }else { 
                        
                        if( data.getBestTopFlag().equals("Y") ) {
                            holder.ivBestTypeFirst.setVisibility(ImageView.VISIBLE);
                            holder.ivBestType.setVisibility(ImageView.GONE);
                            
                            if( data.getBestType().equals("read") ) {                       //조회
                                holder.ivBestTypeFirst.setImageDrawable(getResources().getDrawable(R.drawable.icon_best_read_1st));
                            }else if( data.getBestType().equals("comment") ) {              //댓글
                                holder.ivBestTypeFirst.setImageDrawable(getResources().getDrawable(R.drawable.icon_best_comment_1st));
                            }else if( data.getBestType().equals("pick") ) {                 //베픽
                                holder.ivBestTypeFirst.setImageDrawable(getResources().getDrawable(R.drawable.icon_best_pick_1st));
                            }
                        }else {
                            holder.ivBestType.setVisibility(ImageView.VISIBLE);
                            holder.ivBestTypeFirst.setVisibility(ImageView.GONE);
                            
                            if( data.getBestType().equals("read") ) {                       //조회
                                holder.ivBestType.setImageDrawable(getResources().getDrawable(R.drawable.icon_best_read));
                            }else if( data.getBestType().equals("comment") ) {              //댓글
                                holder.ivBestType.setImageDrawable(getResources().getDrawable(R.drawable.icon_best_comment));
                            }else if( data.getBestType().equals("pick") ) {                 //베픽
                                holder.ivBestType.setImageDrawable(getResources().getDrawable(R.drawable.icon_best_pick));
                            }
                        }
                    }
                    
                    holder.ivMoreMenu.setVisibility(ImageView.GONE);
                    holder.ivMoreMenu.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showBoardOptionDialog( data, v );
                        }
                    });
                    
                }
                
                holder.llRegDate.setVisibility(View.VISIBLE);
                // Member type "0" adds a non-member tag after the writer name.
                if( data.getMemberType().equals("0") ) {
                    holder.tvWriter.setText( data.getWriter() + "[" + getString(R.string.non_member) + "] | " );
                }else {
                    holder.tvWriter.setText( data.getWriter() + " | " );
                }
                holder.tvWriter.setVisibility(TextView.GONE);
                
                // The first ten characters of the date are read as year-month-day, and getCalendar
                // turns them into midnight of that day.
                String regDate = data.getRegDate().substring(0, 10);
                long currentTime = Calendar.getInstance().getTimeInMillis();
                long postTime = getCalendar( regDate ).getTimeInMillis();
                // Counts whole days since that midnight, rounded down; a value under 2 marks the
                // post new and colors its date red. Example: 47 hours after the post day's
                // midnight gives 1 and shows the post as new, while 48 hours gives 2 and does not.
                if( (currentTime-postTime) / 1000 / 86400 < 2) {
                    holder.ivNew.setVisibility( ImageView.VISIBLE );
                    holder.tvRegDate.setTextColor(Color.RED);
                }else {
                    holder.tvRegDate.setTextColor( getResources().getColor(R.color.common_list_text_color) );
                    holder.ivNew.setVisibility( ImageView.GONE );
                }
                holder.tvRegDate.setText( regDate );
                
                // The view count and the recommendation count are joined into the meta line with "
                // | " separators.
                holder.tvCount.setText( " | 조회수:"+data.getCountNum() );                          //조회
                
                // When a write source is set, the recommendation text gets a trailing separator
                // before the source icon. PC-web, mobile-web and Android-app each map to an icon.
                if( data.getWriteFrom().isEmpty() ) {
                    holder.ivWriteFrom.setVisibility(ImageView.GONE);
                    holder.tvRecommand.setText( " | 추천:"+data.getRecommandNum() );               //추천   
                }else {
                    holder.ivWriteFrom.setVisibility(ImageView.VISIBLE);
                    String write_from = data.getWriteFrom();
                    holder.tvRecommand.setText( " | 추천:"+data.getRecommandNum() + " | " );               //추천   
                    
                    if( write_from.equals("PC-web") ) {                                         //PC웹
                        holder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_pc));
                    }else if( write_from.equals("mobile-web") ) {                               //모바일웹
                        holder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_mobile));
                    }else if( write_from.equals("Android-app") ) {                               //APP
                        holder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_app));
                    }
                }
            }
            
        }
        
        /** 
         * 날짜처리
         * */
        private Calendar getCalendar(String date) {
            // Returns null for a null date or for one with fewer than three dash-separated parts.
            // A part that fails to parse leaves its field at 0 after the stack trace is printed.
            if(date == null){
                return null;
            }
            
            String[] dateArry = new String(date.trim()).split("-");
            if(dateArry.length < 3){
                return null;
            }
            Calendar cal = Calendar.getInstance();
            
            int year = 0;
            int month = 0;
            int day = 0;
            
            try {
                year = Integer.parseInt( dateArry[0] );
                month = Integer.parseInt( dateArry[1] ) - 1;
                day = Integer.parseInt( dateArry[2] );
                
            }catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            /*
             * Calendar를 사용할 때 월부분을 MONTH-1 해줘야지 실제 월로 반영된다....
             */
            cal.set( year , month , day , 0 , 0 ,0 );
            // The time fields and milliseconds are zeroed so the result is exactly midnight, which
            // the new-post check depends on.
            cal.set(Calendar.MILLISECOND, 0);
            return cal;
        }
        
        @Override
        public int getItemViewType(int position) {
            if( position == 0 )
                return ITEM_VIEW_TYPE_HEADER;
            else
                return ITEM_VIEW_TYPE_ITEM;
        }
        
        /**
         * Holder for the header row. Its own header section is hidden, so only the shared search
         * container is visible.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {
            LinearLayout llCategoryHeader;
            LinearLayout llHeader;
            
            public HeaderHolder(View v) {
                super(v);
                
                llCategoryHeader = (LinearLayout) v.findViewById(R.id.ll_category_header);
                llHeader = (LinearLayout) v.findViewById(R.id.ll_header);
                llHeader.setVisibility(LinearLayout.GONE);
            }
        }
        
        /**
         * Holder for a post row. Its click handler is set once per holder and reads the post at
         * the holder's current position.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvNumber;
            ImageView ivNumber;
            ImageView ivBestType;
            ImageView ivBestTypeFirst;
            ImageView ivDataMemo;
            ImageView ivDataAd;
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
            
            public ViewHolder(View v) {
                super(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition()-1 maps back to the list index. Only posts whose blind flag
                        // is "FALSE" in any letter case open the detail screen, which receives the
                        // post and the current search words and replies through BBS_VIEW_REQUEST.
                        if( mData.get(getPosition()-1).getIsBlind().toUpperCase().equals("FALSE") ) {
                            Intent intent = new Intent(mContext, BbsDetailActivity.class);
                            intent.putExtra("data", mData.get(getPosition()-1) );
                            intent.putExtra("search_words", mSearchWords );
                            startActivityForResult(intent, Constant.BBS_VIEW_REQUEST);
                        }else {
                            Toast.makeText(mContext, mContext.getString(R.string.bbs_caution), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                
                tvNumber = (TextView) v.findViewById(R.id.tv_bbs_num);
                ivNumber = (ImageView) v.findViewById(R.id.iv_bbs_num);
                ivBestType = (ImageView) v.findViewById(R.id.iv_best_type);
                ivBestTypeFirst = (ImageView) v.findViewById(R.id.iv_best_type_first);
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
        
    }
}
