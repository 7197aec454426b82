/*
 * Builds the shared frame for the app's main screens: a toolbar, a right-hand navigation drawer
 * whose header reflects the stored login state, drawer links that start the other screens, and an
 * optional banner WebView. onCreate fixes the order: the window feature is requested, the Parser
 * and back-key handler are created, WebView cookies are written from the stored user profile, the
 * layout and all click handlers are bound, the header is filled in, and then a login broadcast
 * receiver is registered. refreshView repaints the header and re-registers the push token with the
 * server whenever the login state may have changed: at creation, on a login broadcast, and after a
 * successful logout. Notification intents, whether they arrive at creation or through onNewIntent,
 * are routed by reqeustIntentGoToScreen to a chat list or a board page. setLogOut clears the
 * stored profile, rewrites the cookies for the logged-out state and restarts MainActivity.
 */
package com.welrelio.apps.playstoreno2.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.BackKeyHandler;
import com.welrelio.apps.playstoreno2.common.CommonDialog;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.db.DataBaseHelper;
import com.welrelio.apps.playstoreno2.detail.DetailActivity;
import com.welrelio.apps.playstoreno2.detail.PersonDetailActivity;
import com.welrelio.apps.playstoreno2.drawer.MyPageActivity;
import com.welrelio.apps.playstoreno2.drawer.NoteActivity;
import com.welrelio.apps.playstoreno2.drawer.PushNoticeActivity;
import com.welrelio.apps.playstoreno2.drawer.ServiceInfoActivity;
import com.welrelio.apps.playstoreno2.drawer.SettingPrivacyActivity;
import com.welrelio.apps.playstoreno2.drawer.SettingPushActivity;
import com.welrelio.apps.playstoreno2.drawer.TalkListActivity;
import com.welrelio.apps.playstoreno2.drawer.VerHistoryActivity;
import com.welrelio.apps.playstoreno2.login.LoginActivity;
import com.welrelio.apps.playstoreno2.network.data.MemberLogInResult;
import com.welrelio.apps.playstoreno2.network.data.NormalResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Extending activities reach the toolbar, drawer and content containers through the protected
 * fields, which BaseInitControl binds. Drawer menu items arrive here through the NavigationView
 * listener interface.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "BaseActivity";

    /**
     * These views are looked up from activity_main in BaseInitControl, so they stay null until
     * onCreate has run that step.
     */
    protected Toolbar toolBar;
    protected DrawerLayout drawerLayout;
    protected CoordinatorLayout app_frame;
    protected AppBarLayout app_bar;
    protected LinearLayout app_contents;
    
    private LinearLayout left_drawer;
    
    /**
     * The right-hand drawer (R.id.right_drawer). It opens from Gravity.END, which is why the menu
     * and the back key open and close END.
     */
    private NavigationView navigationView;
    private View navHeaderView;
    /**
     * Header views that refreshView rewrites whenever the login state may have changed. They must
     * be bound before the first refreshView call.
     */
    private TextView tvHeaderNickName;
    private TextView tvHeaderMemberType;
    private ImageView ivHeaderLogo;
    private TextView menuNavSignInOut;
    private MenuItem menuTalk;

    /**
     * Set to this in onCreate. Every dialog, intent and preference lookup in this class, including
     * those in anonymous listeners, goes through it.
     */
    private Context mContext = null;
    /**
     * Gets the back key only after both drawers have been checked and found closed, and only while
     * isBackPressed is true.
     */
    protected BackKeyHandler backButtonHandler = null;
    /**
     * When set to false, the back key is still consumed with both drawers closed (onKeyDown
     * returns true), but nothing happens.
     */
    protected Boolean isBackPressed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG,"BASE_ACTIVITY :: The start of OnCreate()");

        super.onCreate(savedInstanceState);
        
        // Must run before setContentView, which BaseInitControl calls. Android rejects a window
        // feature requested after the content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;

        // Created before anything that can trigger setLogOut, which is the only user of this
        // shared parser.
        mParser = new Parser();

        backButtonHandler = new BackKeyHandler(this);

        // Runs before BaseInitControl so that the cookies are already in the CookieManager when
        // the banner WebView starts its first load.
        initCookies();

        BaseInitControl();

        // Must follow BaseInitControl, because it writes into the header TextViews that are looked
        // up there. Calling it earlier would dereference null views.
        refreshView();
        // Paired with unregisterReceiver in onDestroy. Every ACTION_LOGIN broadcast repaints the
        // header through refreshView.
        registerReceiver(loginReceiver, new IntentFilter(Constant.ACTION_LOGIN));
        
        // Handles the intent that created the activity. Later intents delivered to a reused
        // instance come through onNewIntent instead.
        reqeustIntentGoToScreen(getIntent());
        
    }

    // A login made on a screen above this one shows in the drawer header.
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is routed directly. setIntent is not called, so getIntent() keeps
        // returning the intent that created the activity.
        reqeustIntentGoToScreen(intent);
        super.onNewIntent(intent);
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
        // Unregistered first, so no login broadcast reaches refreshView while the activity is
        // being torn down.
        unregisterReceiver(loginReceiver);
        super.onDestroy();
        // The database deletion runs on its own thread so that it does not block the main thread
        // during destruction. It is started after super.onDestroy and is not awaited.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataBaseHelper.getInstance(mContext).deleteAllJobsTodayInfo();
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled in priority order: an open START drawer is closed first, then an
        // open END drawer, and only when both are closed does the BackKeyHandler get the press.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if(drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    
                    if(drawerLayout.isDrawerOpen(Gravity.END)) {
                        drawerLayout.closeDrawer(Gravity.END);
                    } else {
                        if(isBackPressed)backButtonHandler.onBackPressed();
                    }
                }

                // The back key is always reported as consumed, so the default back handling never
                // runs for it. Every other key goes to the superclass.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Returning true makes the inflated menu_main items visible in the toolbar.
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The my-page action opens the right drawer instead of starting a screen.
            case R.id.action_mypage:
                drawerLayout.openDrawer(Gravity.END);
                return true;
            case R.id.action_serach:
                // Search replaces this screen: the activity finishes after starting
                // SearchActivity, so back from search does not return here.
                // overridePendingTransition(0, 0) suppresses the switch animation, here and
                // throughout the class.
                startActivity(new Intent(mContext, SearchActivity.class));
                finish();
                overridePendingTransition(0, 0);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch starts its screen without finishing this one. The only exception is the
        // login path offered to logged-out users. Whatever the item, including an id no case
        // matches, the END drawer is closed and true is returned.
        switch (id) {
            case R.id.nav_notice: {
                Intent intent = new Intent(mContext,CommunityCSActivity.class);
                // The mode extra is the enum ordinal, so the receiving screen has to read it back
                // against the same constant order. Reordering communityType would change which
                // mode is opened.
                intent.putExtra("mode",Constant.communityType.NOTICE.ordinal());
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            }
            case R.id.nav_home_link:
                // Handed to the system with ACTION_VIEW, so an external browser or another app
                // that handles the link opens the page, not an in-app WebView.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://jobsite.example/index_nadult.php")));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_push_setting:
                startActivity(new Intent(mContext, SettingPushActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_push_notice:
                startActivity(new Intent(mContext, PushNoticeActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_privacy_setting:
                startActivity(new Intent(mContext, SettingPrivacyActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_about:
                startActivity(new Intent(mContext, ServiceInfoActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_admin_msg:
                startActivity(new Intent(mContext, NoteActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_update_info:
                startActivity(new Intent(mContext, VerHistoryActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_mypage:
                // My page is for logged-in users only. Others get a non-cancelable dialog that
                // offers the login screen.
                if(SettingInfo.getLogin(mContext)) {
                    startActivity(new Intent(mContext, MyPageActivity.class));
                    overridePendingTransition(0, 0);
                }else {
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.q_login)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(mContext, LoginActivity.class);
                                            // After starting the login screen with request code 0,
                                            // this activity finishes, so the user does not land on
                                            // it again when coming back from login.
                                            startActivityForResult(intent, 0);
                                            finish();
                                            overridePendingTransition(0, 0);
                                        }
                                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonDialog.dismissDialog();
                                }
                            })
                            .setCancelable(false)
                            .create().show();
                }

                break;
        }

        // Closes the END drawer for every item, whatever the switch did.
        drawerLayout.closeDrawer(Gravity.END);
        return true;
    }

    /**
     * Shows the loading dialog and sends a logout request for the stored user id, with an empty
     * second argument. Only a MemberLogInResult carrying SERVER_RESPONSE_OK clears the local
     * session. Any other code leaves the login intact and shows a failure toast, and a network
     * error shows a generic error toast.
     */
    private void setLogOut() {

        showLoadingProgress();

        String userId = UserInfo.getUserId(mContext);
        mParser.setMemberLogOut(userId, "", new ResponseListener() {
            @Override
            public void onResponse(IJsonData info) {

                // The spinner is dismissed before the response type is checked, so it closes even
                // if the response is not a MemberLogInResult.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }

                if (info instanceof MemberLogInResult) {
                    int result = ((MemberLogInResult) info).getResultCode();

                    switch (result) {
                        //성공
                        case Constant.SERVER_RESPONSE_OK:

                            // 회원 저장 정보
                            
                            SettingInfo.setLogin(mContext, false);
                            // Clears the logo, password, nickname, member type and ad flag but
                            // leaves the stored user id. That lets the logged-out branch of
                            // initCookies still write that id into the logout cookie.
                            UserInfo.setUserLogo(mContext, "");
                            UserInfo.setUserPW(mContext, "");
                            UserInfo.setUserNickName(mContext, "");
                            UserInfo.setUserMemberType(mContext, 0);
                            UserInfo.setAdChkFlag(mContext, "");
                            
                            // Runs after the fields are cleared, so the header switches to the
                            // non-member text and the sign-in label.
                            refreshView();


                            // Has to come after setLogin(false): initCookies then takes the
                            // logged-out branch, which wipes every cookie before writing the
                            // logged-out set.
                            initCookies();


                            Toast.makeText(mContext, R.string.login_out_success, Toast.LENGTH_SHORT).show();

                            // Restarts MainActivity and finishes this instance, so no screen built
                            // under the old session remains on top of it.
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);

                            break;
                        default: {
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                            Toast.makeText(mContext, getString(R.string.login_out_fail), Toast.LENGTH_SHORT).show();

                            break;
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Set by every initCookies call. The sync manager is what flushes the written cookies to
     * storage at the end of that method.
     */
    private CookieSyncManager cookieSyncManager;
    private CookieManager cookieManager;

    /**
     * Writes the cookies that the site's pages read, and the choice between two sets follows the
     * stored login flag. Logged out: all existing cookies are removed, then the profile values and
     * a logout user id are written. Logged in: the user id and the profile values are added
     * without clearing anything. Both cases then add an app marker, the device id and a
     * notice-popup flag.
     */
    private void initCookies() {

        cookieSyncManager = CookieSyncManager.createInstance(mContext);
        cookieManager = CookieManager.getInstance();

        Log.d(TAG, "wsqueen Login" + SettingInfo.getLogin(mContext));

        if (!SettingInfo.getLogin(mContext)) {

            // The gender value is coded as text: a stored type of "girl" gives "2", and any other
            // value gives "1".
            String adultSex = "1";

            if (UserInfo.getUserGenderType(mContext).equals("girl")) {
                adultSex = "2";
            }

            Log.d(TAG, "wsqueen COOK" + (this.cookieManager.getCookie(".jobsite.example") != null));

            cookieManager.setAcceptCookie(true);
            // The session cookies and then all cookies are removed, so no cookie from a logged-in
            // session survives into the logged-out state.
            cookieManager.removeSessionCookie();   //이건 유지되는 쿠키 아님
            cookieManager.removeAllCookie();
            cookieManager.setCookie(".jobsite.example", "adultcode=" + UserInfo.getUserAdultCode(mContext));
            cookieManager.setCookie(".jobsite.example", "adultname=" + UserInfo.getUserName(mContext));
            cookieManager.setCookie(".jobsite.example", "adulbrith=" + UserInfo.getUserBirthday(mContext));
            cookieManager.setCookie(".jobsite.example", "adulsex=" + adultSex);
            cookieManager.setCookie(".jobsite.example", "adulphone=" + UserInfo.getUserPhoneNumber(mContext));
            cookieManager.setCookie(".jobsite.example", "logout_usrid=" + UserInfo.getUserId(mContext));

        } else {

            String adultSex = "1";
            if (UserInfo.getUserGenderType(mContext).equals("girl")) {
                adultSex = "2";
            }
            // 쿠키추가
            cookieManager.setCookie(".jobsite.example", "happyjob_userid=" + UserInfo.getUserId(mContext));
            cookieManager.setCookie(".jobsite.example", "adultcode=" + UserInfo.getUserAdultCode(mContext));
            cookieManager.setCookie(".jobsite.example", "adultname=" + UserInfo.getUserName(mContext));
            cookieManager.setCookie(".jobsite.example", "adulbrith=" + UserInfo.getUserBirthday(mContext));
            cookieManager.setCookie(".jobsite.example", "adulsex=" + adultSex);
            cookieManager.setCookie(".jobsite.example", "adulphone=" + UserInfo.getUserPhoneNumber(mContext));
        }

        // The written value itself ends in a semicolon, which becomes part of what the cookie
        // manager parses.
        cookieManager.setCookie(".jobsite.example", "queenalba_app=" + "on;");
        cookieManager.setCookie(".jobsite.example", "aos_device_id=" + Utils.getUniqueID(mContext));

        // Chooses the notice-popup flag from the stored date. An empty stored value gives "yes". A
        // stored value equal to today's date in yyyy-MM-dd form gives "no". Any other stored date,
        // such as yesterday's, gives "yes" again, so the popup returns each new day.
        String cookDate = SettingInfo.getCookieDate(mContext);

        if (cookDate.equals("")) {

            cookieManager.setCookie(".jobsite.example", "notice_pop_community=" + "yes;");

        } else {

            // Today's date is formatted with the device's default time zone. The stored string has
            // to use the same yyyy-MM-dd pattern, or the equality test never matches and the flag
            // stays "yes".
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String date = df.format(Calendar.getInstance().getTime());

            if (date.equals(cookDate)) {

                cookieManager.setCookie(".jobsite.example", "notice_pop_community=" + "no;");

            } else {

                cookieManager.setCookie(".jobsite.example", "notice_pop_community=" + "yes;");
            }
        }

        // Flushes the cookies written above to persistent storage so that later WebViews see them.
        cookieSyncManager.sync(); // 기기에 저장
    }

    /**
     * Sets the content view and then binds every shared view and listener. It relies on
     * requestWindowFeature already having been called and must run before refreshView touches the
     * header views.
     */
    private void BaseInitControl() {

        setContentView(R.layout.activity_main);

        toolBar = (Toolbar) findViewById(R.id.toolbar);
        app_frame = (CoordinatorLayout)findViewById(R.id.app_frame);
        app_bar = (AppBarLayout)findViewById(R.id.app_bar);
        app_contents = (LinearLayout)findViewById(R.id.app_contents);

        ((ImageView) findViewById(R.id.ic_logo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        setSupportActionBar(toolBar);
        // The action bar title is turned off so the toolbar shows only the layout's own content,
        // such as the logo.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Ties the toolbar's navigation icon to the drawer layout. app_name serves as both the
        // open and the close description.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, drawerLayout, toolBar, R.string.app_name, R.string.app_name);

        drawerLayout.setDrawerListener(toggle);
        // Brings the toggle icon into line with the drawer's current open or closed state.
        toggle.syncState();
        
        navigationView = (NavigationView) drawerLayout.findViewById(R.id.right_drawer);
        navigationView.setNavigationItemSelectedListener(this);

        //drawer header view
        navHeaderView = navigationView.getHeaderView(0);
        //header logo
        ivHeaderLogo = (ImageView) navHeaderView.findViewById(R.id.iv_logo);
        //nickname
        tvHeaderNickName = (TextView) navHeaderView.findViewById(R.id.tv_nick_name);
        //member type
        tvHeaderMemberType = (TextView) navHeaderView.findViewById(R.id.tv_member_type);
        //LogIn or LogOut
        menuNavSignInOut = (TextView) navHeaderView.findViewById(R.id.tv_sign_in_out);
        (((LinearLayout)navHeaderView.findViewById(R.id.nav_sign_in_out))).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same row signs in or out depending on the stored flag. Logged in, it
                        // runs setLogOut. Logged out, it opens LoginActivity with CLEAR_TOP and
                        // SINGLE_TOP and finishes this screen.
                        if(SettingInfo.getLogin(mContext)) {
                            setLogOut();
                        }else {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivityForResult(intent, 0);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }
                }
        );
        
        //member chatting
        (((LinearLayout)navHeaderView.findViewById(R.id.nav_member_chat))).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Member chat needs a login and passes the stored user id as talkUserID.
                        // Without a login, a dialog offers LoginActivity under TALK_LOGIN_REQUEST,
                        // and this screen is not finished.
                        if (SettingInfo.getLogin(mContext)) {
                            Intent intent = new Intent(mContext, TalkListActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("talkUserID", UserInfo.getUserId(mContext));
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        } else {
                            new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                                    .setTitle(R.string.app_name)
                                    .setMessage(R.string.q_login)
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                                    startActivityForResult(intent, Constant.TALK_LOGIN_REQUEST);
                                                    overridePendingTransition(0, 0);
                                                }
                                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CommonDialog.dismissDialog();
                                        }
                                    })
                                    .setCancelable(false)
                                    .create().show();
                        }
                    }
                }
        );
        
        //anounymous chatting
        (((LinearLayout)navHeaderView.findViewById(R.id.nav_anounymous_chat))).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Anonymous chat works without a login. It passes the device's unique id
                        // as talkUserID in place of a user id.
                        Intent intent = new Intent(mContext, TalkListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("talkUserID", Utils.getUniqueID(mContext));
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
        );

        
        // 메인배너를 보여줄 웹 뷰
        WebView mainContainer = (WebView)findViewById(R.id.main_banner_container);
        // Only layouts that contain the banner container load it. mCurrentURL starts as the banner
        // page, and BaseWebClient updates it as the page navigates.
        if (mainContainer != null) {
            BasewebSetting(mainContainer);
            mCurrentURL = ParserInfo.SERVER_URL_HTTP + "/main_banner.php";
            mainContainer.loadUrl(mCurrentURL);
        }

        //main
        (drawerLayout.findViewById(R.id.nav_main)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
        );
        
        (drawerLayout.findViewById(R.id.nav_guin_1)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,GuinActivity.class);
                        // The same GuinActivity opens in two variants, chosen by the mode ordinal:
                        // GUIN_TYPE here and GUIN_LOCAL for the next link.
                        intent.putExtra("mode", Constant.guinType.GUIN_TYPE.ordinal());
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
        );

        (drawerLayout.findViewById(R.id.nav_guin_2)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,GuinActivity.class);
                        intent.putExtra("mode", Constant.guinType.GUIN_LOCAL.ordinal());
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
        );

        (drawerLayout.findViewById(R.id.nav_host)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,HostActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
        );

        (drawerLayout.findViewById(R.id.nav_guin_3)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Board links open CommunityWebActivity with a list URL whose tb parameter
                        // names the board. Some also pass the BEST mode; the comm_board links pass
                        // no mode extra at all.
                        Intent intent = new Intent(mContext,CommunityWebActivity.class);
                        intent.putExtra("mode", Constant.communityType.BEST.ordinal());
                        intent.putExtra("url", "http://jobsite.example/bbs_list.php?tb=board_lawyer");
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
        );

        (drawerLayout.findViewById(R.id.nav_cosmetic)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,CommunityWebActivity.class);
                        intent.putExtra("mode", Constant.communityType.BEST.ordinal());
                        intent.putExtra("url", "http://jobsite.example/bbs_list.php?tb=board_cosmetic");
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
        );

        (drawerLayout.findViewById(R.id.nav_comm_1)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,CommunityWebActivity.class);
                        intent.putExtra("url", "http://jobsite.example/bbs_list.php?tb=comm_board3");
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
        );

        (drawerLayout.findViewById(R.id.nav_comm_2)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,CommunityWebActivity.class);
                        intent.putExtra("url", "http://jobsite.example/bbs_list.php?tb=comm_board2");
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
        );

        (drawerLayout.findViewById(R.id.nav_comm_3)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,CommunityWebActivity.class);
                        intent.putExtra("url", "http://jobsite.example/bbs_list.php?tb=comm_board");
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
        );

        (drawerLayout.findViewById(R.id.nav_person)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,PersonActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
        );

        // The label is replaced once at creation, and only when logged in; otherwise the layout's
        // own text stays. refreshView does not touch it, so a later login broadcast leaves it
        // unchanged.
        if(SettingInfo.getLogin(mContext)) {
            ((TextView) drawerLayout.findViewById(R.id.tv_person_write)).setText("이력서 등록");

        }

        
        (drawerLayout.findViewById(R.id.nav_person_write)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Logged-in company members only get a warning dialog. Every other user,
                        // logged in or not, opens PersonDetailActivity in modify mode under
                        // PROFILE_WRITE_REQUEST.
                        if(SettingInfo.getLogin(mContext)) {

                            // Member types are compared as enum ordinals against the stored
                            // integer, so the MemberType constant order must match the values that
                            // are saved.
                            if (UserInfo.getUserMemberType(mContext) == Constant.MemberType.COMPANY_MEMBER.ordinal()) {

                                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                                        .setTitle(R.string.app_name)
                                        .setMessage(R.string.register_non_member_warning)
                                        .setPositiveButton(android.R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        CommonDialog.dismissDialog();
                                                    }
                                                })
                                        .setCancelable(false)
                                        .create().show();
                            } else {
                                Intent intent = new Intent(mContext, PersonDetailActivity.class);
                                intent.putExtra("modify", true);
                                startActivityForResult(intent, Constant.PROFILE_WRITE_REQUEST);

                                overridePendingTransition(0, 0);
                            }
                        }else {

                            Intent intent = new Intent(mContext, PersonDetailActivity.class);
                            intent.putExtra("modify", true);
                            startActivityForResult(intent, Constant.PROFILE_WRITE_REQUEST);

                            overridePendingTransition(0, 0);
                        }
                    }
                }
        );

        (drawerLayout.findViewById(R.id.nav_guin_write)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a logged-in company member gets through: MyPageActivity opens in
                        // modify mode and this screen finishes. Logged-in general members and
                        // logged-out users see the same warning dialog.
                        if(SettingInfo.getLogin(mContext)) {

                            if (UserInfo.getUserMemberType(mContext) == Constant.MemberType.COMPANY_MEMBER.ordinal()) {

                                Intent intent = new Intent(mContext, MyPageActivity.class);
                                intent.putExtra("modify", true);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            } else {
                                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                                        .setTitle(R.string.app_name)
                                        .setMessage(R.string.register_guin_warning)
                                        .setPositiveButton(android.R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        CommonDialog.dismissDialog();
                                                    }
                                                })
                                        .setCancelable(false)
                                        .create().show();
                            }
                        }else {
                            new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                                    .setTitle(R.string.app_name)
                                    .setMessage(R.string.register_guin_warning)
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    CommonDialog.dismissDialog();
                                                }
                                            })
                                    .setCancelable(false)
                                    .create().show();
                        }
                    }
                }
        );

        (drawerLayout.findViewById(R.id.nav_ad_question)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The advertising inquiry opens the same CommunityCSActivity as the notice
                        // menu item, told apart by the BANNER_REG mode ordinal.
                        Intent intent = new Intent(mContext,CommunityCSActivity.class);
                        intent.putExtra("mode", Constant.communityType.BANNER_REG.ordinal());
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                    }
                }
        );
        
        (drawerLayout.findViewById(R.id.nav_queenalba)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,CommunityWebActivity.class);
                        intent.putExtra("mode", Constant.communityType.BEST.ordinal());
                        intent.putExtra("url", "http://jobsite.example/bbs_list.php?tb=board_event");
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
        );

    }

    /**
     * Fills the drawer header from stored preferences. Logged in, it shows the logo, the nickname
     * and a member-type label. Logged out, it shows the non-member and need-to-login texts. The
     * sign-in or sign-out label follows the same flag.
     */
    private void refreshView() {

        if (SettingInfo.getLogin(mContext)) {
            // 회원 정보
            PlayStoreApplication.getImageLoader().displayImage(Utils.getWebUrl(UserInfo.getUserLogo(mContext)), ivHeaderLogo, PlayStoreApplication.roundoptions, PlayStoreApplication.animateFirstRoundListener);
            tvHeaderNickName.setText(getString(R.string.user_nick_name, UserInfo.getUserNickName(mContext)));
            // Any stored type whose ordinal is greater than GENERAL_MEMBER's is labelled as a
            // company member. GENERAL_MEMBER itself, and anything ranked before it, gets the
            // general label.
            tvHeaderMemberType.setText(getString((UserInfo.getUserMemberType(mContext) > Constant.MemberType.GENERAL_MEMBER.ordinal()) ? R.string.company_member : R.string.general_member));
            menuNavSignInOut.setText(getString(R.string.sing_out));
        } else {
            // 회원 정보
            PlayStoreApplication.getImageLoader().displayImage(Utils.getWebUrl(UserInfo.getUserLogo(mContext)), ivHeaderLogo, PlayStoreApplication.roundoptions, PlayStoreApplication.animateFirstRoundListener);
            tvHeaderNickName.setText(getString(R.string.non_member));
            tvHeaderMemberType.setText(getString(R.string.need_to_login));
            menuNavSignInOut.setText(getString(R.string.sing_in));
        }

        // Runs on every refresh, so the push token is sent again each time the login state may
        // have changed, paired with the user id that applies now.
        registerDeviceId();
    }

    /**
     * Shared by setLogOut. registerDeviceId creates a Parser of its own for each call.
     */
    private Parser mParser;

    /**
     * 노티피케이션 버튼 클릭시 인텐트 전달에 의해 사용자 선택에 따라 화면진행.
     */
    private void reqeustIntentGoToScreen(Intent intent) {
        
        if (intent != null && "com.welrelio.apps.playstoreno2.intent.action.go_to_notification".equals(intent.getAction())) {
            String type = intent.getStringExtra("type");
            if (type.equals("talk")) {
                String recvUserID = intent.getStringExtra("recvUserId");
                // A receiver id of "-" marks an anonymous chat, which opens with the device's
                // unique id as the chat user. No login is checked for it.
                if ("-".equals(recvUserID)) {
                    //익명 대화 시작
                    Intent talkIntent = new Intent(mContext, TalkListActivity.class);
                    talkIntent.putExtra("talkID", intent.getStringExtra("talk_id"));
                    talkIntent.putExtra("talkUserID", Utils.getUniqueID(mContext));
                    startActivity(talkIntent);
                    overridePendingTransition(0, 0);
                } else if(SettingInfo.getLogin(mContext) && UserInfo.getUserId(mContext).equals(recvUserID)) {
                    //회원 대화 시작
                    Intent talkIntent = new Intent(mContext, TalkListActivity.class);
                    talkIntent.putExtra("talkID", intent.getStringExtra("talk_id"));
                    talkIntent.putExtra("talkUserID", UserInfo.getUserId(mContext));
                    startActivity(talkIntent);
                    overridePendingTransition(0, 0);
                } else {
                    // A logged-out user, or a user logged in under a different id, gets a warning
                    // that names the intended receiver. OK opens the login screen under
                    // TALK_LOGIN_PUSH_REQUEST only when no one is logged in; a user logged in as
                    // someone else just sees the dialog close.
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.app_name)
                            .setMessage(getString(R.string.push_other_user_warning, recvUserID))
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CommonDialog.dismissDialog();
                                            if(!SettingInfo.getLogin(mContext)) {
                                                Intent intent = new Intent(mContext, LoginActivity.class);
                                                startActivityForResult(intent, Constant.TALK_LOGIN_PUSH_REQUEST);
                                                overridePendingTransition(0, 0);
                                            }
                                        }
                                    })
                            .setCancelable(false)
                            .create().show();
                }
            }else if(type.equals("bbs_comment")) {
                // The board name and post number extras build both a list URL and a detail URL.
                // For a tbName of comm_board and a bbsNumber of 15, the detail query becomes
                // tb=comm_board&bbs_num=15.
                Intent boardIntent = new Intent(mContext, CommunityWebActivity.class);
                boardIntent.putExtra("url","http://jobsite.example/bbs_list.php?tb="+intent.getStringExtra("tbName"));
                Log.d(TAG, "list_url ---------->" +"http://jobsite.example/bbs_list.php?tb="+intent.getStringExtra("tbName"));
                boardIntent.putExtra("detail_url", "http://jobsite.example/bbs_detail.php?tb="+intent.getStringExtra("tbName")+"&bbs_num="+intent.getStringExtra("bbsNumber"));
                Log.d(TAG, "detail_url ---------->" + "http://jobsite.example/bbs_detail.php?tb="+intent.getStringExtra("tbName")+"&bbs_num="+intent.getStringExtra("bbsNumber"));
                startActivity(boardIntent);
                overridePendingTransition(0, 0);
            }
        }

    } 


    /**
     * Google :: 디바이스 서버 등록 (토큰 )
     */
    private void registerDeviceId() {

        // Reads the current Firebase token. An empty or null token means there is nothing to
        // register yet, so the method returns without a request.
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        DMCLog.d(null, TAG, "registerDeviceId token : " + (TextUtils.isEmpty(deviceToken) ? "empty" : "present"));
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }
        
        // The user id is sent only while logged in. Otherwise it stays an empty string, and the
        // device is registered without a user.
        String userID = "";
        if (SettingInfo.getLogin(getApplicationContext())) {
            userID = UserInfo.getUserId(getApplicationContext());
        }
        
        TelephonyManager tManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String uPhoneNum = "";
        try {
            // If reading the line number throws, or it returns null so that replace throws, the
            // catch leaves uPhoneNum as an empty string and registration continues. The replace
            // call swaps the prefix shown for a leading 0.
            uPhoneNum = tManager.getLine1Number().replace("+82", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        String platform = Build.MODEL;                              //해당 기기의 platform
        String osVersion = Build.VERSION.RELEASE;                   //해당 기기의 os version
        String appVersion = Utils.getVersionName(mContext);         //app version
        String myIP = Utils.getLocalIpAddressString();
        String macAdd = Utils.getMacAddress(mContext);
        String displayID = Utils.getUniqueID(mContext);
        
        Parser parser = new Parser();
        // Sends the device model, OS release, app version, local IP, MAC address, unique id and
        // token together with the user and phone values. The response result is read but not acted
        // on.
        parser.registerDevice(userID, uPhoneNum, platform, osVersion, appVersion, myIP, 
                macAdd, displayID, deviceToken, new ResponseListener() {
            @Override
            public void onResponse(IJsonData parserData) {
                if (parserData instanceof NormalResult) {
                    ((NormalResult) parserData).getResultCode();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private ProgressSingleDialog progress;

    /**
     * Shows the single shared loading dialog. A later call reuses the stored instance, and an
     * exception thrown by show is swallowed. The first call creates it through dialogShow with a
     * cancel callback that dismisses it.
     */
    private void showLoadingProgress() {

        if (progress != null) {

            try {
                progress.show();
            } catch (Exception e) {
            }
        } else {

            progress = ProgressSingleDialog.dialogShow(mContext, getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override
                public void onCancel() {
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * mCurrentURL follows the banner WebView through doUpdateVisitedHistory. mNumberID holds the
     * last id parsed out of a detail-page link.
     */
    private String mCurrentURL;
    private String mNumberID;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void BasewebSetting(WebView wv) {
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.addJavascriptInterface(new BaseJavascript(this, mContext), "client");
        wv.setWebViewClient(new BaseWebClient());
        WebSettings set = wv.getSettings();
        set.setJavaScriptEnabled(true);
        set.setDomStorageEnabled(true);
        set.setSupportZoom(true);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setLoadsImagesAutomatically(true);
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows http resources inside https pages. The setting only exists from Lollipop on,
            // hence the version check.
            set.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Consuming every long click stops the WebView's text selection and context menu.
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // JavaScript alerts are shown as native dialogs. Returning true tells the WebView
                // the app will resolve the JsResult, and the dialog is non-cancelable so that only
                // the OK button, through confirm(), can end it and the page never waits forever.
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;

            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Confirm dialogs map OK to confirm() and Cancel to cancel(). They are
                // non-cancelable so that one of the two always resolves the JsResult the page is
                // waiting on.
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Only two overrides change the default behaviour: history updates keep mCurrentURL current,
     * and URL loading is intercepted. The rest pass straight through to WebViewClient.
     */
    class BaseWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Records every page the WebView commits, including reloads, as the current URL.
            mCurrentURL = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Returning true at the end blocks every navigation inside this WebView. Only URLs
            // that start with DETAIL_PAGE_URL lead anywhere, by opening DetailActivity.
            DMCLog.i(null, TAG, "call shouldOverrideUrlLoading() = " + url);
            //URL로 전달된 값을 핸들링 할수 있도록 구현
            if(url.startsWith(Constant.DETAIL_PAGE_URL)){
                // The id is the text between the first and second '='. A link ending in ?no=123
                // gives "123", but one ending in ?a=1&b=2 gives "1&b". A URL without '=' yields
                // one segment and opens nothing.
                String[] segment = url.split("=");
                if(segment.length > 1){
                    mNumberID = segment[1];

                    DMCLog.i(null, TAG, "numberID = " + mNumberID);
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    // Started with NEW_TASK and marked as a banner ad through the BANNER ordinal,
                    // together with the parsed id.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("ad_type", Constant.adType.BANNER.ordinal());
                    intent.putExtra("numberID",mNumberID );
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
            return true;

        }
    }


    /**
     * The object exposed to page scripts under the name "client". It keeps the activity and
     * context it was built with.
     */
    private class BaseJavascript {

        Activity mActivity = null;
        Context mContext = null;

        BaseJavascript(Activity activity, Context context) {
            this.mActivity = activity;
            this.mContext = context;
        }

    }
}
