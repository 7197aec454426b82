/*
 * Hosts a two-tab search screen, one tab per fragment type, and passes the search criteria from
 * the launching intent to those fragments. Before any fragment is shown, the app-wide area map in
 * PlayStoreApplication must be filled. loadSearchArea takes it from that cache or fetches it
 * through Parser, then calls startCode. startCode opens the fragment for the requested mode,
 * selects its tab and clears the criteria, so later tab switches start fragments with empty
 * criteria. setContent keeps the fragment field in step with what is displayed, and the tab
 * listener uses that field to avoid rebuilding the current fragment. A single progress dialog is
 * shown during the fetch and hidden on every outcome.
 */
package com.welrelio.apps.playstoreno2.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

public class SearchActivity extends BaseActivity {

    private static final String TAG = "SearchActivity";

    private Context mContext;
    private Parser mParser;
    private ProgressSingleDialog progress;

    private Fragment fragment;

    private TabLayout tabLayout;
    /**
     * This is the container view in activity_search that setContent replaces.
     */
    private final int CONTENT = R.id.search_content;
    private final String SEARCH_GUIN_TAG = "search_guin_tag";
    private final String SEARCH_PERSON_TAG = "search_person_tag";
    /**
     * When there are no extras this stays 0, and startCode compares it with the GUIN ordinal.
     */
    int mSearchMode;
    /**
     * The search criteria start as empty strings rather than null. That way the argument bundles
     * never carry null even when there are no extras.
     */
    String mSearchCity = "";
    String mSearchBorough = "";
    String mSearchType = "";
    String mSearchWords = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mParser = new Parser();

        // Inflate the activity layout into the base activity's content container
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and then added to app_contents from
        // BaseActivity, so initControl can find the tab views by id only after this call.
        View activityView = inflater.inflate(R.layout.activity_search, null, false);
        app_contents.addView(activityView);

