/*
 * Lets the user write a topic with a title, body text and up to five local image paths, then posts
 * it to the server under the typeId passed in the launching intent. Images arrive three ways: from
 * the camera, which writes to a path generated and saved in preferences; from PhotoActivity as a
 * string array; or from the system gallery, where the picture is downscaled and copied to a new
 * JPEG. Every addition rebuilds the grid adapter over the shared images list. Releasing shows a
 * progress dialog and calls one of two URLConnectionwrapper posts, depending on whether images
 * exist. Both request receivers dismiss the dialog and hand any reply to parseJsonData.
 */
package com.symerel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.symerel.comm.ImgGridAdapter;
import com.symerel.comm.SPreferencesUtils;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Result;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ReleaseTopicActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "ReleaseTopicActivity";
	private TextView releaseBtn;
	private EditText topicEdit;
	private EditText contentEdit;
	private ImageView backImg,addImgView;
 
	private GridView gridView;
	private ImgGridAdapter adapter;

	private LinearLayout noDataLayout;
	/**
	 * Title and content are read from the edit fields only when the release button is clicked, and
	 * the post methods send these stored copies. userId is read again at that click.
	 */
	private String title,content,communityId,userId;
	private ProgressDialog mDialog;
	
	private String typeId;
	/**
	 * Static, so every instance shares one preferences handle; it is reassigned in each initView.
	 */
	private static SharedPreferences sp;
	/**
	 * Largest side in pixels that gallery images are reduced to before they are saved and
	 * uploaded.
	 */
	private static final int limit = 1024;
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int PHOTO_ZOOM = 2;
	public static final int PHOTO_RESULT = 3;
	public static final int PHOTO_GRAPH = 4;
	private Bitmap photo;
	/**
	 * Path of the photo being taken or copied; it stays empty until a camera shot or gallery copy
	 * sets it.
	 */
	private String filePath="";
	public static final int NONE = 0;
	private int digree = 0;

/**
 * Local file paths of the attached images, in the order added; the click and result checks keep it
 * at five or fewer entries.
 */
private List<String> images = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_topic);
		initView();
	}

	private void initView() {
		
		communityId=SPreferencesUtils.getName(this, "communityId");
	    userId=SPreferencesUtils.getName(this, "userId");
	    
	    // typeId stays null when the launching intent has no "typeId" extra, and the post methods
	    // then send null.
	    Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			if(bundle.containsKey("typeId")){
				typeId=this.getIntent().getExtras().getString("typeId");
			}
		}
		
		releaseBtn=(TextView)findViewById(R.id.release_btn);	
		
		topicEdit=(EditText)findViewById(R.id.topic_title);
		contentEdit=(EditText)findViewById(R.id.content);
		backImg=(ImageView)findViewById(R.id.return_btn);
		addImgView=(ImageView)findViewById(R.id.photograph_img);
		
		
		backImg.setOnClickListener(this);
		releaseBtn.setOnClickListener(this);
		addImgView.setOnClickListener(this);
	
		noDataLayout=(LinearLayout)findViewById(R.id.no_resource_view1);
		gridView =  (GridView)findViewById(R.id.gridView);
		sp = getSharedPreferences("sp_tmpfile", Context.MODE_PRIVATE);
	
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Hides the soft keyboard on every touch anywhere in the window, then passes the event on
		// so the touched view still receives it.
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (m.isActive()) {
	        m.hideSoftInputFromWindow(
	        		getWindow().getDecorView().getWindowToken(),
	                InputMethodManager.HIDE_NOT_ALWAYS);
	    }
		return super.dispatchTouchEvent(ev);
	}
	
	
private void releaseTopicAddNoimg(){
	showDialog(this);
    postTopicAddNoimgData();	
}

private void releaseTopicAddHaveImg(){
	showDialog(this);
    postTopicAddHaveImg();	
}

private void postTopicAddHaveImg(){
	// The list is copied into a new array sized to its current length so the request gets a
	// snapshot of the paths.
	URLConnectionwrapper.postTopicAddData(this, connReceiverHaveImg,userId,typeId,communityId,title,content,images.toArray(new String[images.size()]));
}

private void postTopicAddNoimgData(){
	URLConnectionwrapper.postTopicAddNoimgData(this, connReceiver,userId,typeId,communityId,title,content);
}


