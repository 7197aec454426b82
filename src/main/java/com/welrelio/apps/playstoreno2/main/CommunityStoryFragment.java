/*
 * Shows a paged, searchable list of community posts of the STORY board type in a RecyclerView
 * whose first row is a search bar. loadBbsList sends the search type, search words and a cursor
 * (mSeqNumber) through Parser and either replaces or appends to mBbsDatas, the one list that the
 * fragment and BbsListAdapter share; list index i is shown at adapter position i+1 because of the
 * header row. Refresh, search, a successful write, delete or vote each reset the scroll listener
 * and clear mSeqNumber before a full reload, while scrolling to the end requests the next page
 * using the last post's number as the cursor. Modify and delete first confirm a password held in
 * mEditString with getBbsListCheck, which then opens the write screen or calls setBbsDetailDelete.
 * Results coming back from the detail screen patch or remove single rows in place without a
 * reload.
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

public class CommunityStoryFragment extends Fragment {

    private static final String TAG = "CommunityStoryFragment";
    /**
     * Set in onAttach and null before it; onCreateView only builds controls and loads data when it
     * is set, and every dialog, toast and preference lookup uses it.
     */
    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tvNoItem;
    private RecyclerView mRecylerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Built in initControl around mBbsDatas itself, so any change to that list shows up once the
     * adapter is notified.
     */
    private BbsListAdapter mAdapter;
    private Parser mParser;
    /**
     * Created lazily by the first showLoadingProgress call and reused for every later show and
     * hide.
     */
    private ProgressSingleDialog progress;
    /**
     * Single header container made in initControl, refilled by initHeaderView after each
     * successful load and placed into the header row by onBindHeaderView.
     */
    private LinearLayout llCategoryItem;
    /**
     * Its init() is called before every full reload so that paging starts again from the first
     * page.
     */
    private RecyclerViewOnScrollListener scrollListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DMCLog.i(null, TAG);

        this.mContext = activity;
    }

    /**
     * The same instance is handed to BbsListAdapter, so it must be mutated in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<BbsData> mBbsDatas = new ArrayList<>();

    /**
     * Paging cursor sent with each request: empty asks for the first page, and before a load-more
     * it is set to the number of the last post already loaded.
     */
    String mSeqNumber = "";
    /**
     * True while a load-more request is in flight so that further scroll events don't fire
     * duplicate page requests; both response callbacks set it back to false.
     */
    Boolean bMoreLoadingProcess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment host attaches the returned view.
        final View view = inflater.inflate(R.layout.fragment_community, null);

        // Skips setup when the fragment isn't attached, since initControl and loadBbsList both
        // need mContext.
        if(isAdded() && mContext != null) {
            mParser = new Parser();

            initControl(view);
            // First load shows the progress dialog and is not a load-more, so the empty mSeqNumber
            // asks for the first page.
            loadBbsList(true, false);
        }

        return view;
    }

    /**
     * Password sent with check and delete requests; it comes either from the text typed in
     * showEditDialog or from the stored password of a post owned by the logged-in user.
     */
    String mEditString = "";
    /**
     * Sum of the search and notice counts from the last full load; rows are numbered downward from
     * it, so with a total of 50 the post at adapter position 1 shows 50 and position 3 shows 48.
     */
    int mTotalCount;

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

        // A successful write reloads the whole list from the first page, without the progress
        // dialog.
        if(requestCode == Constant.BBS_WRITE_REQUEST) {
            if(resultCode == Constant.RESPONSE_SUCCESS) {
                scrollListener.init();
                mSeqNumber = "";
                loadBbsList(false, false);
            }
        } else if(requestCode == Constant.BBS_VIEW_REQUEST) {
            if(resultCode == Constant.RESPONSE_SUCCESS) {
                // The returned post is matched by number, and the editable fields are copied onto
                // the loaded object, so the row changes without a network reload.
                BbsData bbsData = data.getParcelableExtra("data");

                for(int i = 0; i < mBbsDatas.size(); i++) {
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

                        // Plus one skips the header row at adapter position 0.
                        mAdapter.notifyItemChanged(i+1);
                        break;
                    }
                }
            } else if (resultCode == Constant.RESPONSE_DELETE_SUCCESS) {
                // A deleted post is removed locally; for example removing list index 2 notifies
                // adapter position 3.
                if(data != null) {
                    BbsData bbsData = data.getParcelableExtra("data");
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
        }
    }

    /**
     * Wires swipe refresh, the list, its scroll paging, the header container and the adapter; it
     * must run before loadBbsList, whose callbacks use mSwipeRefreshLayout, mAdapter and
     * scrollListener.
     */
    private void initControl(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets paging and clears the cursor, then reloads the first page
                // with the progress dialog shown.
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
        // The page number passed in is ignored; paging here relies only on the last post number
        // taken inside loadBbsList.
        scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadBbsList(false, true);
            }
        };

        mRecylerView.setOnScrollListener(scrollListener);

        tvNoItem = (TextView)view.findViewById(R.id.tv_no_item);

        // Built in code rather than inflated, so that the header row can host whatever search view
        // initHeaderView puts into it.
        llCategoryItem = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llCategoryItem.setLayoutParams(params);
        llCategoryItem.setOrientation(LinearLayout.VERTICAL);

        mAdapter = new BbsListAdapter(mContext, mBbsDatas);
        mRecylerView.setAdapter(mAdapter);
    }

    /**
     * Rebuilds the search bar after every successful load; the spinner is set back to mSearchType
     * and the text field to mSearchWords, so both survive the rebuild.
     */
    private void initHeaderView() {
        // Clears the previous search view so that only one copy is ever in the container.
        llCategoryItem.removeAllViews();

        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_bbs_search_view, null);


        // Spinner control
        Spinner spinner = (Spinner) view.findViewById(R.id.sp_bbs_search);

        spinner.setPrompt(getString(R.string.bbs_search_title));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext,
                R.array.bbs_search_type, R.layout.layout_spinner_view);
        adapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
        spinner.setAdapter(adapter);

        // Choosing a type only records it; nothing reloads until the search button is tapped.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                mSearchType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner.setSelection(mSearchType);

        final EditText etSearchWord = (EditText)view.findViewById(R.id.et_bbs_search);
        if(!mSearchWords.isEmpty())
            etSearchWord.setText(mSearchWords);

        LinearLayout llSearch = (LinearLayout)view.findViewById(R.id.ll_bbs_search);
        // Search resets paging, stores the typed words (empty words mean no filter and no
        // highlighting) and reloads the first page with the progress dialog.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollListener.init();
                mSeqNumber = "";

                mSearchWords = etSearchWord.getText().toString();
                loadBbsList(true, false);
            }
        });

        // Hides the keyboard, since this runs right after results arrive and the old field is
        // replaced.
        hideKeyboard(etSearchWord);

        llCategoryItem.addView(view);
    }

    /**
     * Does nothing when the input service or the field is null; flag 0 asks for no special hide
     * behaviour.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    int mSearchType = 0;
    String mSearchWords = "";

    /**
     * LoadProcess controls whether the progress dialog is shown; bMoreLoading chooses between
     * appending the next page and replacing the list, and for a full load the caller must already
     * have cleared mSeqNumber.
     */
    private void loadBbsList(Boolean LoadProcess, boolean bMoreLoading) {
        if(LoadProcess)
            showLoadingProgress();

        if(bMoreLoading) {
            // An empty list is not paged: its first page comes with the load.
            if (bMoreLoadingProcess || mBbsDatas.size() == 0)
                return;
            else
                bMoreLoadingProcess = true;

            // The cursor becomes the last loaded post's number; if the last row holds post 118,
            // the server is asked for posts after 118.
            if (mBbsDatas.size() > 0)
                mSeqNumber = mBbsDatas.get(mBbsDatas.size() - 1).getNumber();
        }

        // The board type is sent as the ordinal of the STORY entry, alongside the cursor and the
        // current search settings.
        mParser.getBbsSearchList(bMoreLoading, Constant.communityType.STORY.ordinal(), mSeqNumber, mSearchType, mSearchWords,
                new ResponseListener() {
                    @Override
                    public void onResponse(IJsonData response) {
                        // The progress dialog and the refresh spinner are stopped before the
                        // result is checked, so neither stays up after a bad response.
                        hideLoadingProgress();

                        Activity activity = getActivity();
                        mSwipeRefreshLayout.setRefreshing(false);

                        // A response that arrives after the fragment is detached, or of another
                        // type, is dropped; the load-more flag is still cleared below.
                        if (activity != null && isAdded() && response instanceof BbsSearchResult) {
                            BbsSearchResult bbsSearchResult = (BbsSearchResult) response;
                            if (bbsSearchResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                                // Appended pages leave mTotalCount alone, so row numbering carries
                                // on from the first page.
                                if (bMoreLoading) {
                                    for (BbsData bbsData : bbsSearchResult.getBbsDatas()) {
                                        mBbsDatas.add(bbsData);
                                    }
                                } else {
                                    // A full load recomputes the total, then replaces the list
                                    // contents in place.
                                    mTotalCount = bbsSearchResult.getSearchListCount() + bbsSearchResult.getNoticeListCount();
                                    mBbsDatas.clear();
                                    mBbsDatas.addAll(bbsSearchResult.getBbsDatas());
                                }

                                // The header is rebuilt before the data-set notification so that
                                // the header row binds the fresh search view.
                                initHeaderView();

                                mRecylerView.setVisibility(View.VISIBLE);
                                mAdapter.notifyDataSetChanged();

                                // The empty label shows only when the list has no posts; the
                                // header row is still displayed.
                                if (mBbsDatas.size() == 0) {
                                    tvNoItem.setVisibility(View.VISIBLE);
                                } else {
                                    tvNoItem.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Cleared on every response path so that the next scroll to the end can
                        // request another page.
                        bMoreLoadingProcess = false;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Cleared on failure too, so scrolling can retry the page.
                        bMoreLoadingProcess = false;
                        hideLoadingProgress();
                        mSwipeRefreshLayout.setRefreshing(false);

                        if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Asks the server whether mEditString is valid for this post; on OK it opens the write screen
     * in modify mode when bModify is true, otherwise it hands over to setBbsDetailDelete, and on a
     * rejected password it shows a message and asks for the password again.
     */
    private void getBbsListCheck(final boolean bModify, final BbsData bbsData) {
        showLoadingProgress();

        mParser.getBbsListCheck(String.valueOf(Constant.communityType.STORY.ordinal()), bbsData.getNumber(), mEditString,
                new ResponseListener() {
                    @Override
                    public void onResponse(IJsonData response) {

                        if (response instanceof BbsDataResult) {
                            BbsDataResult bbsDataResult = (BbsDataResult) response;

                            if (bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                                // Hidden here because the screen is being left; in the delete
                                // branch the dialog stays up while the delete request runs.
                                if (bModify) {
                                    hideLoadingProgress();

                                    Intent intent = new Intent(mContext, BbsWriteActivity.class);
                                    intent.putExtra("bbs_type", Constant.communityType.STORY.ordinal());
                                    // The write screen receives the board type, the modify mode
                                    // ordinal and the post; its result returns through
                                    // BBS_WRITE_REQUEST and triggers a full reload.
                                    intent.putExtra("bbs_write_mdoe", Constant.bbsWriteModeType.MODIFY.ordinal());
                                    intent.putExtra("data", bbsData);

                                    // Starting the activity is skipped if the fragment was
                                    // detached while the request was running.
                                    if (isAdded()) {
                                        startActivityForResult(intent, Constant.BBS_WRITE_REQUEST);
                                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    }
                                } else {
                                    setBbsDetailDelete(bbsData);
                                }
                            } else {
                                hideLoadingProgress();

                                Toast.makeText(mContext, getString(R.string.bbs_check_error), Toast.LENGTH_SHORT).show();
                                // showEditDialog clears mEditString before prompting, so the
                                // rejected password is not sent again.
                                showEditDialog(bModify, bbsData);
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
     * Sends a delete action with mEditString; success reloads the list from the first page, and
     * each known failure code shows its own message.
     */
    private void setBbsDetailDelete(final BbsData bbsData) {
        showLoadingProgress();

        mParser.setBbsDetailDelete("delete", String.valueOf(Constant.communityType.STORY.ordinal()), bbsData.getNumber(), mEditString,
                new ResponseListener() {
                    @Override
                    public void onResponse(IJsonData response) {
                        hideLoadingProgress();

                        if(response instanceof BbsDataResult) {
                            BbsDataResult bbsDataResult = (BbsDataResult) response;

                            if(bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                                Toast.makeText(mContext, getString(R.string.bbs_delete_success), Toast.LENGTH_SHORT).show();

                                // Paging is reset because the deleted post may shift every later
                                // page.
                                scrollListener.init();
                                mSeqNumber = "";
                                loadBbsList(false, false);
                            } else if(bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_DELETE_RIPPLE_BEST_ERROR) {
                                hideLoadingProgress();
                                Toast.makeText(mContext, getString(R.string.bbs_delete_ripple_best_error), Toast.LENGTH_SHORT).show();
                            } else if(bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_DELETE_RIPPLE_ERROR) {
                                hideLoadingProgress();
                                Toast.makeText(mContext, getString(R.string.bbs_delete_ripple_error), Toast.LENGTH_SHORT).show();
                            } else if(bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_DELETE_PW_ERROR) {
                                hideLoadingProgress();
                                Toast.makeText(mContext, getString(R.string.bbs_check_error), Toast.LENGTH_SHORT).show();
                            } else {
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
     * One endpoint serves both actions, chosen by strState ("recmnd" or "vote"); the request
     * carries the user id when logged in, otherwise an empty id, plus the local IP address string.
     */
    private void setBbsVoteRecmnd(final boolean bRecmnd, BbsData bbsData) {
        showLoadingProgress();

        String strState = bRecmnd ? "recmnd" : "vote";
        String userId;

        if(SettingInfo.getLogin(mContext))
            userId = UserInfo.getUserId(mContext);
        else
            userId = "";


        mParser.setBbsDetailVoteRecmnd(strState, String.valueOf(Constant.communityType.STORY.ordinal()),
                bbsData.getNumber(), userId, Utils.getLocalIpAddressString(), new ResponseListener() {
                    @Override
                    public void onResponse(IJsonData response) {
                        hideLoadingProgress();

                        if(response instanceof BbsDataResult) {
                            BbsDataResult bbsDataResult = (BbsDataResult) response;

                            // Success reloads the list so the new counts show, while the two
                            // duplicate codes get their own messages.
                            if(bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                                if(bRecmnd)
                                    Toast.makeText(mContext, getString(R.string.bbs_recommand_success), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(mContext, getString(R.string.bbs_vote_success), Toast.LENGTH_SHORT).show();

                                scrollListener.init();
                                mSeqNumber = "";
                                loadBbsList(false, false);
                            } else if(bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_VOTE_DOUBLE_ERROR) {
                                Toast.makeText(mContext, getString(R.string.bbs_vote_double_error), Toast.LENGTH_SHORT).show();
                            } else if(bbsDataResult.getResultCode() == Constant.SERVER_RESPONSE_RECOMMAND_DOUBLE_ERROR) {
                                Toast.makeText(mContext, getString(R.string.bbs_recommand_double_error), Toast.LENGTH_SHORT).show();
                            } else {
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
     * The first call creates the dialog through dialogShow; later calls reuse it, and any
     * exception thrown by show() is swallowed so a failed display never breaks a request.
     * Cancelling it only dismisses it and does not stop the request.
     */
    private void showLoadingProgress(){
        if(progress != null) {
            try {
                progress.show();
            } catch (Exception e) {
                ;
            }
        } else
            progress = ProgressSingleDialog.dialogShow(getActivity(), getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override
                public void onCancel() {
                    progress.dismiss();
                }
            });
    }

    /**
     * Dismisses only a dialog that is showing, so repeated calls from several callbacks do nothing
     * extra.
     */
    private void hideLoadingProgress(){
        if (progress != null && progress.isShowing()){
            progress.dismiss();
        }
    }

    /**
     * Popup anchored at the tapped view, with recommend, modify, delete and report actions for one
     * post.
     */
    private void showBoardOptionDialog(final BbsData bbsData, View view) {
        PopupMenu popup = new PopupMenu(mContext, view);
        getActivity().getMenuInflater().inflate(R.menu.menu_bbs_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_recommand: {
                            setBbsVoteRecmnd(true, bbsData);
                        }   break;
                    case R.id.menu_modify: {
                        // Posts with member type "0" always ask for a password; otherwise a
                        // logged-in user whose id matches the post's id skips the dialog and
                        // checks with the post's stored password, and anyone else is asked.
                        if (bbsData.getMemberType().equals("0")) {
                            showEditDialog(true, bbsData);
                        } else {
                            if (SettingInfo.getLogin(mContext) && UserInfo.getUserId(mContext).equals(bbsData.getBbsId())) {
                                mEditString = bbsData.getBbsPass();
                                getBbsListCheck(true, bbsData);
                            } else
                                showEditDialog(true, bbsData);
                        }
                    }   break;
                    case R.id.menu_delete: {
                        if (bbsData.getMemberType().equals("0")) {
                            showEditDialog(false, bbsData);
                        } else {
                            if (SettingInfo.getLogin(mContext) && UserInfo.getUserId(mContext).equals(bbsData.getBbsId())) {
                                mEditString = bbsData.getBbsPass();

                                getBbsListCheck(false, bbsData);
                            } else
                                showEditDialog(false, bbsData);
                        }
                    }   break;
                    case R.id.menu_declaration: {

                        // Reporting needs a login; after confirmation it sends the "vote" action
                        // through setBbsVoteRecmnd with bRecmnd false.
                        if (SettingInfo.getLogin(mContext)) {

                            AlertDialog dlg = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.app_name).setMessage(R.string.q_bbs_vote)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            setBbsVoteRecmnd(false, bbsData);
                                        }

                                    }).setNegativeButton(android.R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    CommonDialog.dismissDialog();
                                                }
                                            }).setCancelable(false).create();
                            dlg.show();


                        } else {
                            Toast.makeText(mContext, getString(R.string.bbs_vote_login_error), Toast.LENGTH_SHORT).show();
                        }

                    }   break;
                }

                // Returns false for every item, including handled ones.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Clears mEditString, then asks for a password with a title and message chosen by bModify; OK
     * stores the text and runs getBbsListCheck, and cancel does nothing.
     */
    private void showEditDialog(final boolean bModify, final BbsData bbsData) {
        mEditString = "";

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        if(bModify) {
            alertDialog.setTitle(R.string.bbs_view_lock_check);
            alertDialog.setMessage(getString(R.string.bbs_view_lock_check_hint));
        } else {
            alertDialog.setTitle(R.string.bbs_delete);
            alertDialog.setMessage(getString(R.string.bbs_delete_hint));
        }

        final EditText input = new EditText(mContext);
        alertDialog.setView(input);

        alertDialog.setPositiveButton(getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mEditString = input.getText().toString();
                        getBbsListCheck(bModify, bbsData);
                    }
                });

        alertDialog.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.show();
    }

    /**
     * Shows one header row at position 0 followed by one row per post, so post index equals
     * adapter position minus one.
     */
    public class BbsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int ITEM_VIEW_TYPE_HEADER = 0;
        private final int ITEM_VIEW_TYPE_ITEM = 1;

        private Context mContext;
        private ArrayList<BbsData> mData;

        public BbsListAdapter(Context mContext, ArrayList<BbsData> data) {
            this.mContext = mContext;
            this.mData = data;
        }

        @Override
        public int getItemCount() {
            // Counts the header too: an empty list still yields 1 and ten posts yield 11.
            return mData.size() + 1;
        }

        /**
         * The header layout's own llHeader is hidden, and llCategoryHeader receives the shared
         * search container.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {
            LinearLayout llCategoryHeader;
            LinearLayout llHeader;

            public HeaderHolder(View view) {
                super(view);

                llCategoryHeader = (LinearLayout) view.findViewById(R.id.ll_category_header);
                llHeader = (LinearLayout) view.findViewById(R.id.ll_header);
                llHeader.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            // viewType comes from getItemViewType, which marks only position 0 as the header.
            if(viewType == ITEM_VIEW_TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item_header, parent, false);

                holder = new HeaderHolder(view);
            } else if (viewType == ITEM_VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_bbs_item, parent, false);

                holder = new ViewHolder(view);
            }
            parent.setTag(holder);

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Stores the bound position on the row view.
            holder.itemView.setTag(position);

            if(holder instanceof HeaderHolder) {
                onBindHeaderView((HeaderHolder) holder, position);
            } else if (holder instanceof ViewHolder) {
                onBindBbsViewHolder((ViewHolder) holder, position);
            }
        }

        /**
         * The shared llCategoryItem is moved into this header, after any earlier child of the
         * header is removed.
         */
        private void onBindHeaderView(HeaderHolder holer, int position) {
            holer.llCategoryHeader.removeAllViews();
            holer.llCategoryHeader.addView(llCategoryItem);
        }

        public void onBindBbsViewHolder(ViewHolder holder, int position) {
            // Minus one maps the adapter position to the list index because of the header.
            final BbsData data = mData.get(position-1);
            if(data != null) {

                // Notices ("Y") show an image in place of the running number and no memo icon.
                if(data.getIsNotice().equals("Y")) {
                    holder.tvNumber.setVisibility(View.GONE);
                    holder.ivNumber.setVisibility(View.VISIBLE);

                    holder.ivDataMemo.setVisibility(View.GONE);
                } else {
                    holder.tvNumber.setVisibility(View.VISIBLE);
                    holder.ivNumber.setVisibility(View.GONE);
                    holder.ivDataMemo.setVisibility(View.VISIBLE);

                    // Row number is the total minus the list index, e.g. total 50 and list index 4
                    // gives 46.
                    int nCommnetPos = position - 1;
                    holder.tvNumber.setText(Integer.toString(mTotalCount - nCommnetPos));
                }

                // Search words are quoted so they match literally and case-insensitively; each
                // match gets a yellow background, e.g. words "ab" in title "Abc ab" mark
                // characters 0 to 2 and 4 to 6.
                if(TextUtils.isEmpty(mSearchWords)) {
                    holder.tvTitle.setText(data.getTitle());
                } else {
                    String szWord = data.getTitle();
                    SpannableStringBuilder str = new SpannableStringBuilder(szWord);
                    Pattern pattern = Pattern.compile(Pattern.quote(mSearchWords), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(szWord);
                    while (matcher.find()) {
                        str.setSpan(new BackgroundColorSpan(Color.rgb(255, 255, 0)), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    holder.tvTitle.setText(str);
                }

                // Locked posts ("1") get the lock icon; otherwise the memo icon means all five
                // attachment fields are empty and the data icon means at least one is set.
                if(data.getViewLock().equals("1")) {
                    holder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_lock));
                }
                else {
                    if(TextUtils.isEmpty(data.getAttach1()) &&  TextUtils.isEmpty(data.getAttach2()) && TextUtils.isEmpty(data.getAttach3()) &&
                            TextUtils.isEmpty(data.getAttach4()) && TextUtils.isEmpty(data.getAttach5())) {
                        holder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data_memo));
                    }
                    else {
                        holder.ivDataMemo.setImageDrawable(getResources().getDrawable(R.drawable.icon_data));
                    }
                }

                // The ripple count string is parsed as an int; the bracketed count is shown only
                // when it is above zero.
                int iRippleCount = Integer.valueOf(data.getRippleCount());
                if(iRippleCount > 0) {
                    holder.tvRippleCount.setText("  [" + data.getRippleCount() + "]");
                    holder.tvRippleCount.setVisibility(View.VISIBLE);
                } else {
                    holder.tvRippleCount.setText("");
                    holder.tvRippleCount.setVisibility(View.GONE);
                }

                // Notices and blinded posts ("true" in any case) hide the preview, the more-menu
                // icon and the ad icon.
                if(data.getIsNotice().equals("Y") || data.getIsBlind().toUpperCase().equals("TRUE")) {
                    holder.llContent.setVisibility(View.GONE);
                    holder.tvContent.setText("");
                    holder.ivMoreMenu.setVisibility(View.GONE);
                    holder.ivDataAd.setVisibility(View.GONE);
                } else {
                    holder.llContent.setVisibility(View.VISIBLE);
                    // The ad icon shows only when the ad flag is "Y".
                    holder.ivDataAd.setVisibility(data.getAdChkFlag().equals("Y") ? View.VISIBLE : View.GONE);

                    // Locked posts show a fixed lock message instead of their content; otherwise
                    // the HTML content is shown as text, with search matches highlighted.
                    if(data.getViewLock().equals("1")) {
                        holder.tvContent.setText(getString(R.string.lock_comment));
                    } else {
                        if(TextUtils.isEmpty(mSearchWords)) {
                            holder.tvContent.setText(Html.fromHtml(data.getContent()).toString());
                        } else {
                            SpannableStringBuilder substr = new SpannableStringBuilder(Html.fromHtml(data.getContent()));

                            Pattern pattern = Pattern.compile(Pattern.quote(mSearchWords), Pattern.CASE_INSENSITIVE);
                            // The matcher runs on a fresh conversion of the same HTML, so its
                            // offsets line up with the text in substr.
                            Matcher matcher = pattern.matcher(Html.fromHtml(data.getContent()));
                            while (matcher.find()) {
                                substr.setSpan(new BackgroundColorSpan(Color.rgb(255, 255, 0)), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                            holder.tvContent.setText(substr);
                        }
                    }

                    // The more-menu icon stays hidden here; its listener would open the option
                    // popup for this post.
                    holder.ivMoreMenu.setVisibility(View.GONE);
                    holder.ivMoreMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showBoardOptionDialog(data, v);
                        }
                    });
                }

                holder.llRegDate.setVisibility(View.VISIBLE);

                // The writer label gets a non-member tag for member type "0", but the view is then
                // hidden.
                if(data.getMemberType().equals("0")) {
                    holder.tvWriter.setText(data.getWriter() + "[" + getString(R.string.non_member) + "] | ");
                }
                else {
                    holder.tvWriter.setText(data.getWriter() + " | ");
                }

                holder.tvWriter.setVisibility(View.GONE);

                // The first ten characters are taken as the yyyy-MM-dd date; whole days since that
                // midnight below 2 count as new, e.g. a post dated yesterday read at 15:00 today
                // is 39 hours old, which makes 1 day, so it shows the new icon and a red date.
                String szRegDate = data.getRegDate().substring(0, 10);
                long second = (Calendar.getInstance().getTimeInMillis() - getCalendar(szRegDate).getTimeInMillis()) / 1000;
                second = second / (24 * 60 * 60);
                if(second < 2) {
                    holder.ivNew.setVisibility(View.VISIBLE);
                    holder.tvRegDate.setTextColor(Color.RED);
                } else {
                    holder.ivNew.setVisibility(View.GONE);
                    holder.tvRegDate.setTextColor(getResources().getColor(R.color.common_list_text_color));
                }

                holder.tvRegDate.setText(szRegDate);

                holder.tvCount.setText(" | 조회수:" + data.getCountNum());

                // The source icon is hidden when writeFrom is empty; otherwise the recommend label
                // ends with a separator and one of three known source values picks the image.
                if(data.getWriteFrom().isEmpty()) {
                    holder.ivWriteFrom.setVisibility(View.GONE);
                    holder.tvRecommand.setText(" | 추천:" + data.getRecommandNum());
                } else {
                    holder.ivWriteFrom.setVisibility(View.VISIBLE);
                    holder.tvRecommand.setText(" | 추천:" + data.getRecommandNum() + " | ");

                    if (data.getWriteFrom().equals("PC-web")) {
                        holder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_pc));
                    }
                    else if (data.getWriteFrom().equals("mobile-web")) {
                        holder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_mobile));
                    }
                    else if (data.getWriteFrom().equals("Android-app")) {
                        holder.ivWriteFrom.setImageDrawable(getResources().getDrawable(R.drawable.view_app));
                    }
                }
            }
        }

        /**
         * Parses a "-"-separated year, month and day into a Calendar at midnight; it returns null
         * for null input or fewer than three parts, and a non-numeric part leaves that field and
         * the ones after it at 0.
         */
        private Calendar getCalendar(String strDate){
            if(strDate == null) return null;

            String[] tokens = new String(strDate.trim()).split("-");
            if(tokens.length < 3) return null;

            // Starts from the current time, then every field down to milliseconds is overwritten
            // below.
            Calendar cal = Calendar.getInstance();

            int year = 0;
            int month = 0;
            int date = 0;

            try {
                year = Integer.parseInt(tokens[0]);
                month = Integer.parseInt(tokens[1]) - 1; // Calendar.JANUARY=0
                date = Integer.parseInt(tokens[2]);
            }
            catch(NumberFormatException e) {
                e.printStackTrace();
            }

            cal.set(year, month, date, 0, 0, 0);	// 시,분,초 0으로 초기화
            cal.set(Calendar.MILLISECOND, 0);		// 밀리초 0으로 초기화

            return cal;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header; every other position is a post.
            if(position == 0) return ITEM_VIEW_TYPE_HEADER;
            else return ITEM_VIEW_TYPE_ITEM;
        }

        /**
         * Holds the views of one post row; a tap on a post whose blind flag is "false" in any case
         * opens the detail screen with the post and the current search words, and other posts show
         * a caution message.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvNumber;
            ImageView ivNumber;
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

            public ViewHolder(View view) {
                super(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition() minus one gives the list index of the tapped row, matching
                        // the header offset used while binding.
                        if(mData.get(getPosition()-1).getIsBlind().toUpperCase().equals("FALSE")) {
                            Intent intent = new Intent(mContext, BbsDetailActivity.class);
                            intent.putExtra("data", mData.get(getPosition() - 1));
                            intent.putExtra("search_words", mSearchWords);
                            // The detail result comes back through BBS_VIEW_REQUEST and is handled
                            // in onActivityResult.
                            startActivityForResult(intent, Constant.BBS_VIEW_REQUEST);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.bbs_caution), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Views are looked up once per holder and reused on every bind.
                tvNumber = (TextView)view.findViewById(R.id.tv_bbs_num);
                ivNumber = (ImageView)view.findViewById(R.id.iv_bbs_num);
                ivDataMemo = (ImageView) view.findViewById(R.id.iv_data_memo);
                ivDataAd = (ImageView) view.findViewById(R.id.iv_data_ad);

                tvTitle = (TextView)view.findViewById(R.id.tv_bbs_title);
                ivNew = (ImageView)view.findViewById(R.id.iv_bbs_new);
                tvRippleCount = (TextView)view.findViewById(R.id.tv_bbs_ripple_count);

                llContent = (LinearLayout)view.findViewById(R.id.ll_bbs_content);
                tvContent = (TextView)view.findViewById(R.id.tv_bbs_content);
                ivMoreMenu = (ImageView)view.findViewById(R.id.iv_bbs_more_menu);

                llRegDate = (LinearLayout)view.findViewById(R.id.ll_bbs_list_regDate);
                tvWriter = (TextView)view.findViewById(R.id.tv_bbs_writer);
                tvRegDate = (TextView)view.findViewById(R.id.tv_bbs_regDate);
                tvCount = (TextView)view.findViewById(R.id.tv_bbs_count);
                tvRecommand = (TextView)view.findViewById(R.id.tv_bbs_rcmd);

                ivWriteFrom = (ImageView)view.findViewById(R.id.iv_bbs_wirte_from);
            }
        }
    }
}
