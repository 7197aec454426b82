/*
 * Shows the FAQ board as a paged, searchable list, with a search header at adapter position 0 and
 * one row per BbsData after it. onCreateView builds the views and calls loadBbsList, which sends a
 * request through Parser. The response either replaces mBbsDatas (first load, refresh, search,
 * reload after another screen) or appends to it (scrolled to the end), then rebuilds the header
 * and notifies the adapter. The adapter reads mBbsDatas, mTotalCount and mSearchWords straight
 * from the fragment, so these must be set before any notify call. onActivityResult patches,
 * removes or reloads rows when the detail or write screens return.
 */
package com.welrelio.apps.playstoreno2.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.welrelio.apps.playstoreno2.detail.BbsDetailActivity;
import com.welrelio.apps.playstoreno2.network.data.BbsData;
import com.welrelio.apps.playstoreno2.network.data.BbsSearchResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunityFaqFragment extends Fragment
{
	private final static String TAG = "CommunityFaqFragment";
	/**
	 * Set in onAttach; onCreateView builds nothing unless this is non-null.
	 */
	private Context mContext;
	/**
	 * Created on the first showLoadingProgress call and reused after that.
	 */
	private ProgressSingleDialog progress;
	/**
	 * Its init() is called together with every reset of mSeqNumber to "", so paging starts again
	 * with the reloaded list.
	 */
	private RecyclerViewOnScrollListener scrollListener;
	private LinearLayoutManager mLinearLayoutManager;
	private Parser mParser;
	
	private RecyclerView mRecylerView;
	private BbsListAdapter mAdapter;
	/**
	 * The same instance is passed to BbsListAdapter and is only changed in place, never
	 * reassigned, so the adapter always sees the current rows.
	 */
	private ArrayList<BbsData> mBbsDatas = new ArrayList<BbsData>();
	/**
	 * Search count plus notice count from the last full load; rows are numbered down from this
	 * value.
	 */
	int mTotalCount;
	
	private LinearLayout llCategoryItem;
	private TextView tvNoItem;
	
	/**
	 * Paging cursor sent with each request: "" asks for the first page, and for load-more it holds
	 * the number of the last loaded row.
	 */
	String mSeqNumber = "";
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Set while a load-more request is pending and cleared by both response callbacks.
	 */
	Boolean bMoreLoadingProcess = false;
	
	/**
	 * Spinner position in R.array.bbs_search_type, sent to the server as the search type.
	 */
	int mSearchType = 0;
	/**
	 * Text from the last search click; when empty no filter is sent and titles and content are not
	 * highlighted.
	 */
	String mSearchWords = "";

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		DMCLog.i(null, TAG);
		mContext = activity;
	}
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public CommunityFaqFragment()
	{
	}
	
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Inflated with no parent, so the layout's root layout params are not applied from a
		// container.
		View rootView = inflater.inflate( R.layout.fragment_community, null );
		// Parser, the controls and the first load are set up only when the fragment is attached
		// and has a context; the first load shows the progress dialog and replaces the list.
		if( isAdded() && mContext != null )
		{
			mParser = new Parser();
			initControl( rootView );
			loadBbsList(true, false);

		}
		return rootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
	{
		super.onCreateOptionsMenu( menu, inflater );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		return super.onOptionsItemSelected( item );
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Each branch that reloads resets the scroll listener and cursor first, so the request
		// starts from the first page and its response replaces the list without a progress dialog.
		if (requestCode == Constant.BBS_WRITE_REQUEST)
		{
			if(resultCode == Constant.RESPONSE_SUCCESS)
			{
				//목록 새로고침
				scrollListener.init();
				mSeqNumber = "";
				loadBbsList(false, false);
			}
		} 
		else if (requestCode == Constant.BBS_VIEW_REQUEST)
		{
			if(resultCode == Constant.RESPONSE_SUCCESS)
			{
				// Only the fields listed below are copied into the matching row; its other fields
				// keep their old values, and nothing changes if no row has that number.
				BbsData bbsData = data.getParcelableExtra("data");

				for (int i = 0; i < mBbsDatas.size(); i++) { //글 번호로 글을 찾아서 header가 있기때문에 adapter의 position은 +1 해줌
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
						mAdapter.notifyItemChanged(i + 1);
						break;
					}
				}
			}
			else if(resultCode == Constant.RESPONSE_DELETE_SUCCESS)
			{
				// The deleted row is found by number and removed with an animation; if none
				// matches, the list is left as is.
				if(data != null)
				{
					BbsData bbsData = data.getParcelableExtra("data");//글 번호를 받아와서
					DMCLog.d(null, "bbsData.getNumber() == " + bbsData.getNumber());

					for (int i = 0; i < mBbsDatas.size(); i++) {
						if (mBbsDatas.get(i).getNumber().equals(bbsData.getNumber())) {
							mBbsDatas.remove(i);
							mAdapter.notifyItemRemoved(i + 1);
							break;
						}
					}

				}
			}
			else if(resultCode == Constant.RESPONSE_REPLY_SUCCESS)
			{
				//목록 새로고침
				scrollListener.init();
				mSeqNumber = "";
				loadBbsList(false, false);
			}
		}
	}
	
	/**
	 * Wires pull-to-refresh, the RecyclerView with its scroll listener, and the llCategoryItem
	 * container. llCategoryItem stays empty here; initHeaderView fills it after each successful
	 * response, and onBindHeaderView places it in the header row.
	 */
	private void initControl(View view) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				//당겨서 새로고침
				scrollListener.init();
				mSeqNumber = "";
				loadBbsList(true, false);
			}
		});

		mRecylerView = (RecyclerView)view.findViewById(R.id.recycler_view_bbs);
		mRecylerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
		mLinearLayoutManager = new LinearLayoutManager(mContext);
		mRecylerView.setLayoutManager(mLinearLayoutManager);
		mRecylerView.setItemAnimator(new DefaultItemAnimator());
		// onLoadMore ignores current_page; paging depends only on mSeqNumber, which loadBbsList
		// takes from the last row.
		scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {

			@Override
			public void onLoadMore(int current_page) {
				//리스트가 끝까지 스크롤이 되었을 경우
				loadBbsList(false, true);
			}
		};
		mRecylerView.setOnScrollListener(scrollListener);

		tvNoItem = (TextView)view.findViewById(R.id.tv_no_item);
		
		llCategoryItem = new LinearLayout( mContext );
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		llCategoryItem.setLayoutParams( params );
		llCategoryItem.setOrientation( LinearLayout.VERTICAL );

		// The adapter gets mBbsDatas itself, not a copy.
		mAdapter = new BbsListAdapter(mContext, mBbsDatas);
		mRecylerView.setAdapter(mAdapter);

	}
	
	/**
	 * 상단 검색 뷰 생성
	 * */
	private void initHeaderView()
	{
		// Cleared first so each rebuild holds exactly one search row. The spinner and text box are
		// restored from mSearchType and mSearchWords, so a header rebuilt after a response still
		// shows the current search.
		llCategoryItem.removeAllViews();

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View row = inflater.inflate(R.layout.layout_bbs_search_view, null);
		
		Spinner spinner_bbs_search = (Spinner)row.findViewById(R.id.sp_bbs_search);

		spinner_bbs_search.setPrompt(getString(R.string.bbs_search_title));
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.bbs_search_type, R.layout.layout_spinner_view);
		adapter.setDropDownViewResource(R.layout.layout_spinner_drop_down); 
		spinner_bbs_search.setAdapter(adapter);
		spinner_bbs_search.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Picking an item only stores the position; no request is sent until the search
				// button is clicked.
				mSearchType = position;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		}); 
		spinner_bbs_search.setSelection(mSearchType);
		
		final EditText etSearchWord = (EditText)row.findViewById(R.id.et_bbs_search);
		if(!mSearchWords.isEmpty())
			etSearchWord.setText(mSearchWords);
		
		LinearLayout llSearch = (LinearLayout)row.findViewById(R.id.ll_bbs_search);
		llSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scrollListener.init();
				// The text is stored unchanged, so clicking with an empty box clears the filter
				// and the highlighting.
				mSearchWords = etSearchWord.getText().toString();
				mSeqNumber = "";
				loadBbsList(true,false);
			}
		});
		hideKeyboard(etSearchWord);
		
		LinearLayout llCustomerCenter =  (LinearLayout)row.findViewById(R.id.ll_customer_center);
		// The customer-center row is hidden, but its click listener is still attached.
		llCustomerCenter.setVisibility(View.GONE);
		llCustomerCenter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1500-0000"));
				startActivity(callIntent);
			}
		});
		
		llCategoryItem.addView(row);
	}
	
	/**
	 * Does nothing if the input method service or the EditText is null.
	 */
	private void hideKeyboard(EditText et) {
	    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(imm!=null&&et!=null)
	    	imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	/**
	 * Two modes: bBottonMove false sends whatever mSeqNumber holds (callers set it to "" for a
	 * full reload), and the response replaces the list; bBottonMove true sets the cursor from the
	 * last row and appends the response. Example: with 20 rows whose last number is "105",
	 * mSeqNumber becomes "105" and the returned page is added after row 20.
	 */
	private void loadBbsList(Boolean showProgress, boolean bBottonMove) {
		if(showProgress)
			showLoadingProgress();
		
		if(bBottonMove)
		{
			// Only one load-more request may be in flight. The flag is cleared in both onResponse
			// and onErrorResponse.
			// An empty list is not paged: its first page comes with the load.
			if( bMoreLoadingProcess || mBbsDatas.size() == 0 )
				return;
			
			bMoreLoadingProcess = true;
			
			if( mBbsDatas.size() > 0 )
			{
				int nIndex = mBbsDatas.size() - 1;
				mSeqNumber = mBbsDatas.get( nIndex ).getNumber();
			}
		}
			
		// The board type is the ordinal of FAQ in Constant.communityType; the fourth argument is
		// sent as an empty string.
		mParser.getBbsCsSearchList(bBottonMove, Constant.communityType.FAQ.ordinal(), mSeqNumber, "", mSearchType, mSearchWords, new ResponseListener() {
			
			@Override
			public void onResponse(IJsonData response) {
				// The progress dialog and refresh spinner are stopped before the attached check,
				// so they stop even if the fragment has gone.
				hideLoadingProgress();
				
				Activity activity = getActivity();
				
				mSwipeRefreshLayout.setRefreshing(false);
				
				// When the fragment is detached the response is dropped, but the load-more flag is
				// still cleared below.
				if(activity != null && isAdded() )
				{
					if (response instanceof BbsSearchResult) 
					{
						BbsSearchResult res = (BbsSearchResult) response;
						if(res.getResultCode() == Constant.SERVER_RESPONSE_OK) //정상적으로 list를 가져온 경우
						{
							// A load-more request's page is appended. Any other load replaces
							// the list and recomputes mTotalCount, so the row
							// numbers stay tied to the total from the first page.
							if( bBottonMove )
							{
								for(BbsData bbsData : res.getBbsDatas() )
								{
									mBbsDatas.add(bbsData);		
								}
							}
							else
							{
								// Example: 48 search results and 2 notices give mTotalCount 50, so
								// the row at adapter position 1 shows 50 and position 3 shows 48.
								mTotalCount = res.getSearchListCount() + res.getNoticeListCount();
								mBbsDatas.clear();
								mBbsDatas.addAll(res.getBbsDatas());
							}
							
							// The header is rebuilt on every success, and notifyDataSetChanged
							// rebinds all rows, including the header that hosts llCategoryItem.
							initHeaderView();
							mRecylerView.setVisibility( View.VISIBLE );
							mAdapter.notifyDataSetChanged();

							if(mBbsDatas.size() == 0)
								tvNoItem.setVisibility(View.VISIBLE);
							else
								tvNoItem.setVisibility(View.GONE);
						}
						else
						{
							// A non-OK result code leaves the list and the counts unchanged.
							Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				bMoreLoadingProcess = false;
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				bMoreLoadingProcess = false;
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing( false );
				if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * The first call creates the dialog with a cancel callback that dismisses it; later calls show
	 * the same instance again and ignore any exception from show().
	 */
	private void showLoadingProgress() {
		if( progress != null )
		{
			try
			{
				progress.show();
			}catch(Exception ex){}
		}
		else
		{
			progress = ProgressSingleDialog.dialogShow(getActivity(), getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
				public void onCancel() {
					progress.dismiss();
				}
			});
		}
	}

	/**
	 * Dismisses only when the dialog exists and is showing, so repeated calls are harmless.
	 */
	private void hideLoadingProgress() {
		if (progress != null && progress.isShowing())
			progress.dismiss();
	}
	
	/**
	 * Position 0 is always the header; position p for p ≥ 1 maps to mData index p − 1, so an empty
	 * list still shows the search header.
	 */
	public class BbsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context mContext;
		private ArrayList<BbsData> mData;


		private final int ITEM_VIEW_TYPE_HEADER = 0;
		private final int ITEM_VIEW_TYPE_ITEM = 1;


		public BbsListAdapter(Context context, ArrayList<BbsData> data) {
			this.mContext = context;
			this.mData = data;
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v;
			RecyclerView.ViewHolder vh = null;
			// getItemViewType returns only these two types, so vh is never left null.
			if(viewType == ITEM_VIEW_TYPE_HEADER){
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item_header, parent, false);
				vh = new HeaderHolder(v);
			}else if(viewType == ITEM_VIEW_TYPE_ITEM){
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_bbs_item, parent, false);
				vh = new ViewHolder(v);
			}
			parent.setTag(vh);
			return vh;
		}

		@Override
		public int getItemCount() {
			//무조건 header가 있기 때문에 mData.size()+1
			return mData.size()+1;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
			// The adapter position is kept on the row view as its tag.
			vh.itemView.setTag(position);
			if (vh instanceof HeaderHolder) {
				onBindHeaderView((HeaderHolder) vh, position);
			} else if (vh instanceof ViewHolder) {
				onBindBbsViewHolder((ViewHolder) vh, position);
			}
		}


		private void onBindHeaderView(HeaderHolder vh, int position) {
			vh.llCategoryHeader.removeAllViews();
			// The one shared llCategoryItem is placed inside whichever header holder is bound; its
			// contents come from initHeaderView.
			vh.llCategoryHeader.addView(llCategoryItem);
		}

		public void onBindBbsViewHolder(ViewHolder vh, int position) {
			BbsData bbsData = mData.get(position - 1);
			if(bbsData != null)
			{
				// Notices show an icon in place of the number. Other rows count down from
				// mTotalCount by adapter position, so notices still take up numbers in the count.
				if(bbsData.getIsNotice().equals("Y"))
				{
					vh.tvNumber.setVisibility(View.GONE);
					vh.ivNumber.setVisibility(View.VISIBLE);
					vh.ivDataMemo.setVisibility(View.GONE);
				}
				else
				{
					vh.tvNumber.setVisibility(View.VISIBLE);
					vh.ivNumber.setVisibility(View.GONE);
					vh.ivDataMemo.setVisibility(View.VISIBLE);
					vh.tvNumber.setText(Integer.toString(mTotalCount - (position - 1)));
				}

				if(TextUtils.isEmpty(mSearchWords))
				{
					vh.tvTitle.setText(bbsData.getTitle());
				}
				else
				{
					String allString = bbsData.getTitle();                    
					SpannableStringBuilder style=new SpannableStringBuilder(allString);                     
					// Pattern.quote makes the search text match literally, and every
					// case-insensitive match gets a yellow background. Example: searching "app" in
					// "App and app" highlights 0–3 and 8–11.
					Pattern pattern = Pattern.compile(Pattern.quote(mSearchWords), Pattern.CASE_INSENSITIVE);

					Matcher matcher = pattern.matcher(allString);
			        while(matcher.find())
			        {
			            style.setSpan(new BackgroundColorSpan(Color.rgb(255, 255, 0)), matcher.start(), matcher.end(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);       
			        }                   
			        vh.tvTitle.setText(style);
				}
				
				// Locked posts get the lock icon; otherwise the memo icon is used when all five
				// attachments are empty, and the data icon when any is set.
				if(bbsData.getViewLock().equals("1")) // 비공개글
					vh.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_lock));
				else  // 공개글
				{
					if(TextUtils.isEmpty(bbsData.getAttach1()) && TextUtils.isEmpty(bbsData.getAttach2()) && TextUtils.isEmpty(bbsData.getAttach3()) && TextUtils.isEmpty(bbsData.getAttach4()) && TextUtils.isEmpty(bbsData.getAttach5()))
						vh.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data_memo));
					else
						vh.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data));
				}

				// The reply count is parsed as a decimal integer; a value of 3 shows as "  [3]",
				// and zero hides the view.
				if(Integer.valueOf(bbsData.getRippleCount()) > 0)
				{

					vh.tvRippleCount.setText("  [" + bbsData.getRippleCount() + "]");
					vh.tvRippleCount.setVisibility(View.VISIBLE);
				}
				else
				{
					vh.tvRippleCount.setText("");
					vh.tvRippleCount.setVisibility(View.GONE);
				}

				// llContent is hidden in both branches; tvContent text is still filled for rows
				// that are neither notices nor blinded.
				if(bbsData.getIsNotice().equals("Y") || bbsData.getIsBlind().toUpperCase().equals("TRUE"))
				{
					vh.llContent.setVisibility(View.GONE);
					vh.tvContent.setText("");
					vh.ivMoreMenu.setVisibility(View.GONE);
				}
				else
				{
					vh.llContent.setVisibility(View.GONE);
					vh.tvContent.setText("");
					
					if(bbsData.getViewLock().equals("1"))
					{
						vh.tvContent.setText(getString(R.string.lock_comment));
					}
					else
					{
						if(TextUtils.isEmpty(mSearchWords))
							vh.tvContent.setText(Html.fromHtml(bbsData.getContent()).toString());
						else
						{
							SpannableStringBuilder style = new SpannableStringBuilder(Html.fromHtml(bbsData.getContent()));
							Pattern pattern = Pattern.compile(Pattern.quote(mSearchWords), Pattern.CASE_INSENSITIVE);

							// The matcher runs over a fresh Html.fromHtml of the same content, so
							// its offsets line up with the characters in style.
							Matcher matcher = pattern.matcher(Html.fromHtml(bbsData.getContent()));

						    while(matcher.find())
						    {
						        style.setSpan(new BackgroundColorSpan(Color.rgb(255, 255, 0)), matcher.start(), matcher.end(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);       
						    }
					        vh.tvContent.setText(style);
						}
					}
										
					vh.ivMoreMenu.setVisibility(View.GONE);
				}

				vh.llRegDate.setVisibility(View.VISIBLE);
				
				if(bbsData.getMemberType().equals("0"))
					vh.tvWriter.setText( bbsData.getWriter() + "[" + getString(R.string.non_member) + "]" + " | ");
				else
					vh.tvWriter.setText( bbsData.getWriter() + " | ");
				vh.tvWriter.setVisibility(View.GONE); //작성자 숨김
				
				// 등록일로부터 2일 미만인 글은 신규글로 표시
				String date = bbsData.getRegDate().substring(0, 10);
				long longCurruntDate = Calendar.getInstance().getTimeInMillis(); 
				long longRegDate = getCalendar(date).getTimeInMillis(); 
				long longUseDate = longCurruntDate - longRegDate; 
				long lSecond = longUseDate / 1000; 
				long lDay = lSecond / 86400; //하루는 86400초로 정의됨
				
				if(lDay < 2)
				{
					vh.ivNew.setVisibility(View.VISIBLE);
					vh.tvRegDate.setTextColor(Color.RED);
				}
				else
				{
					vh.tvRegDate.setTextColor(getResources().getColor(R.color.common_list_text_color));
					vh.ivNew.setVisibility(View.GONE);
				}
					
				vh.tvRegDate.setText(date);
				vh.tvCount.setText(" | 조회수:" + bbsData.getCountNum());
				
				// With no source, the recommendation text has no trailing separator; the three
				// known source strings each choose their own icon.
				if(bbsData.getWriteFrom().isEmpty())
				{
					vh.ivWriteFrom.setVisibility(View.GONE);
					vh.tvRecommand.setText(" | 추천:" + bbsData.getRecommandNum());
				}
				else
				{
					vh.ivWriteFrom.setVisibility(View.VISIBLE);
					vh.tvRecommand.setText(" | 추천:" + bbsData.getRecommandNum() + " | ");
					
					if(bbsData.getWriteFrom().equals("PC-web"))
						vh.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_pc));
					else if(bbsData.getWriteFrom().equals("mobile-web"))
						vh.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_mobile));
					else if(bbsData.getWriteFrom().equals("Android-app"))
						vh.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_app));
				}
			}
		}
		
		
		
		/**
		 * Splits on "-" and needs at least three parts, or returns null. The month is made
		 * zero-based, so "03" becomes 2. The time is set to local midnight with zero milliseconds.
		 * If a part fails to parse, the parts not yet parsed stay 0.
		 */
		private Calendar getCalendar(String cDate) {
			Calendar cal = null;
			int nYear = 0;
			int nMonth = 0;
			int nDay = 0;
			
			if (cDate == null) 
			{
				return null;
			}
			
			String[] temp = new String (cDate.trim()).split( "-" );
			if(temp.length < 3) 
			{
				return null;
			}
			
			cal = Calendar.getInstance();
			
			try {
				nYear = Integer.parseInt(temp[0]);
				nMonth = Integer.parseInt(temp[1]) - 1;
				nDay = Integer.parseInt(temp[2]);				
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
			
			cal.set( nYear, nMonth, nDay, 0, 0, 0 );
			cal.set( Calendar.MILLISECOND, 0 );
			
			return cal;
		}

		@Override
		public int getItemViewType(int position) {
			return (position == 0) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
		}


		/**
		 * A click uses getPosition() − 1 to find the row. Only a blind flag equal to "FALSE", in
		 * any letter case, opens the detail screen; the result comes back to onActivityResult as
		 * BBS_VIEW_REQUEST together with the current search words. Any other value shows a toast.
		 */
		class ViewHolder extends RecyclerView.ViewHolder{


			TextView tvNumber;
			ImageView ivNumber;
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

			public ViewHolder(View row) {
				super(row);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BbsData bbsData = mData.get(getPosition()-1);
						if(bbsData.getIsBlind().toUpperCase().equals("FALSE")) { //blind 처리되지 않은 게시물은 BbsDetailActivity으로 이동
							Intent intent = new Intent(mContext, BbsDetailActivity.class);
							intent.putExtra("data", mData.get(getPosition() - 1)); //클릭 해당 아이템을 intent data에 넣어줌
							intent.putExtra("search_words", mSearchWords); //검색어 넣어줌
							startActivityForResult(intent, Constant.BBS_VIEW_REQUEST);
						}else{ //blind된 게시물은 toast띄움
							Toast.makeText(mContext, mContext.getString(R.string.bbs_caution), Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				tvNumber			= (TextView)row.findViewById(R.id.tv_bbs_num);
				ivNumber 			= (ImageView)row.findViewById(R.id.iv_bbs_num);
				ivDataMemo			= (ImageView)row.findViewById(R.id.iv_data_memo);
				tvTitle				= (TextView)row.findViewById(R.id.tv_bbs_title);
				ivNew				= (ImageView)row.findViewById(R.id.iv_bbs_new);
				tvRippleCount		= (TextView)row.findViewById(R.id.tv_bbs_ripple_count);
				llContent			= (LinearLayout)row.findViewById(R.id.ll_bbs_content);
				tvContent			= (TextView)row.findViewById(R.id.tv_bbs_content);
				ivMoreMenu			= (ImageView)row.findViewById(R.id.iv_bbs_more_menu);
				llRegDate			= (LinearLayout)row.findViewById(R.id.ll_bbs_list_regDate);
				tvWriter			= (TextView)row.findViewById(R.id.tv_bbs_writer);
				tvRegDate			= (TextView)row.findViewById(R.id.tv_bbs_regDate);
				tvCount				= (TextView)row.findViewById(R.id.tv_bbs_count);
				tvRecommand			= (TextView)row.findViewById(R.id.tv_bbs_rcmd);
				ivWriteFrom			= (ImageView)row.findViewById(R.id.iv_bbs_wirte_from);
			}

		}

		/**
		 * The header layout's own llHeader is hidden, and only llCategoryHeader is used, to host
		 * llCategoryItem.
		 */
		public class HeaderHolder extends RecyclerView.ViewHolder {
			LinearLayout llCategoryHeader;
			LinearLayout llHeader;
			public HeaderHolder(View v) {
				super(v);
				llCategoryHeader = (LinearLayout) v.findViewById(R.id.ll_category_header);
				llHeader = (LinearLayout) v.findViewById(R.id.ll_header); //헤더 안씀
				llHeader.setVisibility(View.GONE);
			}
		}

	}

}
