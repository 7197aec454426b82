/*
 * Lists notice and version-history entries fetched once in onCreate and lets the user expand one
 * entry at a time. loadNoticeList asks the parser for the list, passing the stored user id only
 * while logged in. On a success code it replaces mVerHistoryDatas and resets the open row before
 * the adapter redraws. The adapter reads that shared list and mOpenPosition on every bind, so only
 * the row equal to mOpenPosition shows its content text. A row click updates mOpenPosition,
 * redraws the old and new rows, and sends a view-count request for a newly opened row.
 */
package com.welrelio.apps.playstoreno2.drawer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.network.data.VerHistoryData;
import com.welrelio.apps.playstoreno2.network.data.VerHistoryResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

import java.util.ArrayList;

/**
 * Notice and version history from app_notice_list. Tapping a row opens its content in place and
 * counts the view with getNoticeUpdate; tapping it again closes it.
 */
public class VerHistoryActivity extends AppCompatActivity {

    private static final String TAG = "VerHistoryActivity";
    private Context mContext;
    private Parser mParser;
    private ProgressSingleDialog progress;

    private RecyclerView mRecyclerView;
    private TextView mTvNoItem;
    private VerHistoryAdapter mAdapter;
    private ArrayList<VerHistoryData> mVerHistoryDatas = new ArrayList<>();
    /**
     * Adapter position of the row whose content is shown; -1 means none, so at most one row is
     * open. It is reset to -1 whenever the list is replaced, because an old index could then point
     * at a different entry.
     */
    private int mOpenPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mParser = new Parser();
        setContentView(R.layout.activity_ver_history);

        // initControl must run before loadNoticeList: the response callback uses mAdapter and
        // mTvNoItem, which stay null until initControl assigns them.
        initControl();
        initActionBar();

        loadNoticeList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the closing slide-out to the right applies to both the back
        // key and the Up button, since both end in finish().
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void initControl() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_ver_history);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mTvNoItem = (TextView) findViewById(R.id.tv_no_item);

        mAdapter = new VerHistoryAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.menu_update_info));
    }

    private void loadNoticeList() {
        showLoadingProgress();
        // A logged-out user sends an empty id rather than null; the stored id is read only while
        // the login flag is set.
        String userId = SettingInfo.getLogin(mContext) ? UserInfo.getUserId(mContext) : "";
        mParser.getNoticeList(userId, new ResponseListener() {
            @Override
            public void onResponse(IJsonData data) {
                hideLoadingProgress();
                // A response of any other type only closes the dialog; no list change and no toast
                // follow.
                if (data instanceof VerHistoryResult) {
                    VerHistoryResult result = (VerHistoryResult) data;
                    if (result.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                        // Clearing and refilling keeps the same list object the adapter reads, so
                        // notifyDataSetChanged alone shows the new rows.
                        mVerHistoryDatas.clear();
                        mVerHistoryDatas.addAll(result.getVerHistoryDatas());
                        mOpenPosition = -1;
                        mAdapter.notifyDataSetChanged();
                        // The empty-state text appears only when a successful response holds zero
                        // entries; on errors the previous list and this view keep their state.
                        mTvNoItem.setVisibility(mVerHistoryDatas.size() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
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

    /** Counts one view of the notice; the answer changes nothing on screen. */
    private void updateNoticeCount(String number) {
        mParser.getNoticeUpdate(number, new ResponseListener() {
            @Override
            public void onResponse(IJsonData data) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private class VerHistoryAdapter extends RecyclerView.Adapter<VerHistoryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.layout_row_ver_history_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            VerHistoryData item = mVerHistoryDatas.get(position);
            holder.tvTitle.setText(item.getTitle());
            holder.tvRegDate.setText(item.getRegDate());
            holder.tvContent.setText(item.getContent());
            // Visibility is set both ways on every bind, because a recycled holder keeps whatever
            // state the row it showed before had.
            holder.tvContent.setVisibility(position == mOpenPosition ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return mVerHistoryDatas.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView tvRegDate;
            TextView tvContent;

            ViewHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_ver_title);
                tvRegDate = (TextView) itemView.findViewById(R.id.tv_ver_regDate);
                tvContent = (TextView) itemView.findViewById(R.id.tv_ver_content);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives the row's current position; it returns
                        // NO_POSITION while a layout change is pending, and the click is then
                        // dropped.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        int oldPosition = mOpenPosition;
                        // Example: with row 2 open, clicking row 2 sets -1 and redraws row 2
                        // closed; clicking row 5 sets 5, counts a view for entry 5, redraws row 2
                        // closed and then row 5 open.
                        if (position == oldPosition) {
                            mOpenPosition = -1;
                        } else {
                            mOpenPosition = position;
                            // Only opening a row counts a view; closing it sends nothing.
                            updateNoticeCount(mVerHistoryDatas.get(position).getNumber());
                            if (oldPosition != -1) notifyItemChanged(oldPosition);
                        }
                        notifyItemChanged(position);
                    }
                });
            }
        }
    }

    private void showLoadingProgress() {
        // The dialog is created once and reused; an exception from show() on the reused dialog is
        // swallowed so loading still goes ahead.
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e) {

            }
        } else {
            progress = ProgressSingleDialog.dialogShow(mContext, getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override
                public void onCancel() {
                    // Cancelling only closes the dialog; the request keeps running and its
                    // callback will still fill the list.
                    progress.dismiss();
                }
            });
        }
    }

    private void hideLoadingProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
