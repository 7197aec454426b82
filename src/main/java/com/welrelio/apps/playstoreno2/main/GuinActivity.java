/*
 * Shows the job listing screen with three tabs, each backed by its own fragment placed in the
 * guin_content container. onCreate inflates the layout into the base activity's content area,
 * reads the requested mode and builds the tabs. It then makes sure the process-wide area map is
 * filled, either at once or after a server reply, before startCode shows the fragment for that
 * mode. Tab taps and startCode both swap fragments through setContent, which keeps the field
 * fragment pointing at the one most recently requested. A single progress dialog is reused across
 * loads and hidden on each reply path.
 */
package com.welrelio.apps.playstoreno2.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.network.data.SearchAreaResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

public class GuinActivity extends BaseActivity {
    private static final String TAG = GuinActivity.class.getSimpleName();

    private Context mContext;

    private ProgressSingleDialog progress;
    /**
     * The fragment last passed to setContent; the tab listener reads its tag to avoid replacing a
     * fragment with another of the same kind.
     */
    private Fragment fragment;
    private Parser mParser;

    private TabLayout tabLayout;

    /**
     * Container view id that each fragment transaction in this activity replaces into.
     */
    private final int CONTENT = R.id.guin_content;
    private final String GUIN_TYPE_TAG ="guin_type_tag";
    private final String GUIN_LOCAL_TAG ="guin_local_tag";
    private final String GUIN_TODAY_TAG ="guin_today_tag";
    /**
     * The tab to open first, compared against guinType ordinals in startCode; any value other than
     * the type and local ordinals falls through to the today tab.
     */
    int mMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mParser = new Parser();

        // Inflated without a parent and then added to app_contents, a container from BaseActivity,
        // so the base layout wraps this screen's content.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_guin, null, false);
        app_contents.addView(contentView);

        Bundle extra = getIntent().getExtras();
        if(extra!=null){
            // When extras exist but lack "mode", the type ordinal is used; when there are no
            // extras at all, mMode keeps the int field default of 0.
            mMode = extra.getInt("mode", Constant.guinType.GUIN_TYPE.ordinal());
        }

        // initControl must run before loadSearchArea, because loadSearchArea may call startCode at
        // once, and startCode selects tabs on tabLayout.
        initControl();
        loadSearchArea();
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
    public void finish() {
        super.finish();
        // Called after super.finish so the closing screen slides in from the left and out to the
        // right instead of using the default transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

    }

