/*
 * Shows one category of listings in a single RecyclerView. The category comes from the integer
 * "ad_type" intent extra, which is compared against the ordinals of Constant.adType. onCreate
 * reads the search filters from the extras; initControl then wires the swipe-refresh, the scroll
 * listener and the one adapter that matches the type, and starts the first load, while
 * initActionBar sets the title from the same type. Every load goes through loadGuinData, which
 * dispatches to a per-type loader that calls Parser with the filters and mSeqNumber, then replaces
 * or appends into that type's list and notifies its adapter. The loaders share mSeqNumber,
 * bMoreLoadingProcess and one progress dialog, and only the RECRUIT type asks for further pages
 * while scrolling.
 */
package com.welrelio.apps.playstoreno2.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.RecyclerViewOnScrollListener;
import com.welrelio.apps.playstoreno2.network.data.GuinData;
import com.welrelio.apps.playstoreno2.network.data.GuinDataResult;
import com.welrelio.apps.playstoreno2.network.data.HostBarData;
import com.welrelio.apps.playstoreno2.network.data.HostBarDataResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

import java.util.ArrayList;

public class MoreViewActivity extends AppCompatActivity
{
	private static final String TAG = MoreViewActivity.class.getSimpleName();

	/**
	 * Set to the activity itself in onCreate and used for the layout manager, the adapters, toasts
	 * and the progress dialog.
	 */
	private Context mContext;
	private Parser mParser;

	/**
	 * Each list backs exactly one adapter; the loaders change them in place with clear, addAll and
	 * add, then call notifyDataSetChanged on the matching adapter.
	 */
	private ArrayList<GuinData> mGuinPreferDatas = new ArrayList<GuinData>();
	private ArrayList<GuinData> mGuinPremiumDatas = new ArrayList<GuinData>();
	private ArrayList<GuinData> mGuinSpecialDatas = new ArrayList<GuinData>();
	private ArrayList<GuinData> mGuinSpeedDatas = new ArrayList<GuinData>();
	private ArrayList<GuinData> mGuinRecommandDatas = new ArrayList<GuinData>();
	private ArrayList<GuinData> mGuinRecruitDatas = new ArrayList<GuinData>();

	/**
	 * Only the adapter matching adType is built in initControl, so the others stay null; each
	 * loader notifies only its own adapter, which is why loadGuinData must route by the same
	 * adType.
	 */
	private PreferDataAdapter preferDataAdapter;
	private PremiumDataAdapter premiumDataAdapter;
	private SpecialDataAdapter specialDataAdapter;
	private SpeedDataAdapter speedDataAdapter;
	private RecommandDataAdapter recommandDataAdapter;
	private RecruitDataAdapter recruitDataAdapter;
	private HostDataAdapter hostBarDataAdapter;

	/**
	 * Created lazily by the first showLoadingProgress call and reused for every later load.
	 */
	private ProgressSingleDialog progress;
	/**
	 * Backs HostDataAdapter; unlike the other lists it is only ever replaced as a whole, never
	 * appended to.
	 */
	private ArrayList<HostBarData> mHostListInfo = new ArrayList<HostBarData>();	// host info

	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Kept as a field so the refresh handler can call init() on it, resetting its paging state
	 * before the list is reloaded.
	 */
	private RecyclerViewOnScrollListener scrollListener;
	/**
	 * Stays -1 if no extras arrive; enum ordinals start at 0, so -1 matches no branch, no adapter
	 * is set, no load is made and getAdTitle returns null.
	 */
	private int adType = -1;

	/**
	 * Filter values sent with every listing request; Bundle.getString returns null for a missing
	 * key, so these can become null when extras exist without them.
	 */
	String mSearchCity = "";
	String mSearchBorough = "";
	String mSearchType = "";
	String mSearchWords = "";

	/**
	 * Paging cursor sent to the server: empty for the first load and after a pull-to-refresh,
	 * otherwise the number of the last item already in the list.
	 */
	String mSeqNumber = "";

	// if zone information, search with zone.
	String mSearchZone = "";

	// loading more data?
	Boolean bMoreLoadingProcess = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mContext = this;
		mParser = new Parser();

		// Extras must be read before initControl and initActionBar run, because both branch on
		// adType.
		Bundle extra = getIntent().getExtras();
		if (extra != null)
		{
			mSearchCity = extra.getString("search_city");
			mSearchBorough = extra.getString("search_borough");
			mSearchType = extra.getString("search_type");
			mSearchWords = extra.getString("search_words");
			mSearchZone = extra.getString("search_zone");

			// Bundle.getInt returns 0 when the key is absent, so a bundle without "ad_type"
			// selects whichever adType has ordinal 0.
			adType = extra.getInt("ad_type");
		}

