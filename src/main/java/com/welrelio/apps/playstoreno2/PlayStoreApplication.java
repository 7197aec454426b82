package com.welrelio.apps.playstoreno2;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.db.DataBaseHelper;
import com.welrelio.apps.playstoreno2.network.data.SearchAreaData;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application subclass that holds process-wide state: the database handle, image loader options,
 * the Volley queue, and the current talk and board ids.
 */
public class PlayStoreApplication extends Application {

    public static String TAG = "PlayStoreApplication";
    private static PlayStoreApplication mInstance;

    /**
     * Set in onCreate. It is null if the helper was unavailable, and again after onTerminate.
     */
    public static SQLiteDatabase db;

    public static DisplayImageOptions options;
    public static DisplayImageOptions roundoptions;
    public static ImageLoadingListener animateFirstListener;
    public static ImageLoadingListener animateFirstCenterCropListener;
    public static ImageLoadingListener animateFirstRoundListener;
    private RequestQueue mRequestQueue;
    private DataBaseHelper mDataBaseHelper = null;

    /**
     * These start as "" rather than null, so the getters return "" until a setter runs.
     */
    private String currentTalkId = "";
    private String currentBbsNumber = "";
    private int notiCount = 0;


    public static String cacheImagePath;
    public static String extCacheImagePath;

    /**
     * Shared across the whole process as a plain HashMap, which is not thread-safe.
     */
    public static HashMap<String, ArrayList<SearchAreaData>> searchAreaMap = new HashMap<String, ArrayList<SearchAreaData>>();
    @Override
    public void onCreate() {
        super.onCreate();

        DMCLog.i(null, TAG);

        // Set during onCreate; before onCreate runs, getInstance() returns null.
        mInstance = this;

        cacheImagePath = getCacheDir() + "/";
        extCacheImagePath = getExternalCacheDir() + "/images/";


        File file = new File(cacheImagePath);
        if (! file.isDirectory()) {
            file.mkdir();
        }



        File extfile = new File(extCacheImagePath);

        // mkdir creates only the last path level, so it succeeds only if the external cache
        // directory itself exists.
        if (! extfile.isDirectory()) {
            extfile.mkdir();
        }

        // If the helper is null, db stays null, so callers must check it before use.
        mDataBaseHelper = DataBaseHelper.getInstance(getApplicationContext());

        if (mDataBaseHelper != null) {
            db = mDataBaseHelper.getWritableDatabase();
        }

        // ImageLoader must be initialised before any display call, or the call throws
        // IllegalStateException. This sets a 50 MB (52,428,800 byte) disk cache with MD5 file
        // names and LIFO order, so the most recently requested image starts loading first.
        initImageLoader(getApplicationContext());

        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha, so a
        // 1000×1000 image takes about 2 MB instead of 4 MB. The memory cache is off, so each
        // redisplay reads from the disk cache.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image)			// 이미지를 불러오는 동안 보여줄 이미지를 지정합니다.
                .showImageForEmptyUri(R.drawable.default_image)			// 지정된 이미지의 URI가 비어있을 때 보여줄 이미지를 지정합니다.
                .showImageOnFail(R.drawable.default_image)				// 지정된 이미지의 URI가 읽을수 없을때 보여줄 이미지를 지정합니다.
                .cacheInMemory(false)									// 이미지를 메모리캐시(memory cache) 할지 설정합니다.
                .cacheOnDisk(true) 										// 이미지를 하드디스크캐시(disc cache) 할지 설정합니다.
                .considerExifParams(true) 								// 이미지가 오른쪽으로 90&deg;도 회전되어 보여질 때 해결방법을 설정합니다.
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();												// 위에서 설정한 옵션입니다.

        // Same settings as options, but shows the profile placeholder for loading, empty and
        // failed images.
        roundoptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.person_profile)			// 이미지를 불러오는 동안 보여줄 이미지를 지정합니다.
                .showImageForEmptyUri(R.drawable.person_profile)		// 지정된 이미지의 URI가 비어있을 때 보여줄 이미지를 지정합니다.
                .showImageOnFail(R.drawable.person_profile)				// 지정된 이미지의 URI가 읽을수 없을때 보여줄 이미지를 지정합니다.
                .cacheInMemory(false)									// 이미지를 메모리캐시(memory cache) 할지 설정합니다.
                .cacheOnDisk(true) 										// 이미지를 하드디스크캐시(disc cache) 할지 설정합니다.
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true) 								// 이미지가 오른쪽으로 90&deg;도 회전되어 보여질 때 해결방법을 설정합니다.
                .build();												// 위에서 설정한 옵션입니다.

        animateFirstListener = new Utils.AnimateFirstDisplayListener();
        animateFirstCenterCropListener = new Utils.AnimateFirstCenterCropDisplayListener();
        animateFirstRoundListener = new Utils.AnimateFirstRoundDisplayListener();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on real devices db stays open
        // until the process ends.
        if (db != null) {
            db.close();
        }
        db = null;
        super.onTerminate();
    }

    /**
     * Creates a default instance of the {@link com.nostra13.universalimageloader.core.ImageLoader}.
     * @param context Application context
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        getImageLoader().init(config);
    }

    /**
     * Always the library's single instance, so the configuration from initImageLoader applies
     * everywhere.
     */
    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public static synchronized PlayStoreApplication getInstance() {
        return mInstance;
    }

    /**
     * Built on first call from the application context, so the queue never holds a reference to an
     * Activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) cancels these together
     * with requests added without a tag.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
    /**
     * Does nothing if no request was ever queued. Volley matches tags by reference, so pass the
     * same object that was used when adding.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public String getCurrentTalkId() {
        return currentTalkId;
    }

    public void setCurrentTalkId(String currentTalkId) {
        this.currentTalkId = currentTalkId;
    }

    public String getCurrentBbsNumber() {
        return currentBbsNumber;
    }

    public void setCurrentBbsNumber(String currentBbsNumber) {
        this.currentBbsNumber = currentBbsNumber;
    }

    public int getNotiCount() {
        return notiCount;
    }

    public void setNotiCount(int notiCount) {
        this.notiCount = notiCount;
    }

}
