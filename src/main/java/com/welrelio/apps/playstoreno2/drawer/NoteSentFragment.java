/*
 * Shows the signed-in user's sent notes as a list that refreshes on swipe and loads more pages on
 * scroll. The first row is a header with the user's name and three note counters. onCreateView
 * builds the views and requests the first page. A swipe clears the paging cursor and reloads, and
 * scrolling near the end asks for the next page, keyed by the number of the last loaded note. Each
 * successful response replaces or extends mNoteDatas, which the adapter shares by reference, then
 * rebuilds the header and refreshes the adapter. When the detail screen reports a deletion, the
 * note is removed locally and only the counters are fetched again.
 */
package com.welrelio.apps.playstoreno2.drawer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.RecyclerViewOnScrollListener;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.detail.NoteDetailActivity;
import com.welrelio.apps.playstoreno2.network.data.NoteData;
import com.welrelio.apps.playstoreno2.network.data.NoteDataResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

import java.util.ArrayList;

public class NoteSentFragment extends Fragment {
    private static final String TAG = NoteSentFragment.class.getSimpleName();

    /**
     * Set in onAttach; network calls, inflation and toasts all use it, so loading must not start
     * before the fragment is attached.
     */
    private Context mContext;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LinearLayoutManager mLinearLayoutManager;
    private NoteListAdapter mAdapter;
    private RecyclerView mRecylerView;
    private TextView tvNoItem;

    private RecyclerViewOnScrollListener scrollListener;

    /**
     * Header container shared with the adapter: initHeaderView refills it, and the header row
     * attaches it on every bind.
     */
    private LinearLayout llCategoryItem;
    TextView tvReceivedCount;
    TextView tvUnreadCount;
    TextView tvSentCount;

    /**
     * The adapter holds this same list, so an edit here followed by a notify call is what the
     * screen shows. The adapter's row count is this size plus one header row.
     */
    private ArrayList<NoteData> mNoteDatas = new ArrayList<>();
    private Parser mParser;
    private ProgressSingleDialog progress;

    /**
     * Paging cursor sent with each request. It is empty for a first page and holds the number of
     * the last loaded note before a load-more request.
     */
    String mSeqNumber = "";
    /**
     * Blocks overlapping load-more requests. It is set before a load-more request and cleared by
     * any response or error.
     */
    Boolean bMoreLoadingProcess = false;
    /**
     * Counters from the latest successful response; initHeaderView displays them.
     */
    int mTotalCount = 0;
    int mUnreadCount = 0;
    int mSentCount = 0;

