/*
 * Shows one user's chat conversations as a paged list and lets the user select conversations and
 * delete them. onCreateView builds the views, requests the first page through Parser and registers
 * a receiver for new-message broadcasts. loadTalkList either replaces or appends the reply in
 * mTalkListDatas, which the adapter reads directly. The selection is kept in two places: checkMap,
 * keyed by talk id, drives each row's checkbox, and mSelectTalkListDataInfo is the list that
 * deleteTalkList sends. Pull-to-refresh, a return from the chat screen and a broadcast each reset
 * the scroll listener before reloading, and a successful delete reloads the list.
 */
package com.welrelio.apps.playstoreno2.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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

public class TalkListFragment extends Fragment {
    private static final String TAG = TalkListFragment.class.getSimpleName();

    private Context mContext;
    private ProgressSingleDialog progress;

    private BroadcastReceiver mBroadcastReceiver;
    private Parser mParser;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private TalkListAdapter mTalkListAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerViewOnScrollListener scrollListener;

    /**
     * Selected talks keyed by talk id. The adapter reads it on every bind to set the row checkbox.
     * It is kept in step with mSelectTalkListDataInfo, and a full reload clears both.
     */
    private HashMap<String, TalkListData> checkMap = new HashMap<>();
    private LinearLayout llTalkAllDelete;
    private CheckBox cbTalkAllDelete;
    private LinearLayout llTalkGuide;
    private TextView tvTalkNoItem;
    private LinearLayout llTalkBottomView;

    /**
     * The selection as a list, which is passed to setTalkAction on delete. A single check inserts
     * at index 0, so the order is the order of clicks, not the list order.
     */
    private ArrayList<TalkListData> mSelectTalkListDataInfo = new ArrayList<>();
    /**
     * The adapter is built on this same instance, so it is only changed in place with clear, add
     * and addAll. Its size is also the start offset sent for the next page.
     */
    private ArrayList<TalkListData> mTalkListDatas = new ArrayList<>();
    /**
     * True while a next-page request is in flight. It blocks a second load-more; the response
     * handler chooses append over replace by the loadMore argument of the request it answers.
     */
    private Boolean bMoreLoadingProcess = false;

    /**
     * Talk id from the arguments to open automatically once it shows up in a loaded page. It is
     * reset to "" after opening so later reloads do not reopen it.
     */
    private String talkID = "";
    /**
     * Sent as the user id on list and delete requests, and forwarded to the chat screen.
     */
    private String talkUserID = "";
    /**
     * User type from the last full reload. It decides which name field rows and chat titles show,
     * and it stays the general-member ordinal until the first reply arrives.
     */
    private int memboerType = Constant.MemberType.GENERAL_MEMBER.ordinal();

    public TalkListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DMCLog.i(null, TAG);

        // Arguments are optional. Without them both ids keep "", and a missing key makes
        // Bundle.getString return null.
        Bundle args = getArguments();
        if(args != null) {
            talkID = args.getString("talkID");
            talkUserID = args.getString("talkUserID");
        }

        // The attaching activity is kept as the context for receiver registration, toasts, dialogs
        // and intents.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_talk_list, null);

        // Setup runs only while attached with a context. Otherwise the inflated view is returned
        // with no adapter or listeners, and no request is made.
        if(isAdded() && mContext != null) {
            mParser = new Parser();

            initControl(rootView);

            // First page, with the progress dialog, replacing the list because loadMore is false.
            loadTalkList(true, false);

            // Registered after initControl because the receiver calls scrollListener.init(), which
            // initControl creates.
            registerBroadcast();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerBroadcast in onCreateView. The null check inside covers views that
        // were created without registering.
        unregisterBroadcast();

        super.onDestroyView();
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

        // Only a return from a chat screen started here with TALK_VIEW_REQUEST is handled. Paging
        // is reset and the first page is reloaded with the progress dialog.
        switch (requestCode) {
            case Constant.TALK_VIEW_REQUEST:
                scrollListener.init();
                loadTalkList(true, false);
                break;
        }
    }

