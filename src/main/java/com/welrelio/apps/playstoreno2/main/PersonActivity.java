/*
 * Shows the job-seeker search by placing SearchPersonFragment in this screen's content area, but
 * only once the application-wide search-area map holds the area lists. If the map is already
 * filled, the fragment goes in at once. Otherwise a loading dialog shows while the areas are
 * fetched; the map is filled keyed by city number, and then the fragment is added. A failed or
 * rejected answer shows a toast and leaves the area empty.
 */
package com.welrelio.apps.playstoreno2.main;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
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

/**
 * The job-seeker list: hosts SearchPersonFragment once the shared search-area map is filled, as
 * SearchActivity does for its person tab.
 */
public class PersonActivity extends BaseActivity {
    private static final String TAG = "PersonActivity";

    private Context mContext;
    private Parser mParser;
    private ProgressSingleDialog progress;

    /**
     * startCode fills this container. Because replace removes any fragment already there, a
     * repeated call still leaves a single SearchPersonFragment.
     */
    private final int CONTENT = R.id.person_content;
    private final String SEARCH_PERSON_TAG = "search_person_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mParser = new Parser();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_person, null, false);
        // app_contents is inherited from BaseActivity, so the person layout goes inside it rather
        // than replacing the window.
        app_contents.addView(contentView);

        loadSearchArea();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the closing screen slides out to the right.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void startCode() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(CONTENT, new SearchPersonFragment(), SEARCH_PERSON_TAG);
        ft.commit();
    }

    private void loadSearchArea() {
        // The map is shared across screens, so once any screen has filled it, no request is sent.
        if (PlayStoreApplication.searchAreaMap.size() > 0) {
            startCode();
        } else {
            showLoadingProgress();
            mParser.getSearchArea(new ResponseListener() {
                @Override
                public void onResponse(IJsonData data) {
                    hideLoadingProgress();
                    // An answer of any other type only closes the dialog and adds no fragment.
                    if (data instanceof SearchAreaResult) {
                        SearchAreaResult result = (SearchAreaResult) data;
                        if (result.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                            // Keys come from guin_city_number by areaType ordinal, as in SearchActivity.
                            String cityNos[] = mContext.getResources().getStringArray(R.array.guin_city_number);
                            // The range is inclusive, one entry per area type from SEOUL through
                            // OVERSEAS, so the city array needs at least OVERSEAS.ordinal()+1
                            // items.
                            for (int i = Constant.areaType.SEOUL.ordinal(); i <= Constant.areaType.OVERSEAS.ordinal(); i++) {
                                PlayStoreApplication.searchAreaMap.put(cityNos[i], result.getSearchAreaDatas(i));
                            }
                            startCode();
                        } else {
                            // On a non-OK code the map stays empty and no fragment is added;
                            // opening the screen again asks the server again.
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
    }

    private void showLoadingProgress() {
        // The dialog is built once and then reused on later loads.
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e) {

            }
        } else {
            progress = ProgressSingleDialog.dialogShow(mContext, getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override
                public void onCancel() {
                    // Cancelling only closes the dialog. The request keeps running, and a good
                    // answer still adds the fragment.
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
