/*
 * Builds seven board tabs and shows one board fragment at a time in the content container, chosen
 * by tab position. onCreate reads the starting board from the intent, shows its fragment, then
 * selects its tab. Later tab changes replace the fragment unless the shown fragment's tag already
 * matches the tab. The fragment field holds the fragment last placed, and the write button uses it
 * to start the write screen. Writing on the friend board is refused with a toast unless the stored
 * member passes the login, member-type and gender checks.
 */
package com.welrelio.apps.playstoreno2.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.detail.BbsWriteActivity;

/**
 * Hosts the seven community board fragments under tabs, in Constant.communityType order, so a tab
 * position is the board's communityType ordinal. The "mode" extra picks the first tab. The write
 * button starts BbsWriteActivity from the current fragment, which reloads on request 1000.
 */
public class CommunityCSActivity extends BaseActivity {
    private static final String TAG = "CommunityCSActivity";

    private Context mContext;

    private Fragment fragment;
    private TabLayout tabLayout;

    private final int CONTENT = R.id.community_content;
    private final String COMMUNITY_TAG = "community_tag_";
    /**
     * Tab position of the board shown first. It must be 0 to 6, because it indexes both the tabs
     * and communityType.values().
     */
    int mMode = Constant.communityType.NOTICE.ordinal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_community_cs, null, false);
        // The layout is added into the inherited app_contents view instead of being set with
        // setContentView.
        app_contents.addView(contentView);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // A missing "mode" key falls back to NOTICE as well.
            mMode = extra.getInt("mode", Constant.communityType.NOTICE.ordinal());
        }

        initControl();

        // The fragment is set before the tab is selected, so the listener finds its tag and does
        // not replace it again.
        setContent(mMode);
        tabLayout.getTabAt(mMode).select();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void initControl() {
        tabLayout = (TabLayout) findViewById(R.id.tl_community_sub_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.cs_tab_best));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.cs_tab_story));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.cs_tab_friend));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.menu_notice));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.cs_tab_faq));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.cs_tab_qna));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.cs_tab_banner_req));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tags are COMMUNITY_TAG plus the position, so tab 3's fragment is tagged
                // "community_tag_3"; a match means that board is already shown and no new fragment
                // is made.
                if ((COMMUNITY_TAG + tab.getPosition()).equals(fragment.getTag())) return;
                setContent(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        findViewById(R.id.ll_bbs_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected tab position is passed straight on as BBS_TYPE, which depends on
                // the tab order matching communityType.
                int bbsType = tabLayout.getSelectedTabPosition();
                // The friend board is open only to the members its fragment lets in.
                if (bbsType == Constant.communityType.FIND_FRIEND.ordinal() && !(SettingInfo.getLogin(mContext)
                        && UserInfo.getUserMemberType(mContext) != Constant.MemberType.COMPANY_MEMBER.ordinal()
                        && UserInfo.getUserGenderType(mContext).equals("girl"))) {
                    Toast.makeText(mContext, getString(R.string.bbs_need_general_login), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(mContext, BbsWriteActivity.class);
                intent.putExtra(Constant.BBS_TYPE, bbsType);
                intent.putExtra(Constant.BBS_WRITE_MODE, Constant.bbsWriteModeType.WRITE.ordinal());
                // Started from the fragment, so its onActivityResult gets request 1000 and reloads.
                fragment.startActivityForResult(intent, Constant.BBS_WRITE_REQUEST);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void setContent(int position) {
        Fragment f;
        // Position maps to the enum by ordinal; for example 2 is FIND_FRIEND. Tab 6, the last one,
        // falls to default and gets the banner request fragment.
        switch (Constant.communityType.values()[position]) {
            case BEST:
                f = new CommunityBestFragment();
                break;
            case STORY:
                f = new CommunityStoryFragment();
                break;
            case FIND_FRIEND:
                f = new CommunityFriendFragment();
                break;
            case NOTICE:
                f = new CommunityNoticeFragment();
                break;
            case FAQ:
                f = new CommunityFaqFragment();
                break;
            case QNA:
                f = new CommunityQnaFragment();
                break;
            default:
                f = new CommunityBannerReqFragment();
                break;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The field is updated at once, before the commit is carried out, so later tab checks and
        // the write button act on the new board.
        fragment = f;
        // replace removes whatever fragment the container holds, so only one board fragment lives
        // there at a time.
        ft.replace(CONTENT, fragment, COMMUNITY_TAG + position);
        ft.commit();
    }
}
