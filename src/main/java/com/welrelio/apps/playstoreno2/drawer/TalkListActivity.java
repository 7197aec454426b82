/*
 * Hosts two tabs that swap a TalkListFragment or a TalkListBlackFragment into the talk_content
 * container, each given the talkID and talkUserID from the launching intent. initControl adds the
 * tabs, attaches the selection listener and shows the first list. setContent performs each swap
 * and keeps the shown fragment in a field that the listener checks to skip redundant swaps.
 * Whenever the screen resumes or pauses, the application's notification count and the launcher
 * icon badge are reset to zero.
 */
package com.welrelio.apps.playstoreno2.drawer;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.network.parser.Parser;

public class TalkListActivity extends AppCompatActivity {

    private static final String TAG = "TalkListActivity";
    private Context mContext;
    private Parser mParser;
    private ProgressSingleDialog progress;

    private TabLayout tabLayout;
    private Fragment fragment;
    private final int CONTENT = R.id.talk_content;
    /**
     * Stays empty unless the launching intent supplies a value. It is cleared after the first list
     * is shown, so only that first fragment receives it.
     */
    private String talkID = "";
    private String talkUserID = "";

    private final String TALK_TAG = "talk_tag";
    private final String TALK_BLACK_TAG = "talk_black_tag";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mParser = new Parser();
        setContentView(R.layout.activity_talk_list);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            talkID = extras.getString("talkID", "");
            talkUserID = extras.getString("talkUserID", "");
        }
        initControl();
        initActionBar();
    }

    protected void onResume() {
        super.onResume();

        ((PlayStoreApplication)getApplication()).setNotiCount(0);
        Utils.updateIconBadge(this, 0);
    }

    protected void onPause() {
        super.onPause();

        ((PlayStoreApplication)getApplication()).setNotiCount(0);
        Utils.updateIconBadge(this, 0);
    }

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
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void initControl() {
        tabLayout = (TabLayout)findViewById(R.id.tl_talk_sub_tabs);
        // Tabs are added before the listener, because the first addTab selects tab 0. With the
        // listener already attached, that selection would read fragment.getTag() while fragment is
        // still null.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.talk_list));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.talk_list_black));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            public void onTabSelected(TabLayout.Tab tab) {
                switch(tab.getPosition()) {
                    case 0:
                        // The swap is skipped when the fragment last passed to setContent already
                        // carries this tag, so tapping the shown tab doesn't rebuild it.
                        if(!TALK_TAG.equals(fragment.getTag())) {
                            Fragment frag = new TalkListFragment();
                            Bundle args = new Bundle();
                            args.putString("talkID", talkID);
                            args.putString("talkUserID", talkUserID);
                            frag.setArguments(args);
                            setContent(frag, TALK_TAG);
                        }
                        break;
                    case 1:
                        if(!TALK_BLACK_TAG.equals(fragment.getTag())) {
                            Fragment frag = new TalkListBlackFragment();
                            Bundle args = new Bundle();
                            // By now initControl has cleared talkID, so only talkUserID still
                            // carries data from the intent.
                            args.putString("talkID", talkID);
                            args.putString("talkUserID", talkUserID);
                            frag.setArguments(args);
                            setContent(frag, TALK_BLACK_TAG);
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

        Fragment frag = new TalkListFragment();
        Bundle args = new Bundle();
        args.putString("talkID", talkID);
        args.putString("talkUserID", talkUserID);
        frag.setArguments(args);
        // The first list is set here directly, because tab 0 was selected before the listener
        // existed and no onTabSelected call creates it.
        setContent(frag, TALK_TAG);
        talkID = "";
    }

    private void initActionBar() {
        ((AppCompatActivity)mContext).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((AppCompatActivity)mContext).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)mContext).getSupportActionBar().setTitle(getString(R.string.send_talk));
    }

    /**
     * The field is updated before commit, which runs later, so the listener's tag check sees the
     * requested fragment at once. The transaction isn't added to the back stack, so back leaves
     * the activity rather than returning to the previous tab.
     */
    private void setContent(Fragment frag, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        fragment = frag;
        ft.replace(CONTENT, fragment, tag);
        ft.commit();
    }
}
