/*
 * Shows the talk list requested with the black-list type for the user ID passed in the fragment
 * arguments, and lets the user tick talks and send them to the server in one reject action. Loads
 * start from onCreateView, swipe refresh, scrolling to the end and the return from the chat
 * screen, and all go through loadTalkList, whose response either replaces or appends to
 * mTalkListDatas, the list the inner adapter renders directly. Selection lives in two shared
 * structures, checkMap for lookups while binding and mSelectTalkListDataInfo as the payload of the
 * reject call, and the row and header checkboxes change both together. After a successful reject
 * the first page is fetched again, which clears both selections.
 */
package com.welrelio.apps.playstoreno2.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.CommonDialog;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.RecyclerViewOnScrollListener;
import com.welrelio.apps.playstoreno2.network.data.TalkActionResult;
import com.welrelio.apps.playstoreno2.network.data.TalkListData;
import com.welrelio.apps.playstoreno2.network.data.TalkListResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

public class TalkListBlackFragment extends Fragment {
    private final static String TAG = TalkListBlackFragment.class.getSimpleName();

    private Context mContext;
    private Parser mParser;

    private ProgressSingleDialog progress;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerViewOnScrollListener scrollListener;

    private LinearLayout llTalkBottomView;
    private TextView tvTalkNoItem,tvTalkDelete;
    private LinearLayout llTalkAllDelete;
    private CheckBox cbTalkAllDelete;

    /**
     * Selected talks keyed by talk ID, so binding can check a row in constant time. It mirrors
     * mSelectTalkListDataInfo, and every change here has a matching change there; otherwise the
     * ticked boxes and the reject payload disagree.
     */
    private HashMap<String, TalkListData> checkMap = new HashMap<>();
    /**
     * Ordered selection sent with the reject request. A single row tick inserts at index 0, so
     * those entries sit newest first, while the header checkbox copies the list in display order.
     */
    private ArrayList<TalkListData> mSelectTalkListDataInfo = new ArrayList<>();
    /**
     * The same instance is handed to the adapter at construction, so it is only mutated in place
     * (clear, addAll, add) and then notified, never reassigned.
     */
    private ArrayList<TalkListData> mTalkListDatas = new ArrayList<>();
    private TalkListAdapter mTalkListAdapter;

    /**
     * Set only by a load-more request and cleared when any response arrives. onResponse decides
     * between appending and replacing by the bLoadMore argument of the request it answers.
     */
    private Boolean bMoreLoadingProcess = false;

    /**
     * User type from the last full reload; until then it is the general member ordinal. Both
     * binding and row clicks read it to choose which name a row shows.
     */
    private int memboerType = Constant.MemberType.GENERAL_MEMBER.ordinal();
    /**
     * Stays an empty string when there is no arguments bundle; it is sent with every list and
     * reject request and passed on to the chat screen.
     */
    private String talkUserID = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DMCLog.i(null,TAG);

