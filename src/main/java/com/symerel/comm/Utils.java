package com.symerel.comm;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;

/**
 * 常用工具: toasts, JSON and image loading.
 */
public final class Utils {

	private Utils() {
	}

	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * gson.fromJson(json, type), or null when the body is not JSON of that shape (an error page,
	 * say), as for an empty body: the callers show their failure for null.
	 */
	public static <T> T fromJson(Gson gson, String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			Log.e("Utils", "not the expected JSON: " + json, e);
			return null;
		}
	}

	/**
	 * Must run before any screen loads an image: the adapters call ImageLoader.getInstance()
	 * directly.
	 */
	public static void initImageLoader(Context context) {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * Loads url into view. defaultRes (0 for none) shows while loading, for an empty url and on
	 * failure. A target width above 0 rounds the corners by an eighth of it.
	 */
	public static void loadRoundCornerIcon(ImageView view, String url, int targetWidth, int defaultRes) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisc(true);
		if (targetWidth > 0) {
			builder.displayer(new RoundedBitmapDisplayer(targetWidth / 8));
		}
		ImageLoader.getInstance().displayImage(url, view, builder.build());
	}

	/**
	 * The same for full-size pictures: never rounded.
	 */
	public static void loadRoundCornerIcon1(ImageView view, String url, int targetWidth, int defaultRes) {
		loadRoundCornerIcon(view, url, 0, defaultRes);
	}
}