		// The layout must be set before initControl, which looks up the refresh layout and
		// RecyclerView by id.
		setContentView(R.layout.activity_more_view);

		initControl();
		initActionBar();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		super.finish();

		// Plays the slide-out animation on every finish, including the one triggered by the up
		// button.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
		// The up arrow enabled in initActionBar behaves like the back key.
		case android.R.id.home:
			this.onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * initialize control
	 */
	private void initControl()
	{
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
		// Pull-to-refresh resets paging: the scroll listener and the cursor are cleared, then a
		// non-paging load replaces the list; showLoading is true, so the dialog appears alongside
		// the swipe spinner.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				scrollListener.init();
				mSeqNumber = "";

				loadGuinData(true, false);
			}
		});

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mRecyclerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);

		mLinearLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// Scroll-driven paging is wired for every type, but it only requests another page for
		// RECRUIT; all other types stay at their first response.
		scrollListener = new RecyclerViewOnScrollListener(mLinearLayoutManager) {
			@Override
			public void onLoadMore(int currentPage) {

				if (adType == Constant.adType.RECRUIT.ordinal())
					loadGuinData(false, true);
			}
		};
		mRecyclerView.setOnScrollListener(scrollListener);

		// Exactly one branch runs; SPEED and RECOMMAND reuse the special row layout rather than
		// having their own.
		if (adType == Constant.adType.PREFER.ordinal())
		{
			preferDataAdapter = new PreferDataAdapter(mContext, mGuinPreferDatas, R.layout.layout_row_prefer_item);
			mRecyclerView.setAdapter(preferDataAdapter);
		}
		else if (adType == Constant.adType.PREMIUM.ordinal())
		{
			premiumDataAdapter = new PremiumDataAdapter(mContext, mGuinPremiumDatas, R.layout.layout_row_premium_item);
			mRecyclerView.setAdapter(premiumDataAdapter);
		}
		else if (adType == Constant.adType.SPECIAL.ordinal())
		{
			specialDataAdapter = new SpecialDataAdapter(mContext, mGuinSpecialDatas, R.layout.layout_row_special_item);
			mRecyclerView.setAdapter(specialDataAdapter);
		}
		else if (adType == Constant.adType.SPEED.ordinal())
		{
			speedDataAdapter = new SpeedDataAdapter(mContext, mGuinSpeedDatas, R.layout.layout_row_special_item);
			mRecyclerView.setAdapter(speedDataAdapter);
		}
		else if (adType == Constant.adType.RECOMMAND.ordinal())
		{
			recommandDataAdapter = new RecommandDataAdapter(mContext, mGuinRecommandDatas, R.layout.layout_row_special_item);
			mRecyclerView.setAdapter(recommandDataAdapter);
		}
		else if (adType == Constant.adType.RECRUIT.ordinal())
		{
			recruitDataAdapter = new RecruitDataAdapter(mContext, mGuinRecruitDatas, R.layout.layout_row_recruit_item);
			mRecyclerView.setAdapter(recruitDataAdapter);
		}
		else if (adType == Constant.adType.HOST.ordinal())
		{
			hostBarDataAdapter = new HostDataAdapter(mContext, mHostListInfo, R.layout.layout_row_host_bar_item);
			mRecyclerView.setAdapter(hostBarDataAdapter);
		}

		// The initial load runs last, after the adapter is attached, so the notifyDataSetChanged
		// call in the callback reaches a bound adapter; bCallMoreLoading is false, so it replaces
		// the list.
		loadGuinData(true, false);
	}

	/**
	 * set window title
	 */
	private void initActionBar()
	{
		// Hides the app icon and shows the up arrow that onOptionsItemSelected handles as back.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The title is null when adType matched no known type.
		getSupportActionBar().setTitle(getAdTitle());
	}

	/**
	 * get ad title
	 */
	private String getAdTitle()
	{
		// Uses the same ordinal chain as initControl, so each type gets the title that fits its
		// adapter.
		if (adType == Constant.adType.PREFER.ordinal())
			return getString(R.string.prefer_registration);
		else if (adType == Constant.adType.PREMIUM.ordinal())
			return getString(R.string.premium_registration);
		else if (adType == Constant.adType.SPECIAL.ordinal())
			return getString(R.string.special_registration);
		else if (adType == Constant.adType.SPEED.ordinal())
			return getString(R.string.speed_registration);
		else if (adType == Constant.adType.RECOMMAND.ordinal())
			return getString(R.string.recommand_registration);
		else if (adType == Constant.adType.RECRUIT.ordinal())
			return getString(R.string.recruit_registration);
		else if (adType == Constant.adType.HOST.ordinal())
			return getString(R.string.host_bar);

		return null;
	}

	/**
	 * load data
	 * @param showLoading
	 */
	private void loadGuinData(boolean showLoading, boolean bCallMoreLoading)
	{
		// Routes both first loads and further pages to the loader for the current type; an unknown
		// adType does nothing.
		if (adType == Constant.adType.PREFER.ordinal())
		{
			loadGuinPrefer(showLoading, bCallMoreLoading);
		}
		else if (adType == Constant.adType.PREMIUM.ordinal())
		{
			loadGuinPremium(showLoading, bCallMoreLoading);
		}
		else if (adType == Constant.adType.SPECIAL.ordinal())
		{
			loadGuinSpecial(showLoading, bCallMoreLoading);
		}
		else if (adType == Constant.adType.SPEED.ordinal())
		{
			loadGuinSpeed(showLoading, bCallMoreLoading);
		}
		else if (adType == Constant.adType.RECOMMAND.ordinal())
		{
			loadGuinRecommand(showLoading, bCallMoreLoading);
		}
		else if (adType == Constant.adType.RECRUIT.ordinal())
		{
			loadGuinRecruit(showLoading, bCallMoreLoading);
		}
		else if (adType == Constant.adType.HOST.ordinal())
		{
			loadHostListInfo(showLoading, bCallMoreLoading);
		}
	}

	/**
	 * load prefer guin data
	 */
	private void loadGuinPrefer(boolean showLoading, boolean bCallMoreLoading)
	{
		// The dialog is shown before the paging guard below, on both the first-load and the
		// more-load paths.
		if (showLoading)
			showLoadingProgress();

		// More-load path: quits if another page request is still open, otherwise claims the flag
		// and moves the cursor to the end of the list.
		if (bCallMoreLoading)
		{
			if (bMoreLoadingProcess)
				return;

			bMoreLoadingProcess = true;

			// get last seq number
			if (mGuinPreferDatas.size() > 0)
			{
				int iPosition = mGuinPreferDatas.size() - 1;
				mSeqNumber = mGuinPreferDatas.get(iPosition).getNumber();
			}
		}

		// Both callbacks first hide the dialog and the swipe spinner, so either outcome ends the
		// loading state.
		mParser.getGuinPrefer(mSearchCity, mSearchBorough, mSearchType, mSearchWords, mSeqNumber, new ResponseListener() {
			@Override
			public void onResponse(IJsonData responseData)
			{
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);

				// A response of any other type is ignored, leaving the list unchanged.
				if (responseData instanceof GuinDataResult)
				{
					GuinDataResult result = (GuinDataResult) responseData;
					if (result.getResultCode() == Constant.SERVER_RESPONSE_OK)
					{
						// A paging result appends after the existing rows; a first load or refresh
						// clears the list and fills it with the new page.
						if (bCallMoreLoading)
						{
							for (GuinData guinData : result.getGuinDatas())
							{
								mGuinPreferDatas.add(guinData);
							}
						}
						else
						{
							mGuinPreferDatas.clear();
							mGuinPreferDatas.addAll(result.getGuinDatas());
						}

						bMoreLoadingProcess = false;
						preferDataAdapter.notifyDataSetChanged();
					}
					else
					{
						// A non-OK result code keeps the current rows and shows server_error,
						// while a transport failure shows process_error instead.
						bMoreLoadingProcess = false;
						Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				bMoreLoadingProcess = false;
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * load guin premium data
	 * @param showLoading
	 */
	private void loadGuinPremium(boolean showLoading, boolean bCallMoreLoading)
	{
		// Same flow as loadGuinPrefer, but applied to the premium list and adapter.
		if (showLoading)
			showLoadingProgress();

		if (bCallMoreLoading)
		{
			if (bMoreLoadingProcess)
				return;

			bMoreLoadingProcess = true;
			// get last seq number
			if (mGuinPremiumDatas.size() > 0)
			{
				int iPosition = mGuinPremiumDatas.size() - 1;
				mSeqNumber = mGuinPremiumDatas.get(iPosition).getNumber();
			}
		}

		mParser.getGuinPremium(mSearchCity, mSearchBorough, mSearchType, mSearchWords, mSeqNumber, new ResponseListener() {
			@Override
			public void onResponse(IJsonData responseData)
			{
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);

				if (responseData instanceof GuinDataResult)
				{
					GuinDataResult result = (GuinDataResult) responseData;
					if (result.getResultCode() == Constant.SERVER_RESPONSE_OK)
					{
						// Appends when paging, replaces otherwise.
						if (bCallMoreLoading)
						{
							for (GuinData guinData : result.getGuinDatas())
							{
								mGuinPremiumDatas.add(guinData);
							}
						}
						else
						{
							mGuinPremiumDatas.clear();
							mGuinPremiumDatas.addAll(result.getGuinDatas());
						}

						bMoreLoadingProcess = false;
						premiumDataAdapter.notifyDataSetChanged();
					}
					else
					{
						bMoreLoadingProcess = false;
						Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				bMoreLoadingProcess = false;
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * load guin special data
	 * @param showLoading
	 */
	private void loadGuinSpecial(boolean showLoading, boolean bCallMoreLoading)
	{
		// Same flow as loadGuinPrefer, but applied to the special list and adapter.
		if (showLoading)
			showLoadingProgress();

		if (bCallMoreLoading)
		{
			if (bMoreLoadingProcess)
				return;

			bMoreLoadingProcess = true;
			// get last seq number
			if (mGuinSpecialDatas.size() > 0)
			{
				int iPosition = mGuinSpecialDatas.size() - 1;
				mSeqNumber = mGuinSpecialDatas.get(iPosition).getNumber();
			}
		}

		mParser.getGuinSpecial(mSearchCity, mSearchBorough, mSearchType, mSearchWords, mSeqNumber, new ResponseListener() {
			@Override
			public void onResponse(IJsonData responseData)
			{
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);

				if (responseData instanceof GuinDataResult)
				{
					GuinDataResult result = (GuinDataResult) responseData;
					if (result.getResultCode() == Constant.SERVER_RESPONSE_OK)
					{
						// Appends when paging, replaces otherwise.
						if (bCallMoreLoading)
						{
							for (GuinData guinData : result.getGuinDatas())
							{
								mGuinSpecialDatas.add(guinData);
							}
						}
						else
						{
							mGuinSpecialDatas.clear();
							mGuinSpecialDatas.addAll(result.getGuinDatas());
						}

						bMoreLoadingProcess = false;
						specialDataAdapter.notifyDataSetChanged();
					}
					else
					{
						bMoreLoadingProcess = false;
						Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				bMoreLoadingProcess = false;
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * load guin speed data
	 * @param showLoading
	 */
	private void loadGuinSpeed(boolean showLoading, boolean bCallMoreLoading)
	{
		// Same flow as loadGuinPrefer, but applied to the speed list and adapter.
		if (showLoading)
			showLoadingProgress();

		if (bCallMoreLoading)
		{
			if (bMoreLoadingProcess)
				return;

			bMoreLoadingProcess = true;
			// get last seq number
			if (mGuinSpeedDatas.size() > 0)
			{
				int iPosition = mGuinSpeedDatas.size() - 1;
				mSeqNumber = mGuinSpeedDatas.get(iPosition).getNumber();
			}
		}

		mParser.getGuinSpeed(mSearchCity, mSearchBorough, mSearchType, mSearchWords, mSeqNumber, new ResponseListener() {
			@Override
			public void onResponse(IJsonData responseData)
			{
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);

				if (responseData instanceof GuinDataResult)
				{
					GuinDataResult result = (GuinDataResult) responseData;
					if (result.getResultCode() == Constant.SERVER_RESPONSE_OK)
					{
						// Appends when paging, replaces otherwise.
						if (bCallMoreLoading)
						{
							for (GuinData guinData : result.getGuinDatas())
							{
								mGuinSpeedDatas.add(guinData);
							}
						}
						else
						{
							mGuinSpeedDatas.clear();
							mGuinSpeedDatas.addAll(result.getGuinDatas());
						}

						bMoreLoadingProcess = false;
						speedDataAdapter.notifyDataSetChanged();
					}
					else
					{
						bMoreLoadingProcess = false;
						Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				bMoreLoadingProcess = false;
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * load guin recommand data
	 * @param showLoading
	 */
	private void loadGuinRecommand(boolean showLoading, boolean bCallMoreLoading)
	{
		// Same flow as loadGuinPrefer, but applied to the recommand list and adapter; the request
		// goes through Parser.getGuinRecommend.
		if (showLoading)
			showLoadingProgress();

		if (bCallMoreLoading)
		{
			if (bMoreLoadingProcess)
				return;

			bMoreLoadingProcess = true;
			// get last seq number
			if (mGuinRecommandDatas.size() > 0)
			{
				int iPosition = mGuinRecommandDatas.size() - 1;
				mSeqNumber = mGuinRecommandDatas.get(iPosition).getNumber();
			}
		}

		mParser.getGuinRecommend(mSearchCity, mSearchBorough, mSearchType, mSearchWords, mSeqNumber, new ResponseListener() {
			@Override
			public void onResponse(IJsonData responseData)
			{
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);

				if (responseData instanceof GuinDataResult)
				{
					GuinDataResult result = (GuinDataResult) responseData;
					if (result.getResultCode() == Constant.SERVER_RESPONSE_OK)
					{
						// Appends when paging, replaces otherwise.
						if (bCallMoreLoading)
						{
							for (GuinData guinData : result.getGuinDatas())
							{
								mGuinRecommandDatas.add(guinData);
							}
						}
						else
						{
							mGuinRecommandDatas.clear();
							mGuinRecommandDatas.addAll(result.getGuinDatas());
						}

						bMoreLoadingProcess = false;
						recommandDataAdapter.notifyDataSetChanged();
					}
					else
					{
						bMoreLoadingProcess = false;
						Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				bMoreLoadingProcess = false;
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * load guin recruit data
	 * @param showLoading
	 */
	private void loadGuinRecruit(boolean showLoading, boolean bCallMoreLoading)
	{
		// The only loader reached with bCallMoreLoading true, because onLoadMore calls
		// loadGuinData that way only for RECRUIT.
		if (showLoading)
			showLoadingProgress();

		// Dropping a request while one is open stops two scroll events from fetching the same page
		// and appending it twice.
		if (bCallMoreLoading)
		{
			if (bMoreLoadingProcess)
				return;

			bMoreLoadingProcess = true;

			// get last seq number
			if (mGuinRecruitDatas.size() > 0)
			{
				int iPosition = mGuinRecruitDatas.size() - 1;
				mSeqNumber = mGuinRecruitDatas.get(iPosition).getNumber();
			}
		}

		mParser.getGuinRecruit(mSearchCity, mSearchBorough, mSearchType, mSearchWords, mSeqNumber, new ResponseListener() {
			@Override
			public void onResponse(IJsonData responseData)
			{
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);

				if (responseData instanceof GuinDataResult)
				{
					GuinDataResult result = (GuinDataResult) responseData;
					if (result.getResultCode() == Constant.SERVER_RESPONSE_OK)
					{
						// Scrolled pages are appended in arrival order after the rows already
						// shown.
						if (bCallMoreLoading)
						{
							for (GuinData guinData : result.getGuinDatas())
							{
								mGuinRecruitDatas.add(guinData);
							}
						}
						else
						{
							mGuinRecruitDatas.clear();
							mGuinRecruitDatas.addAll(result.getGuinDatas());
						}

						bMoreLoadingProcess = false;
						recruitDataAdapter.notifyDataSetChanged();
					}
					else
					{
						bMoreLoadingProcess = false;
						// On a non-OK result this branch hides the dialog again before the toast.
						hideLoadingProgress();
						Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				bMoreLoadingProcess = false;
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * load host guin data
	 * @param showLoading
	 */
	private void loadHostListInfo(boolean showLoading, boolean moreLoading)
	{
		if (showLoading)
			showLoadingProgress();

		mParser.getHostList(mSearchZone, new ResponseListener() {
			@Override
			public void onResponse(IJsonData responseData)
			{
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);

				if (responseData instanceof HostBarDataResult)
				{
					HostBarDataResult result = (HostBarDataResult) responseData;
					if (result.getResultCode() == Constant.SERVER_RESPONSE_OK)
					{
						// Each OK response replaces the whole host list; a non-OK code leaves it
						// unchanged and shows no toast.
						mHostListInfo.clear();
						mHostListInfo.addAll(result.getHostBarDatas());

						hostBarDataAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				hideLoadingProgress();
				mSwipeRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Show loading progress
	 */
	private void showLoadingProgress()
	{
		// Reuses the dialog from an earlier call; any exception thrown by show() is caught and
		// ignored, so the load still proceeds.
		if (progress != null)
		{
			try
			{
				progress.show();
			}
			catch (Exception e)
			{

			}
		}
		else
		{
			// The first call creates and shows the dialog in one step; its cancel callback
			// dismisses this same reused instance.
			progress = ProgressSingleDialog.dialogShow(mContext, getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
				@Override
				public void onCancel()
				{
					progress.dismiss();
				}
			});
		}
	}

	/**
	 * hide loading progress
	 */
	private void hideLoadingProgress()
	{
		// Dismisses only a dialog that exists and is showing, so the response callbacks can call
		// this whether or not a dialog was ever shown.
		if (progress != null && progress.isShowing())
		{
			progress.dismiss();
		}
	}
}
