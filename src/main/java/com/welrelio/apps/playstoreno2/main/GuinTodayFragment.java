/*
 * Lists today's job postings for the ids stored in the local database. onCreateView builds the
 * list and starts a load. getJobsTodayInfo reads the id list on a worker thread and posts a
 * message; the handler then runs loadGuinTodayListInfo on the main thread, which joins the ids
 * into one request and copies the reply into the list the adapter was built with. Swipe-to-refresh
 * repeats the same chain, and an empty id list shows the no-item view without sending a request.
 */
package com.welrelio.apps.playstoreno2.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.RecyclerViewOnScrollListener;
import com.welrelio.apps.playstoreno2.db.DataBaseHelper;
import com.welrelio.apps.playstoreno2.network.data.GuinData;
import com.welrelio.apps.playstoreno2.network.data.GuinDataResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

import java.util.ArrayList;

public class GuinTodayFragment extends Fragment {
    private static final String TAG = GuinTodayFragment.class.getSimpleName();

    private Context mContext;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ProgressSingleDialog progress;
    private RecyclerViewOnScrollListener scrollListener;
    private RecruitDataAdapter recruitDataAdapter;

    private Parser mParser;

    /**
     * Written by the worker thread in getJobsTodayInfo and read on the main thread once the
     * handler message arrives; the constructor gives it an empty list before the first read.
     */
    private ArrayList<String> numberIds;

    /**
     * Shared with the adapter by reference, so replies change it in place with clear and addAll
     * rather than assigning a new list.
     */
    private ArrayList<GuinData> mGuinRecruitDatas = new ArrayList<GuinData>();

    private TextView mTvNoItem;

    /**
     * Message codes: the first shows the progress dialog while loading, the second loads without
     * it.
     */
    private final int HANDLER_MSG_LOADING = 1000;
    private final int HANDLER_MSG_REFRESH_LOADING = 1001;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public GuinTodayFragment(){
        numberIds = new ArrayList<String>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DMCLog.i(null, TAG);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_common, null);
        // If the fragment is not attached, the bare layout is returned and no controls are set up
        // and no load starts.
        if(!isAdded() || mContext == null) return root;
        mParser = new Parser();
        initControl(root);
        getJobsTodayInfo(true);
        return root;
    }

    private void initControl(View root) {
        //swipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout)root.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scrollListener.init();
                // The refresh passes true, so the progress dialog appears alongside the refresh
                // spinner.
                getJobsTodayInfo(true);
            }
        });

        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        mRecyclerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // onLoadMore is empty, so reaching the end of the list fetches nothing more; each load
        // asks for all saved ids in one request.
        scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {

            }
        };

        mRecyclerView.setOnScrollListener(scrollListener);

        recruitDataAdapter = new RecruitDataAdapter(mContext, mGuinRecruitDatas, R.layout.layout_row_recruit_item, true);
        mRecyclerView.setAdapter(recruitDataAdapter);

        mTvNoItem = (TextView) root.findViewById(R.id.tv_no_item);
    }

    private void getJobsTodayInfo(final boolean bLoading){
        // read the saved ids off the main thread, then continue on the handler
        new Thread(new Runnable() {
            @Override
            public void run() {
                numberIds = DataBaseHelper.getInstance(mContext).getJobsTodayInfo();
                Message msg = handler.obtainMessage();
                if(bLoading){
                    msg.what = HANDLER_MSG_LOADING;
                }else{
                    msg.what = HANDLER_MSG_REFRESH_LOADING;
                }
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Created on the thread that constructs the fragment, so handleMessage runs there and can
     * touch the views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HANDLER_MSG_LOADING:
                    loadGuinTodayListInfo(true);
                    break;
                case HANDLER_MSG_REFRESH_LOADING:
                    loadGuinTodayListInfo(false);
                    break;
            }
        }
    };

    private void loadGuinTodayListInfo(Boolean bLoading){
        // For an empty list, this stops the spinner, hides the list and shows the no-item text
        // without sending a request. A null list skips this branch and continues with an empty id
        // string.
        if(numberIds != null && numberIds.size()==0) {
            mSwipeRefreshLayout.setRefreshing(false);
            mRecyclerView.setVisibility(View.GONE);
            mTvNoItem.setVisibility(View.VISIBLE);
            return;
        }
        String sId = "";
        if(bLoading){
            showLoadingProgress();
        }
        if(numberIds != null && numberIds.size() > 0)
        for(String id : numberIds){
            sId += id + ",";
        }


        mParser.getGuinToday(sId, new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                hideLoadingProgress();
                Activity activity = getActivity();
                // The spinner stops even if the fragment has been detached; the list and views
                // change only while an activity is attached.
                mSwipeRefreshLayout.setRefreshing(false);
                if(activity != null && isAdded()) {
                    if (response instanceof GuinDataResult) {
                        GuinDataResult result = (GuinDataResult) response;
                        // A non-OK result code leaves the current list and views unchanged and
                        // shows no message.
                        if (result.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                            mGuinRecruitDatas.clear();
                            mGuinRecruitDatas.addAll(result.getGuinDatas());
                            // Undoes any no-item state left by an earlier empty load.
                            mTvNoItem.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            recruitDataAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();
                mSwipeRefreshLayout.setRefreshing(false);
                // getString needs an attached fragment, so the toast is shown only when isAdded is
                // true.
                if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showLoadingProgress(){
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e) {

            }
        } else {
            // The cancel callback only dismisses the dialog; the request keeps running and its
            // listener still updates the list when it replies.
            progress = ProgressSingleDialog.dialogShow(mContext, getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override
                public void onCancel() {
                    progress.dismiss();
                }
            });
        }
    }

    private void hideLoadingProgress(){
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
