/*
 * Lets the signed-in user edit a nickname and password and optionally a new avatar, then uploads
 * them and returns to the caller. Stored nickname, password and user id prefill the form in
 * initView. Tapping the avatar area opens a chooser that launches either the camera or a gallery
 * picker. onActivityResult scales the returned image down toward limit pixels, writes a JPEG copy
 * to external storage and records its path in filePath and images. submitData validates the fields
 * and posts, choosing the image or no-image request by whether filePath is set, and connReceiver
 * hands the reply to parseJsonData, which on success saves the new values and finishes with result
 * code 2.
 */
package com.symerel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.symerel.comm.SPreferencesUtils;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonCenterActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "PersonCenterActivity";

	private TextView myNameText, submitBtn;
	private ImageView headImg;
	private RelativeLayout headLayout;
	private ProgressDialog mDialog;
	private ImageView backImg;
	/**
	 * Path of the image a submit will upload; null means the no-image request is sent. It is set
	 * before the camera launches, replaced by the scaled copy after a pick, and reset to
	 * lastChosen() when a capture or pick is abandoned.
	 */
	private String filePath = null;
	private String name;
	private String password;
	private String userId;
	private Bitmap photo;
	private EditText nameEdit, pwdEdit;
	private String userHeadUrl;
	/**
	 * Holds at most one path, the last image that was actually taken or picked, because every add
	 * is preceded by clear.
	 */
	private List<String> images = new ArrayList<String>();
	public static final int NONE = 0;
	/**
	 * Request code used for the gallery pick; PHOTO_GRAPH is the camera request.
	 */
	public static final int PHOTO_ZOOM = 2;
	public static final int PHOTO_RESULT = 3;// 结果
	public static final int PHOTO_GRAPH = 4;// 拍照
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Upper bound in pixels for an image side, used by both decodeFile and photoZoom.
	 */
	private static final int limit = 1024;// 压缩后最大尺寸
	/**
	 * Caller-supplied value from the 'id' extra, echoed back in the result intent on a successful
	 * submit; it stays -1 when the extra is absent.
	 */
	private int id = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center);
		initView();
	}

	private void initView() {
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		backImg =  (ImageView) findViewById(R.id.return_btn);
		headImg =  (ImageView) findViewById(R.id.head_img);
		backImg.setOnClickListener(this);
		myNameText =  (TextView) findViewById(R.id.user_name);
		nameEdit =  (EditText) findViewById(R.id.user_name_edit);
		pwdEdit =  (EditText) findViewById(R.id.person_pwd_edit);
		submitBtn =  (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		// Prefill from stored preferences; the user id is not editable here but is sent with every
		// submit.
		name = SPreferencesUtils.getName(this, "nickname");
		password = SPreferencesUtils.getName(this, "pwd");
		userId = SPreferencesUtils.getName(this, "userId");
		if (name != null) {
			nameEdit.setText(name);
			myNameText.setText(name);
		}
		if (password != null) {
			pwdEdit.setText(password);
		}
		Bundle bundle = getIntent().getExtras();
		// The avatar is loaded from the URL the caller passes; without that extra the layout's
		// default image stays.
		if (bundle != null && bundle.containsKey("userHeadUrl")) {
			userHeadUrl = bundle.getString("userHeadUrl");
			Utils.loadRoundCornerIcon(headImg, userHeadUrl, 0,
					R.drawable.head_default);
		}
		if (bundle != null && bundle.containsKey("id")) {
			id = bundle.getInt("id");
		}
	}

	
	 private void displayImg(Bitmap mBitmap) {
	    	headImg.setImageBitmap(mBitmap);
	    }

	private void submitData() {
		// Because of trim(), a field of only spaces counts as empty and blocks the submit with a
		// toast.
		name = nameEdit.getText().toString().trim();
		if (name == null || "".equals(name)) {
			Utils.showLongToast(PersonCenterActivity.this, getString(R.string.nick_no));
			return;
		}
		password = pwdEdit.getText().toString().trim();
		if (password == null || "".equals(password)) {
			Utils.showLongToast(PersonCenterActivity.this, getString(R.string.pwd_no));
			return;
		}
		// The progress dialog is shown before the request and dismissed by connReceiver on either
		// outcome.
		showDialog(PersonCenterActivity.this);
		postsaveInfoData();
	}

	private void postsaveInfoData() {
		if (filePath != null) {
			URLConnectionwrapper.postsaveInfoData(PersonCenterActivity.this, connReceiver, userId, filePath, name, password);
		} else {
			URLConnectionwrapper.postsaveInfoNoimgData(PersonCenterActivity.this, connReceiver, userId, null, name, password);
		}
	}

	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		// A null or empty body dismisses the dialog but shows nothing and leaves the screen open.
		public void onRequestOk(String result) {
			dissmiss();
			if (result != null && result.length() > 0) {
				parseJsonData(result);
				Log.d(TAG, "json: " + result);
			}
		}

		public void onRequestError(String result) {
			dissmiss();
			Utils.showLongToast(PersonCenterActivity.this, "提交失败！");
		}

	};

	private void parseJsonData(final String jsonData) {
		Gson gson = new Gson();
		Result resultInfo = Utils.fromJson(gson, jsonData, Result.class);
		if (resultInfo == null) {
			Utils.showLongToast(this, "提交失败！");
			Log.e(TAG, "onRequestOk(), but userInfo result from JSON is null");
		} else {
			// Only 1 is treated as success; 0 shows a failure toast and any other value does
			// nothing.
			switch (resultInfo.result) {
			case 0: //0,失败
				Utils.showLongToast(this, "提交失败！");
				break;
			case 1: //1,成功
				Utils.showLongToast(this, "提交成功！");
				// Saving under the same keys initView reads makes the next visit prefill the new
				// values.
				SPreferencesUtils.saveName(this, "nickname", name);
				SPreferencesUtils.saveName(this, "pwd", password);
				Intent intent = new Intent();
				intent.putExtra("id",id);
				// Result code 2 carries the echoed id back so the caller can tell which entry was
				// edited.
				setResult(2, intent);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;
			}

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	private void dissmiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			goBack();
			break;
		case R.id.submit_btn://提交数据
			submitData();
			break;
		case R.id.head_layout://选择照片
			doPickPhotoAction();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so goBack() runs with the slide animation; other keys take the
		// default path.
		boolean isBacked = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			isBacked = true;
			break;
		default:
			isBacked = super.onKeyDown(keyCode, event);
			break;
		}
		return isBacked;
	}

	private void goBack() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch first hides the soft keyboard and is then dispatched normally, so tapping
		// outside the edit fields closes it.
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (m.isActive()) {  
			m.hideSoftInputFromWindow(PersonCenterActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
        }  
		return super.dispatchTouchEvent(ev);
	}
	
    /**
     * 选择图片来源，拍照或从相册中获取
     */
    private void doPickPhotoAction() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = getString(R.string.broke_news_return);
		String[] choices = new String[2];
		choices[0] = getString(R.string.take_photo); // 拍照
		choices[1] = getString(R.string.pick_photo); // 从相册中选择
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(R.string.attachToContact);
		// No item is preselected (-1); index 0 opens the camera and index 1 the gallery, and the
		// dialog closes either way.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0: // 拍照
							String status = Environment.getExternalStorageState();
							// The camera writes into a file under external storage, so capture is
							// refused with a toast when that storage is not mounted.
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								doTakePhoto();
							} else {
								Toast.makeText(PersonCenterActivity.this,
										getString(R.string.no_sdcard),
										Toast.LENGTH_LONG).show();
							}
							break;
						case 1: // 从相册中选择
							doPickPhotoFromGallery();
							break;
						}
					}
				});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()  {
	        	public void onClick(DialogInterface dialog, int id)  {
	            	dialog.dismiss();
				}
			});
		AlertDialog pickPhotoDialog = builder.create();
		pickPhotoDialog.show();
	}
    /*** 从相册中取图片*/
    private void doPickPhotoFromGallery() {
    	Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
		// The chosen content URI comes back in onActivityResult under PHOTO_ZOOM.
		startActivityForResult(intent,  PHOTO_ZOOM);
	}
    /*** 拍照获取图片 */
    protected void doTakePhoto() {
    	// filePath is set before launch because the camera writes its full image there through
    	// EXTRA_OUTPUT, and onActivityResult reads it back from this path.
    	filePath =  getPhotoFileName();
    	try {    		
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
            startActivityForResult(intent, PHOTO_GRAPH);
        } catch (ActivityNotFoundException e) {
            filePath = lastChosen(); // 没有相机：仍用上次选中的图片
        } catch (Exception e) {
            return;
        }
    }

    /** The picture chosen last, the one a submit uploads; null when none was chosen. */
    private String lastChosen() {
        return images.isEmpty() ? null : images.get(0);
    }

    private String getPhotoFileName() {
        // Names have only one-second resolution, so two calls in the same second yield the same
        // path and the later write replaces the earlier file.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'imge_'yyyyMMddHHmmss");
        return Environment.getExternalStorageDirectory() + "/" + dateFormat.format(date) + ".jpg";
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//region 拍照
		if (requestCode == PHOTO_GRAPH) {
			if (resultCode != RESULT_OK) {
				// 没有拍照：照片文件没有写出，仍用上次选中的图片
				filePath = lastChosen();
				return;
			}
			// When the camera also returns a bitmap in the 'data' extra, it is scaled; if
			// photoZoom produced a new bitmap, it is written to a fresh file and filePath moves to
			// that copy, otherwise the file the camera wrote at filePath is used as is.
			if (data != null) {
				try {
					photo = (Bitmap) data.getExtras().get("data");
					
					Bitmap resizeBmp = photoZoom(photo);

					if (resizeBmp != photo) {
						bitMapToFilePath(resizeBmp);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Whatever path results becomes the single remembered choice and is decoded from disk
			// for the preview.
			images.clear();
			images.add(filePath);
			displayImg(BitmapFactory.decodeFile(filePath));
		}
		//endregion
		//region 相册
		if (requestCode == PHOTO_ZOOM) {
			if (data != null) {
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// 查询媒体库中所选图片的路径
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				// 图片路径所在列的索引
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				if (cursor.moveToFirst()) {
					// 最后根据索引值获取图片路径
					filePath = cursor.getString(column_index);
					// The picked file is downsampled and rewritten as a new JPEG, so after a
					// successful write filePath points at the copy rather than the gallery
					// original.
					Bitmap resizeBmp = decodeFile(filePath, limit);
					if (resizeBmp == null) {
						// 不是能打开的图片：仍用上次选中的图片
						filePath = lastChosen();
						return;
					}
					bitMapToFilePath(resizeBmp);
					images.clear();
					images.add(filePath);

					displayImg(resizeBmp);

				}
			}

		}

	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100 into a new time-stamped file under external
	 * storage and points filePath at it only once the write and flush succeed; on an I/O failure
	 * the stack trace is printed and filePath keeps its previous value.
	 */
	private void bitMapToFilePath(Bitmap mBitmap) {
    	FileOutputStream fos = null;
		try {
			File file = new File(getPhotoFileName());
			if(!file.exists()){
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			filePath = new File(file.getPath()).toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (fos != null)
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
    
    /**
     * Decodes the file downsampled by a power of two so its longer side lands near imageMaxSize;
     * returns null when the file cannot be opened or decoded.
     */
    public static Bitmap decodeFile(String path, int imageMaxSize) {
		Bitmap b = null;
		FileInputStream fis = null;
		try {
			File f = new File(path);
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixel memory.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);

			double ratio = 1;
			// The exponent is the rounded log base 0.5 of imageMaxSize over the longer side. For
			// 4000x3000 with 1024: 1024/4000 = 0.256, and log(0.256)/log(0.5) is about 1.97, which
			// rounds to 2, so inSampleSize is 4 and the result is about 1000x750. Rounding can
			// leave an image above the limit: a 1400-pixel side gives about 0.45, which rounds to
			// 0, so the sample size is 1.
			if ((o.outHeight > imageMaxSize) || (o.outWidth > imageMaxSize)) {
				ratio = Math.pow(
						2,
						(int) Math.round(Math.log(imageMaxSize
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));
			}

			o.inJustDecodeBounds = false;
			o.inSampleSize = (int) ratio;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o);

		} catch (FileNotFoundException k) {
			k.printStackTrace();
		}finally {
			if (fis!=null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return b;
	}
    
    private Bitmap photoZoom(Bitmap bitmap) {
		float scaleWidth = 1;
	    float scaleHeight = 1;
	    // A bitmap below limit on both sides comes back as the same object, which onActivityResult
	    // checks by identity to skip rewriting.
	    if (bitmap.getWidth() < limit && bitmap.getHeight() < limit) {
	    	return bitmap;
	    }
	    if (bitmap.getWidth() > limit) {
	    	scaleWidth = limit / (float)bitmap.getWidth();
	    }
	    if (bitmap.getHeight() > limit) {
	    	scaleHeight = limit / (float)bitmap.getHeight();
	    }
	    // 计算出这次要缩小或放大的比例  
	    Matrix matrix = new Matrix();
	    // Both axes use the smaller factor, so the aspect ratio is kept and the longer side ends
	    // at limit. For example, 2048x1536 gives 0.5 and 0.667, so 0.5 is used and the result is
	    // 1024x768.
	    matrix.postScale(Math.min(scaleWidth, scaleHeight), Math.min(scaleWidth, scaleHeight));// 长和宽按同一比例缩小  
	    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  
	            bitmap.getHeight(), matrix, true);  
	}
  
}
