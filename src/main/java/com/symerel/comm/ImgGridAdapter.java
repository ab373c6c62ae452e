/*
 * Grid adapter that shows one local image file per entry of a list of paths, loading each through
 * Universal Image Loader with a shared placeholder and memory and disk caching. Each getView call
 * reuses or inflates a row, then checks an orientation read from the filePath field, and only
 * loads the image when that orientation is 0. The filePath field is set by the private helpers
 * that name and write a JPEG to external storage, so the orientation check depends on what those
 * helpers last stored.
 */
package com.symerel.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.symerel.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImgGridAdapter extends BaseAdapter {

	private Context context;
	private List<String> childList;
	/**
	 * Icon size in pixels for 48 density-independent pixels, e.g. 96 at a density of 2.0.
	 */
	private int ICON_TARGET_WITDH;
	/**
	 * Orientation computed by the latest getView call; it is shared across rows, so it only holds
	 * the value for the row bound most recently.
	 */
	int digree = 0;
	private String filePath = "";

	public ImgGridAdapter(Context context, List<String> childList) {
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;

		ICON_TARGET_WITDH = (int) (48 * density);

		this.childList = childList;
	}

	@Override
	public int getCount() {
		return childList.size();
	}

	@Override
	public Object getItem(int item) {
		return childList.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.img_gridview_item, null);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.itemImage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The orientation comes from the filePath field, not from childList.get(position), so
		// every row gets the same result, and any non-zero result means no image is requested for
		// the row.
		digree = getOrientation();
		viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (digree == 0) {
			ImageLoader.getInstance().displayImage("file://"+childList.get(position), viewHolder.img,
					getImageLoaderInstance());
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView img;
	}

	/**
	 * Builds a fresh options object on each call: one drawable serves as the loading,
	 * empty-address and failure image, and results are cached both in memory and on disk.
	 */
	protected DisplayImageOptions getImageLoaderInstance() {
		DisplayImageOptions.Builder build_config = new DisplayImageOptions.Builder();
		build_config.showImageOnLoading(R.drawable.work_report_phone_icon)
				.showImageForEmptyUri(R.drawable.work_report_phone_icon)
				.showImageOnFail(R.drawable.work_report_phone_icon);
		build_config.cacheInMemory(true).cacheOnDisc(true);
		return build_config.build();
	}

	/**
	 * 获取图片方向
	 * 
	 * @return
	 */
	private int getOrientation() {
		// Reads the EXIF orientation tag of the file at filePath and converts it to clockwise
		// degrees; an unreadable file, a missing tag (default 0), or flipped and undefined values
		// all give 0.
		ExifInterface exifInterface = null;

		try {
			exifInterface = new ExifInterface(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int digree = 0;
		if (exifInterface != null) {
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 0);
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				digree = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				digree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				digree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				digree = 270;
				break;
			}
		}
		return digree;
	}

	private String getPhotoFileName() {
		// Names the file after the current time to the second, so two calls within the same second
		// yield the same path; the path is also stored in filePath as a side effect.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'imge_'yyyyMMddHHmmss");
		filePath = Environment.getExternalStorageDirectory() + "/"
				+ dateFormat.format(date) + ".jpg";
		return filePath;
	}

	/**
	 * bitmap To path
	 * 
	 * @param mBitmap
	 */
	private void bitMapToFilePath(Bitmap mBitmap) {
		// Writes the bitmap as a JPEG at quality 100 to a new time-named file and records its path
		// in filePath; on an I/O failure filePath still holds the generated name, and the stream
		// is closed in finally either way.
		FileOutputStream fos = null;
		try {
			File file = new File(getPhotoFileName());
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			filePath = file.getPath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes a file down to roughly maxSize on its longer side by first reading only the bounds,
	 * then choosing a power-of-two inSampleSize; returns null if the file cannot be opened.
	 */
	public static Bitmap decodeFile(String path, int maxSize) {
		FileInputStream fis = null;
		Bitmap b = null;
		File f = new File(path);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			int scale = 1;
			if (options.outHeight > maxSize
					|| options.outWidth > maxSize) {
				// The exponent is log base 2 of the longer side over maxSize, rounded: 400 px with
				// maxSize 100 gives log2(4)=2, scale 4, so 100 px; 250 px gives log2(2.5)≈1.32,
				// rounded to 1, scale 2, so 125 px, slightly over maxSize.
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(maxSize
								/ (double) Math.max(options.outHeight,
										options.outWidth))
								/ Math.log(0.5)));
			}

			// The bounds-only mode must be switched off before the real decode, or decodeStream
			// would again return no bitmap and only fill in the dimensions.
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			fis = new FileInputStream(f);

			b = BitmapFactory.decodeStream(fis, null, options);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

}
