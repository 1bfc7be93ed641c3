/*
 * Lets the user pick a cover image from the album or take one with the camera, runs it through the
 * system crop activity, and returns the cropped file's path to the caller. onClick starts the
 * album picker or the camera, and onActivityResult routes each result by its request code. Album
 * and camera results go to openSystemCrop, and the crop result sets the result and finishes the
 * activity. mImageUri carries the image between these steps, so the camera branch depends on the
 * URI that uploadFromCamera set before capture.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.baidu.shenbian.R;
import com.baidu.shenbian.util.PathConfig;
import com.baidu.shenbian.util.Util;

import java.io.File;

public class PersonChangeCoverDialogActivity extends BaseActivity implements View.OnClickListener {
	  /**
	   * Request codes passed to startActivityForResult and matched in the switch of
	   * onActivityResult.
	   */
	  public static final int CAPTURED_FROM_CAMERA = 1;
	    public static final int PICKED_FROM_ALBUM = 2;
	    public static final int CROP = 3;
	
	Button mUploadFromAbumButton;
	Button mUploadFromCaremaButton;
	 /**
	  * Set to the camera output file before capture, to the picked image on album return, and to
	  * the crop output file after cropping.
	  */
	 Uri mImageUri;
	 String mPhotoFileName;

	@Override
	public void initIntentData() {
		
	}

	@Override
	public void initLayout() {
		  setContentView(R.layout.change_cover_layout);
		  mUploadFromAbumButton = (Button) findViewById(R.id.btn_upload_from_album);
		  mUploadFromCaremaButton = (Button) findViewById(R.id.btn_upload_from_photo);
		  mUploadFromAbumButton.setOnClickListener(this);
		  mUploadFromCaremaButton.setOnClickListener(this);
	}

	@Override
	public void connect() {
		
	}

	@Override
	public void refreshView() {
		
	}

	@Override
	public void onClick(View view) {
		 // Buttons are told apart by view id, so the two buttons must have different ids in the
		 // layout.
		 if (view.getId() == mUploadFromAbumButton.getId()) {
             if (Util.isSDCardFull()) {
                 Util.showToast(this, getString(R.string.SD_full));
             } else {
                 Intent intent = Util.getPhotoPickIntent();
                 startActivityForResult(intent, PICKED_FROM_ALBUM);
             }
         } else if (view.getId() == mUploadFromCaremaButton.getId()) {
             // When App.isZTENoSdcard() is true, the folder check is skipped by short-circuit.
             // Otherwise a failed createDir stops the capture with a warning.
             if (!App.isZTENoSdcard() &&
                     !Util.createDir(PathConfig.TAKE_PHOTO_PATH_DEFAULT)) {
                 Util.showToast(this, R.string.warn_creat_folder_failed);
             } else {
                 if (Util.isSDCardFull()) {
                     Util.showToast(this, getString(R.string.SD_full));
                 } else {
                     uploadFromCamera();
                 }
             }
         }
	}
	
	 private void uploadFromCamera() {
         Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
         File file = new File(PathConfig.TAKE_PHOTO_PATH_DEFAULT);
         if (!file.exists()) {
                 boolean isCreateSuccess = file.mkdir();
                 System.out.println(isCreateSuccess);
         }
         File photo = new File(PathConfig.TAKE_PHOTO_PATH_DEFAULT, PathConfig.getPicName());
         // The generated name must contain ".jpg", or indexOf returns -1 and substring throws.
         mPhotoFileName = photo.getName()
                 .substring(0, photo.getName().indexOf(".jpg"));
         // remove any existing file with the same name
         if (photo.exists()) {
                 // A leftover file with the same name is removed so the camera writes into a fresh
                 // file.
                 photo.delete();
         }
         mImageUri = Uri.fromFile(photo);
         // With EXTRA_OUTPUT the camera writes the full image to this file, and the result may
         // carry no "data" thumbnail. The camera branch of onActivityResult then crops mImageUri.
         intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
         startActivityForResult(intent, CAPTURED_FROM_CAMERA);
 }
	 
	  @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Cancelled or failed results fall through untouched, and the dialog stays open.
	        if (resultCode == Activity.RESULT_OK) {
	            switch (requestCode) {
	                case PICKED_FROM_ALBUM:
	                    mImageUri = data.getData();
	                    if (mImageUri != null) {
	                            openSystemCrop(mImageUri);
	                    }
	                    break;
	                case CROP:
	                    Bundle extras = data != null ? data.getExtras() : null;
	                    // Goes ahead if the crop returned extras or if its output file exists. In
	                    // either case mImageUri is pointed at the crop output path.
	                    if (extras != null || new File(PathConfig.getCoverPicPath()).exists()) {
	                        mImageUri = Uri.fromFile(new File(PathConfig.getCoverPicPath()));
	                        if (mImageUri != null) {
	                            // If the query throws, getPath gives an empty string, and new
	                            // File("") does not exist, so the toast branch below stops the
	                            // result.
	                            String imagePath = getPath(mImageUri);
	                            if (imagePath != null) {
	                            	  File file = new File(imagePath);
	  		                         if (!file.exists()) {
	  		                                    Util.showToast(this, getString(R.string.pic_not_existence));
	  		                                    break;
	  		                            }
	                            }
	                          
	                            Intent intent = new Intent();
	                            // The caller reads the cropped image's location from this extra.
	                            intent.putExtra("cover_image_path", imagePath);
	                            setResult(Activity.RESULT_OK, intent);
	                            finish();
	                        }
	                    }
	                    break;
	                case CAPTURED_FROM_CAMERA:
	                    // When the camera returns a thumbnail bitmap, it is written to a new file,
	                    // but cropping still opens mImageUri.
	                    if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
	                        Bitmap curBitmap = (Bitmap) data.getExtras().get("data");
	                        String overImagePath = Util.writeToFile(curBitmap,
	                                PathConfig.TAKE_PHOTO_PATH_DEFAULT, PathConfig.getPicName());
	                        // An empty path from writeToFile means the save failed, so the crop is
	                        // skipped.
	                        if (Util.isEmpty(overImagePath)) {
	                                Util.showToast(this, R.string.take_photo_error);
	                                break;
	                        }
	                    } else {
	                         getPath(mImageUri);
	                    }
	                    openSystemCrop(mImageUri);
	                    break;
	            }
	        }
	    }
	  
	    /**
	     * Looks up the MediaStore DATA column for the first row of the URI's query to turn it into
	     * a filesystem path.
	     */
	    public String getPath(Uri uri) {
	        String path = null;
	        String[] projection = { MediaStore.Images.Media.DATA };
	        try {
	            Cursor cursor = managedQuery(uri, projection, null, null, null);
	            if (cursor != null) {
	                int column_index = cursor
	                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                cursor.moveToFirst();
	                path = cursor.getString(column_index);
	            }
	            // Used when the query yields no cursor or a null value, for example for a file
	            // URI.
	            if (path == null) {
	                path = uri.getPath();
	            }
	        } catch (Exception e) {
	            path = "";
	        }
	        return path;
	    }

	    public void openSystemCrop(Uri uri) {
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, "image/*");
	        intent.putExtra("crop", "true");
	        intent.putExtra("noFaceDetection", true);// no face detection
	        // aspectX aspectY 是宽高的比例
	        intent.putExtra("aspectX", 5);
	        intent.putExtra("aspectY", 2);

	        // outputX outputY 是裁剪图片宽高
	        intent.putExtra("outputX", 480);
	        intent.putExtra("outputY", 200);
	        File file = new File(PathConfig.getCoverPicPath());
	        // The crop writes here, and the CROP branch reads the same
	        // PathConfig.getCoverPicPath() location, so both must stay in step.
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
	        startActivityForResult(intent, CROP);
	    }

}
