/*
 * Lets the user pick device images from a grid, optionally filtered by folder, or take a new
 * photo, then returns the picked list to the caller. onCreate reads the incoming selection and the
 * multi-select flag. Once storage permission is granted, initControl queries MediaStore through
 * loadAllImageList and fills the grid adapter and the folder spinner. mImages holds the rows
 * currently shown and mImageList holds the picked entries in pick order; the adapter, the click
 * handler and finishActivity all share both lists. GetThumbnailImageTask looks up each row's
 * thumbnail off the UI thread, and finishActivity or onBackPressed end the screen with a success
 * or cancel result.
 */
package com.welrelio.apps.playstoreno2.detail;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.Images;
import com.welrelio.apps.playstoreno2.common.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 *	独自ギャラリーActivity
 */
public class CustomGalleryActivity extends AppCompatActivity {

	private static final String TAG = CustomGalleryActivity.class.getSimpleName();

	/**
	 * Read from the intent with a default of true; when false, a tap or a new photo replaces the
	 * whole selection instead of adding to it.
	 */
	private boolean isImageMultiSelect; //画像を複数選択可能か

	private Context mContext;
	/**
	 * Set by doTakePhotoAction before the camera starts; onActivityResult reads its path when the
	 * photo comes back.
	 */
	private Uri mImageCaptureUri;

	/**
	 * Cursor of the latest MediaStore query; each load closes the previous one first, and
	 * onDestroy closes the last.
	 */
	private Cursor imagecursor;
	private RecyclerView mRecyclerView;
	private ImageAdapter mAdapter;
	private GridLayoutManager mGridLayoutManager;

	/**
	 * Created once and afterwards only cleared and refilled, so every ImageAdapter built later
	 * points at this same list instance.
	 */
	private ArrayList<Images> mImages; //表示中の画像リスト

	/**
	 * Edited in place as the user taps; in multi-select mode an entry's index plus one is the
	 * number shown on its cell.
	 */
	private ArrayList<Images> mImageList; //現在設定されている画像リスト
	/**
	 * One entry per folder found by loadAllImageList, sorted by name so that spinner position p >
	 * 0 maps to index p - 1.
	 */
	private ArrayList<BucketEntry> mFolder;

	private Spinner mSpFolder;


	@Override
	protected void onCreate(@Nullable Bundle inSaveInstance) {
		super.onCreate(inSaveInstance);
		mContext = this;
		
		// インテントの取得
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The incoming list is the starting selection, and the returned result is built from
			// it.
			isImageMultiSelect = extras.getBoolean("isImageMultiSelect", true);
			mImageList = (ArrayList) getIntent().getSerializableExtra("image_select_item");
		}

