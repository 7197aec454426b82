/*
 * Shows the stored push messages in a list and lets the user delete one of them or all of them.
 * Each load reads the database on a new thread and hands the result to the main-thread handler in
 * a LOADING message. The handler refills the one list shared with the adapter and switches between
 * the list and the empty text. Each delete runs on its own thread and then posts REFRESH, which
 * starts a fresh load. A push-notice broadcast also starts a load; its receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.welrelio.apps.playstoreno2.drawer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.CommonDialog;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.db.DataBaseHelper;
import com.welrelio.apps.playstoreno2.db.PushMsgInfo;
import com.welrelio.apps.playstoreno2.detail.BbsDetailActivity;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class PushNoticeActivity extends AppCompatActivity {

    private static final String TAG = PushNoticeActivity.class.getSimpleName();

    private Context mContext;

    private ProgressSingleDialog progress;

    /**
     * Message codes for the handler: LOADING carries the read list in obj, while REFRESH carries
     * nothing and only triggers a new load.
     */
    private final int HANDLER_MSG_LOADING = 1000;
    private final int HANDLER_MSG_REFRESH = 1001;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private PushNoticeAdapter mAdapter;
    private TextView mTvNoItem;

    /**
     * The one list the adapter holds by reference. This class only clears and refills it and never
     * reassigns it, so the adapter always sees the current rows.
     */
    private ArrayList<PushMsgInfo> mPushMsgInfo = new ArrayList<>();

    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setContentView(R.layout.activity_push_notice);

        initControl();
        initActionBar();

        // The first load comes after initControl because the handler writes to the recycler view
        // and the empty-text view that initControl looks up.
        getPushNoticeInfo();

        // 브로드케스트 등록
        registerBroadcast();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registerBroadcast in onCreate; the null check there makes a second call do
        // nothing.
        unregisterBroadcast();
    }

    @Override
    public void finish() {
        super.finish();

        // Sets the exit animation for every way this screen closes, including the up button, which
        // goes through onBackPressed.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Cached in onPrepareOptionsMenu so the handler can hide or show the delete item after a load.
     * It stays null until the menu is first prepared, which is why the handler checks it.
     */
    MenuItem menuDelete;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_push_notice, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuDelete = menu.findItem(R.id.menu_delete);

        if (menuDelete != null) {
            // The item is hidden only for an empty list. Before the first load finishes the list
            // is also empty, so the item starts hidden and the handler shows it once rows arrive.
            if (mPushMsgInfo != null && mPushMsgInfo.size() == 0) {
                menuDelete.setVisible(false);
            } else {
                menuDelete.setVisible(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.menu_delete:
                // Asks before deleting everything. setCancelable(false) keeps back and outside
                // taps from closing the dialog, so the user must pick one of the two buttons.
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.q_push_notice_all_delete)
                        .setPositiveButton(
                                android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int which) {
                                        // The delete runs off the main thread, and REFRESH is sent
                                        // only after it returns, so the reload that follows reads
                                        // the table after the delete.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DataBaseHelper.getInstance(mContext).deleteAllPushMsgInfo();

                                                Message msg = handler.obtainMessage();
                                                msg.what = HANDLER_MSG_REFRESH;
                                                handler.sendMessage(msg);
                                            }
                                        }).start();
                                    }
                                })
                        .setNegativeButton(
                                android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int which) {
                                        CommonDialog.dismissDialog();
                                    }
                                })
                        .setCancelable(false)
                        .create().show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initControl() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mTvNoItem = (TextView) findViewById(R.id.tv_no_item);

        // The adapter gets the shared list itself rather than a copy, so notifyDataSetChanged
        // after the handler refills it is enough to redraw.
        mAdapter = new PushNoticeAdapter(mContext, mPushMsgInfo, R.layout.layout_row_push_notice_item);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.push_notice));
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch the views and the list the adapter reads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_MSG_LOADING:
                    mPushMsgInfo.clear();
                    // msg.obj is the list read in getPushNoticeInfo. It is copied into
                    // mPushMsgInfo rather than assigned, so the adapter's reference stays valid.
                    mPushMsgInfo.addAll((ArrayList<PushMsgInfo>) msg.obj);

                    // Example: after the last message is deleted the reload brings 0 rows, so the
                    // list and the delete item are hidden and the empty text is shown. With 3 rows
                    // the empty text is hidden, the list is shown, the adapter redraws and the
                    // delete item shows.
                    if (mPushMsgInfo != null && mPushMsgInfo.size() == 0) {
                        mRecyclerView.setVisibility(View.GONE);
                        mTvNoItem.setVisibility(View.VISIBLE);

                        if (menuDelete != null) {
                            menuDelete.setVisible(false);
                        }
                    } else {
                        mTvNoItem.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);

                        mAdapter.notifyDataSetChanged();

                        if (menuDelete != null) {
                            menuDelete.setVisible(true);
                        }
                    }
                    break;

                case HANDLER_MSG_REFRESH:
                    // REFRESH does not touch the views itself; it starts a new load, and that
                    // load's LOADING message updates them.
                    getPushNoticeInfo();
                    break;
            }
        }
    };

    /**
     * Reads all messages on a worker thread and posts them with LOADING, so the shared list is
     * refilled and the views update on the main thread, where the adapter reads it. It is called
     * on create, after every delete and on each broadcast.
     */
    private void getPushNoticeInfo() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_MSG_LOADING;
                // The database read happens here on the worker thread; only its result crosses to
                // the main thread through msg.obj.
                msg.obj = DataBaseHelper.getInstance(mContext).getPushMsgInfo();
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Binds each PushMsgInfo to a row: a label chosen by message type, the message, the sender,
     * the date, and a menu icon that asks to delete that one message. Being an inner class, it
     * posts REFRESH to the activity's handler after a delete.
     */
    public class PushNoticeAdapter extends RecyclerView.Adapter<PushNoticeAdapter.ViewHolder> {
        private Context mContext;
        private ArrayList<PushMsgInfo> mData;
        private int mItemResource;

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvNum;
            TextView tvTitle;
            TextView tvRegDate;
            TextView tvWriter;
            ImageView ivMoreMenu;

            public ViewHolder(final View itemView) {
                super(itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A board-comment row opens the post it came from.
                        PushMsgInfo data = mData.get(getAdapterPosition());
                        // A tap does nothing unless the row has both a board table and a post
                        // number, since the detail screen receives both as the tbName and
                        // bbsNumber extras.
                        if (data.getBbsTable().isEmpty() || data.getBbsNumber().isEmpty()) return;
                        Intent intent = new Intent(mContext, BbsDetailActivity.class);
                        intent.putExtra("tbName", data.getBbsTable());
                        intent.putExtra("bbsNumber", data.getBbsNumber());
                        mContext.startActivity(intent);
                    }
                });

                tvNum = (TextView) itemView.findViewById(R.id.tv_notice_num);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_notice_title);
                tvWriter = (TextView) itemView.findViewById(R.id.tv_notice_writer);
                tvRegDate = (TextView) itemView.findViewById(R.id.tv_notice_regDate);

                ivMoreMenu = (ImageView) itemView.findViewById(R.id.iv_notice_more_menu);
            }
        }

        public PushNoticeAdapter(Context context, ArrayList<PushMsgInfo> data, int layout) {
            mContext = context;

            mData = data;
            mItemResource = layout;
        }

        @Override
        public PushNoticeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mItemResource, parent, false);
            ViewHolder holder = new ViewHolder(view);

            view.setTag(holder);

            return holder;
        }

        @Override
        public void onBindViewHolder(final PushNoticeAdapter.ViewHolder holder, int position) {
            final PushMsgInfo data = mData.get(position);

            if (data != null) {
                // Board-comment messages get one fixed two-line label in the number slot, and
                // every other type gets a single other label.
                if (data.getMessageType().equals(Constant.PUSH_TYPE_MSG_BBS_COMMENT)) {
                    holder.tvNum.setText("퀸카\n수다방");
                } else {
                    holder.tvNum.setText("퀸알바");
                }

                holder.tvTitle.setText(data.getMessage());
                holder.tvWriter.setText(data.getSender());

                String strDate = data.getDate().toString();
                // The date text is shown after a " | " prefix, so a date printing as X appears as
                // " | X".
                holder.tvRegDate.setText(" | " + strDate);

                // A new listener is set at every bind, so the dialog acts on the data of the row
                // this holder shows now, not on a position it showed earlier.
                holder.ivMoreMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle(R.string.app_name)
                                .setMessage(R.string.q_push_notice_delete)
                                .setPositiveButton(
                                        android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dlg, int which) {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Deletes by the id of the message captured at bind
                                                        // time; the row leaves the screen only through the
                                                        // REFRESH reload, not by an adapter removal.
                                                        DataBaseHelper.getInstance(mContext).deletePushMsgInfo(data.getId());

                                                        Message msg = handler.obtainMessage();
                                                        msg.what = HANDLER_MSG_REFRESH;
                                                        handler.sendMessage(msg);
                                                    }
                                                }).start();
                                            }
                                        })
                                .setNegativeButton(
                                        android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dlg, int which) {
                                                CommonDialog.dismissDialog();
                                            }
                                        })
                                .setCancelable(false)
                                .create().show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's current size, so the count changes as soon as the handler
            // refills the list.
            return mData.size();
        }
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_PUSH_NOTICE);

        // Any ACTION_PUSH_NOTICE broadcast reloads the whole list, so new messages appear while
        // this screen is open.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                DMCLog.d(null, TAG, "BroadcastReceiver onReceive() action: " + action);

                if (Constant.ACTION_PUSH_NOTICE.equals(action)) {
                    getPushNoticeInfo();
                }
            }
        };

        // Registered on this activity's context and kept until onDestroy unregisters it.
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        if (mBroadcastReceiver != null) {
            // Clearing the field makes a repeated call skip unregisterReceiver, which throws
            // IllegalArgumentException for a receiver that is not registered.
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Shows the existing dialog again if one was created, swallowing any exception from show, and
     * otherwise creates one whose cancel callback dismisses that same dialog.
     */
    private void showLoadingProgress() {
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e) {

            }
        } else {
            progress = ProgressSingleDialog.dialogShow(mContext,
                    getString(R.string.loading),
                    new ProgressSingleDialog.OnCancelInterface() {
                        @Override
                        public void onCancel() {
                            progress.dismiss();
                        }
                    });
        }
    }

    private void hideLoadingProgress() {
        // Dismisses only a dialog that exists and is showing, so calling it when none was ever
        // created does nothing.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