/**
 * Maps the server's numeric result code to a toast; codes other than -999, 0 and 1 show nothing. A
 * result that is not a number throws inside the try and shows the no-data view instead.
 */
private void parseJsonData(String jsonData) {
	Gson gson = new Gson();
	try {
		Result resultInfo = gson.fromJson(jsonData, Result.class);
		if (resultInfo == null) {
			Log.e(TAG, "onRequestOk(), but reportObjInfos result from JSON is null");
		} else {
			int result = resultInfo.result;
			Log.e(TAG, "168 result： " + result);
			switch (result) {			 
			case -999:
				Utils.showLongToast(this, "用户信息丢失，需要重新登录！");
				break;
			case 0:
				Utils.showLongToast(this, "数据库连接失败！");
				break;
			case 1:
				Utils.showLongToast(this, "添加成功！");
				break;			
			}
		}
	} catch (Exception e) {
		noDataLayout.setVisibility(View.VISIBLE);
	}
}

@Override
public void onBackPressed() {
	super.onBackPressed();
	goBack();
}

private void showDialog(Context context) {
	 
	// A new dialog is created on each release, and mDialog keeps only the latest one for dissmiss.
	mDialog = new ProgressDialog(context);
	mDialog.setMessage(this.getResources().getString(R.string.loading));
	mDialog.show();
}


private void dissmiss() {

	// The null and isShowing checks make this a no-op when no dialog was ever shown or it is
	// already closed.
	if (mDialog != null && mDialog.isShowing()) {
		mDialog.dismiss();
	}
}


private ConnectionHelper.RequestStateReceiver connReceiverHaveImg = new ConnectionHelper.RequestStateReceiver() {
	public void onRequestOk(String result) {
		dissmiss();
		// An empty or null reply only closes the dialog and shows no toast.
		if (result != null && result.length() > 0) { 
			parseJsonData(result);
			Log.d(TAG, "json: " + result);
		}

	}

	public void onRequestError(String result) {
		Log.d(TAG, "result: " + result);
		dissmiss();
		Utils.showLongToast(ReleaseTopicActivity.this, getString(R.string.release_topic_failure));
	}
};

/**
 * Same handling as connReceiverHaveImg; used for posts without images.
 */