    private void registerBroadcast() {
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction(Constant.ACTION_TALK_MESSAGE);

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                DMCLog.d(null, TAG, "BroadcastReceiver onReceive() action: " + action);

                if(Constant.ACTION_TALK_MESSAGE.equals(action)) {
                    // A new-message broadcast triggers a full reload without the dialog. That
                    // replaces the list and clears any selection.
                    scrollListener.init();
                    loadTalkList(false, false);
                }
            }
        };

        mContext.registerReceiver(mBroadcastReceiver, intFilter);
    }

    private void unregisterBroadcast() {
        if(mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    private void initControl(View rootView) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops in both response handlers of loadTalkList. Passing true
                // here also shows the progress dialog on top of it.
                scrollListener.init();
                loadTalkList(true, false);
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The page number given by the scroll listener is ignored. loadTalkList takes the offset
        // from the current list size instead.
        scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadTalkList(false, true);
            }
        };
        mRecyclerView.setOnScrollListener(scrollListener);

        tvTalkNoItem = (TextView) rootView.findViewById(R.id.tv_talk_no_item);
        tvTalkNoItem.setText(R.string.talk_list_no_item);

        llTalkGuide = (LinearLayout) rootView.findViewById(R.id.ll_talk_guide);
        llTalkBottomView = (LinearLayout) rootView.findViewById(R.id.ll_talk_bottom_view);

        cbTalkAllDelete = (CheckBox) rootView.findViewById(R.id.ch_talk_all_delete);
        // Checking copies every loaded talk into both selection stores, and unchecking empties
        // both. Rows appended by a later load-more start unselected, and the append path unchecks
        // this box.
        cbTalkAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cbTalkAllDelete.isChecked()) {
                    mSelectTalkListDataInfo.clear();
                    mSelectTalkListDataInfo.addAll(mTalkListDatas);

                    for (TalkListData talkListData : mSelectTalkListDataInfo) {
                        checkMap.put(talkListData.getTalkId(), talkListData);
                    }
                } else {
                    mSelectTalkListDataInfo.clear();
                    checkMap.clear();
                }

                mTalkListAdapter.notifyDataSetChanged();
            }
        });
        llTalkAllDelete = (LinearLayout) rootView.findViewById(R.id.ll_talk_delete);
        llTalkAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting needs at least one selected talk; otherwise only a toast is shown.
                if(mSelectTalkListDataInfo.size() <= 0) {
                    Toast.makeText(mContext, R.string.talk_no_select, Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.q_talk_delete)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    CommonDialog.dismissDialog();
                                    // Deletion starts only after the user confirms. The dialog is
                                    // not cancelable, so it closes only through one of its two
                                    // buttons.
                                    deleteTalkList();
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
                }
            }
        });

        // The adapter receives mTalkListDatas itself, so notifying it after changing the list is
        // enough to redraw.
        mTalkListAdapter = new TalkListAdapter(mContext, mTalkListDatas, R.layout.layout_row_talk_item);
        mRecyclerView.setAdapter(mTalkListAdapter);
    }

    /**
     * With loadMore false it asks for the first page with an empty sindex and replaces the list.
     * With loadMore true it asks from the current size and appends; for example, with 20 loaded,
     * sindex is "20". eindex is always TALK_LIMIT_COUNT. A load-more that arrives while another is
     * pending returns early; the load-more caller passes showProgress false, so no dialog is left
     * open.
     */
    private void loadTalkList(Boolean showProgress, Boolean loadMore) {
        if(showProgress) {
            showLoadingProgress();
        }

        // This local shadows the field of the same name for the request.
        String talkUserID = this.talkUserID;
        String sindex = "";
        String eindex = Constant.TALK_LIMIT_COUNT;

        if(loadMore) {
            if(bMoreLoadingProcess) {
                return;
            }

            bMoreLoadingProcess = true;

            // With an empty list, sindex stays "", the same as a first-page request.
            if(mTalkListDatas.size() > 0) {
                sindex = String.valueOf(mTalkListDatas.size());
            }
        }

        mParser.getTalkList(Constant.TALK_LIST_TALK, talkUserID, sindex, eindex, new ResponseListener() {
            @Override
            public void onResponse(IJsonData result) {
                // The dialog and the swipe spinner are cleared first, so they stop on any reply,
                // whatever its code.
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);

                if(result instanceof TalkListResult) {
                    TalkListResult taklListResult = (TalkListResult) result;

                    // Only the OK result code updates the list; any other code only shows a toast.
                    if(taklListResult.getResultCode().equals(Constant.TALK_SERVER_RESPONSE_OK)) {

                        // The loadMore argument of this request decides append versus replace, so
                        // a full reload that lands while a load-more is pending still replaces.
                        if(loadMore) {
                            for (TalkListData talkListData : taklListResult.getTalkListDatas()) {
                                mTalkListDatas.add(talkListData);
                                // New rows are unselected, so the select-all box cannot stay
                                // checked after an append.
                                cbTalkAllDelete.setChecked(false);
                            }
                        } else {
                            // Only a full reload refreshes the user type used to pick display
                            // names.
                            memboerType = taklListResult.getUserType();

                            // The whole selection is dropped because the replaced list may no
                            // longer hold those talks.
                            checkMap.clear();
                            mSelectTalkListDataInfo.clear();
                            cbTalkAllDelete.setChecked(false);
                            mTalkListDatas.clear();
                            mTalkListDatas.addAll(taklListResult.getTalkListDatas());
                        }

                        // Open the chat requested through the arguments once it is in the list,
                        // while the list is still on screen
                        if (!TextUtils.isEmpty(talkID) && isAdded()) {
                            for (TalkListData data : mTalkListDatas) {
                                if (data.getTalkId().equals(talkID)) {
                                    Intent intent = new Intent(mContext, TalkChatActivity.class);
                                    intent.putExtra("talkID", data.getTalkId());

                                    String sName;
                                    // The title follows the same rules as the row click: general
                                    // members see the job-post name; otherwise a name equal to the
                                    // fixed literal gets the other name with ")" appended, and any
                                    // other name is shown as it is.
                                    if (memboerType == Constant.MemberType.GENERAL_MEMBER.ordinal()) {
                                        sName = "" + data.getGuinName();
                                    } else if (data.getName().equals("\ube44\ud68c\uc6d0")) {
                                        if (data.getIsMemberOut().equals("Y")) {
                                            sName = data.getOtherName() + ")";
                                        } else {
                                            // Show only the last two characters of the user id
                                            String userId = data.getUserId();
                                            int sLength = userId.length();
                                            // For example, userId "abc123" has length 6,
                                            // substring(4, 6) gives "23", and the title becomes
                                            // otherName + "xx23)".
                                            String sID = userId.substring(sLength - 2, sLength);

                                            sName = data.getOtherName() + "xx" + sID + ")";
                                        }

                                    } else {
                                        sName = "" + data.getName();
                                    }

                                    intent.putExtra("talkTitle", sName);
                                    // The flags arrive as "Y" strings and are passed to the chat
                                    // screen as booleans.
                                    intent.putExtra("talkGuinMargin", data.getIsGuinMagam().equals("Y"));
                                    intent.putExtra("talkMemberOut", data.getIsMemberOut().equals("Y"));
                                    intent.putExtra("talkUserID", TalkListFragment.this.talkUserID);
                                    startActivityForResult(intent, Constant.TALK_VIEW_REQUEST);

                                    Log.d(null, "guin2 -> " + data.getIsGuinMagam());

                                    // Cleared so that this chat opens only once, not on every
                                    // later reload.
                                    talkID = "";
                                    break;
                                }
                            }
                        }

                        // An empty list shows the no-item text and guide and hides the list and
                        // bottom bar; a non-empty list does the reverse.
                        if(mTalkListDatas.size() <= 0) {
                            tvTalkNoItem.setVisibility(View.VISIBLE);
                            llTalkGuide.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            llTalkBottomView.setVisibility(View.GONE);
                        } else {
                            tvTalkNoItem.setVisibility(View.GONE);
                            llTalkGuide.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            llTalkBottomView.setVisibility(View.VISIBLE);
                        }

                        mTalkListAdapter.notifyDataSetChanged();
                    } else {
                        // The toast is skipped when the fragment is no longer attached, since
                        // getString needs it.
                        if (isAdded()) Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }

                    // The load-more guard is released after every TalkListResult, whatever its
                    // result code.
                    bMoreLoadingProcess = false;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);

                // A network error also releases the guard, so scrolling can retry the next page.
                bMoreLoadingProcess = false;

                if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void deleteTalkList() {
        // Sends the whole current selection as a single action request, with the progress dialog
        // shown until a reply arrives.
        showLoadingProgress();

        // The list's own user: the account id, or the device's unique id for the anonymous talks.
        String userID = talkUserID;

        String type = Constant.TALK_ACTION_DELETE;
        String value = "";

        // Sends every selected talk with action "exit" and an empty value.
        mParser.setTalkAction(userID, mSelectTalkListDataInfo, type, value, new ResponseListener() {
            @Override
            public void onResponse(IJsonData result) {
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);

                if(result instanceof TalkActionResult) {
                    TalkActionResult talkActionResult = (TalkActionResult)result;

                    if(talkActionResult.getResultCode().equals(Constant.TALK_SERVER_RESPONSE_OK)) {
                        if (isAdded()) Toast.makeText(mContext, getString(R.string.talk_delete_success), Toast.LENGTH_SHORT).show();
                        // On success a silent full reload runs, which also clears both selection
                        // stores and unchecks select-all.
                        loadTalkList(false, false);
                    } else {
                        if (isAdded()) Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);
                if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The first call creates the dialog through ProgressSingleDialog.dialogShow and keeps it.
     * Later calls reuse it, and any exception from show() is swallowed.
     */
    private void showLoadingProgress() {
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e) { }
        } else {
            progress = ProgressSingleDialog.dialogShow(mContext, getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override
                public void onCancel() {
                    // Cancelling only closes the dialog. The pending request still runs, and its
                    // handler calls hideLoadingProgress, which checks isShowing first.
                    progress.dismiss();
                }
            });
        }
    }

    private void hideLoadingProgress() {
        // Does nothing when no dialog was ever created or it is already closed.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * A non-static inner adapter, because it reads the fragment's memboerType, checkMap,
     * talkUserID and the select-all box. mData is the fragment's own list.
     */
    public class TalkListAdapter extends RecyclerView.Adapter<TalkListAdapter.ViewHolder> {
        private Context mContext;
        private ArrayList<TalkListData> mData;
        private int mItemResource;

        public TalkListAdapter(Context context, ArrayList<TalkListData> data, int resource) {
            mContext = context;
            mData = data;
            mItemResource = resource;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(mItemResource, parent, false);

            ViewHolder viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(TalkListAdapter.ViewHolder holder, int position) {
            TalkListData itemsData = mData.get(position);

            if (itemsData != null) {
                // Rows are recycled, so the checkbox is set from checkMap on every bind rather
                // than kept in the view.
                holder.cbTalkDelete.setChecked(checkMap.containsKey(itemsData.getTalkId()));

                String sName = "";
                // A non-empty location adds a bracketed prefix: location "Seoul" with company
                // "ACME" and flag "N" gives "[Seoul] ACME". Flag "Y" adds a fixed bracketed tag in
                // front, unless the company equals the fixed literal; an empty location shows the
                // company alone.
                if (!itemsData.getLocation().equals("")) {
                    if (itemsData.getIsGuinMagam().equals("Y")) {
                        if (itemsData.getGuinComName().equals("\uc608\uc2dc\ubcd1\uc6d0")) {
                            sName = itemsData.getGuinComName();

                        } else {
                            sName = "[" + "\ub9c8\uac10\uacf5\uace0" + "]" +
                                    "[" + itemsData.getLocation() + "] " + itemsData.getGuinComName();
                        }
                    } else {
                        sName = "[" + itemsData.getLocation() + "] " + itemsData.getGuinComName();
                    }
                } else {
                    sName = itemsData.getGuinComName();
                }
                holder.tvTalkTitle.setText(sName);
                holder.tvTalkDate.setText(itemsData.getDate());

                String sOtherName;
                if (memboerType == Constant.MemberType.GENERAL_MEMBER.ordinal()) {
                    sOtherName = "" + itemsData.getGuinName();
                } else if (itemsData.getName().equals("\ube44\ud68c\uc6d0")) {
                    if (itemsData.getIsMemberOut().equals("Y")) {
                        sOtherName = itemsData.getOtherName() + ")";
                    } else {
                        // Show only the last two characters of the user id
                        String userId = itemsData.getUserId();
                        int sLength = userId.length();
                        String sID = userId.substring(sLength - 2, sLength);

                        sOtherName = itemsData.getOtherName() + "xx" + sID + ")";
                    }

                } else {
                    sOtherName = "" + itemsData.getOtherName();
                }

                // When the computed name equals this fixed literal, it replaces the title as well.
                if (sOtherName.equals("\uc131\ud615\uc0c1\ub2f4")) {
                    holder.tvTalkTitle.setText(sOtherName);
                }

                holder.tvTalkName.setText(sOtherName);
                holder.tvTalkMessage.setText(itemsData.getMessage());
                
                int nBadge = 0;
                // A badge that fails to parse counts as 0, which hides the badge. A badge of "3"
                // is shown with the text "3".
                try {
                    nBadge = Integer.parseInt(itemsData.getBadge());
                } catch(Exception e) { }
                if(nBadge > 0) {
                    holder.llTalkBadge.setVisibility(View.VISIBLE);
                    holder.tvTalkBadge.setText(itemsData.getBadge());
                } else {
                    holder.llTalkBadge.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Holds one row's views. Its constructor sets the row click, which opens the chat, and the
         * checkbox click, which toggles the selection.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private CheckBox cbTalkDelete;
            private TextView tvTalkTitle;
            private TextView tvTalkDate;
            private TextView tvTalkName;
            private TextView tvTalkMessage;
            private LinearLayout llTalkBadge;
            private TextView tvTalkBadge;

            public ViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time with getPosition, so it follows the
                        // row's current place in mData. The title rules match the auto-open path,
                        // and this path also sends GuinComName.
                        Intent intent = new Intent(mContext, TalkChatActivity.class);
                        intent.putExtra("talkID", mData.get(getPosition()).getTalkId());

                        String talkTitle;
                        if (memboerType == Constant.MemberType.GENERAL_MEMBER.ordinal()) {
                            talkTitle = "" + mData.get(getPosition()).getGuinName();

                        } else if (mData.get(getPosition()).getName().equals("\ube44\ud68c\uc6d0")) {
                            if (mData.get(getPosition()).getIsMemberOut().equals("Y")) {
                                talkTitle = mData.get(getPosition()).getOtherName() + ")";

                            } else {
                                String userId = mData.get(getPosition()).getUserId();
                                int sLength = userId.length();
                                String sID = userId.substring(sLength - 2, sLength);

                                talkTitle = mData.get(getPosition()).getOtherName() + "xx" + sID + ")";
                            }

                        } else {
                            talkTitle = "" + mData.get(getPosition()).getOtherName();
                        }

                        intent.putExtra("talkTitle", talkTitle);
                        intent.putExtra("talkUserID", talkUserID);
                        intent.putExtra("talkGuinMargin", mData.get(getPosition()).getIsGuinMagam().equals("Y"));
                        intent.putExtra("talkMemberOut", mData.get(getPosition()).getIsMemberOut().equals("Y"));
                        intent.putExtra("GuinComName", mData.get(getPosition()).getGuinComName());

                        Log.d(null, "guin1 -> " + mData.get(getPosition()).getIsGuinMagam());

                        startActivityForResult(intent, Constant.TALK_VIEW_REQUEST);
                    }
                });

                cbTalkDelete = (CheckBox) itemView.findViewById(R.id.ch_talk_delete);
                cbTalkDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles this row's talk in both selection stores and redraws only this
                        // row.
                        int position = getPosition();
                        TalkListData talkListData = mData.get(position);

                        int nCount = 0;
                        if(checkMap.containsKey(talkListData.getTalkId())) {
                            int idx = 0;
                            // Removes the first entry in the selection list whose talk id matches,
                            // found by index.
                            for(TalkListData data : mSelectTalkListDataInfo) {
                                if(data.getTalkId().equals(talkListData.getTalkId())) {
                                    mSelectTalkListDataInfo.remove(idx);
                                    break;
                                }

                                idx++;
                            }

                            checkMap.remove(talkListData.getTalkId());
                            mTalkListAdapter.notifyItemChanged(position);
                        } else {
                            // Added at the front of the selection list and keyed by talk id in
                            // checkMap.
                            mSelectTalkListDataInfo.add(0, talkListData);
                            checkMap.put(talkListData.getTalkId(), talkListData);
                            mTalkListAdapter.notifyItemChanged(position);
                        }

                        // Check the "all" box only when every item is selected
                        for(TalkListData data : mData) {
                            if(checkMap.containsKey(data.getTalkId())) {
                                nCount++;
                            } else {
                                break;
                            }
                        }

                        // The count loop stops at the first unselected row, so nCount equals the
                        // size only when every row is selected. For an empty list, 0 equals 0.
                        cbTalkAllDelete.setChecked(nCount == mData.size());
                    }
                });
                
                tvTalkTitle = (TextView) itemView.findViewById(R.id.tv_talk_title);
                tvTalkDate = (TextView) itemView.findViewById(R.id.tv_talk_date);
                tvTalkName = (TextView) itemView.findViewById(R.id.tv_talk_name);
                tvTalkMessage = (TextView) itemView.findViewById(R.id.tv_talk_message);
                llTalkBadge = (LinearLayout) itemView.findViewById(R.id.ll_talk_badge);
                tvTalkBadge = (TextView) itemView.findViewById(R.id.tv_talk_badge);
            }
        }
    }
}