    /**
     * Fragment Activity 와 결합.
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DMCLog.i(null, TAG);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community, null);

        // Views and the first request are set up only while attached with a context. Otherwise the
        // bare layout is returned and mParser stays null.
        if (isAdded() && mContext != null) {
            mParser = new Parser();

            initControl(rootView);

            loadNoteList(true, false);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 다른 Activity 가 호출 되어서 화면 전체를 가리게 되거나 Home 키를 누를시 호출
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fragment 가 종료될 때 호출 된다.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Id 값으로 구분하여 각 다른 Activity 가 호출후 결과 값을 받아 올때 사용된다.
     *
     * @param requestCode : request Code
     * @param resultCode  : result Code
     * @param data        : result data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used by the row click in NoteListAdapter.ViewHolder.
        if (requestCode == 1001) {
            if (resultCode == Constant.RESPONSE_DELETE_SUCCESS) {	//삭제인 경우에만 처리한다
                if (data != null) {
                    NoteData noteData = data.getParcelableExtra("data");
                    DMCLog.d(null, "noteData.getNumber() == " + noteData.getNumber());
                    // Matches by note number, and only the first match is removed.
                    for (int i = 0; i < mNoteDatas.size(); i ++) {
                        if (mNoteDatas.get(i).getNumber().equals(noteData.getNumber())) {
                            mNoteDatas.remove(i);
                            // Adapter positions are list index plus one because row 0 is the
                            // header. For example, removing list index 2 notifies row 3.
                            mAdapter.notifyItemRemoved(i + 1);
                            break;
                        }
                    }



                    // Reloads only the counters. The list already reflects the deletion, and this
                    // response's notes are not copied into mNoteDatas.
                    loadNoteListUpdateCount(false);
                }
            } else if (resultCode == Constant.RESPONSE_REPLY_SUCCESS){
                // A successful reply is announced with a Constant.ACTION_NOTE_REPLY broadcast;
                // this list is not reloaded.
                Intent intent = new Intent(Constant.ACTION_NOTE_REPLY);
                mContext.sendBroadcast(intent);
            }
        }
    }

    private void initControl(View rootView) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the scroll listener's page state and clears the cursor, so the request
                // fetches a first page that replaces the list.
                scrollListener.init();
                mSeqNumber = "";
                loadNoteList(true, false);
            }
        });


        mRecylerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_bbs);
        mRecylerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecylerView.setLayoutManager(mLinearLayoutManager);
        mRecylerView.setItemAnimator(new DefaultItemAnimator());
        // Fires when scrolling nears the end. Load-more requests never show the progress dialog.
        scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadNoteList(false, true);
            }
        };
        mRecylerView.setOnScrollListener(scrollListener);

        tvNoItem = (TextView) rootView.findViewById(R.id.tv_no_item);
        tvNoItem.setText(getString(R.string.msg_sent_no_item));

        // Created once in code and kept for the fragment's lifetime. It stays empty until
        // initHeaderView fills it after the first successful response.
        llCategoryItem = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llCategoryItem.setLayoutParams(params);
        llCategoryItem.setOrientation(LinearLayout.VERTICAL);

        mAdapter = new NoteListAdapter(mContext, mNoteDatas);
        mRecylerView.setAdapter(mAdapter);
    }

    /**
     * Clears the container, inflates a fresh header and fills in the name, subtitle and the three
     * counters. It must run after the counter fields are updated. The new content shows when the
     * header row is next bound, which notifyDataSetChanged triggers.
     */
    private void initHeaderView() {
        llCategoryItem.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.layout_note_header_view, null);

        TextView tvContent = (TextView) header.findViewById(R.id.tv_header_name);
        tvContent.setText(UserInfo.getUserName(mContext));

        tvContent = (TextView) header.findViewById(R.id.tv_sub_title);
        tvContent.setText(getString(R.string.sent_note));

        tvReceivedCount = (TextView) header.findViewById(R.id.tv_received_count);
        // The received-count view shows mTotalCount, formatted through header_note_count.
        tvReceivedCount.setText(getString(R.string.header_note_count, mTotalCount));

        tvUnreadCount = (TextView) header.findViewById(R.id.tv_unread_count);
        tvUnreadCount.setText(getString(R.string.header_note_count, mUnreadCount));

