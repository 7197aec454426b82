package com.welrelio.apps.playstoreno2.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welrelio.apps.playstoreno2.main.IntroActivity;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the screens: server and file URLs, device information, the date fields
 * of the stored quiet-hours values, storage paths and the image loader's display listeners.
 */
public class Utils {
	private static final String DEVICE_PREFERENCES_ID = "DEVICE_INFO";
	private static final String KEY_UNIQUE_ID = "unique_id";
	private static final String APP_FOLDER = "PlayStoreNo2";

	private Utils() {
	}

	/**
	 * A server-relative path becomes an address under ParserInfo.SERVER_URL_WEB. An address that
	 * already has a scheme is returned as it is, and an empty path gives "".
	 */
	public static String getWebUrl(String path) {
		return joinUrl(ParserInfo.SERVER_URL_WEB, path);
	}

	public static String getTalkWebUrl(String path) {
		return joinUrl(ParserInfo.SERVER_TALK_URL_WEB, path);
	}

	private static String joinUrl(String base, String path) {
		if (TextUtils.isEmpty(path))
			return "";
		if (path.startsWith("http://") || path.startsWith("https://"))
			return path;
		while (path.startsWith("/"))
			path = path.substring(1);
		return base + path;
	}

	/**
	 * "/storage/a.jpg" gives "file:///storage/a.jpg".
	 */
	public static String getFileUrl(String absPath) {
		if (absPath != null && absPath.startsWith("file://"))
			return absPath;
		return "file://" + absPath;
	}

	/**
	 * ANDROID_ID, or when that is empty a UUID made once and kept in preferences, so the value
	 * stays the same across calls and restarts.
	 */
	public static synchronized String getUniqueID(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(id))
			return id;

		SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFERENCES_ID, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_UNIQUE_ID, "");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_UNIQUE_ID, id).commit();
		}
		return id;
	}

	/**
	 * The first IPv4 address that is not a loopback address, or "" when there is none.
	 */
	public static String getLocalIpAddressString() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifiManager.getConnectionInfo().getMacAddress();
			return mac != null ? mac : "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName != null ? info.versionName : "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Asks the launcher to show count on the app icon. Launchers that do not know the broadcast
	 * ignore it.
	 */
	public static void updateIconBadge(Context context, int count) {
		try {
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", count);
			intent.putExtra("badge_count_package_name", context.getPackageName());
			intent.putExtra("badge_count_class_name", IntroActivity.class.getName());
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The input is "yyyy-M-d H:m:ss", unpadded, with hour 24 for midnight. "0000-00-00 08:00:00"
	 * gives "AM 8:00" and "0000-00-00 24:00:00" gives "AM 12:00".
	 */
	public static String getTime12HourFormat(String dt) {
		int hour = Integer.parseInt(getHour(dt)) % 24;
		int minute = Integer.parseInt(getMinute(dt));
		int hour12 = (hour % 12 == 0) ? 12 : hour % 12;
		return String.format(Locale.US, "%s %d:%02d", hour < 12 ? "AM" : "PM", hour12, minute);
	}

	/**
	 * The same input as getTime12HourFormat, as "HH:mm". Hour 24 gives "00".
	 */
	public static String getTime24HourFormat(String dt) {
		int hour = Integer.parseInt(getHour(dt)) % 24;
		int minute = Integer.parseInt(getMinute(dt));
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	public static String getYear(String dt) {
		return getDateField(dt, 0);
	}

	public static String getMonth(String dt) {
		return getDateField(dt, 1);
	}

	public static String getDay(String dt) {
		return getDateField(dt, 2);
	}

	public static String getHour(String dt) {
		return getDateField(dt, 3);
	}

	public static String getMinute(String dt) {
		return getDateField(dt, 4);
	}

	private static String getDateField(String dt, int index) {
		return dt.trim().split("[\\s-:]")[index];
	}

	public static float convertDpToPixel(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static boolean isValidPhoneNumber(String number) {
		return !TextUtils.isEmpty(number) && Patterns.PHONE.matcher(number).matches();
	}

	/**
	 * A time stamp such as "20240131_235959123", for file names.
	 */
	public static String getDateFilename() {
		return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
	}

	/**
	 * The app's folder on external storage, created if missing. It ends with "/".
	 */
	public static String getExternalStorageAppPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * A negative size means the size is unknown, which is let through.
	 */
	public static boolean isAvailableUseSDcard(long bytes) {
		if (bytes < 0)
			return true;
		return Environment.getExternalStorageDirectory().getUsableSpace() >= bytes;
	}

	/**
	 * A new file Uri in the app folder for the camera to write the photo to.
	 */
	public static Uri createSaveBbsImage() {
		return Uri.fromFile(new File(getExternalStorageAppPath() + "bbs_" + getDateFilename() + ".jpg"));
	}

	/**
	 * Fades an image in the first time its URI is shown in this process.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view != null) {
				onLoaded((ImageView) view, loadedImage);
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(view, 500);
					displayedImages.add(imageUri);
				}
			}
		}

		protected void onLoaded(ImageView imageView, Bitmap loadedImage) {
		}
	}

	public static class AnimateFirstCenterCropDisplayListener extends AnimateFirstDisplayListener {
		@Override
		protected void onLoaded(ImageView imageView, Bitmap loadedImage) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	public static class AnimateFirstRoundDisplayListener extends AnimateFirstDisplayListener {
		@Override
		protected void onLoaded(ImageView imageView, Bitmap loadedImage) {
			imageView.setImageDrawable(new RoundedAvatarDrawable(loadedImage));
		}
	}
}
