/*
 * Shows one note handed over in the intent extras as a vertical stack of rows (sender, receiver,
 * send time, body) and tells the server about the note by passing an update mode to
 * memberMsgUpdate. Opening the screen marks the note read, and floating buttons expand to offer
 * delete and reply. Every exit hands the note back to the caller under "data", and the result code
 * tells back, reply and delete apart. The "bbs_type" extra decides the title, which side is
 * labelled as the current user, which buttons appear and which delete mode is sent.
 */
package com.welrelio.apps.playstoreno2.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.CommonDialog;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.network.data.NormalResult;
import com.welrelio.apps.playstoreno2.network.data.NoteData;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

public class NoteDetailActivity extends AppCompatActivity {
    private static final String TAG = "NoteDetailActivity";
    private Context mContext;

    private ProgressSingleDialog progress;
    private Parser mParser;
    private LinearLayout llContent;
    /**
     * llFabMain toggles the other two buttons, which start out hidden and are moved above it when
     * it expands.
     */
    private LinearLayout llFabMain, llFabDelete, llFabReply;

    /**
     * The "data" extra must be present, because initDeliverTime, initContent and memberMsgUpdate
     * read this note without checking it.
     */
    private NoteData mNoteData;
    /**
     * Holds a Constant.noteType ordinal. RECEIVED and UNREAD count as incoming notes and any other
     * value counts as sent. A missing extra leaves it at 0.
     */
    private int iNoteType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mParser = new Parser();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mNoteData = bundle.getParcelable("data");
            iNoteType = bundle.getInt("bbs_type");
        }
        // The layout must be set before initControl, whose findViewById calls and addView calls
        // need the inflated views. Only after that is the read update sent, and its success stays
        // silent.
        setContentView(R.layout.activity_note_detail);
        initControl();
        initActionBar();

        memberMsgUpdate(Constant.noteUpdateType.READ.ordinal());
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in initActionBar comes here as android.R.id.home. The note goes
        // back with RESPONSE_SUCCESS before the default back handling closes the screen.
        if (id == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("data", mNoteData);
            setResult(Constant.RESPONSE_SUCCESS, intent);
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key sets the same result as the up arrow, so the caller receives the
        // note back with RESPONSE_SUCCESS either way. The key is still passed on so the default
        // handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("data", mNoteData);
            setResult(Constant.RESPONSE_SUCCESS, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initControl() {
        llContent = (LinearLayout)findViewById(R.id.ll_content);

        initSenderInfo();
        initReceiverInfo();
        initDeliverTime();
        initContent();

        llFabMain = (LinearLayout)findViewById(R.id.ll_fab_main);
        llFabMain.setVisibility(View.VISIBLE);
        llFabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main button's rotation doubles as the open state: 0 means collapsed and 45
                // means expanded. The gap is the button height plus 20 px, so a 56 px button moves
                // delete up 76 px and reply up 152 px.
                if(v.getRotation() == 0) {
                    v.animate().rotation(45);
                    int margin = v.getHeight() + 20;

                    // Incoming notes get both delete and reply, while sent notes offer only
                    // delete.
                    if(iNoteType == Constant.noteType.RECEIVED.ordinal() || iNoteType == Constant.noteType.UNREAD.ordinal()) {
                        llFabDelete.setVisibility(View.VISIBLE);
                        llFabReply.setVisibility(View.VISIBLE);
                        llFabDelete.animate().translationY(-margin);
                        llFabReply.animate().translationY(-margin*2);
                    } else {
                        llFabDelete.setVisibility(View.VISIBLE);
                        llFabDelete.animate().translationY(-margin);
                    }
                } else {
                    // Collapsing resets and hides both buttons whatever the note type, which is
                    // harmless when reply was never shown.
                    v.animate().rotation(0);
                    llFabDelete.animate().translationY(0);
                    llFabReply.animate().translationY(0);
                    llFabDelete.setVisibility(View.GONE);
                    llFabReply.setVisibility(View.GONE);
                }
            }
        });

        // These fields are assigned after the main listener is attached, but that listener only
        // runs on a click after initControl has returned, so it sees them set.
        llFabDelete = (LinearLayout)findViewById(R.id.ll_fab_delete);
        llFabDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) means the dialog closes only through OK or Cancel. OK picks
                // RECEIVED_DELETE for incoming notes and SEND_DELETE for sent ones, so the server
                // removes the note from the correct box.
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.q_delete)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(iNoteType == Constant.noteType.RECEIVED.ordinal() || iNoteType == Constant.noteType.UNREAD.ordinal()) {
                                    memberMsgUpdate(Constant.noteUpdateType.RECEIVED_DELETE.ordinal());
                                } else {
                                    memberMsgUpdate(Constant.noteUpdateType.SEND_DELETE.ordinal());
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommonDialog.dismissDialog();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        });

        llFabReply = (LinearLayout)findViewById(R.id.ll_fab_reply);
        llFabReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reply sends nothing to the server. It only returns the note with
                // RESPONSE_REPLY_SUCCESS and closes, leaving the caller to start the reply.
                Intent intent = new Intent();
                intent.putExtra("data", mNoteData);
                setResult(Constant.RESPONSE_REPLY_SUCCESS, intent);
                finish();
            }
        });
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = "";
        // UNREAD gets its own title even though it is handled as received everywhere else. Any
        // type that is neither RECEIVED nor UNREAD falls through to the sent title.
        if(iNoteType == Constant.noteType.RECEIVED.ordinal()) {
            title += getString(R.string.received_note);
        } else if(iNoteType == Constant.noteType.UNREAD.ordinal()) {
            title += getString(R.string.unread_note);
        } else {
            title += getString(R.string.sent_note);
        }
        getSupportActionBar().setTitle(title);
    }

    private void initSenderInfo() {
        LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent ignores the layout attributes on the row's root, so addView
        // gives the row the LinearLayout's default layout parameters.
        View llResult = li.inflate(R.layout.layout_row_note_view, null);

        TextView tvTitle = (TextView)llResult.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.sender));

        TextView tvContentTitle = (TextView)llResult.findViewById(R.id.tv_content_title);
        tvContentTitle.setVisibility(View.VISIBLE);

        // For incoming notes the sender is the admin_total string. For sent notes the sender is
        // the logged-in user, shown as "name(nickname)". initReceiverInfo swaps the two sides.
        if(iNoteType == Constant.noteType.RECEIVED.ordinal() || iNoteType == Constant.noteType.UNREAD.ordinal()) {
            tvContentTitle.setText(getString(R.string.admin_total));
        } else {
            tvContentTitle.setText(UserInfo.getUserName(mContext) + "(" + UserInfo.getUserNickName(mContext) + ")");
        }
        llContent.addView(llResult);
    }

    private void initReceiverInfo() {
        LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View llResult = li.inflate(R.layout.layout_row_note_view, null);

        TextView tvTitle = (TextView)llResult.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.receiver));

        TextView tvContentTitle = (TextView)llResult.findViewById(R.id.tv_content_title);
        tvContentTitle.setVisibility(View.VISIBLE);

        // This is the mirror of initSenderInfo: an incoming note was received by the current user,
        // and a sent note went to admin_total.
        if(iNoteType == Constant.noteType.RECEIVED.ordinal() || iNoteType == Constant.noteType.UNREAD.ordinal()) {
            tvContentTitle.setText(UserInfo.getUserName(mContext) + "(" + UserInfo.getUserNickName(mContext) + ")");
        } else {
            tvContentTitle.setText(getString(R.string.admin_total));
        }
        llContent.addView(llResult);
    }

    /**
     * Rows appear in the order initControl calls the four builders, so the send time always comes
     * third, after sender and receiver.
     */
    private void initDeliverTime() {
        LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View llResult = li.inflate(R.layout.layout_row_note_view, null);

        TextView tvTitle = (TextView)llResult.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.send_time));

        TextView tvContentTitle = (TextView)llResult.findViewById(R.id.tv_content_title);
        tvContentTitle.setVisibility(View.VISIBLE);
        tvContentTitle.setText(mNoteData.getRegDate());
        llContent.addView(llResult);
    }

    private void initContent() {
        LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View llResult = li.inflate(R.layout.layout_row_note_view, null);

        TextView tvTitle = (TextView)llResult.findViewById(R.id.tv_title);
        // The body row hides its label and fills the tv_content view instead of tv_content_title,
        // so the message text shows without a heading.
        tvTitle.setVisibility(View.GONE);

        TextView tvContentTitle = (TextView)llResult.findViewById(R.id.tv_content);
        tvContentTitle.setVisibility(View.VISIBLE);
        tvContentTitle.setText(mNoteData.getMessage());
        llContent.addView(llResult);
    }

    /**
     * The server identifies the note by its number and the caller by member id. When the user is
     * not logged in, an empty id is sent.
     */
    private void memberMsgUpdate(int mode) {
        String msg_num = mNoteData.getNumber();
        String memberId = SettingInfo.getLogin(mContext) ? UserInfo.getUserId(mContext) : "";

        mParser.getNoteUpdate(mode, msg_num, memberId, new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                // A parsed response that is not a NormalResult shows server_error in every mode,
                // including the otherwise silent read on open.
                if (response instanceof NormalResult) {
                    int result = ((NormalResult) response).getResultCode();
                    if (result == Constant.SERVER_RESPONSE_OK) {
                        // Marking as read is silent; only deletions report back and close the screen
                        if (mode != Constant.noteUpdateType.READ.ordinal()) {
                            Toast.makeText(mContext, getString(R.string.note_delete_success), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("data", mNoteData);
                            setResult(Constant.RESPONSE_DELETE_SUCCESS, intent);
                            finish();
                        }
                    } else {
                        // A non-OK result code only produces a toast for deletes. A failed read
                        // update leaves the screen unchanged without any message.
                        if (mode != Constant.noteUpdateType.READ.ordinal()) {
                            Toast.makeText(mContext, getString(R.string.note_delete_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley transport errors show process_error whatever the mode, so a failed read
                // on open also surfaces a toast.
                Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
