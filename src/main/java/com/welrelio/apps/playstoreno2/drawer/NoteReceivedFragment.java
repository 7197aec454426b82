package com.welrelio.apps.playstoreno2.drawer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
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

/**
 * The notes the administrator sent to this user (mode RECEIVED), newest first and paged like
 * NoteSentFragment. A row opens NoteDetailActivity for 1001, where the note is marked read and can
 * be deleted (result 3) or answered (result 4: the note_reply broadcast asks for the write tab).
 */
public class NoteReceivedFragment extends Fragment {

    private Context mContext;
    private Parser mParser;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private TextView tvNoItem;
    private RecyclerViewOnScrollListener scrollListener;

    private ArrayList<NoteData> mNoteDatas = new ArrayList<>();
    private NoteListAdapter mAdapter;
    private Boolean bMoreLoadingProcess = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community, null);
        mParser = new Parser();

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scrollListener.init();
                loadNoteList(false);
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_bbs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        scrollListener = new RecyclerViewOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadNoteList(true);
            }
        };
        mRecyclerView.setOnScrollListener(scrollListener);
        mAdapter = new NoteListAdapter();
        mRecyclerView.setAdapter(mAdapter);

        tvNoItem = (TextView) rootView.findViewById(R.id.tv_no_item);
        tvNoItem.setText(getString(R.string.msg_received_no_item));

        loadNoteList(false);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == Constant.RESPONSE_REPLY_SUCCESS) {
                mContext.sendBroadcast(new Intent(Constant.ACTION_NOTE_REPLY));
            } else {
                // Back (1) after the note was marked read, or deleted (3).
                scrollListener.init();
                loadNoteList(false);
            }
        }
    }

    private void loadNoteList(final boolean loadMore) {
        String lastSeq = "";
        if (loadMore) {
            if (bMoreLoadingProcess || mNoteDatas.isEmpty()) return;
            bMoreLoadingProcess = true;
            lastSeq = mNoteDatas.get(mNoteDatas.size() - 1).getNumber();
        }

        String uid = SettingInfo.getLogin(mContext) ? UserInfo.getUserId(mContext) : "";
        mParser.getNoteList(loadMore, Constant.noteType.RECEIVED.ordinal(), lastSeq, uid, "", Utils.getUniqueID(mContext), new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (isAdded() && response instanceof NoteDataResult) {
                    NoteDataResult result = (NoteDataResult) response;
                    if (result.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                        if (!loadMore) mNoteDatas.clear();
                        mNoteDatas.addAll(result.getNoteDatas());
                        mAdapter.notifyDataSetChanged();
                        tvNoItem.setVisibility(mNoteDatas.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
                bMoreLoadingProcess = false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                bMoreLoadingProcess = false;
                if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Rows of layout_row_note_item: the message, and the sender with the first 16 characters of the date. */
    private class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_note_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            NoteData item = mNoteDatas.get(position);
            String date = item.getRegDate();
            holder.tvContent.setText(item.getMessage());
            holder.tvDate.setText(item.getSenderName() + "   " + (date.length() > 16 ? date.substring(0, 16) : date));
        }

        @Override
        public int getItemCount() {
            return mNoteDatas.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvContent;
            TextView tvDate;

            ViewHolder(View v) {
                super(v);
                tvContent = (TextView) v.findViewById(R.id.tv_content);
                tvDate = (TextView) v.findViewById(R.id.tv_date);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, NoteDetailActivity.class);
                        intent.putExtra("bbs_type", Constant.noteType.RECEIVED.ordinal());
                        intent.putExtra("data", (Parcelable) mNoteDatas.get(getPosition()));
                        startActivityForResult(intent, 1001);
                    }
                });
            }
        }
    }
}
