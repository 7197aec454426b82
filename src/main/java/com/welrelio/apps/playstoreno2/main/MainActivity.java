/*
 * Runs the app's home screen: it inflates the main content into the base layout, binds the tiles
 * and text views, and sends every tile click to one handler that opens board, job, profile and
 * talk screens. On creation it starts a NoticeUpdate check, then asks the server through Parser
 * for the new-post flags, the notice headline and a device registration; those callbacks write
 * into views found by initControl, so the views must be bound before any request is sent. Tiles
 * that need a login, or a given gender or member type, show a dialog that starts the login screen
 * for a result, and onActivityResult turns that result into the next screen. Login state is read
 * from SettingInfo and UserInfo at each click, not cached.
 */
package com.welrelio.apps.playstoreno2.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.CommonDialog;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.NetWorkModule;
import com.welrelio.apps.playstoreno2.common.NoticeUpdate;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.detail.BbsDetailActivity;
import com.welrelio.apps.playstoreno2.detail.PersonDetailActivity;
import com.welrelio.apps.playstoreno2.drawer.MyPageActivity;
import com.welrelio.apps.playstoreno2.drawer.TalkListActivity;
import com.welrelio.apps.playstoreno2.login.LoginActivity;
import com.welrelio.apps.playstoreno2.network.data.BbsData;
import com.welrelio.apps.playstoreno2.network.data.BbsSearchResult;
import com.welrelio.apps.playstoreno2.network.data.NormalResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Implements View.OnClickListener itself, so each tile registered in initControl is routed to the
 * single onClick switch by view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "MainActivity";
    /**
     * Held only when checkUpdate found a network connection; otherwise it stays null.
     */
    private NoticeUpdate noticeUpdate = null;
    /**
     * Set to this in onCreate before any helper runs, because checkUpdate, the click handler and
     * the server callbacks all build intents and toasts from it.
     */
    private Context mContext = null;

    private ProgressBar pbMainNotice;
    private TextView tvMainNotice;
    private ImageView ivMainNoMemberRegist;
    private Parser mParser;
    /**
     * The seven flag fields start as empty strings and are overwritten only by a successful
     * newCheck response; the badge tests compare them with "Y".
     */
    private String comm3Flag = "";
    private String comm2Flag = "";
    private String commFlag = "";
    private String commJob = "";
    private String commLawyer = "";
    private String commCosmetic = "";
    private String commDeal = "";

    /**
     * Badge image views bound in initControl; newCheck can only make them visible, and no code
     * here hides them again.
     */
    ImageView ivNewLawyer;
    ImageView ivNewCosmetic;
    ImageView ivNewStory;
    ImageView ivNewFriend;
    ImageView ivNewBest;
    ImageView ivNewPerson;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated layout is added to app_contents rather than set as the content view, so the
        // rest of the parent screen stays in place around it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_main_content, null, false);
        app_contents.addView(v);

        // Must come before checkUpdate, which passes mContext to NetWorkModule.getInstance.
        mContext = this;
        mParser = new Parser();

        checkUpdate();

        // Runs before newCheck and loadNoticeList because their callbacks write into the views and
        // badge fields this binds.
        initControl();

        newCheck();
        loadNoticeList();

        // Runs last and does not depend on the views.
        registerDeviceId();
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

    /**
     * Handles the two results this screen asks for: a login result that leads to the talk list,
     * and a profile-write result that leads to the person list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        DMCLog.i(null, TAG, "--> OnActivityResult" + resultCode);

        // On a login success result, a NoticeUpdate tagged "from_login" is started only if
        // SettingInfo confirms the login; its handler ignores every message.
        if(resultCode == Constant.LOGIN_SUCCESS_RESULT_CODE){
            if(SettingInfo.getLogin(mContext)) {
                NoticeUpdate notice = new NoticeUpdate("from_login");
                notice.start(this, new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                    }
                });
            }

            // CLEAR_TOP with SINGLE_TOP reuses a TalkListActivity already in the task instead of
            // stacking a second copy. The opening tiles for the friend board, job registration and
            // non-member registration all ask for a login with this same request code, so a
            // successful login from any of them lands here.
            if (requestCode == Constant.TALK_LOGIN_REQUEST) {
                Intent mainIntent = new Intent(mContext, TalkListActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mainIntent.putExtra("talkUserID", UserInfo.getUserId(mContext));
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
            }
            else if (requestCode == Constant.TALK_LOGIN_PUSH_REQUEST) {
                // The talk id is read from the intent that launched this activity, not from the
                // data returned by the login screen.
                Intent mainIntent = new Intent(mContext, TalkListActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mainIntent.putExtra("talkID", getIntent().getStringExtra("talk_id"));
                mainIntent.putExtra("talkUserID", UserInfo.getUserId(mContext));
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
            }
        }

        // Checked separately from the login block, so the two result codes are handled
        // independently of each other.
        if(resultCode == Constant.RESPONSE_SUCCESS){
            if(requestCode == Constant.PROFILE_WRITE_REQUEST){

                // Reached after PersonDetailActivity, started by the non-member registration tile,
                // returns success.
                Intent mainIntent = new Intent(mContext, PersonActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
            }
        }
    }


    /**
     * Shows the headline of one notice-board entry in the scrolling text view. If the request
     * fails, the result code is not OK, or no entry qualifies, the progress bar stays on screen
     * and the text view stays as laid out.
     */
    private void loadNoticeList() {
        // Asks for the NOTICE community type with empty search strings and 0 as the numeric
        // argument.
        mParser.getBbsCsSearchList(false, Constant.communityType.NOTICE.ordinal(), "", "", 0, "", new ResponseListener() {
            @Override
            public void onResponse(IJsonData result) {
                if(result instanceof BbsSearchResult){
                    BbsSearchResult dataList = (BbsSearchResult)result;
                    if(dataList.getResultCode() == Constant.SERVER_RESPONSE_OK){
                        for(final BbsData bbsData : dataList.getBbsDatas()){
                            // Only the first entry whose isNotice is "N" is shown; the break below
                            // stops the loop there. For entries flagged "Y", "N", "Y", the second
                            // one is used.
                            if(bbsData.getIsNotice().equals("N")){
                                pbMainNotice.setVisibility(View.GONE);
                                tvMainNotice.setVisibility(View.VISIBLE);
                                tvMainNotice.setText(bbsData.getTitle());
                                // Putting the TextView in the selected state is what lets a
                                // marquee-ellipsized TextView scroll its text.
                                tvMainNotice.setSelected(true);
                                // This listener replaces the one set to the activity in
                                // initControl, so after a notice loads, a tap opens that post
                                // instead of falling through to the switch.
                                tvMainNotice.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The board table name and post number of the captured
                                        // entry are what BbsDetailActivity receives to find the
                                        // post; bbsData is final so this listener can capture it.
                                        Intent intent = new Intent(mContext, BbsDetailActivity.class);
                                        intent.putExtra("tbName", bbsData.getTbName());
                                        intent.putExtra("bbsNumber", bbsData.getNumber());
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                    }
                                });
                                break;
                            }
                        }
                    }
                }
            }

            // Errors are ignored, leaving the progress bar visible.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * One handler for every tile. Cases that call finish() remove the home screen from the back
     * stack, while the others leave it underneath. overridePendingTransition(0, 0) turns off the
     * switch animation each time.
     */
    @Override
    public void onClick(View view)
    {
        switch(view.getId()){
            // The guin tiles open the same GuinActivity, told apart only by the ordinal passed in
            // "mode".
            case R.id.iv_main_guin_type:
                Intent typeIntent = new Intent(mContext, GuinActivity.class);
                typeIntent.putExtra("mode", Constant.guinType.GUIN_TYPE.ordinal());
                startActivity(typeIntent);
                finish();
                overridePendingTransition(0, 0);
                break;

            case R.id.iv_main_guin_local:
                Intent localIntent = new Intent(mContext, GuinActivity.class);
                localIntent.putExtra("mode", Constant.guinType.GUIN_LOCAL.ordinal());
                startActivity(localIntent);
                finish();
                overridePendingTransition(0, 0);
                break;

            // Each board tile opens CommunityWebActivity with a list url that differs only in the
            // board table named by its tb parameter; the story and friend tiles pass no "mode"
            // extra.
            case R.id.iv_main_today:
                Intent lawyerIntent = new Intent(mContext, CommunityWebActivity.class);
                lawyerIntent.putExtra("mode", Constant.communityType.BEST.ordinal());
                lawyerIntent.putExtra("url", "http://board.example/bbs_list.php?tb=board_lawyer");
                startActivity(lawyerIntent);
                overridePendingTransition(0, 0);
                break;

            case R.id.iv_main_bbs_help:
                Intent helpIntent = new Intent(mContext, CommunityWebActivity.class);
                helpIntent.putExtra("mode", Constant.communityType.BEST.ordinal());
                helpIntent.putExtra("url", "http://board.example/bbs_list.php?tb=comm_board3");
                startActivity(helpIntent);
                overridePendingTransition(0, 0);
                break;


            case R.id.iv_main_bbs_story:
                Intent storyIntent = new Intent(mContext, CommunityWebActivity.class);
                storyIntent.putExtra("url", "http://board.example/bbs_list.php?tb=comm_board2");
                startActivity(storyIntent);
                overridePendingTransition(0, 0);
                break;

            case R.id.iv_main_bbs_friend:
                // Opens the friend board only when the user is logged in and UserInfo reports the
                // gender type "girl"; every other case, including logged out, gets the warning
                // dialog.
                if(SettingInfo.getLogin(mContext) && UserInfo.getUserGenderType(mContext).equals("girl")) {
                    Intent friendIntent = new Intent(mContext, CommunityWebActivity.class);
                    friendIntent.putExtra("url", "http://board.example/bbs_list.php?tb=comm_board");
                    startActivity(friendIntent);
                    overridePendingTransition(0, 0);
                } else {
                    // setCancelable(false) stops back presses and outside touches from closing the
                    // dialog, so only its two buttons can close it.
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.find_friend_warning)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                                    // 1006 is the request code that onActivityResult maps to the
                                    // talk list on result 100. This screen stays open under the
                                    // login so that the result comes back to it.
                                    startActivityForResult(loginIntent, Constant.TALK_LOGIN_REQUEST);
                                    overridePendingTransition(0, 0);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // The cancel buttons call CommonDialog.dismissDialog rather
                                    // than using the dialog passed in.
                                    CommonDialog.dismissDialog();
                                }
                            }).setCancelable(false).create().show();
                }
                break;

            case R.id.iv_main_guin_regist:
                // A logged-in company member goes straight to MyPageActivity in modify mode;
                // anyone else is asked to log in.
                if(SettingInfo.getLogin(mContext) && UserInfo.getUserMemberType(mContext) == Constant.MemberType.COMPANY_MEMBER.ordinal()) {
                    Intent registIntent = new Intent(mContext, MyPageActivity.class);
                    registIntent.putExtra("modify", true);
                    startActivity(registIntent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.register_guin_warning)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                                    // Uses the talk login request code, so onActivityResult sends
                                    // a successful login here to the talk list.
                                    startActivityForResult(loginIntent, Constant.TALK_LOGIN_REQUEST);
                                    overridePendingTransition(0, 0);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                CommonDialog.dismissDialog();
                                }
                            }).setCancelable(false).create().show();
                }
                break;

            case R.id.iv_main_host:
                Intent hostIntent = new Intent(mContext, CommunityWebActivity.class);
                hostIntent.putExtra("mode", Constant.communityType.BEST.ordinal());
                hostIntent.putExtra("url", "http://board.example/bbs_list.php?tb=board_deal");
                startActivity(hostIntent);
                overridePendingTransition(0, 0);
                break;

            case R.id.iv_main_custom_center:
                Intent customIntent = new Intent(mContext, CommunityCSActivity.class);
                customIntent.putExtra("mode", Constant.communityType.BANNER_REG.ordinal());
                startActivity(customIntent);
                overridePendingTransition(0, 0);
                break;

            case R.id.iv_main_queenalba_info:
                Intent infoIntent = new Intent(mContext, CommunityWebActivity.class);
                infoIntent.putExtra("mode", Constant.communityType.BEST.ordinal());
                infoIntent.putExtra("url", "http://board.example/bbs_list.php?tb=board_event");
                startActivity(infoIntent);
                overridePendingTransition(0, 0);
                break;

            case R.id.iv_main_nonmember_regist:
                // The test here is the reverse of the job registration tile: a logged-in company
                // member gets the login dialog, and everyone else, including logged-out users,
                // goes to the profile form.
                if(SettingInfo.getLogin(mContext) && UserInfo.getUserMemberType(mContext) == Constant.MemberType.COMPANY_MEMBER.ordinal()) {
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.register_non_member_warning)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                                    startActivityForResult(loginIntent, Constant.TALK_LOGIN_REQUEST);
                                    overridePendingTransition(0, 0);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    CommonDialog.dismissDialog();
                                }
                            }).setCancelable(false).create().show();
                } else {
                    Intent personIntent = new Intent(mContext, PersonDetailActivity.class);
                    personIntent.putExtra("modify", true);
                    // Started for a result so that a RESPONSE_SUCCESS return opens PersonActivity
                    // in onActivityResult.
                    startActivityForResult(personIntent, Constant.PROFILE_WRITE_REQUEST);
                    overridePendingTransition(0, 0);
                }
                break;

            case R.id.iv_main_person:
                Intent mainIntent = new Intent(mContext, PersonActivity.class);
                startActivity(mainIntent);
                finish();
                overridePendingTransition(0, 0);
                break;

            // The notice image and notice text view reach this branch, since neither has a case of
            // its own; once a notice loads, the text view's own listener takes over.
            default:
                break;
        }
    }


    /**
     * Starts the update check only when NetWorkModule reports a connection; offline, nothing runs
     * and noticeUpdate stays null.
     */
    private void checkUpdate()
    {
        if (NetWorkModule.getInstance(mContext).isNetworkConnected())
        {
            noticeUpdate = new NoticeUpdate("from_first");
            // The handler is empty, so any message NoticeUpdate posts back is dropped.
            noticeUpdate.start(this, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                }
            });
        }
    }

    private void initControl()
    {
        pbMainNotice = (ProgressBar) findViewById(R.id.pb_main_notice);

        // The local views here are kept alive by their listeners; only the views that callbacks
        // later change are stored in fields.
        ImageView ivMainNotice = (ImageView)findViewById(R.id.iv_main_notice);
        ivMainNotice.setOnClickListener(this);

        tvMainNotice = (TextView)findViewById(R.id.tv_main_notice);
        tvMainNotice.setOnClickListener(this);

        ImageView ivGuinType = (ImageView)findViewById(R.id.iv_main_guin_type);
        ivGuinType.setOnClickListener(this);

        ImageView ivGuinLocal = (ImageView)findViewById(R.id.iv_main_guin_local);
        ivGuinLocal.setOnClickListener(this);

        ImageView ivGuinLawyer = (ImageView)findViewById(R.id.iv_main_today);
        ivGuinLawyer.setOnClickListener(this);

        ImageView ivGuinHelp = (ImageView)findViewById(R.id.iv_main_bbs_help);
        ivGuinHelp.setOnClickListener(this);

        ImageView ivGuinStory = (ImageView)findViewById(R.id.iv_main_bbs_story);
        ivGuinStory.setOnClickListener(this);

        ImageView ivGuinFriend = (ImageView)findViewById(R.id.iv_main_bbs_friend);
        ivGuinFriend.setOnClickListener(this);

        ImageView ivHost = (ImageView)findViewById(R.id.iv_main_host);
        ivHost.setOnClickListener(this);

        ImageView ivCustom = (ImageView)findViewById(R.id.iv_main_custom_center);
        ivCustom.setOnClickListener(this);

        ImageView ivQueenalbaInfo = (ImageView)findViewById(R.id.iv_main_queenalba_info);
        ivQueenalbaInfo.setOnClickListener(this);

        ImageView ivGuinRegist = (ImageView)findViewById(R.id.iv_main_guin_regist);
        ivGuinRegist.setOnClickListener(this);

        ImageView ivPerson = (ImageView)findViewById(R.id.iv_main_person);
        ivPerson.setOnClickListener(this);

        ivMainNoMemberRegist = (ImageView)findViewById(R.id.iv_main_nonmember_regist);
        ivMainNoMemberRegist.setOnClickListener(this);

        // For a logged-in user the non-member registration tile shows the icon_main_regist image;
        // otherwise it keeps the image from the layout.
        if(SettingInfo.getLogin(mContext)) {
            ivMainNoMemberRegist.setImageDrawable(getResources().getDrawable(R.drawable.icon_main_regist));
        }

        // Badge views read by the newCheck callback.
        ivNewLawyer = (ImageView)findViewById(R.id.new_lawer);
        ivNewCosmetic = (ImageView)findViewById(R.id.new_cosmetic);
        ivNewStory = (ImageView)findViewById(R.id.new_stroy);
        ivNewFriend = (ImageView)findViewById(R.id.new_friend);
        ivNewBest = (ImageView)findViewById(R.id.new_best);
        ivNewPerson = (ImageView)findViewById(R.id.new_person);

    }

    /**
     * Sends the Firebase token together with device details to the server. Nothing is sent when
     * the token is null or empty, for example before Firebase has issued one.
     */
    private void registerDeviceId(){

        String token = FirebaseInstanceId.getInstance().getToken();
        DMCLog.d(null, TAG, "registerDeviceId token : " + token);

        if(!TextUtils.isEmpty(token)){
            // Stays an empty string when the user is not logged in, so the device is registered
            // without a user id.
            String user_id = "";
            if (SettingInfo.getLogin(getApplicationContext()))
            {
                user_id = UserInfo.getUserId(getApplicationContext());
            }

            String my_phone = "";
            TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            try{
                my_phone = telManager.getLine1Number(); 				// 올바로 받아오기위해서는 Permission 작업필요
                // Replaces the "+82" prefix with "0", e.g. "+821012345678" becomes "01012345678".
                // If getLine1Number returns null, the replace throws, and the catch resets the
                // number to an empty string so registration still goes ahead.
                my_phone = my_phone.replace("+82", "0");
            }catch(Exception e){e.printStackTrace(); my_phone = "";}

            // The model, OS release, app version, IP, MAC address and unique id are gathered fresh
            // on each call and passed as strings.
            String device_name = Build.MODEL;
            String release 	   = Build.VERSION.RELEASE;
            String app_version = Utils.getVersionName(mContext);
            String ip 	   = Utils.getLocalIpAddressString();
            String mac_address = Utils.getMacAddress(mContext);
            String uID = Utils.getUniqueID(mContext);

            // A separate Parser instance is used here rather than mParser.
            Parser parser = new Parser();
            parser.registerDevice(user_id, my_phone, device_name, release, app_version, ip, mac_address, uID, token, new ResponseListener() {
                @Override
                public void onResponse(IJsonData results) {
                    if(results instanceof NormalResult){
                        NormalResult data = (NormalResult) results;
                        int resultCode = data.getResultCode();
                    }
                }

                // Failures are ignored; no retry is made.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }


    /**
     * Asks the server which boards have new posts and shows a badge for each flag equal to "Y".
     * All seven flags are stored on an OK result, but only six drive a badge.
     */
    private void newCheck(){
        DMCLog.d("123","asd");
        Log.d(null,"resulttotalcount0 -> ");
        // The callback runs after initControl has bound the badge views, which onCreate guarantees
        // by calling initControl first.
        mParser.getNewCheck("123", new ResponseListener() {
            @Override
            public void onResponse(IJsonData result) {
                Log.d(null,"resulttotalcount1 -> ");
                if(result instanceof BbsSearchResult) {
                    BbsSearchResult list = (BbsSearchResult) result;
                    Log.d(null,"result3  -> " +list.getComm3Flag());
                    Log.d(null,"result2 -> " +list.getComm2Flag());
                    Log.d(null,"result1 -> " +list.getCommFlag());
                    Log.d(null,"result4 J -> " +list.getJobFlag());
                    Log.d(null,"result5 C -> " +list.getCosmeticFlag());
                    Log.d(null,"result6 L -> " +list.getLawyerFlag());
                    // A response that is a BbsSearchResult but has a result code other than OK
                    // changes nothing and shows no message.
                    if(list.getResultCode()==Constant.SERVER_RESPONSE_OK){
                        comm3Flag = list.getComm3Flag();
                        comm2Flag = list.getComm2Flag();
                        commFlag = list.getCommFlag();
                        commJob = list.getJobFlag();
                        commLawyer = list.getLawyerFlag();
                        commCosmetic = list.getCosmeticFlag();
                        commDeal = list.getDealFlag();
                        Log.d(null,"result3 1  -> " +comm3Flag);
                        Log.d(null,"result2 2 -> " +comm2Flag);
                        Log.d(null,"result1 3 -> " +commFlag);
                        Log.d(null,"result4 4 J -> " +commJob);
                        Log.d(null,"result5 5 C -> " +commLawyer);
                        Log.d(null,"result6 6 L -> " +commCosmetic);

                        // Mapping of flags to badges: comm3Flag to ivNewBest, comm2Flag to
                        // ivNewStory, commFlag to ivNewFriend, commJob to ivNewPerson, commDeal to
                        // ivNewCosmetic and commLawyer to ivNewLawyer.
                        if(comm3Flag.equals("Y")){
                            ivNewBest.setVisibility(View.VISIBLE);
                        }

                        if(comm2Flag.equals("Y")){
                            ivNewStory.setVisibility(View.VISIBLE);
                        }
                        if(commFlag.equals("Y")){
                            ivNewFriend.setVisibility(View.VISIBLE);
                        }
                        if(commJob.equals("Y")){
                            ivNewPerson.setVisibility(View.VISIBLE);
                        }
                        // The cosmetic badge follows the deal flag; commCosmetic is stored but no
                        // badge reads it.
                        if(commDeal.equals("Y")){
                            ivNewCosmetic.setVisibility(View.VISIBLE);
                        }
                        if(commLawyer.equals("Y")){
                            ivNewLawyer.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A response of any other type shows the server error toast.
                    Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley failure shows the processing error toast instead, so the two toasts
                // tell a bad response apart from a failed request.
                Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