        tvSentCount = (TextView) header.findViewById(R.id.tv_sent_count);
        tvSentCount.setText(getString(R.string.header_note_count, mSentCount));
        llCategoryItem.addView(header);

    }

    /**
     * bShowLoading controls the progress dialog. loadMore chooses between a first page, sent with
     * the current mSeqNumber (empty on the initial call and after a swipe), and the next page
     * after the last loaded note.
     */
    private void loadNoteList(Boolean bShowLoading, boolean loadMore) {
        if (bShowLoading) {
            showLoadingProgress();
        }

        String uid = "";
        // A logged-out user sends an empty user id, while the device id from Utils.getUniqueID is
        // sent in every case.
        if (SettingInfo.getLogin(mContext)) uid = UserInfo.getUserId(mContext);
        String uuid = Utils.getUniqueID(mContext);

        if (loadMore) {
            // Only one load-more request runs at a time; extra scroll triggers are dropped until a
            // response or error clears the flag. Nothing to page on while no note is loaded (the
            // header row alone triggers the scroll listener before the first page arrives).
            if (bMoreLoadingProcess || mNoteDatas.isEmpty()) return;

            bMoreLoadingProcess = true;
            // The number of the last loaded note is the cursor for the next page.
            if (mNoteDatas.size() > 0) {
                mSeqNumber = mNoteDatas.get(mNoteDatas.size() - 1).getNumber();
            }
        }

        // Arguments: the page kind, the SENT note type as its ordinal, the cursor, the user id, an
        // empty string and the device id.
        mParser.getNoteList(loadMore, Constant.noteType.SENT.ordinal(), mSeqNumber, uid, "", uuid, new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                // The dialog and the swipe spinner are stopped before the attach check, so they
                // end even after the fragment has detached.
                hideLoadingProgress();

                Activity activity = getActivity();

                mSwipeRefreshLayout.setRefreshing(false);
                // Results are applied only while the fragment is attached. Otherwise they are
                // dropped, but the load-more flag is still cleared below.
                if (activity != null && isAdded()) {
                    if (response instanceof NoteDataResult) {
                        NoteDataResult data = (NoteDataResult) response;
                        if (data.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                            // The kind of request this answers decides: a next page is appended,
                            // a fresh first page replaces the list.
                            if (loadMore) {
                                for (NoteData noteData : data.getNoteDatas()) {
                                    mNoteDatas.add(noteData);
                                }
                            } else {
                                mNoteDatas.clear();
                                mNoteDatas.addAll(data.getNoteDatas());
                            }

                            // Counters are taken from every successful page, including load-more
                            // pages.
                            mTotalCount = data.getTotalCount();
                            mUnreadCount = data.getUnreadCount();
                            mSentCount = data.getSentCount();
                            initHeaderView();

                            mRecylerView.setVisibility(View.VISIBLE);
                            // A full refresh instead of range inserts; it also rebinds the header
                            // row, so the rebuilt llCategoryItem appears.
                            mAdapter.notifyDataSetChanged();

                            // The empty state depends on the whole local list. The header row
                            // remains because the item count is always at least one.
                            if (mNoteDatas.size() == 0) {
                                tvNoItem.setVisibility(View.VISIBLE);
                            } else {
                                tvNoItem.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Cleared after every response, including server errors and responses that arrive
                // after detaching, so paging can resume.
                bMoreLoadingProcess = false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The same reset applies on a network failure, and the list keeps what it had.
                bMoreLoadingProcess = false;
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);

                if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Always requests a first page but applies only the counters, the header and the empty-state
     * view. mNoteDatas and mSeqNumber are left alone, and the load-more flag and the swipe spinner
     * are not touched. The empty state here comes from the response's notes, not from the local
     * list.
     */
    private void loadNoteListUpdateCount(Boolean bShowLoading) {
        if (bShowLoading) {
            showLoadingProgress();
        }

        String uid = "";
        if (SettingInfo.getLogin(mContext)) uid = UserInfo.getUserId(mContext);
        String uuid = Utils.getUniqueID(mContext);

        mParser.getNoteList(false,Constant.noteType.SENT.ordinal(), "", uid, "", uuid, new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                hideLoadingProgress();

                if (getActivity() != null && isAdded()) {
                    if (response instanceof NoteDataResult) {
                        NoteDataResult data = (NoteDataResult) response;
                        if (data.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                            mTotalCount = data.getTotalCount();
                            mUnreadCount = data.getUnreadCount();
                            mSentCount = data.getSentCount();
                            initHeaderView();

                            mRecylerView.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();

                            if (data.getNoteDatas().size() == 0) {
                                tvNoItem.setVisibility(View.VISIBLE);
                            } else {
                                tvNoItem.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();

                if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adapter over the fragment's note list with one extra leading header row, so list index
     * equals adapter position minus one.
     */
    public class NoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private ArrayList<NoteData> mData;

        private final int ITEM_VIEW_TYPE_HEADER = 0;
        private final int ITEM_VIEW_TYPE_ITEM = 1;

        public NoteListAdapter(Context context, ArrayList<NoteData> list) {
            mContext = context;
            mData = list;
        }

        @Override
        public int getItemCount() {
            // For example, 3 notes give 4 rows, and positions 1 to 3 map to indices 0 to 2. An
            // empty list still has its header row.
            return mData.size() + 1; //데이터 사이즈 +1 header
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View view = null;

            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_recruit_item_header, parent, false);
                vh = new HeaderHolder(view);
            } else if (viewType == ITEM_VIEW_TYPE_ITEM) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_note_item, parent, false);
                vh = new ViewHolder(view);
            }

            parent.setTag(vh);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            holder.itemView.setTag(position);

            if (holder instanceof HeaderHolder) {
                onBindHeaderView((HeaderHolder) holder, position);
            } else if (holder instanceof ViewHolder) {
                onBindBbsViewHolder((ViewHolder) holder, position);
            }
        }

        private void onBindHeaderView(HeaderHolder holder, int position) {
            // Clears this holder's container before adding the shared llCategoryItem, so rebinding
            // the same holder does not add it twice.
            holder.llCategoryHeader.removeAllViews();
            holder.llCategoryHeader.addView(llCategoryItem);
        }


        public void onBindBbsViewHolder(ViewHolder holder, int position) {
            // Subtracts the header row to reach the list index.
            NoteData item = mData.get(position - 1);

            if (item != null) {
                holder.tvContet.setText(item.getMessage());
                // The send date is shown as the first 16 characters of its text form, so that text
                // must be at least 16 characters long.
                String strDate = "발송일시: " + item.getRegDate().toString().substring(0, 16);

                String tmpDate = item.getReadDate().toString();
                // A read date starting with "0000" counts as unread. Blanking it selects the
                // unread label below.
                if (tmpDate != null && tmpDate.substring(0, 4).equals("0000")) {
                    tmpDate = "";
                }
                if (TextUtils.isEmpty(tmpDate)) {
                    strDate += "   " + "확인일시: " + "미열람";
                } else {
                    // A real read date is cut to 16 characters, the same as the send date.
                    strDate += "   " + "확인일시: " + tmpDate.substring(0, 16);
                }

                holder.tvDate.setText(strDate);
            }
        }


        @Override
        public int getItemViewType(int position) {
            // first pos is HeaderView

            if (position == 0) {
                return ITEM_VIEW_TYPE_HEADER;
            }

            return ITEM_VIEW_TYPE_ITEM;  // list item
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvContet;
            TextView tvDate;

            public ViewHolder(View v) {
                super(v);

                // A click opens the detail screen for this row's note, with list index
                // getPosition() - 1. The result returns to onActivityResult under request code
                // 1001.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(mContext, NoteDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("bbs_type", Constant.noteType.SENT.ordinal());
                        intent.putExtra("data", (Parcelable) mData.get(getPosition() - 1));
                        startActivityForResult(intent, 1001);
                    }
                });

                tvContet = (TextView) v.findViewById(R.id.tv_content);
                tvDate = (TextView) v.findViewById(R.id.tv_date);
            }
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {
            LinearLayout llCategoryHeader;
            LinearLayout llHeader;

            public HeaderHolder(View v) {
                super(v);

                llCategoryHeader = (LinearLayout) v.findViewById(R.id.ll_category_header);
                llHeader = (LinearLayout) v.findViewById(R.id.ll_header);
                // The header layout's own title block is hidden, so only the content placed in
                // llCategoryHeader is visible.
                llHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps a single dialog: an existing one is shown again, and any exception from show() is
     * ignored. On first use, the dialog is created by dialogShow with a cancel callback that
     * dismisses it.
     */
    private void showLoadingProgress() {
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e) {

            }
        } else {
            progress = ProgressSingleDialog.dialogShow(getActivity(), getString(R.string.loading),
                    new ProgressSingleDialog.OnCancelInterface() {
                        @Override
                        public void onCancel() {
                            progress.dismiss();
                        }
                    });
        }
    }

    /**
     * Dismisses only a showing dialog, so both response callbacks can call this whether or not the
     * dialog was shown.
     */
    private void hideLoadingProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

}