        // Read in onAttach so the ID is set before onCreateView issues the first request.
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            talkUserID = bundle.getString("talkUserID");
        }

        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_talk_list, null);

        // The parser, all views and the first load are set up only when the fragment is attached
        // and has a context; the first load shows the progress dialog and replaces the list.
        if(isAdded() && mContext != null) {
            mParser = new Parser();

            initControl(view);
            loadTalkList(true,false);
        }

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from TalkChatActivity (opened with 1005), where the talk may have been
        // unblocked, reloads the first page.
        if (requestCode == Constant.TALK_VIEW_REQUEST) {
            // Each full reload, here and on swipe refresh, is paired with a reset of the scroll
            // listener's paging state through init().
            scrollListener.init();
            loadTalkList(true, false);
        }
    }

    private void initControl(View view){
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scrollListener.init();
                loadTalkList(true,false);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The page number passed in is ignored; loadTalkList derives the offset from the size of
        // mTalkListDatas, and load-more never shows the progress dialog.
        scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadTalkList(false,true);
            }
        };
        mRecyclerView.setOnScrollListener(scrollListener);

        tvTalkNoItem = (TextView) view.findViewById(R.id.tv_talk_no_item);
        tvTalkNoItem.setText(R.string.talk_list_black_no_item);

        llTalkBottomView = (LinearLayout) view.findViewById(R.id.ll_talk_bottom_view);
        cbTalkAllDelete = (CheckBox) view.findViewById(R.id.ch_talk_all_delete);
        // Checked copies every loaded talk, and only the loaded ones, into both selection
        // structures; unchecked empties both. A full notify redraws every row's checkbox from
        // checkMap.
        cbTalkAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cbTalkAllDelete.isChecked()){
                    mSelectTalkListDataInfo.clear();
                    mSelectTalkListDataInfo.addAll(mTalkListDatas);

                    for (TalkListData talkListData: mSelectTalkListDataInfo) {
                        checkMap.put(talkListData.getTalkId(), talkListData);
                    }
                }else {
                    mSelectTalkListDataInfo.clear();
                    checkMap.clear();
                }

                mTalkListAdapter.notifyDataSetChanged();
            }
        });

        llTalkAllDelete = (LinearLayout) view.findViewById(R.id.ll_talk_delete);
        llTalkAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected only a toast appears and no request is made.
                if(mSelectTalkListDataInfo.size() <= 0){
                    Toast.makeText(mContext,R.string.talk_no_select,Toast.LENGTH_SHORT).show();
                }else {
                    // The confirmation cannot be dismissed by back or an outside touch because of
                    // setCancelable(false); only OK starts rejectTalkList.
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.q_talk_not_reject)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    CommonDialog.dismissDialog();
                                    rejectTalkList();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    CommonDialog.dismissDialog();
                                }
                            }).setCancelable(false).create().show();
                }
            }
        });

        llTalkBottomView = (LinearLayout) view.findViewById(R.id.ll_talk_bottom_view);
        tvTalkDelete = (TextView) view.findViewById(R.id.tv_talk_delete);
        tvTalkDelete.setText(R.string.talk_list_black_delete);

        // The adapter gets the fragment's own list and reads the fragment's selection state when
        // binding.
        mTalkListAdapter = new TalkListAdapter(mContext, mTalkListDatas, R.layout.layout_row_talk_item);
        mRecyclerView.setAdapter(mTalkListAdapter);
    }

    /**
     * bPrgress shows the progress dialog, and bLoadMore asks for the next page instead of the
     * first. Example: with 20 rows loaded, a load-more sends loadCnt "20" and TALK_LIMIT_COUNT as
     * the count, while a full reload sends an empty loadCnt.
     */
    private void loadTalkList(Boolean bPrgress, Boolean bLoadMore){
        if(bPrgress){
            showLoadingProgress();
        }

        String count = Constant.TALK_LIMIT_COUNT;
        String loadCnt = "";
        if(bLoadMore){
            // A second load-more while one is pending returns without a request. Full reloads are
            // never held back by this flag.
            if(bMoreLoadingProcess) return;
            bMoreLoadingProcess = true;

            // With an empty list the offset stays an empty string, just as for a full reload.
            if(mTalkListDatas.size() > 0){
                loadCnt = String.valueOf(mTalkListDatas.size());
            }
        }

        mParser.getTalkList(Constant.TALK_LIST_BLACK, talkUserID, loadCnt, count, new ResponseListener() {
            @Override
            public void onResponse(IJsonData object) {
                // Every response clears the progress dialog and the swipe spinner, whatever
                // triggered the load.
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);

                // A response of another type changes nothing but the pending flag at the end.
                if(object instanceof TalkListResult){
                    TalkListResult talkListResult = (TalkListResult) object;
                    if(!talkListResult.getResultCode().equals(Constant.TALK_SERVER_RESPONSE_OK)){
                        if (isAdded()) Toast.makeText(mContext,getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                    }else {
                        // Load-more appends the new rows and unchecks the header box, because the
                        // new rows are not selected.
                        if(bLoadMore) {
                            for (TalkListData talkListData : talkListResult.getTalkListDatas()) {
                                mTalkListDatas.add(talkListData);
                                cbTalkAllDelete.setChecked(false);
                            }
                        }else{
                            // A full reload refreshes the member type and drops every selection
                            // before the list is replaced, so the old selection can never outlive
                            // the rows it named.
                            memboerType = talkListResult.getUserType();
                            checkMap.clear();
                            mSelectTalkListDataInfo.clear();
                            cbTalkAllDelete.setChecked(false);

                            mTalkListDatas.clear();
                            mTalkListDatas.addAll(talkListResult.getTalkListDatas());
                        }

                        // An empty list shows the no-item text and hides both the list and the
                        // bottom bar with the select-all and delete controls.
                        if(mTalkListDatas.size() <= 0){
                            tvTalkNoItem.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            llTalkBottomView.setVisibility(View.GONE);
                        }else {
                            tvTalkNoItem.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            llTalkBottomView.setVisibility(View.VISIBLE);
                        }

                        mTalkListAdapter.notifyDataSetChanged();
                    }
                }

                // Cleared after any response, including a non-OK result code, so a later scroll
                // can request again.
                bMoreLoadingProcess = false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);
                // Cleared on failure too, so a failed page does not block further load-more
                // attempts.
                bMoreLoadingProcess = false;
                if (isAdded()) Toast.makeText(mContext,getString(R.string.process_error),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the current selection with the reject action and the "N" flag. On an OK result it
     * toasts and does a full reload without the dialog, which clears the selection; on any other
     * result code the selection is kept so the user can retry.
     */
    private void rejectTalkList(){
        showLoadingProgress();

        mParser.setTalkAction(talkUserID, mSelectTalkListDataInfo, Constant.TALK_ACTION_REJECT,"N", new ResponseListener() {
            @Override
            public void onResponse(IJsonData object) {
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);

                if(object instanceof TalkActionResult){
                    TalkActionResult result = (TalkActionResult) object;
                    if(result.getResultCode().equals(Constant.TALK_SERVER_RESPONSE_OK)){
                        if (isAdded()) Toast.makeText(mContext,getString(R.string.talk_not_reject_success),Toast.LENGTH_SHORT).show();
                        loadTalkList(false,false);
                    }else {
                        if (isAdded()) Toast.makeText(mContext,getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);
                if (isAdded()) Toast.makeText(mContext,getString(R.string.process_error),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reuses one dialog for the fragment's lifetime. Any exception from show() is swallowed; the
     * first call creates the dialog, and its cancel callback dismisses it.
     */
    private void showLoadingProgress(){
        if(progress != null){
            try {
                progress.show();
            } catch (Exception e) {}
        }else {
            progress = ProgressSingleDialog.dialogShow(mContext,getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override
                public void onCancel() {
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Dismisses only when the dialog exists and is showing, so responses that never showed it are
     * harmless here.
     */
    private void hideLoadingProgress(){
        if(progress != null && progress.isShowing()){
            progress.dismiss();
        }
    }

    /**
     * An inner class, so it reads the fragment's checkMap, memboerType, talkUserID and header
     * checkbox directly; its own mContext field hides the fragment's.
     */
    public class TalkListAdapter extends RecyclerView.Adapter<TalkListAdapter.ViewHolder> {
        public TalkListAdapter(Context context, ArrayList<TalkListData> items, int resource) {
            mContext = context;
            mData = items;
            mItemResource = resource;
        }

        private Context mContext;
        private ArrayList<TalkListData> mData;
        private int mItemResource;

        @Override
        public TalkListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mItemResource, parent, false);
            TalkListAdapter.ViewHolder holder = new TalkListAdapter.ViewHolder(view);
            view.setTag(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(final TalkListAdapter.ViewHolder holder, int position) {
            TalkListData talkListData = mData.get(position);
            if(talkListData != null){
                // Set on every bind because holders are recycled; a recycled row would otherwise
                // keep the previous row's tick.
                holder.cbTalkDelete.setChecked(checkMap.containsKey(talkListData.getTalkId()));

                String title = "";
                // Rows with the "Y" closed flag get an extra fixed prefix. Example: location "A"
                // and company "B" give "[A] B" without the flag.
                if(talkListData.getIsGuinMagam().equals("Y")){
                    title = "[마감공고][" + talkListData.getLocation() + "] " + talkListData.getGuinComName();
                }else {
                    title = "[" + talkListData.getLocation() + "] " + talkListData.getGuinComName();
                }

                holder.tvTalkTitle.setText(title);
                holder.tvTalkDate.setText(talkListData.getDate());
                // The date text is filled in but the view is hidden in this list.
                holder.tvTalkDate.setVisibility(View.GONE);

                String name = "";
                // A general member sees the posting owner's name; other users see the other
                // party's name. When getName equals the fixed non-member marker, a "Y" member-out
                // flag gives otherName + ")", otherwise the last two characters of the user ID are
                // added. Example: otherName "K" and userId "abc12" give len 5, substring(3,5)
                // "12", so "Kxx12)".
                if(memboerType == Constant.MemberType.GENERAL_MEMBER.ordinal()){
                    name = "" + talkListData.getGuinName();
                }else {
                    if(talkListData.getName().equals("비회원")){
                        if(talkListData.getIsMemberOut().equals("Y")){
                            name = talkListData.getOtherName() + ")";
                        }else{
                            int len = talkListData.getUserId().length();
                            String last = talkListData.getUserId().substring(len-2,len);
                            name = talkListData.getOtherName() + "xx" + last + ")";
                        }
                    }else {
                        name = "" + talkListData.getOtherName();
                    }
                }

                holder.tvTalkName.setText(name);
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout llTalkMessage;
            private TextView tvTalkTitle,tvTalkDate,tvTalkName;
            private CheckBox cbTalkDelete;
            public ViewHolder(final View itemView) {
                super(itemView);
                // Builds the chat title with the same rules as onBindViewHolder, so the two
                // branches must be changed together to keep row and screen names equal.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TalkChatActivity.class);
                        intent.putExtra("talkID",mData.get(getPosition()).getTalkId());
                        String title;
                        if(memboerType == Constant.MemberType.GENERAL_MEMBER.ordinal()){
                            title = "" + mData.get(getPosition()).getGuinName();
                        }else {
                            if(mData.get(getPosition()).getName().equals("비회원")){
                                if(mData.get(getPosition()).getIsMemberOut().equals("Y")){
                                    title = mData.get(getPosition()).getOtherName() + ")";
                                }else{
                                    int len = mData.get(getPosition()).getUserId().length();
                                    String last = mData.get(getPosition()).getUserId().substring(len-2,len);
                                    title = mData.get(getPosition()).getOtherName() + "xx" + last + ")";
                                }
                            }else {
                                title = "" + mData.get(getPosition()).getOtherName();
                            }
                        }

                        intent.putExtra("talkTitle",title);
                        intent.putExtra("talkUserID",talkUserID);
                        intent.putExtra("talkGuinMargin", mData.get(getPosition()).getIsGuinMagam().equals("Y"));
                        intent.putExtra("talkMemberOut", mData.get(getPosition()).getIsMemberOut().equals("Y"));
                        // The closed and member-out flags are passed as booleans from their "Y"
                        // strings, and talkBlackList is always true from this list.
                        intent.putExtra("talkBlackList",true);

                        // Started through the fragment, so this fragment's onActivityResult gets
                        // the result and reloads.
                        startActivityForResult(intent, Constant.TALK_VIEW_REQUEST);
                    }
                });

                cbTalkDelete = (CheckBox) itemView.findViewById(R.id.ch_talk_delete);
                cbTalkDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles one row. Unchecking removes the first entry with the same talk
                        // ID from the list and the map; checking inserts at index 0 and adds to
                        // the map. Only that row is redrawn.
                        int selectPosition = getPosition();
                        TalkListData data = mData.get(selectPosition);
                        if(checkMap.containsKey(data.getTalkId())){
                            int index = 0;
                            for (TalkListData before: mSelectTalkListDataInfo) {
                                if(before.getTalkId().equals(data.getTalkId())){
                                    mSelectTalkListDataInfo.remove(index);
                                    break;
                                }
                                index++;
                            }

                            checkMap.remove(data.getTalkId());
                            mTalkListAdapter.notifyItemChanged(selectPosition);
                        }else {
                            mSelectTalkListDataInfo.add(0, data);
                            checkMap.put(data.getTalkId(), data);
                            mTalkListAdapter.notifyItemChanged(selectPosition);
                        }

                        // Counts rows from the top until the first unselected one, so the header
                        // box is checked only when every loaded row is selected. Example: three
                        // rows with rows 0 and 2 ticked stop at row 1, giving 1, not 3, so it
                        // stays unchecked.
                        int cntCheck = 0;
                        for (TalkListData talkListData: mData) {
                            if(!checkMap.containsKey(talkListData.getTalkId())){
                                break;
                            }
                            cntCheck +=1;
                        }

                        cbTalkAllDelete.setChecked(cntCheck == mData.size());
                    }
                });

                tvTalkTitle = (TextView) itemView.findViewById(R.id.tv_talk_title);
                tvTalkDate = (TextView) itemView.findViewById(R.id.tv_talk_date);
                tvTalkName = (TextView) itemView.findViewById(R.id.tv_talk_name);
                llTalkMessage = (LinearLayout) itemView.findViewById(R.id.ll_talk_message);
                // The message preview area is hidden for every row in this list.
                llTalkMessage.setVisibility(View.GONE);
            }
        }
    }
}