    private void initControl(){
        tabLayout = (TabLayout)findViewById(R.id.tl_jobs_sub_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.guin_type));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.guin_local));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.guin_today));

        // Only selection changes act here; unselect and reselect are ignored, so tapping the tab
        // already shown does not reload its fragment.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // `fragment` is null until startCode or a tab shows one (the area list still loading
                // or failed). The tab positions 0, 1 and 2 follow the order the tabs are added in
                // initControl.
                switch (tab.getPosition()){
                    case 0:
                        if(fragment != null && GUIN_TYPE_TAG.equals(fragment.getTag()))return;
                        fragment = new GuinTypeFragment();
                        setContent(fragment, GUIN_TYPE_TAG);
                        break;
                    case 1:
                        if(fragment != null && GUIN_LOCAL_TAG.equals(fragment.getTag()))return;
                        fragment = new GuinLocalFragment();
                        setContent(fragment, GUIN_LOCAL_TAG);
                        break;
                    case 2:
                        if(fragment != null && GUIN_TODAY_TAG.equals(fragment.getTag()))return;
                        fragment = new GuinTodayFragment();
                        setContent(fragment, GUIN_TODAY_TAG);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initActionBar(){
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.guin));
    }

    /**
     * `fragment` is updated before the transaction so the tab listener compares against the newly
     * requested fragment. The replace runs later, not immediately; state loss is allowed because
     * the area reply can come after the activity saved its state.
     */
    private void setContent(Fragment f, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment = f;
        ft.replace(CONTENT, fragment, tag);
        ft.commitAllowingStateLoss();
    }

    private void loadSearchArea(){
        // searchAreaMap is shared across the process, so a non-empty map means an earlier screen
        // already loaded it and no request is needed. It is filled only on result code 0. After a
        // failure it stays empty, no fragment is shown until a tab is picked, and the next launch
        // retries.
        if(PlayStoreApplication.searchAreaMap.size()>0){
            startCode();
        }else {
            showLoadingProgress();
            mParser.getSearchArea(new ResponseListener() {
                @Override
                public void onResponse(IJsonData response) {
                    hideLoadingProgress();
                    // A reply of any other type is ignored: the dialog is already hidden, but no
                    // toast is shown and no fragment opens.
                    if(response instanceof SearchAreaResult){
                        SearchAreaResult result = (SearchAreaResult)response;
                        if(result.getResultCode()==Constant.SERVER_RESPONSE_OK){
                            // The city-number array is indexed by each area's ordinal, so it must
                            // hold more entries than the largest ordinal used. For SEOUL, the key
                            // is guinCityNumber[SEOUL.ordinal()] and the value is the result's
                            // list at that same ordinal. If two array entries were equal, the
                            // later put would replace the earlier list.
                            String[] guinCityNumber = mContext.getResources().getStringArray(R.array.guin_city_number);
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.SEOUL.ordinal()], result.getSearchAreaDatas(Constant.areaType.SEOUL.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.GYEONGGI.ordinal()], result.getSearchAreaDatas(Constant.areaType.GYEONGGI.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.INCHEON.ordinal()], result.getSearchAreaDatas(Constant.areaType.INCHEON.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.BUSAN.ordinal()], result.getSearchAreaDatas(Constant.areaType.BUSAN.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.DAEGU.ordinal()], result.getSearchAreaDatas(Constant.areaType.DAEGU.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.GWANGJU.ordinal()], result.getSearchAreaDatas(Constant.areaType.GWANGJU.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.DAEJEON.ordinal()], result.getSearchAreaDatas(Constant.areaType.DAEJEON.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.ULSAN.ordinal()], result.getSearchAreaDatas(Constant.areaType.ULSAN.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.GANGWON.ordinal()], result.getSearchAreaDatas(Constant.areaType.GANGWON.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.KYEONGNAM.ordinal()], result.getSearchAreaDatas(Constant.areaType.KYEONGNAM.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.KYUNGBUK.ordinal()], result.getSearchAreaDatas(Constant.areaType.KYUNGBUK.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.JEONNAM.ordinal()], result.getSearchAreaDatas(Constant.areaType.JEONNAM.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.JEONBUK.ordinal()], result.getSearchAreaDatas(Constant.areaType.JEONBUK.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.CHUNGNAM.ordinal()], result.getSearchAreaDatas(Constant.areaType.CHUNGNAM.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.CHUNGBUK.ordinal()], result.getSearchAreaDatas(Constant.areaType.CHUNGBUK.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.JEJU.ordinal()], result.getSearchAreaDatas(Constant.areaType.JEJU.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.SEJONG.ordinal()], result.getSearchAreaDatas(Constant.areaType.SEJONG.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(guinCityNumber[Constant.areaType.OVERSEAS.ordinal()], result.getSearchAreaDatas(Constant.areaType.OVERSEAS.ordinal()));
                            // Runs only after all eighteen areas have been stored in the map.
                            startCode();
                        }else{
                            hideLoadingProgress();
                            Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport failure shows a different message from the server-error toast
                    // used for a non-OK result code, and the map stays empty.
                    hideLoadingProgress();
                    Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void startCode(){
        // show the fragment and tab matching the requested mode
        if(mMode == Constant.guinType.GUIN_TYPE.ordinal()){
            fragment = new GuinTypeFragment();
            setContent(fragment, GUIN_TYPE_TAG);
            // Selecting a tab after setContent fires onTabSelected for positions 1 and 2; because
            // fragment already holds the new one with this tag, the check there returns early
            // instead of replacing it again. TabLayout selects the first tab added, so selecting
            // position 0 counts as a reselect, which the listener ignores.
            tabLayout.getTabAt(0).select();
        }else if(mMode == Constant.guinType.GUIN_LOCAL.ordinal()){
            fragment = new GuinLocalFragment();
            setContent(fragment, GUIN_LOCAL_TAG);
            tabLayout.getTabAt(1).select();
        }else{
            fragment = new GuinTodayFragment();
            setContent(fragment, GUIN_TODAY_TAG);
            tabLayout.getTabAt(2).select();
        }
    }

    private void showLoadingProgress(){
        // An existing dialog is shown again rather than a new one being created; any exception
        // thrown by show is swallowed.
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e) {

            }
        } else {
            // The cancel callback only dismisses the dialog; nothing here cancels the pending
            // request, so its listener still runs later.
            progress = ProgressSingleDialog.dialogShow(mContext, getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override
                public void onCancel() {
                    progress.dismiss();
                }
            });
        }
    }

    private void hideLoadingProgress(){
        // Checks for a dialog that exists and is showing, so calls made when none is visible do
        // nothing.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
