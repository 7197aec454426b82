/*
 * Shows the notice board as a pull-to-refresh list that loads more rows as the user scrolls, with
 * a search header as its first row. All loading goes through loadBbsList, which asks Parser for
 * one page of NOTICE posts. Its listener either replaces or extends mBbsDatas, which is the same
 * list object the inner adapter renders, then rebuilds the search header and refreshes the view.
 * Adapter position 0 is the header, so list index i is adapter position i + 1 throughout. Tapping
 * a row opens BbsDetailActivity for a result, and onActivityResult then patches, removes or
 * reloads rows. The refresh, search, write and reply paths each clear mSeqNumber and reset
 * scrollListener before reloading, so paging starts again from the first page.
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

public class CommunityNoticeFragment extends Fragment {

	/**
	 * Tag used when logging attachment.
	 */
	private static final String TAG = "CommunityNoticeFragment";

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mRecylerView;
	private LinearLayoutManager mLinearLayoutManager;
	private Context mContext;
	private Parser mParser;
	private BbsListAdapter mAdapter;
	private ProgressSingleDialog progress;
	/**
	 * Shared with BbsListAdapter by reference, so every change here must be followed by a notify
	 * call on mAdapter.
	 */
	private ArrayList<BbsData> mBbsDatas = new ArrayList<BbsData>();
	private TextView tvNoItem;
	private RecyclerViewOnScrollListener scrollListener;

	/**
	 * Paging cursor sent with each request. It is empty for a first-page load and holds the number
	 * of the last loaded row for a load-more.
	 */
	String mSeqNumber = "";
	/**
	 * Set while a load-more request is in flight so scroll events that arrive meanwhile do not
	 * send duplicate page requests.
	 */
	Boolean bMoreLoadingProcess = false;

	/**
	 * Position of the selected entry in the search-type spinner. It is kept here so a rebuilt
	 * header can restore the selection.
	 */
	int mSearchType = 0;
	/**
	 * Last submitted search text. It is sent with every request and also drives the highlighting
	 * in row titles and content.
	 */
	String mSearchWords = "";
	/**
	 * Search count plus notice count from the last full load. Rows are numbered downward from it.
	 */
	int mTotalCount;

	/**
	 * Container for the search view, built once in initControl and refilled by initHeaderView. The
	 * adapter attaches it into the header row.
	 */
	private LinearLayout  llCategoryItem;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DMCLog.i(null, TAG);

		// Stored for use by initControl, the adapter and the dialogs, all of which need a context
		// before the first load.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View contentView  = inflater.inflate(R.layout.fragment_community, null);

		// Setup and the first load, which shows the progress dialog, happen only when the fragment
		// is attached and a context has been stored.
		if(isAdded() && mContext!=null) {
			mParser = new Parser();
			initControl(contentView);
			loadBbsList(true, false);
		}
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
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A new post changes the ordering, so the cursor is cleared and the list reloaded from the
		// first page without the progress dialog.
		if(requestCode == Constant.BBS_WRITE_REQUEST){
			if(resultCode == Constant.RESPONSE_SUCCESS){
				scrollListener.init();
				mSeqNumber = "";
				loadBbsList(false, false);
			}
		}else if(requestCode == Constant.BBS_VIEW_REQUEST){
			if(resultCode == Constant.RESPONSE_SUCCESS){

				// The detail screen returns the possibly edited post. Its fields are copied onto
				// the row with the same number so the row keeps its place in the list.
				BbsData bbsData = data.getParcelableExtra("data");

				for(int i=0; i<mBbsDatas.size(); i++){

					if(mBbsDatas.get(i).getNumber().equals(bbsData.getNumber())) {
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

						// The list index is shifted by one because adapter position 0 is the
						// header.
						mAdapter.notifyItemChanged(i + 1);
						break;
					}
				}
			}else if(resultCode == Constant.RESPONSE_DELETE_SUCCESS){
				// Removes the row whose number matches the deleted post and animates its removal
				// at position i + 1.
				if(data!=null) {
					BbsData bbsData = data.getParcelableExtra("data");
					DMCLog.d(null, "bbsData.getNumber() == " + bbsData.getNumber());

					for(int i=0; i<mBbsDatas.size(); i++){

						if(mBbsDatas.get(i).getNumber().equals(bbsData.getNumber())) {
							mBbsDatas.remove(i);
							mAdapter.notifyItemRemoved(i+1);
							break;
						}
					}
				}
			}else if(resultCode == Constant.RESPONSE_REPLY_SUCCESS) {
				// A reply adds rows to the board, so the list is reloaded from the first page, as
				// after a new post.
				scrollListener.init();
				mSeqNumber = "";
				loadBbsList(false, false);
			}
		}
	}

	private void initControl(View view){

		mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()  {
			@Override
			public void onRefresh() {
				// Resets the scroll listener's paging state and the cursor first, so the reload
				// fetches the first page and replaces the list.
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
		// When scrolling nears the end, this requests the next page without a progress dialog. The
		// guard in loadBbsList drops the request while one is already pending or while the list is
		// empty.
		scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
			@Override
			public void onLoadMore(int current_page) {
				loadBbsList(false, true);
			}
		};
		mRecylerView.setOnScrollListener(scrollListener);

		tvNoItem = (TextView)view.findViewById(R.id.tv_no_item);

		// Created empty here and filled only after the first successful response. Until then the
		// header row shows nothing.
		llCategoryItem = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llCategoryItem.setLayoutParams(params);
		llCategoryItem.setOrientation(LinearLayout.VERTICAL);

		// The adapter gets the fragment's own list rather than a copy, so responses only need to
		// mutate mBbsDatas and notify.
		mAdapter = new BbsListAdapter(mContext, mBbsDatas);
		mRecylerView.setAdapter(mAdapter);
	}

	private void initHeaderView(){
		// Rebuilt after every successful response. Clearing the container first keeps search views
		// from piling up.
		llCategoryItem.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View searchView =  inflater.inflate(R.layout.layout_bbs_search_view, null);

		final Spinner spSearch = (Spinner) searchView.findViewById(R.id.sp_bbs_search);
		spSearch.setPrompt(getString(R.string.bbs_search_title));

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.bbs_search_type, R.layout.layout_spinner_view);
		adapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
		spSearch.setAdapter(adapter);
		spSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the position is stored. The search runs when the search bar is tapped, not
				// when the selection changes.
				mSearchType = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Restores the earlier choice on the rebuilt view. This also fires onItemSelected, which
		// writes the same value back.
		spSearch.setSelection(mSearchType);

		final EditText etSearchWord = (EditText)searchView.findViewById(R.id.et_bbs_search);
		// Puts the last search text back into the new field so it survives the header rebuild.
		if(!mSearchWords.isEmpty()){
			etSearchWord.setText(mSearchWords);
		}

		LinearLayout llSearchBar = (LinearLayout)searchView.findViewById(R.id.ll_bbs_search);
		llSearchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Submitting a search starts a fresh first-page load with the new words and the
				// stored search type.
				scrollListener.init();
				mSearchWords = etSearchWord.getText().toString();
				mSeqNumber = "";
				loadBbsList(true, false);
			}
		});

		hideKeyboard(etSearchWord);

		LinearLayout llCustomerCenter = (LinearLayout)searchView.findViewById(R.id.ll_customer_center);
		// The customer-center entry is hidden, so its click handler below cannot be reached from
		// this view.
		llCustomerCenter.setVisibility(View.GONE);
		llCustomerCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-0000"));
				startActivity(intent);
			}
		});

		llCategoryItem.addView(searchView);
	}

	private void hideKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Does nothing if the input method service is unavailable or no field is given.
		if(imm != null && et != null){
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	/**
	 * bProgress only controls the dialog. isMoreLoading decides between the append path and the
	 * replace path, both in the request and in how the response is applied.
	 */
	private void loadBbsList(Boolean bProgress, boolean isMoreLoading){

		if(bProgress){
			showLoadingProgress();
		}

		if(isMoreLoading){
			// An empty list is not paged: its first page comes with the load.
			if(bMoreLoadingProcess || mBbsDatas.size() == 0){
				return;
			}else{
				bMoreLoadingProcess = true;
			}

			// The paging cursor is the number of the last loaded row.
			if(mBbsDatas.size()>0){
				int lastIndex = mBbsDatas.size()-1;
				mSeqNumber = mBbsDatas.get(lastIndex).getNumber();
			}
		}

		// Requests the NOTICE community type by its enum ordinal, using the current cursor, search
		// type and search words. The listener runs later, possibly after the fragment has been
		// detached.
		mParser.getBbsCsSearchList(isMoreLoading, Constant.communityType.NOTICE.ordinal(), mSeqNumber, "", mSearchType, mSearchWords, new ResponseListener() {

			@Override
			public void onResponse(IJsonData jsonData){
				hideLoadingProgress();
				Activity activity = getActivity();
				// The dialog and the swipe indicator are cleared before the attachment check, so
				// neither keeps spinning when the response is ignored.
				mSwipeRefreshLayout.setRefreshing(false);

				// Responses that arrive after detach, or that are not a BbsSearchResult, change
				// nothing except the flags.
				if(activity!=null && isAdded() && jsonData instanceof BbsSearchResult) {
					BbsSearchResult result = (BbsSearchResult) jsonData;

					if(result.getResultCode() == Constant.SERVER_RESPONSE_OK){
						// The kind of the request this answers decides whether the page is
						// appended (load-more) or replaces the list (refresh or search).
						if(isMoreLoading){
							for(BbsData bbsData : result.getBbsDatas()){
								mBbsDatas.add(bbsData);
							}
						}else{
							// Only full loads refresh the total. A load-more keeps the earlier
							// total, so row numbers stay continuous across pages.
							mTotalCount = result.getSearchListCount() + result.getNoticeListCount();
							mBbsDatas.clear();
							mBbsDatas.addAll(result.getBbsDatas());
						}

						// The header is rebuilt and the whole list redrawn after both appends and
						// replaces.
						initHeaderView();
						mRecylerView.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();

						// The empty-state label shows only when a successful load leaves no rows.
						// A server error keeps the previous list.
						if(mBbsDatas.size() == 0){
							tvNoItem.setVisibility(View.VISIBLE);
						}else{
							tvNoItem.setVisibility(View.GONE);
						}
					}else{
						Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}

				// The flag is cleared on every response, including ones ignored after detach, so
				// paging is never left blocked.
				bMoreLoadingProcess = false;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Clears the paging flag so a failed load-more does not block later ones, then
				// shows an error toast only while attached.
				bMoreLoadingProcess = false;
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);
				if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showLoadingProgress() {
		// The dialog is created once and reused afterwards. Any exception thrown by show() on the
		// reused dialog is ignored.
		if(progress!=null){
			try {
				progress.show();
			} catch (Exception e) {
			}
		}else {
			progress = ProgressSingleDialog.dialogShow(getActivity(), getString(R.string.loading),
					new ProgressSingleDialog.OnCancelInterface() {

						@Override
						public void onCancel() {
							// Cancelling only closes the dialog. The request keeps running and its
							// response is still applied.
							progress.dismiss();
						}
					});
		}
	}

	private void hideLoadingProgress(){
		// Safe to call when no dialog was ever created or the dialog is already closed.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	/**
	 * Renders one header row followed by one row per post. The list it holds is the fragment's
	 * mBbsDatas.
	 */
	public class BbsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context mContext;
		private ArrayList<BbsData> mData;

		private final int ITEM_VIEW_TYPE_HEADER = 0;
		private final int ITEM_VIEW_TYPE_ITEM = 1;

		public BbsListAdapter(Context context, ArrayList<BbsData> data){
			super();
			mContext = context;
			mData = data;
		}

		@Override
		public int getItemCount() {
			// One extra slot for the header at position 0. With two posts the count is 3, and the
			// posts are at positions 1 and 2.
			return mData.size()+1;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;
			RecyclerView.ViewHolder holder = null;

			if(viewType == ITEM_VIEW_TYPE_HEADER){
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item_header, parent, false);
				holder = new HeaderHolder(view);
			}else if(viewType == ITEM_VIEW_TYPE_ITEM) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_bbs_item, parent, false);
				holder = new ViewHolder(view);
			}
			// The new holder is also stored as the parent's tag, so the tag holds whichever holder
			// was created last.
			parent.setTag(holder);

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Each item view's tag is updated to its current adapter position on every bind.
			holder.itemView.setTag(position);

			if(holder instanceof HeaderHolder){
				onBindHeaderView((HeaderHolder)holder, position);
			}else if (holder instanceof ViewHolder) {
				onBindBbsViewHolder((ViewHolder) holder, position);
			}
		}

		private void onBindHeaderView(HeaderHolder headerHolder, final int position){
			// A view can have only one parent, so this header is emptied before the shared search
			// container is added back.
			headerHolder.llCategoryHeader.removeAllViews();
			headerHolder.llCategoryHeader.addView(llCategoryItem);
		}

		public void onBindBbsViewHolder(ViewHolder holder, final int position) {
			// Converts the adapter position to a list index. Position 1 maps to the first post.
			BbsData bbsData = mData.get(position - 1);

			if (bbsData != null) {
				// Notice rows show an image instead of a number and hide the attachment icon.
				if(bbsData.getIsNotice().equals("Y")){
					holder.tvNumber.setVisibility(View.GONE);
					holder.ivNumber.setVisibility(View.VISIBLE);
					holder.ivDataMemo.setVisibility(View.GONE);
				}else{
					holder.tvNumber.setVisibility(View.VISIBLE);
					holder.ivNumber.setVisibility(View.GONE);
					holder.ivDataMemo.setVisibility(View.VISIBLE);
					// Numbers count down from the total. With mTotalCount 50, position 1 shows 50
					// and position 3 shows 48.
					holder.tvNumber.setText(Integer.toString(mTotalCount - (position - 1)));
				}

				if (TextUtils.isEmpty(mSearchWords)){
					holder.tvTitle.setText(bbsData.getTitle());
				}else{
					SpannableStringBuilder builder = new SpannableStringBuilder();
					String word = bbsData.getTitle();

					builder.clear();
					builder.append(word);
					// search words are matched literally, not as a regular expression
					Pattern p = Pattern.compile(Pattern.quote(mSearchWords), Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(word);

					// Highlights every case-insensitive match. Searching "ab" in "Abcab" marks
					// characters 0–2 and 3–5.
					while(m.find()){
						builder.setSpan(new BackgroundColorSpan(Color.rgb(255, 255, 0)), m.start(), m.end(),
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}

					holder.tvTitle.setText(builder);
				}

				// A locked post shows the lock icon. Otherwise the memo icon means none of the
				// five attachment slots is filled, and the data icon means at least one is.
				if (bbsData.getViewLock().equals("1")) {
					holder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_lock));
				} else {
					if(TextUtils.isEmpty(bbsData.getAttach1()) && TextUtils.isEmpty(bbsData.getAttach2()) &&
							TextUtils.isEmpty(bbsData.getAttach3()) && TextUtils.isEmpty(bbsData.getAttach4()) &&
							TextUtils.isEmpty(bbsData.getAttach5())){
						holder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data_memo));
					}else{
						holder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data));
					}
				}

				// The reply count must be a numeric string. A count of 3 appends "  [3]" to the
				// title, and a count of 0 hides the label.
				if(Integer.valueOf(bbsData.getRippleCount()) > 0){
					holder.tvRippleCount.setText("  [" + bbsData.getRippleCount() + "]");
					holder.tvRippleCount.setVisibility(View.VISIBLE);
				}else{
					holder.tvRippleCount.setText("");
					holder.tvRippleCount.setVisibility(View.GONE);
				}

				// Notice and blinded rows, where the blind flag is matched case-insensitively, get
				// no content text and no more-menu.
				if(bbsData.getIsNotice().equals("Y") ||	bbsData.getIsBlind().toUpperCase().equals("TRUE")){
					holder.llContent.setVisibility(View.GONE);
					holder.tvContent.setText("");
					holder.ivMoreMenu.setVisibility(View.GONE);
				}else{
					holder.llContent.setVisibility(View.GONE);

					if (bbsData.getViewLock().equals("1")) {
						holder.tvContent.setText(getString(R.string.lock_comment));
					} else {
						// The HTML content is parsed once into the builder and once more for
						// matching, so span offsets refer to the same rendered text.
						SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(bbsData.getContent()));
						Pattern p = Pattern.compile(Pattern.quote(mSearchWords), Pattern.CASE_INSENSITIVE);
						Matcher m = p.matcher(Html.fromHtml(bbsData.getContent()));

						while(m.find()){
							builder.setSpan(new BackgroundColorSpan(Color.rgb(255, 255, 0)), m.start(), m.end(),
									Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						}

						holder.tvContent.setText(builder);
					}

					holder.ivMoreMenu.setVisibility(View.GONE);

				}

				holder.llRegDate.setVisibility(View.VISIBLE);
				// Member type "0" marks a non-member writer with the non_member label.
				if(bbsData.getMemberType().equals("0")){
					holder.tvWriter.setText(bbsData.getWriter() + "[" + getString(R.string.non_member) + "] | " );
				}else{
					holder.tvWriter.setText(bbsData.getWriter() + " | ");
				}
				holder.tvWriter.setVisibility(View.GONE);

				String regDate = bbsData.getRegDate();
				// Requires a date of at least ten characters and keeps its first ten, the
				// year-month-day part that getCalendar parses.
				String newDate = regDate.substring(0, 10);

				int newDays = 2;
				// Measures from midnight of the post date. A post from yesterday gives 1 full day,
				// which is under newDays (2), so it shows the badge and red date. A post from two
				// days ago gives 2 and does not.
				long diffSec = (Calendar.getInstance().getTimeInMillis() - getCalendar(newDate).getTimeInMillis()) / 1000;
				long diffDays = diffSec / (24 * 60 * 60);

				if(diffDays < newDays){
					holder.ivNew.setVisibility(View.VISIBLE);
					holder.tvRegDate.setTextColor(Color.RED);
				}else{
					holder.tvRegDate.setTextColor(getResources().getColor(R.color.common_list_text_color));
					holder.ivNew.setVisibility(View.GONE);
				}
				holder.tvRegDate.setText(newDate);

				holder.tvCount.setText(" | 조회수:" + bbsData.getCountNum());
				// With no source the trailing separator is left off. Three known source values
				// choose the device icon.
				if(bbsData.getWriteFrom().isEmpty()){
					holder.ivWriteFrom.setVisibility(View.GONE);
					holder.tvRecommand.setText(" | 추천:" + bbsData.getRecommandNum());
				}else{
					holder.ivWriteFrom.setVisibility(View.VISIBLE);
					holder.tvRecommand.setText(" | 추천:" + bbsData.getRecommandNum() + " | ");

					if(bbsData.getWriteFrom().equals("PC-web")){
						holder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_pc));
					}else if(bbsData.getWriteFrom().equals("mobile-web")){
						holder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_mobile));
					}else if(bbsData.getWriteFrom().equals("Android-app")){
						holder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_app));
					}
				}
			}
		}

		// 문자열의 날짜를 Calendar 형태로 변환하여 리턴한다. (Date 형태가 아니기 때문에 주의)
		private Calendar getCalendar(String date) {
			// Returns null for null or empty input, or when fewer than three dash-separated fields
			// are found.
			if (date == null || date.equals("")) { return null; }
			String tmp = new String(date.trim());

			String[] field = tmp.split("-");

			if(field.length < 3){
				return null;
			}

			int year = 0;
			int month = 0;
			int day = 0;

			Calendar cal = Calendar.getInstance();
			try {
				year = Integer.parseInt(field[0]);
				// Calendar months are zero-based, so a month field of 5 becomes index 4.
				month = Integer.parseInt(field[1]) - 1;
				day = Integer.parseInt(field[2]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Sets the time to local midnight with zero milliseconds, so whole-day differences are
			// measured from the start of that day.
			cal.set(year, month, day, 0, 0, 0);
			cal.set(Calendar.MILLISECOND, 0);

			return cal;
		}

		@Override
		public int getItemViewType(int position) {
			int nViewType = ITEM_VIEW_TYPE_ITEM;

			// Only position 0 is the header, and every other position is a post row.
			if(position == 0){
				nViewType = ITEM_VIEW_TYPE_HEADER;
			}

			return nViewType;
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			TextView tvNumber;
			ImageView ivNumber;
			ImageView ivDataMemo;
			ImageView ivNew;
			TextView tvTitle;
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

			public ViewHolder(View view){
				super(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getPosition() - 1 maps the tapped row to its post. Only posts whose
						// blind flag is "FALSE" in any case open the detail screen. Others show a
						// caution toast.
						if(mData.get(getPosition() - 1).getIsBlind().toUpperCase().equals("FALSE")){
							Intent bbsDetailIntent = new Intent(mContext, BbsDetailActivity.class);
							bbsDetailIntent.putExtra("data", mData.get(getPosition()-1));
							bbsDetailIntent.putExtra("search_words", mSearchWords);
							// Passes the post and the current search words. The answer returns to
							// onActivityResult as BBS_VIEW_REQUEST, where the row is patched,
							// removed or the list reloaded.
							startActivityForResult(bbsDetailIntent, Constant.BBS_VIEW_REQUEST);
						}else{
							Toast.makeText(mContext, mContext.getString(R.string.bbs_caution), Toast.LENGTH_SHORT).show();
						}
					}
				});

				tvNumber = (TextView)view.findViewById(R.id.tv_bbs_num);
				ivNumber = (ImageView)view.findViewById(R.id.iv_bbs_num);
				ivDataMemo = (ImageView)view.findViewById(R.id.iv_data_memo);
				tvTitle = (TextView)view.findViewById(R.id.tv_bbs_title);
				ivNew = (ImageView)view.findViewById(R.id.iv_bbs_new);
				tvRippleCount = (TextView)view.findViewById(R.id.tv_bbs_ripple_count);
				llContent = (LinearLayout)view.findViewById(R.id.ll_bbs_content);
				tvContent = (TextView)view.findViewById(R.id.tv_bbs_content);
				ivMoreMenu =(ImageView)view.findViewById(R.id.iv_bbs_more_menu);
				llRegDate = (LinearLayout)view.findViewById(R.id.ll_bbs_list_regDate);
				tvWriter = (TextView)view.findViewById(R.id.tv_bbs_writer);
				tvRegDate = (TextView)view.findViewById(R.id.tv_bbs_regDate);
				tvCount = (TextView)view.findViewById(R.id.tv_bbs_count);
				tvRecommand = (TextView)view.findViewById(R.id.tv_bbs_rcmd);
				ivWriteFrom = (ImageView) view.findViewById(R.id.iv_bbs_wirte_from);
			}
		}

		public class HeaderHolder extends RecyclerView.ViewHolder {
			LinearLayout llCategoryHeader;
			LinearLayout llHeader;

			public HeaderHolder(View view){
				super(view);

				// llCategoryHeader receives the shared search container when bound, and the
				// layout's own header part is hidden.
				llCategoryHeader = (LinearLayout)view.findViewById(R.id.ll_category_header);
				llHeader = (LinearLayout)view.findViewById(R.id.ll_header);
				llHeader.setVisibility(View.GONE);
			}
		}
	}
}
