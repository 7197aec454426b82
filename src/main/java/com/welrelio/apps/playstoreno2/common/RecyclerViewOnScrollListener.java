/*
 * Scroll listener that pages a list and throttles image loading. onScrolled compares the number of
 * items behind the first visible item with a threshold and calls the abstract onLoadMore with the
 * next page number. It then blocks further calls until the adapter's item count grows.
 * onScrollStateChanged pauses the ImageLoader while dragging or settling, as configured, and
 * resumes it when the list goes idle. init() resets the paging state for a fresh list.
 */
package com.welrelio.apps.playstoreno2.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class RecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

	public static String TAG = "RecyclerViewOnScrollListener";
	/**
	 * previousTotal and loading form a latch: a load is pending until the item count rises above
	 * previousTotal.
	 */
	private int previousTotal = 0; // The total number of items in the dataset after the last load
	/**
	 * It starts true, so the first onScrolled that sees any items only records the count and does
	 * not load a page.
	 */
	private boolean loading = true; // True if we are still waiting for the last set of data to load.
	/**
	 * A new page is asked for when at most this many items remain past the visible ones.
	 */
	private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
	int firstVisibleItem, visibleItemCount, totalItemCount;
	/**
	 * Page 1 is taken as already loaded; the first onLoadMore call receives 2.
	 */
	private int current_page = 1;

	private LinearLayoutManager mLinearLayoutManager;

	private ImageLoader mImageLoader;
	private boolean mPauseOnScroll;
	private boolean mPauseOnSettling;

	public RecyclerViewOnScrollListener(LinearLayoutManager linearLayoutManager) {
		mLinearLayoutManager = linearLayoutManager;
		mImageLoader = PlayStoreApplication.getImageLoader();
		mPauseOnScroll = false;
		// By default, image loading pauses only during a fling, not while the finger is dragging.
		mPauseOnSettling = true;
	}

	public RecyclerViewOnScrollListener(LinearLayoutManager linearLayoutManager, ImageLoader imageLoader) {
		mLinearLayoutManager = linearLayoutManager;
		mImageLoader = imageLoader;
		mPauseOnScroll = false;
		mPauseOnSettling = true;
	}

	public RecyclerViewOnScrollListener(LinearLayoutManager linearLayoutManager, ImageLoader imageLoader, boolean mPauseOnScroll, boolean mPauseOnSettling) {
		mLinearLayoutManager = linearLayoutManager;
		mImageLoader = imageLoader;
		this.mPauseOnScroll = mPauseOnScroll;
		this.mPauseOnSettling = mPauseOnSettling;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		switch (newState)
		{
			case RecyclerView.SCROLL_STATE_IDLE:
				// Every return to idle resumes loading, whatever paused it.
				mImageLoader.resume();
				break;

			case RecyclerView.SCROLL_STATE_DRAGGING:
				if (mPauseOnScroll)
				{
					mImageLoader.pause();
				}
				break;

			case RecyclerView.SCROLL_STATE_SETTLING:
				if (mPauseOnSettling)
				{
					mImageLoader.pause();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		visibleItemCount = recyclerView.getChildCount();
		totalItemCount = mLinearLayoutManager.getItemCount();
		firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

		// The first call that sees more items than previousTotal clears the latch and records the
		// new total.
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
		}

		// End has been reached
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			current_page++;
			onLoadMore(current_page);
			loading = true;
		}
	}

	/**
	 * Call when the list is cleared or refilled from page 1; otherwise the old previousTotal holds
	 * the latch until the count passes it.
	 */
	public void init() {
		loading = true;
		previousTotal = 0;
		current_page = 1;
	}

	public abstract void onLoadMore(int current_page);
}
