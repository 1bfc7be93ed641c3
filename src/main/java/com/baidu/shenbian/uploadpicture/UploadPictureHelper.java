/*
 * Starts UploadPictureService with a TakePhotoDataIntentModel under the "model" extra, reusing one
 * intent built when the helper is constructed.
 */
package com.baidu.shenbian.uploadpicture;

import android.content.Context;
import android.content.Intent;

import com.baidu.shenbian.model.TakePhotoDataIntentModel;

public class UploadPictureHelper {
	public static final String MODEL_NAME = "model";
	public static final String MODEL_DATA = "data";
	private Intent mMyServiceIntent = null;
	private Context mcontext = null;
	
	public UploadPictureHelper(Context context) {
		mcontext = context;
		init();
	}

	private void init() {
		if (mMyServiceIntent == null) {
			mMyServiceIntent = new Intent(mcontext, UploadPictureService.class);
		}
	}

	/**
	 * Each call replaces the previous extra on the shared intent; the service reads it back with
	 * getSerializableExtra.
	 */
	public void upload(TakePhotoDataIntentModel model) {
		mMyServiceIntent.putExtra(MODEL_NAME, model);
		mcontext.startService(mMyServiceIntent);
	}
}
