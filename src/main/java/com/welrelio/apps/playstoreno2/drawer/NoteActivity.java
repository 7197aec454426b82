/*
 * Hosts three note tabs and swaps one fragment per tab into the note_content container: the sent
 * list, the write form and the received notes. The fragment field holds the page last shown, so
 * selecting a tab whose page is already shown replaces nothing. A receiver, registered in onCreate
 * and removed in onDestroy, reacts to the note-sent and reply broadcasts by selecting a tab. The
 * tab listener then swaps the fragment. Finishing always plays a slide-out transition.
 */
package com.welrelio.apps.playstoreno2.drawer;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.DMCLog;

/**
 * Notes to the administrator: the sent list, the write form and the received notes under three
 * tabs. After a note is sent (note_send broadcast) the sent list is shown; a reply request
 * (note_reply) opens the form.
 */
public class NoteActivity extends AppCompatActivity {

    private static final String TAG = "NoteActivity";
    private Context mContext;

    private TabLayout tabLayout;
    /**
     * The fragment last passed to setContent. The tab listener reads its tag, so it must be set
     * before any tab event; the setContent call at the end of initControl does this.
     */
    private Fragment fragment;
    private final int CONTENT = R.id.note_content;

    /**
     * Tags given to each page when it is placed. They are compared with fragment.getTag() to tell
     * which page is shown.
     */
    private final String NOTE_SENT_TAG = "note_sent_tag";
    private final String NOTE_SEND_TAG = "note_send_tag";
    private final String NOTE_RECEIVED_TAG = "note_received_tag";

    private BroadcastReceiver mBroadcastReceiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_note);

        // Tabs are built before registerBroadcast, because the receiver selects tabs on tabLayout.
        initControl();
        initActionBar();

        registerBroadcast();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Setting the field to null makes a second call
        // do nothing.
        unregisterBroadcast();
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

    public void finish() {
        super.finish();
        // Applied on every finish, including the up button through onBackPressed, so the screen
        // slides out to the right.
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void initControl() {
        tabLayout = (TabLayout)findViewById(R.id.tl_note_sub_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.sent_note));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.send_note));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.received_note));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the order the tabs were added: 0 is the sent list, 1 the write
                // form, 2 the received notes.
                switch(tab.getPosition()) {
                    case 0:
                        if(!NOTE_SENT_TAG.equals(fragment.getTag())) {
                            setContent(new NoteSentFragment(), NOTE_SENT_TAG);
                        }
                        break;
                    case 1:
                        if(!NOTE_SEND_TAG.equals(fragment.getTag())) {
                            setContent(new NoteSendFragment(), NOTE_SEND_TAG);
                        }
                        break;
                    case 2:
                        if(!NOTE_RECEIVED_TAG.equals(fragment.getTag())) {
                            setContent(new NoteReceivedFragment(), NOTE_RECEIVED_TAG);
                        }
                        break;
                    default:
                        break;
                }
            }

            public void onTabUnselected(TabLayout.Tab tab) {

            }

            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // No tab event creates the first page, so it is placed directly. This also sets fragment
        // before the listener reads its tag.
        setContent(new NoteSentFragment(), NOTE_SENT_TAG);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.menu_admin_msg));
    }

    private void setContent(Fragment frag, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // fragment is updated before commit, so the tag check sees the new page even before the
        // transaction runs.
        fragment = frag;
        ft.replace(CONTENT, fragment, tag);
        ft.commit();
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_NOTE_SEND);
        intentFilter.addAction(Constant.ACTION_NOTE_REPLY);

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                DMCLog.d(null, TAG, "BroadcastReceiver onReceive() action: " + action);

                if (Constant.ACTION_NOTE_SEND.equals(action)) {
                    // a new sent list is loaded, so it holds the note just sent
                    tabLayout.getTabAt(0).select();
                } else if (Constant.ACTION_NOTE_REPLY.equals(action)) {
                    // If the write tab is already selected, this counts as a reselect, which does
                    // nothing, so the form on screen stays.
                    tabLayout.getTabAt(1).select();
                }
            }
        };

        // Registered on this activity's own context, so it lives only as long as the activity, and
        // unregisterBroadcast must use the same context.
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }
}