        // get search data options
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // Each missing key falls back to the GUIN mode or an empty string.
            mSearchMode = extras.getInt("mode", Constant.searchType.GUIN.ordinal());
            mSearchCity = extras.getString("search_city","");
            mSearchBorough = extras.getString("search_borough","");
            mSearchType = extras.getString("search_type","");
            mSearchWords = extras.getString("search_words","");
        }

        initControl();

        // search area data loading
        loadSearchArea(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
    @Override
    public void finish() {
        super.finish();
        // The slide animation is applied here, so every way of closing the screen uses it,
        // including up and back.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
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

        switch (item.getItemId()){
            case android.R.id.home:
                // The action bar's up arrow behaves like back, which ends in finish and its
                // animation.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initControl(){

        // Both tabs are added before the listener is attached, so adding them never opens a
        // fragment. Fragments come only from startCode or from a tab the user picks.
        tabLayout = (TabLayout) findViewById(R.id.tl_search_sub_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.guin_searching));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.person_searching));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                switch(tab.getPosition()){
                    case 0:
                        // This reads the activity field, not the local of the same name declared
                        // inside the block. Selecting the tab whose fragment is already shown does
                        // nothing. The field is null until startCode or a tab shows one (the area
                        // list still loading or failed).
                        if(fragment == null || !SEARCH_GUIN_TAG.equals(fragment.getTag())){
                            // The bundle carries the current criteria. After startCode has run,
                            // these are empty strings.
                            Fragment fragment = new SearchGuinFragment();
                            Bundle args = new Bundle();
                            args.putString("search_city",mSearchCity);
                            args.putString("search_borough",mSearchBorough);
                            args.putString("search_type",mSearchType);
                            args.putString("search_words",mSearchWords);
                            fragment.setArguments(args);

                            setContent(fragment, SEARCH_GUIN_TAG);
                        }

                        break;
                    case 1:
                        if(fragment == null || !SEARCH_PERSON_TAG.equals(fragment.getTag())){
                            Fragment fragment = new SearchPersonFragment();
                            Bundle args = new Bundle();
                            args.putString("search_city",mSearchCity);
                            args.putString("search_borough",mSearchBorough);
                            args.putString("search_type",mSearchType);
                            args.putString("search_words",mSearchWords);
                            fragment.setArguments(args);

                            setContent(fragment, SEARCH_PERSON_TAG);
                        }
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

    /**
     * The requested fragment is shown first and its tab is selected afterwards. By the time the
     * listener runs, the field already holds a fragment with that tab's tag, so no second fragment
     * is built.
     */
    private void startCode(){
        if(mSearchMode == Constant.searchType.GUIN.ordinal()){
            Fragment fragment = new SearchGuinFragment();
            Bundle args = new Bundle();
            args.putString("search_city",mSearchCity);
            args.putString("search_borough",mSearchBorough);
            args.putString("search_type",mSearchType);
            args.putString("search_words",mSearchWords);
            fragment.setArguments(args);

            setContent(fragment, SEARCH_GUIN_TAG);

            tabLayout.getTabAt(0).select();
        }else {
            Fragment fragment = new SearchPersonFragment();
            Bundle args = new Bundle();
            args.putString("search_city",mSearchCity);
            args.putString("search_borough",mSearchBorough);
            args.putString("search_type",mSearchType);
            args.putString("search_words",mSearchWords);
            fragment.setArguments(args);

            setContent(fragment, SEARCH_PERSON_TAG);

            tabLayout.getTabAt(1).select();
        }
        // The criteria are cleared only after the bundles were filled, so the first fragment keeps
        // them and later tab switches get empty strings.
        mSearchCity = "";
        mSearchBorough = "";
        mSearchType = "";
        mSearchWords = "";
    }

    private void initActionBar(){

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.action_ad_search));

    }


    /**
     * The field is updated before commit, which executes later. Tag checks therefore see the
     * newest fragment even before the transaction has run. State loss is allowed because the area
     * reply can come after the activity saved its state.
     */
    private void setContent(Fragment fragment, String fTag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        this.fragment = fragment;
        ft.replace(CONTENT, this.fragment, fTag);
        ft.commitAllowingStateLoss();
    }


    /**
     * 지역 검색 요청
     * @param isLoading
     */
    private void loadSearchArea(Boolean isLoading){
        // The map is static and shared by the whole app. Once any screen has filled it, the search
        // opens immediately without a request.
        if(PlayStoreApplication.searchAreaMap.size() > 0){
            startCode();
        }else{

            if(isLoading)
                showLoadingProgress();

            mParser.getSearchArea(new ResponseListener() {
                @Override
                public void onResponse(IJsonData data) {
                    // The dialog is hidden before any check, so it closes even when the reply is
                    // not a SearchAreaResult. In that case nothing else happens.
                    hideLoadingProgress();
                    if (data instanceof SearchAreaResult) {
                        SearchAreaResult result = (SearchAreaResult) data;
                        if (result.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                            // The keys are the city numbers from this resource array, indexed by
                            // each areaType ordinal. For example, the SEOUL entry uses
                            // cityNos[SEOUL.ordinal()]. The array needs an entry for every ordinal
                            // used in the eighteen calls below.
                            String cityNos[] = mContext.getResources().getStringArray(R.array.guin_city_number);

                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.SEOUL.ordinal()],result.getSearchAreaDatas(Constant.areaType.SEOUL.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.GYEONGGI.ordinal()],result.getSearchAreaDatas(Constant.areaType.GYEONGGI.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.INCHEON.ordinal()],result.getSearchAreaDatas(Constant.areaType.INCHEON.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.BUSAN.ordinal()],result.getSearchAreaDatas(Constant.areaType.BUSAN.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.DAEGU.ordinal()],result.getSearchAreaDatas(Constant.areaType.DAEGU.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.GWANGJU.ordinal()],result.getSearchAreaDatas(Constant.areaType.GWANGJU.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.DAEJEON.ordinal()],result.getSearchAreaDatas(Constant.areaType.DAEJEON.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.ULSAN.ordinal()],result.getSearchAreaDatas(Constant.areaType.ULSAN.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.GANGWON.ordinal()],result.getSearchAreaDatas(Constant.areaType.GANGWON.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.KYEONGNAM.ordinal()],result.getSearchAreaDatas(Constant.areaType.KYEONGNAM.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.KYUNGBUK.ordinal()],result.getSearchAreaDatas(Constant.areaType.KYUNGBUK.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.JEONNAM.ordinal()],result.getSearchAreaDatas(Constant.areaType.JEONNAM.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.JEONBUK.ordinal()],result.getSearchAreaDatas(Constant.areaType.JEONBUK.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.CHUNGNAM.ordinal()],result.getSearchAreaDatas(Constant.areaType.CHUNGNAM.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.CHUNGBUK.ordinal()],result.getSearchAreaDatas(Constant.areaType.CHUNGBUK.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.JEJU.ordinal()],result.getSearchAreaDatas(Constant.areaType.JEJU.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.SEJONG.ordinal()],result.getSearchAreaDatas(Constant.areaType.SEJONG.ordinal()));
                            PlayStoreApplication.searchAreaMap.put(cityNos[Constant.areaType.OVERSEAS.ordinal()],result.getSearchAreaDatas(Constant.areaType.OVERSEAS.ordinal()));

                            // startCode runs only after the map is filled. On a non-zero result
                            // code or a failed request, no fragment is opened until a tab is picked.
                            startCode();

                        } else {
                            // server reported an error
                            hideLoadingProgress();
                            Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // request failed
                    hideLoadingProgress();
                    // No retry is made. The screen stays with its tabs and no fragment until a tab
                    // is picked.
                    Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The existing dialog is reused if there is one. Any failure from show is caught and ignored,
     * and no dialog appears.
     */
    private void showLoadingProgress(){
        if (progress != null) {
            try{
                progress.show();
            }catch (Exception e){

            }
        } else {
            // Canceling only dismisses the dialog. The area request keeps running, and its reply
            // still calls startCode.
            progress = ProgressSingleDialog.dialogShow(mContext,getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface(){
                @Override
                public void onCancel() {
                    progress.dismiss();
                }
            });
        }
    }

    private void hideLoadingProgress() {
        // The guard lets this be called more than once on one reply, as the server-error branch
        // does, without dismissing a dialog that is not showing.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
