/*
 * Shows a full-screen, swipeable gallery of images whose paths arrive in the launching intent,
 * with an "n/total" page label and an optional button that saves the current image. onCreate reads
 * the extras and builds the static display options and load listener. initControl then wires the
 * buttons and a ViewPager, whose adapter inflates one zoomable page per path and loads it through
 * the app's image loader. The download button checks the storage-write permission. Once it is
 * granted, either at once or later through onRequestPermissionsResult with request code 2001, a
 * Downloader runs on the thread pool: it posts a notification, streams the image to external
 * storage and reports the outcome. The `position` field is shared state: the pager listener keeps
 * it current so a download always targets the visible page.
 */
package com.welrelio.apps.playstoreno2.popup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.CommonDialog;
import com.welrelio.apps.playstoreno2.common.TouchImageView;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PictureViewActivity extends Activity {
    static final String TAG = "PictureViewActivity";
    private Context mContext;

    /**
     * Static, built in onCreate and read by the adapter through the class name, so it must exist
     * before the first page is instantiated.
     */
    public static DisplayImageOptions options;

    /**
     * Result codes returned by Downloader.doInBackground and matched in onPostExecute; they only
     * need to differ from one another.
     */
    private static final int RESPONSE_DOWNLOAD_COMPLETED = 20481;
    private static final int RESPONSE_DOWNLOAD_FAILED = 20482;
    private static final int RESPONSE_NOT_ENOUGH_SDCARD = 20483;

    private static ViewPager viewPager;
    private TextView tvPage;
    private ImageButton ibDownload, ibClose;
    /**
     * Index of the page on screen: seeded from the "position" extra, updated by onPageSelected and
     * read by both download paths.
     */
    private int position;
    /**
     * Chooses Utils.getTalkWebUrl over Utils.getWebUrl, both when pages are displayed and when a
     * file is downloaded.
     */
    private boolean talkType = false;
    private boolean isDownload = false;
    private ArrayList<String> mImageUrls = new ArrayList<>();

    /**
     * Used twice: the download buffer is BYTE_SIZE * 2 = 2048 bytes, and progress is published
     * once more than BYTE_SIZE reads have passed.
     */
    private final int BYTE_SIZE = 1024;
    /**
     * Static listener shared by every page; it is created in onCreate before the adapter is set.
     */
    public static ImageLoadingListener pictureImageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture_view);

        Bundle extras = getIntent().getExtras();
        if( extras != null ) {
            position = extras.getInt("position", 0);
            talkType = extras.getBoolean("talk_type", false);
            isDownload = extras.getBoolean("image_download", false);
            // Replaces the empty default list with the list from the intent; getCount treats a
            // null list as zero pages.
            mImageUrls = extras.getStringArrayList("image_url_item");
        }

        pictureImageListener = new PictureDisplayListener();
        // Images are cached on disk but not in memory, are decoded to the exact view size and show
        // default_image when the URI is empty or loading fails; resetting the view clears a
        // recycled page before its new image arrives.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .resetViewBeforeLoading(true)
                .build();

        // Runs last because the adapter it installs reads options and pictureImageListener.
        initControl();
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 2001 is the request code both permission requests in initControl use.
        if( requestCode == 2001 ) {
            if( grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {

                // Uses whichever page is current when the result arrives, mirroring the
                // already-granted path in the click listener.
                String imageUrl = mImageUrls.get(position);
                String[] url = imageUrl.split("/");
                // Truncating the current millisecond time to int gives each download started at a
                // different millisecond its own notification id.
                int notificationId = (int) System.currentTimeMillis();

                Downloader downloader  = new Downloader(notificationId, imageUrl, talkType);
                downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // On denial, a dialog that can't be cancelled offers Close, which does nothing, or
                // Setting, which opens this app's details screen in system settings, where the
                // permission can be granted.
                AlertDialog.Builder alert = new AlertDialog.Builder(PictureViewActivity.this);
                alert.setTitle(R.string.app_name);
                alert.setMessage(R.string.p_permission_storage);
                alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });
                alert.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                });
                alert.setCancelable(false).show();
            }
        } else {
            // Results for any other request code go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initControl() {
        ibDownload = (ImageButton) findViewById(R.id.ib_download);
        if( isDownload ) {
            ibDownload.setVisibility(View.VISIBLE);
            ibDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whether or not a rationale is suggested, the same request with code 2001 is
                    // made, and the outcome arrives in onRequestPermissionsResult.
                    if( ContextCompat.checkSelfPermission( PictureViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE )
                            != PackageManager.PERMISSION_GRANTED ) {
                        if( ActivityCompat.shouldShowRequestPermissionRationale( PictureViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
                            ActivityCompat.requestPermissions( PictureViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001 );
                        } else {
                            ActivityCompat.requestPermissions( PictureViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001 );
                        }
                    } else {
                        // The permission is already held, so the download starts at once for the
                        // visible page.
                        String imageUrl = mImageUrls.get(position);
                        String[] url = imageUrl.split("/");
                        int notificationId = (int) System.currentTimeMillis();

                        Downloader downloader  = new Downloader(notificationId, imageUrl, talkType);
                        downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the button keeps its space in the layout.
            ibDownload.setVisibility(View.INVISIBLE);
        }

        ibClose = (ImageButton) findViewById(R.id.ib_close);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvPage = (TextView) findViewById(R.id.tv_page);
        // The label is 1-based: position 0 in a list of 5 shows "1/5".
        String pageText = Integer.toString(position + 1) + "/" + mImageUrls.size();
        tvPage.setText(pageText);

        viewPager = (ViewPager) findViewById(R.id.vp_time_line);
        viewPager.setAdapter(new PictureViewActivity.PagerAdapter());
        // Called after setAdapter so the pager opens on the requested page instead of page 0.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The parameter shadows the field, hence the qualified name; this keeps downloads
                // aligned with what the user sees.
                PictureViewActivity.this.position = position;
                String pageText = Integer.toString(position + 1) + "/" + mImageUrls.size();
                tvPage.setText(pageText);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * The static list remembers every URI that has loaded at least once, across all pages and
     * instances of this activity. The first successful load of a URI fades in over 500 ms and adds
     * it to the list, while later loads of the same URI appear without animation.
     */
    public static class PictureDisplayListener extends SimpleImageLoadingListener {
        static final List<String> pictureImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if( loadedImage != null && view != null ) {
                // The cast holds because the adapter only passes its TouchImageView pages to this
                // listener.
                TouchImageView imageView = (TouchImageView)view;
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each loaded page can be zoomed up to ten times.
                imageView.setMaxZoom(10f);

                boolean firstDisplay = !pictureImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    pictureImages.add(imageUri);
                }
            }
        }
    }

    // PagerAdapter Class
    private class PagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View root = null;
            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; it is attached to the pager below.
            root = layoutInflater.inflate(R.layout.layout_picture_view_page_item, null);

            String imageUrl = mImageUrls.get(position);
            TouchImageView ivScreenshot = (TouchImageView) root.findViewById(R.id.iv_screenshot);

            String[] url = imageUrl.split("\\.");

            // The stored path is turned into a full URL by the same helper the Downloader uses for
            // this talkType.
            if( talkType ) {
                PlayStoreApplication.getImageLoader().displayImage(Utils.getTalkWebUrl(imageUrl), ivScreenshot, PictureViewActivity.options, PictureViewActivity.pictureImageListener);
            } else {
                PlayStoreApplication.getImageLoader().displayImage(Utils.getWebUrl(imageUrl), ivScreenshot, PictureViewActivity.options, PictureViewActivity.pictureImageListener);
            }

            ((ViewPager) container).addView(root);
            // The root view is the key object, which isViewFromObject matches by equality and
            // destroyItem removes.
            return root;
        }

        @Override
        public int getCount() {
            return mImageUrls != null ? mImageUrls.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved; pages are rebuilt from mImageUrls.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * The constructor runs on the caller's thread: it builds the URL and the target file name and
     * posts a "downloading" notification. doInBackground returns one of the three result codes,
     * and onPostExecute updates the same notification through downloadId.
     */
    private class Downloader extends AsyncTask<Void, Integer, Integer> {
        private NotificationCompat.Builder mBuilder;
        private NotificationManager mNotifyManager;
        private String destinationFile, imageUrl, currentDownload;
        private Boolean talkType;
        private int downloadId, tempSize;

        Downloader(int downloadId, String url, Boolean talkType ){
            this.downloadId  = downloadId;
            this.talkType = talkType;

            if( this.talkType ) {
                this.imageUrl = Utils.getTalkWebUrl(url);
            } else {
                this.imageUrl = Utils.getWebUrl(url);
            }

            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(PictureViewActivity.this);

            // The extension runs from the last dot to the end: ".../b.jpg" gives ".jpg". When
            // there is no dot, the index becomes 0 and the whole URL is used as the suffix.
            int index = imageUrl.lastIndexOf(".");
            if( index < 0 )
                index = 0;
            String file_ext = imageUrl.substring(index);

            // The file name is a fixed prefix, Utils.getDateFilename() and the extension; the
            // destination is that name appended to the app's external storage path.
            currentDownload = "queenalba_" + Utils.getDateFilename() + file_ext;
            destinationFile = Utils.getExternalStorageAppPath() + currentDownload;

            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setTicker(mContext.getResources().getString(R.string.downloading_image));
            mBuilder.setContentTitle(mContext.getResources().getString(R.string.downloading_image));
            mBuilder.setContentText(mContext.getResources().getString(R.string.downloading));

            mNotifyManager.notify(this.downloadId, mBuilder.build());
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Counts reads since progress was last published.
            tempSize = 0;

            Toast.makeText(mContext, mContext.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            InputStream in = null;
            OutputStream out = null;

            try {
                String extStorageState = Environment.getExternalStorageState();
                // Only the writable "mounted" state goes on; read-only or any other state returns
                // a failure before any network access.
                if( !"mounted_ro".equals(extStorageState) && "mounted".equals(extStorageState) ) {}
                else {
                    return RESPONSE_DOWNLOAD_FAILED;
                }

                // Every "_small" substring is removed before fetching, so ".../a_small.jpg" is
                // requested as ".../a.jpg".
                URL url = new URL(imageUrl.replace("_small",""));
                in = url.openStream();

                out = new FileOutputStream(destinationFile);

                byte[] buf = new byte[BYTE_SIZE * 2];
                int len = -1;
                // A second connection is opened just to read Content-Length, which
                // HttpURLConnection reports as -1 when the length is unknown;
                // Utils.isAvailableUseSDcard decides on that value.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                int fileLength = urlConnection.getContentLength();

                if(!Utils.isAvailableUseSDcard(fileLength)) {
                    return RESPONSE_NOT_ENOUGH_SDCARD;
                }

                long total = 0;

                // The percentage is total / fileLength * 100, so 51200 of 102400 bytes gives 50.
                // It is published, capped at 100, after more than 1024 reads or once current
                // reaches fileLength; onProgressUpdate only calls super.
                while( (len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    total += len;
                    int current = (int)((float)total / (float)fileLength * 100);
                    tempSize++;
                    if( tempSize > BYTE_SIZE || current >= fileLength) {
                        publishProgress(Math.min(current, 100));
                        tempSize = 0;
                    }
                }
                return RESPONSE_DOWNLOAD_COMPLETED;

            } catch (MalformedURLException e) {
                // Each caught exception is only printed; control then passes through finally to
                // the failure return at the end.
                e.printStackTrace();
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch(UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block closes whichever streams were opened on every path, including
                // the early low-space return.
                if( in != null) {
                    try
                    {
                        in.close();
                    } catch( IOException e ) {
                        e.printStackTrace();
                    }
                }
                if( out != null) {
                    try
                    {
                        out.close();
                    } catch( IOException e ) {
                        e.printStackTrace();
                    }
                }
            }
            return RESPONSE_DOWNLOAD_FAILED;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Each result code sets its own notification text and user feedback before the shared
            // update below.
            switch( result ) {
                case RESPONSE_DOWNLOAD_COMPLETED: {
                    mBuilder.setContentText(mContext.getResources().getString(R.string.download_completed));

                    // A screen closed while the download ran has no window left for the dialog.
                    if( !isFinishing() ) {
                        // The message names the saved file through the R.string.saved format; OK
                        // closes through CommonDialog.dismissDialog.
                        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.app_name)
                                .setMessage(getString(R.string.saved, currentDownload))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CommonDialog.dismissDialog();
                                    }
                                }).setCancelable(false).create().show();
                    }

                    // Asks the media scanner to index the new file so other apps can find it.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse(Utils.getFileUrl(destinationFile))));
                }
                break;

                case RESPONSE_DOWNLOAD_FAILED: {
                    mBuilder.setContentText(mContext.getResources().getString(R.string.download_failed));
                    Toast.makeText(mContext, mContext.getString(R.string.download_failed), Toast.LENGTH_LONG).show();
                }
                break;

                case RESPONSE_NOT_ENOUGH_SDCARD: {
                    mBuilder.setContentText(mContext.getResources().getString(R.string.v_memory_shortage));
                    Toast.makeText(mContext, mContext.getString(R.string.v_memory_shortage), Toast.LENGTH_LONG).show();
                }
                break;
            }

            // Runs for every outcome, replacing the "downloading" notification that has the same
            // id with one titled by the file name.
            mBuilder.setTicker(currentDownload);
            mBuilder.setContentTitle(currentDownload);
            mNotifyManager.notify(downloadId, mBuilder.build());

        }
    }
}