		setContentView(R.layout.activity_custom_gallery);
		initActionbar();
		// MediaStore cannot be queried until read permission is held, so initControl runs either
		// here or later from onRequestPermissionsResult with request code 2000.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
			} else {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
			}
		} else {
			initControl();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The last query's cursor stays open while the grid is shown and is released only here.
		if( imagecursor != null && !imagecursor.isClosed() ) {
			imagecursor.close();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed camera result leaves the selection untouched.
		if (resultCode != RESULT_OK) { return; }

		switch (requestCode) {
			case Constant.PICK_FROM_CAMERA:  // カメラ

				// The capture URI is set only by doTakePhotoAction, so a result arriving without
				// it is ignored.
				if (mImageCaptureUri == null) { return; }

				/* 単一選択でカメラから撮影した場合
				 * 既に選択しているリストをクリアする
				 * 次に、現在のリストの末尾に追加する */
				if (!isImageMultiSelect) {
					mImageList.clear();
				}
				String path = mImageCaptureUri.getPath();
				mImageList.add(new Images(0, 0, path, 0, 0, 0));
				// A new photo ends the screen at once, returned alone in single-select mode or
				// after the earlier picks in multi-select mode.
				finishActivity();
				
				break;

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 2000:  // ストレージ
				// Only one permission was requested, so only the first result is checked.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initControl();
				} else {
					// On denial a dialog that cannot be dismissed by tapping outside offers Close
					// or the app's settings page, and both buttons leave through onBackPressed
					// with the cancel result.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.app_name);
					builder.setMessage(R.string.p_permission_storage);
					builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onBackPressed();
						}
					});
					builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.parse("package:" + getPackageName()));
							startActivity(intent);
							onBackPressed();
						}
					});
					builder.setCancelable(false).show();
				}
				break;
			case Constant.MY_PERMISSIONS_REQUST_CAMERA:  // カメラ
				// Only a granted camera permission launches the capture; a denial shows a toast
				// and the gallery stays open.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					doTakePhotoAction();
				} else {
					Toast.makeText(mContext, getString(R.string.permission_denind), Toast.LENGTH_LONG).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu inMenu) {
		getMenuInflater().inflate(R.menu.menu_custom_gallery, inMenu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem inItem) {
		
		int id = inItem.getItemId();

		switch (id) {
			case android.R.id.home:
				onBackPressed();
				return true;
				
			// The camera is refused once the pick count has reached
			// Constant.MAX_IMAGE_SELECT_COUNT, because the photo would be appended to mImageList.
			case R.id.menu_camera:  // カメラ

				// 写真の最大数チェック
				if( mImageList.size() >= Constant.MAX_IMAGE_SELECT_COUNT ) {
					Toast.makeText(mContext, getString(R.string.maximum_image_count, Constant.MAX_IMAGE_SELECT_COUNT), Toast.LENGTH_SHORT).show();
					return true;
				}

				// Without camera permission the capture starts later from
				// onRequestPermissionsResult.
				if( ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					if( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
						ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, Constant.MY_PERMISSIONS_REQUST_CAMERA);
					} else {
						ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, Constant.MY_PERMISSIONS_REQUST_CAMERA);
					}
				} else {
					doTakePhotoAction();
				}
				return true;

			case R.id.menu_select:  // done: the picked images go back with result 1
				finishActivity();
				return true;

			default:
				return super.onOptionsItemSelected(inItem);
		}
	}

	@Override
	public void onBackPressed() {
		// The cancel result carries an empty intent, so the caller receives no list; the home
		// button and both permission dialog buttons end here.
		Intent intent = new Intent();
		setResult(Constant.RESPONSE_CANCEL, intent);
		finish();
	}

	/**
	 * アクティビティ終了
	 */
	private void finishActivity() {

		ArrayList<Images> mImageListTemp = new ArrayList<>();
		for (int i = 0; i < mImageList.size(); i++) {
			if (mImageList.get(i).getThumbPath().startsWith("file://")) {
				mImageListTemp.add(mImageList.get(i));
			} else {
				mImageListTemp.add(new Images(0, 0, Utils.getFileUrl(mImageList.get(i).getThumbPath()), 0, 0, 0));
			}
		}

		Bundle extras = new Bundle();
		Intent intent = new Intent();
		// The same key the selection arrived under, so the caller reads it back the way it sent
		// it.
		intent.putExtra("image_select_item", mImageListTemp);
		setResult(Constant.RESPONSE_SUCCESS, intent);
		finish();
	}
	
	/**
	 * 写真を撮る
	 */
	private void doTakePhotoAction() {
		// The output URI is kept in a field because onActivityResult locates the photo through it,
		// not through the returned intent.
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mImageCaptureUri = Utils.createSaveBbsImage();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, Constant.PICK_FROM_CAMERA);
	}

	/**
	 * 第一引数のリストに引数のパスと一致する画像が含まれているか
	 * @param list
	 * @param photoUrl
	 * @return true: list内にURLが含まれている
	 */
	private boolean isImageContains(ArrayList<Images> list, String photoUrl) {

		// Linear, case-insensitive match on the stored path; callers pass a Utils.getFileUrl
		// result so that both sides are in the form stored by the click handler.
		for (Images e : list) {

			if (e.getThumbPath().equalsIgnoreCase(photoUrl)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * バケットIDに一致する画像を取得
	 * @param inBucketId バケットID
	 */
	public void loadImageList(int inBucketId) {

		// 初期化
		mImages.clear();
		// Closing before the new query keeps at most one cursor open.
		if( imagecursor != null ) { imagecursor.close(); }
		imagecursor = null;

		// カラム
		final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
		final String order = MediaStore.Images.Media.DATE_MODIFIED + " DESC"; // 変更日時
		// The bucket id is an int concatenated straight into the selection, so no selection
		// arguments are passed; rows come newest-modified first.
		String filter = MediaStore.Images.Media.BUCKET_ID + " = " + inBucketId;

		// カーソル
		imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, filter, null, order);

		// カーソルの取得
		imagecursor.moveToFirst();
		// moveToFirst followed by an isAfterLast loop visits each row exactly once, and column
		// indices are looked up again for every row.
		int count = imagecursor.getCount();
		if (count > 0) {
			while (!imagecursor.isAfterLast()) {

				int id = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
				int title = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int bucketId = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

				// Rows whose file URL is already picked are built with last argument 1, which
				// onBindViewHolder reads back through getIsSelected() == 1 to show the badge.
				if (isImageContains(mImageList, Utils.getFileUrl(imagecursor.getString(title)))) {
					mImages.add(new Images(imagecursor.getInt(id), imagecursor.getInt(bucketId), imagecursor.getString(title), 0, 0, 1));
				} else {
					mImages.add(new Images(imagecursor.getInt(id), imagecursor.getInt(bucketId), imagecursor.getString(title), imagecursor.getInt(0), imagecursor.getInt(0), 0));
				}

				imagecursor.moveToNext();
			}
		}

	}

	/**
	 * 画像の一覧を取得
	 */
	private void loadAllImageList() {

		// Same query as loadImageList without a bucket filter, so it returns every external image,
		// newest first, and also rebuilds the folder list.
		if( imagecursor != null ) { imagecursor.close(); }
		imagecursor = null;
		final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
		final String order = MediaStore.Images.Media.DATE_MODIFIED + " DESC"; // 変更日時

		imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, order);
		imagecursor.moveToFirst();

		if (mImages == null) {
			mImages = new ArrayList<>();
		} else {
			mImages.clear();
		}

		if (mFolder == null) {
			mFolder = new ArrayList<>();
		} else {
			mFolder.clear();
		}

		int count = imagecursor.getCount();
		if (count > 0) {
			while (!imagecursor.isAfterLast()) {

				int id = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
				int title = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int bucketName = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int bucketId = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

				// バケットリストの作成
				BucketEntry bucketEntry = new BucketEntry(imagecursor.getInt(bucketId), imagecursor.getString(bucketName), imagecursor.getString(title));
				// contains relies on BucketEntry.equals comparing only bucketId, so the first row
				// seen for a folder supplies its name and path; with newest-first order that is
				// its most recently modified image.
				if (!mFolder.contains(bucketEntry)) {
					mFolder.add(bucketEntry);
				}

				if (isImageContains(mImageList, Utils.getFileUrl(imagecursor.getString(title)))) {
					mImages.add(new Images(imagecursor.getInt(id), imagecursor.getInt(bucketId), imagecursor.getString(title), 0, 0, 1));
				} else {
					mImages.add(new Images(imagecursor.getInt(id), imagecursor.getInt(bucketId), imagecursor.getString(title), imagecursor.getInt(0), imagecursor.getInt(0), 0));
				}

				imagecursor.moveToNext();
			}
		}

	}

	/**
	 * コントロール初期化
	 */
	private void initControl() {

		// イメージ一覧取得
		loadAllImageList();

		// 画像グリッド作成
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// The grid has three columns and keeps Constant.RECYCLERVIEW_CACHE_SIZE off-screen views,
		// so scrolling back does not rebind and reload them.
		mRecyclerView.setHasFixedSize(true);
		
		mAdapter = new ImageAdapter(mImages, R.layout.layout_custom_gallery_item);
		mRecyclerView.setItemViewCacheSize(Constant.RECYCLERVIEW_CACHE_SIZE);
		mGridLayoutManager = new GridLayoutManager(this, 3);
		mRecyclerView.setLayoutManager(mGridLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setAdapter(mAdapter);

		// バケットSpinnerの作成
		mSpFolder = (Spinner) findViewById(R.id.sp_folder);
		// Labels are built after sorting mFolder, so label order and folder order match.
		mSpFolder.setVisibility(View.VISIBLE);
		ArrayList<String> folder = new ArrayList<>();

		Collections.sort(mFolder, new NameAscCompare());

		// Counts come from mImages, which loadAllImageList has just filled with every image, so a
		// folder of 12 images reads "Name (12)"; the All label added afterwards at index 0 shows
		// the full total.
		for( int i = 0; i < mFolder.size(); i++ ) {
			int imageFileCount = getBucketFileCount(mImages, mFolder.get(i).bucketId);
			folder.add(mFolder.get(i).bucketName + " (" + imageFileCount + ")");
		}

		// 「All」を先頭に追加
		folder.add(0, getString(R.string.all) + " (" + mImages.size() + ")");

		// ArrayAdapter
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseContext(), R.layout.layout_spinner_view, folder);
		adapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
		mSpFolder.setAdapter(adapter);

		// Spinner also calls this for its initial selection at position 0, which runs
		// loadAllImageList a second time.
		mSpFolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> object, View view, int position, long id) {

				// バケットリストをソート
				Collections.sort(mFolder, new NameAscCompare());

				// バケットに一致する画像の取得
				if (position > 0) {
					// Position 0 is the All label, so position 3, for example, loads the folder at
					// mFolder index 2.
					loadImageList(mFolder.get(position - 1).bucketId);
				} else {
					loadAllImageList();
				}

				// The new adapter wraps the same refilled mImages list, and setting it makes the
				// grid bind every cell again from the top.
				mAdapter = new ImageAdapter(mImages, R.layout.layout_custom_gallery_item);
				mRecyclerView.setAdapter(mAdapter);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * サムネイル取得
	 * @param inId 画像のID
	 * @return サムネイルのパス(無い場合はnull)
	 */
	private String getImageThumbnail(int inId) {

		// Looks up the MINI_KIND thumbnail row for one image id and returns the first row's file
		// path, or null when there is none; it queries a content provider and so runs on the
		// task's worker thread.
		String path = null;

		final String[] columns = {MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID};
		final Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
		String filter = MediaStore.Images.Thumbnails.IMAGE_ID + "=" + inId + " AND " + MediaStore.Images.Thumbnails.KIND + "=" + MediaStore.Images.Thumbnails.MINI_KIND;

		Cursor cursor = getContentResolver().query(uri, columns, filter, null, null);

		if( cursor != null && cursor.getCount() > 0 ) {
			cursor.moveToFirst();
			int n = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			path = cursor.getString(n);
		}
		if( cursor != null ) {
			cursor.close();
		}

		return path;
	}
	
	/**
	 * サムネイル取得AsyncTaskクラス
	 */
	public class GetThumbnailImageTask extends AsyncTask<Object, Void, Boolean> {
		/**
		 * id is the MediaStore image id, path is the full image file, and thumbPath is filled in
		 * the background and read in onPostExecute.
		 */
		private int id;
		private String path;
		private ImageView imgView;
		private String thumbPath;

		GetThumbnailImageTask(int inId, String inPath, ImageView inImgView) {
			id = inId;
			path = inPath;
			imgView = inImgView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The placeholder hides the previous image of a recycled view until the new thumbnail
			// arrives. The view remembers its newest task, so an older one that ends later shows nothing.
			imgView.setImageResource(R.drawable.default_image);
			imgView.setTag(this);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// バックグランド処理
			thumbPath = getImageThumbnail(id);    // サムネイル取得

			// The result is always true; onPostExecute decides from thumbPath alone.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if( imgView.getTag() != this ) { return; }

			if (thumbPath != null) {
				// The thumbnail file is used only if it exists on disk; otherwise the full image
				// is shown.
				if( new File(thumbPath).exists() ) {
					try {
						// The source image's EXIF orientation is written into the thumbnail file,
						// so the thumbnail carries the same orientation tag; an IOException is
						// only logged and the thumbnail is still displayed.
						ExifInterface exif = new ExifInterface(path);
						String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

						if( exifOrientation != null ) {
							final ExifInterface thumbExif = new ExifInterface(thumbPath);
							thumbExif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
							thumbExif.saveAttributes();
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

					// All three display paths use the shared loader, options and listener from
					// PlayStoreApplication, and differ only in which file URL they pass.
					PlayStoreApplication.getImageLoader().displayImage(Utils.getFileUrl(thumbPath), imgView, PlayStoreApplication.options, PlayStoreApplication.animateFirstCenterCropListener);
				} else {
					PlayStoreApplication.getImageLoader().displayImage(Utils.getFileUrl(path), imgView, PlayStoreApplication.options, PlayStoreApplication.animateFirstCenterCropListener);
				}
			} else {
				PlayStoreApplication.getImageLoader().displayImage(Utils.getFileUrl(path), imgView, PlayStoreApplication.options, PlayStoreApplication.animateFirstCenterCropListener);
			}
		}
	}

	/**
	 * getItemCount uses mData, while binding and clicks read the outer mImages and mImageList
	 * directly; both refer to the same list.
	 */
	public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
		private int mItemResource;
		private ArrayList<Images> mData;

		public ImageAdapter(ArrayList<Images> data, int itemResource) {
			mData = data;
			mItemResource = itemResource;
		}

		@Override
		public int getItemCount() {
			return mData.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			final ImageView ivImage = holder.getIvImage();
			final ImageView ivSelect = holder.getIvSelect();
			final TextView tvCount = holder.getTvCount();

			// The ImageView id remembers the position it last showed. A changed position clears
			// isDraw so a new thumbnail load starts, while a rebind for a selection change keeps
			// the current image.
			if( ivImage.getId() != position ) {
				holder.isDraw = false;
			}
			ivImage.setId(position);

			if( mImages.get(position).getIsSelected() == 1 ) {
				ivSelect.setVisibility(View.VISIBLE);
				tvCount.setVisibility(View.VISIBLE);

				// The index of the matching URL in mImageList gives the badge, so the third pick
				// shows 3.
				for( int index = 0; index < mImageList.size(); index++ ) {
					if( mImageList.get(index).getThumbPath().equalsIgnoreCase(Utils.getFileUrl(mImages.get(position).getThumbPath())) ) {
						if( !isImageMultiSelect ) {
							// 単一画像選択
							tvCount.setText("");
							ivSelect.setImageResource(R.drawable.select_box);
						} else {
							tvCount.setText(Integer.toString(index + 1));
							ivSelect.setImageResource(R.drawable.select_number_box);
						}
					}
				}
			} else {
				ivSelect.setVisibility(View.GONE);
				tvCount.setVisibility(View.GONE);
				tvCount.setText("");
			}

			if( !holder.isDraw ) {
				ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
				// THREAD_POOL_EXECUTOR runs the lookups for several cells in parallel rather than
				// one after another on AsyncTask's default serial executor.
				new GetThumbnailImageTask(mImages.get(position).getId(), mImages.get(position).getThumbPath(), ivImage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			holder.isDraw = true;
		}

		@Override
		public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(mItemResource, viewGroup, false);

			return new ViewHolder(v);
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			/**
			 * isDraw is true once a thumbnail load has started for the position this holder shows.
			 */
			public boolean isDraw = false;
			/**
			 * One toast per holder, reused so that repeated taps at the limit update its text
			 * instead of stacking new toasts.
			 */
			Toast mToast = null;
			private final ImageView imageview;
			private final ImageView select;
			private final TextView count;

			public ViewHolder(View v) {
				super(v);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// getPosition gives the holder's position at the time of the tap, which
						// indexes mImages.
						if( mImages.get(getPosition()).getIsSelected() == 0 ) {     // 画像選択

							if( isImageMultiSelect ) {

								// The limit applies only in multi-select mode; single-select
								// always replaces the one pick.
								if( mImageList.size() >= Constant.MAX_IMAGE_SELECT_COUNT ) {

									if( mToast == null ) {
										mToast = Toast.makeText(mContext, getString(R.string.maximum_image_count, Constant.MAX_IMAGE_SELECT_COUNT), Toast.LENGTH_SHORT);
									} else {
										mToast.setText(getString(R.string.maximum_image_count, Constant.MAX_IMAGE_SELECT_COUNT));
									}
									mToast.show();
									return;
								}
								mImages.get(getPosition()).setIsSelected(1);
								mImageList.add(new Images(mImages.get(getPosition()).getId(), 0, Utils.getFileUrl(mImages.get(getPosition()).getThumbPath()), 0, 0, 0));
							} else {
								// Cells holding the old selection are marked changed before the
								// list is cleared. Every flag is then reset, so their later rebind
								// hides the old badge and only the tapped cell stays selected.
								for (int i=0; i<mImages.size();i++){
									if(isImageContains(mImageList, Utils.getFileUrl(mImages.get(i).getThumbPath()))) {
										ImageAdapter.this.notifyItemChanged(i);
									}
								}
								mImageList.clear();
								for (int i=0; i<mImages.size();i++){
									mImages.get(i).setIsSelected(0);
								}
								mImages.get(getPosition()).setIsSelected(1);
								String path = mImages.get(getPosition()).getThumbPath();
								// Only an upper-case .MP4 ending is rewritten, and only in
								// single-select mode; other names keep their case.
								if( mImages.get(getPosition()).getThumbPath().endsWith(".MP4") ) {
									path = path.replace(".MP4", ".mp4");
								}
								mImageList.add(new Images(mImages.get(getPosition()).getId(), 0, Utils.getFileUrl(path), 0, 0, 0));
							}

							// The tapped cell's badge is updated directly instead of waiting for a
							// rebind.
							select.setVisibility(View.VISIBLE);
							count.setVisibility(View.VISIBLE);

							for( int i = 0; i < mImageList.size(); i++ ) {
								if( mImageList.get(i).getThumbPath().equalsIgnoreCase(Utils.getFileUrl(mImages.get(getPosition()).getThumbPath())) ) {

									if( !isImageMultiSelect ) {
										// 単一画像選択
										count.setText("");
										select.setImageResource(R.drawable.select_box);
									} else {
										count.setText(Integer.toString(i + 1));
										select.setImageResource(R.drawable.select_number_box);
									}
								}
							}

						} else {     // 画像選択解除

							// Every entry whose URL matches, ignoring case, is removed from the
							// picks.
							mImages.get(getPosition()).setIsSelected(0);
							for( int i = 0; i < mImageList.size(); i++ ) {
								if( mImageList.get(i).getThumbPath().equalsIgnoreCase(Utils.getFileUrl(mImages.get(getPosition()).getThumbPath())) ) {
									mImageList.remove(i);
								}
							}

							select.setVisibility(View.GONE);
							count.setVisibility(View.GONE);
							count.setText("");

							// The remaining picked cells are rebound so their numbers close the
							// gap; removing pick 2 of 3 turns badge 3 into 2.
							for (int i=0; i<mImages.size();i++){
								if(isImageContains(mImageList, Utils.getFileUrl(mImages.get(i).getThumbPath()))) {
									ImageAdapter.this.notifyItemChanged(i);
								}
							}
						}
					}
				});
				// The click listener reads these views, so they are assigned here in the
				// constructor.
				imageview = (ImageView) v.findViewById(R.id.thumbImage);
				select = (ImageView) v.findViewById(R.id.iv_select);
				count = (TextView) v.findViewById(R.id.tv_count);
			}

			public ImageView getIvImage() {
				return imageview;
			}

			public ImageView getIvSelect() {
				return select;
			}

			public TextView getTvCount() {
				return count;
			}
		}
	}


	/**
	 * バケット内のファイル数を返す
	 *
	 */
	private static int getBucketFileCount(ArrayList<Images> list, int bucketId) {

		// Linear scan over the list, so building all spinner labels takes folders times images
		// steps.
		int count = 0;
		int size = list.size();

		for( int i = 0; i < size; i++ ) {
			if( list.get(i).getBucketId() == bucketId ) {
				count++;
			}
		}

		return count;
	}

	/**
	 * 名前の昇順コンパレータ
	 *
	 */
	static class NameAscCompare implements Comparator<BucketEntry> {
		/**
		 * String.compareTo is case-sensitive, so upper-case names sort before lower-case ones.
		 */
		@Override
		public int compare(BucketEntry object1, BucketEntry object2) {
			return object1.bucketName.compareTo(object2.bucketName);
		}
	}

	/**
	 * アクションバー初期化(処理なし)
	 */
	private void initActionbar() {
	}

	/**
	 * バケットエントリ
	 *
	 */
	private static class BucketEntry {
		/**
		 * equals and hashCode use only bucketId, so entries with the same id count as one folder
		 * whatever their name or path.
		 */
		public int bucketId;
		public String bucketName;
		public String bucketPath;

		public BucketEntry(int inBucketId, String inName, String inPath) {

			bucketId = inBucketId;
			bucketName = inName;
			bucketPath = inPath;
		}

		@Override
		public int hashCode() {
			return bucketId;
		}

		@Override
		public boolean equals(Object o) {

			if ( !(o instanceof BucketEntry)) {
				return false;
			}

			BucketEntry bucket = (BucketEntry) o;
			return (this.bucketId == bucket.bucketId);
		}
	}
}