private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {
	public void onRequestOk(String result) {
		dissmiss();
		if (result != null && result.length() > 0) { 
			parseJsonData(result);
			Log.d(TAG, "json: " + result);
		}

	}

	public void onRequestError(String result) {
		Log.d(TAG, "result: " + result);
		dissmiss();
		Utils.showLongToast(ReleaseTopicActivity.this, getString(R.string.release_topic_failure));
	}
};

	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){		
		case R.id.return_btn:
			goBack();
			break;
		case R.id.release_btn:
			// Both fields are trimmed, so input made only of spaces counts as empty and triggers
			// the prompt toasts below.
			content=contentEdit.getText().toString().trim();
		    title=topicEdit.getText().toString().trim();
	      if("".equals(title) || title==null){
	    	  Utils.showLongToast(this,"请输入标题！");
	      }else if("".equals(content) || content==null){
	    	  Utils.showLongToast(this,"请输入话题内容！");
	      }else{
	    	 // Reread from preferences because the user may have logged in since initView ran;
	    	 // with no user id the login screen opens and nothing is posted.
	    	 userId=SPreferencesUtils.getName(this, "userId");
			if(userId==null || "".equals(userId)){		
		       Utils.showLongToast(this, this.getString(R.string.no_login));
		       intent =new Intent();
		       intent.setClass(this, LoginActivity.class);
		       startActivityForResult(intent, 1);
		       this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	       }else{
	    	   // The choice of request depends only on whether any image path is attached.
	    	   if(images.size()>0){
	    		   releaseTopicAddHaveImg();
	    	   }else{
	    		   releaseTopicAddNoimg(); 
	    	   }
	        }   
	      }	
			break;
		case R.id.photograph_img:
			// With five images the picker is not offered at all; below five it opens the
			// camera-or-gallery dialog.
			if(images.size()==5){
				Utils.showLongToast(this, "最多支持5张图片");
			}else{
			   doPickPhotoAction();
			}
		   break;
		 default:
			break;
		}
	}

	
  public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Returning true consumes the back key, so the default back handling does not run after
		// goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void goBack() {
		finish();
		// finish() is followed by a slide animation so leaving mirrors the animation used when
		// opening screens.
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	
	private void doPickPhotoAction() {
		// The light theme wrapper styles the dialog and its list rows without changing the
		// activity's own theme.
		final Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		 
		String cancel = getString(R.string.broke_news_return);
		String[] choices;
		choices = new String[2];
		choices[0] = getString(R.string.take_photo);
		choices[1] = getString(R.string.pick_photo);
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		 
		builder.setTitle(R.string.attachToContact);
		// An index of -1 means no item starts checked; tapping a row closes the dialog before
		// acting on it.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = null;
				switch (which) {
				case 0:
					String status = Environment.getExternalStorageState();
					// The camera writes its file under external storage, so the camera is only
					// started when that storage is mounted.
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						doTakePhoto();						
					} else {
						Toast.makeText(ReleaseTopicActivity.this,
								getString(R.string.no_sdcard),
								Toast.LENGTH_LONG).show();
					}
					break;

				case 1:
					intent = new Intent();
					// Passes the current image count so PhotoActivity knows how many are already
					// attached; its result returns with request code 5.
					intent.putExtra("imgsCount", images.size());
					intent.setClass(ReleaseTopicActivity.this, PhotoActivity.class);
					ReleaseTopicActivity.this.startActivityForResult(intent,5);
					ReleaseTopicActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					break;
				}
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	
	private void doPickPhotoFromGallery() {
		// Results come back under PHOTO_ZOOM and are handled by the gallery branch of
		// onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTO_ZOOM);

	}


	protected void doTakePhoto() {		
		filePath=getPhotoFileName();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full-size photo at filePath instead of returning
		// a thumbnail, so onActivityResult only needs the path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		startActivityForResult(intent, PHOTO_GRAPH);
	}
	


			
	// Remembers the path in preferences so it survives the activity being recreated by the camera
	private String getPhotoFileName() {  
		Date date = new Date(System.currentTimeMillis());  
		// The quoted 'image_' is a literal prefix, followed by the time down to milliseconds,
		// giving a new file name for each call.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'image_'yyyyMMddHHmmssSSS");  
		filePath = Environment.getExternalStorageDirectory() + "/"  
				+ dateFormat.format(date) + ".jpg";  
		// commit() writes synchronously, so the path is stored before the camera activity starts.
		sp.edit().putString("addPhotoName", filePath).commit();
		return filePath;  
	}  
	
	
	private void displayImg(Bitmap mBitmap){
		addImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addImgView.setImageBitmap(mBitmap);
	}
  
	/**
	 * Request codes: PHOTO_GRAPH for the camera, 5 for PhotoActivity, PHOTO_ZOOM for the system gallery.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "resultCode: " + resultCode);		
		
		// A camera that was cancelled wrote no photo, so nothing is added.
		if (requestCode == PHOTO_GRAPH && resultCode == RESULT_OK) {
			  // An empty filePath means this instance was recreated while the camera ran, so the
			  // path saved by getPhotoFileName is restored.
			  if(filePath.equals("")){
				 	filePath = sp.getString("addPhotoName", "");
			  }
			  images.add(filePath);
		      // A new adapter is built and set each time, so the grid always shows the whole
		      // current list.
		      adapter = new ImgGridAdapter(this,images);		       
		      gridView.setAdapter(adapter);
		      adapter.notifyDataSetChanged();
		}
		
		if (requestCode == 5 && data != null) {			
			Bundle extras = data.getExtras();
			if (extras != null) {
				if(extras.containsKey("images")){
				   try{
				     String[] imgs=extras.getStringArray("images");
			         if(imgs!=null){
			            List<String> imgList = Arrays.asList(imgs);
			        		for(String img:imgList){
								// Stops adding once five paths are attached; extra paths in the
								// returned array are dropped.
								if(images.size()>=5){
							        break;
							     }
			        		images.add(img);
			        	 }
			        	adapter = new ImgGridAdapter(this,images);		       
					    gridView.setAdapter(adapter);
					    adapter.notifyDataSetChanged();
			         }
			   }catch(Exception e){			  
			   }
			}
		
						}
		}
	
		if (requestCode == PHOTO_ZOOM && data != null) {			
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Resolves the gallery content URI to a file path through the media DATA column.
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if(cursor.moveToFirst()){
					filePath = cursor.getString(column_index);
					// The picture is decoded at reduced size and written to a new JPEG;
					// bitMapToFilePath replaces filePath, so the list stores the copy's path
					// rather than the gallery original.
					Bitmap resizeBmp=decodeFile(filePath, limit);
					bitMapToFilePath(resizeBmp);
					images.add(filePath);
				    adapter = new ImgGridAdapter(this,images);		       
				    gridView.setAdapter(adapter);
				    adapter.notifyDataSetChanged();
					
				}

			}
		
	}
	
	/**
	 * Reads the EXIF orientation of filePath and returns the clockwise rotation in degrees: 90,
	 * 180 or 270, and 0 for any other tag value or when the file cannot be read.
	 */
	private int getOrientation() {

		int digree = 0;
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(filePath);
		} catch (IOException e) {
			e.printStackTrace();
			exif = null;
		}

		if (exif != null) {

			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);

			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				digree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				digree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				digree = 270;
				break;
			default:
				digree = 0;
				break;
			}

		}

		return digree;

	}
	
	protected DisplayImageOptions getImageLoaderInstance() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// One drawable is shown while loading, for an empty URI and on failure, and images are
		// cached in memory and on disk.
		builder.showImageOnLoading(R.drawable.work_report_phone_icon)
				.showImageForEmptyUri(R.drawable.work_report_phone_icon)
				.showImageOnFail(R.drawable.work_report_phone_icon);
		builder.cacheInMemory(true)
				.cacheOnDisc(true);
		return builder.build();
	}
	
	
	// Writes the bitmap to a new JPEG file and points filePath at it
	private void bitMapToFilePath(Bitmap mBitmap){
		FileOutputStream fos = null;
		try {
			// getPhotoFileName also overwrites the saved camera path in preferences with this
			// copy's path.
			File file = new File(getPhotoFileName());
			if (!file.exists()) {
				file.createNewFile();
			}
			 fos = new FileOutputStream(file);
			 // Quality 100 keeps the downscaled pixels with the least JPEG loss; the size
			 // reduction comes from decodeFile.
			 mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			 fos.flush();
			 // filePath is updated only after a successful write; if an exception is caught it
			 // keeps the path passed in before.
			 filePath=file.getPath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fos!=null){
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();					
				}
			}			
		}		
	}
	
	
	public static Bitmap decodeFile(String path, int maxSize) {
		File f = new File(path);
		BitmapFactory.Options o;
		Bitmap b = null;
		FileInputStream fis = null;
		try {
			o = new BitmapFactory.Options();
			// The first pass only reads the image's width and height without allocating pixels, so
			// the sample size can be chosen first.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);

			double scale = 1;

			// Power-of-two sample size that brings the larger side near maxSize
			if (o.outHeight > maxSize || o.outWidth > maxSize) {
				// For a 4000x3000 image and maxSize 1024: 1024/4000 = 0.256, log(0.256)/log(0.5) ≈
				// 1.97, which rounds to 2, so scale is 4 and the decode is about 1000x750.
				scale = Math
						.pow(2,
								(int) Math.round(Math.log(maxSize
										/ (double) Math.max(o.outHeight,
												o.outWidth))
										/ Math.log(0.5)));
			}

			o.inJustDecodeBounds = false;
			// Images whose sides are both at most maxSize keep a sample size of 1 and decode at
			// full size.
			o.inSampleSize = (int) scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}
	
  /**
   * Scales each axis independently to at most limit: a 2048x800 bitmap gets sx 0.5 and sy 1 and
   * becomes 1024x800. A side of exactly 1024 enters the branch but both factors stay 1.
   */
  private Bitmap photoZoom(Bitmap bitmap){
	float sx=1f;
	float sy=1f;
	if(bitmap.getWidth()>=limit||bitmap.getHeight()>=limit){
		if(bitmap.getWidth()>limit)
			sx=(float) limit/bitmap.getWidth();
		if(bitmap.getHeight()>limit)
			sy=(float) limit/bitmap.getHeight();	
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
	return bitmap;
  }
  
}
