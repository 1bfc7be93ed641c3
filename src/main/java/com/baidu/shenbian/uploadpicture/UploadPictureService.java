/*
 * Runs a share in the background. onStart stores the incoming TakePhotoDataIntentModel through
 * UploadPictureControler to get an id, then shows an in-progress notification under that id. A
 * text-only share sends one AddShareAction. A share with a picture first uploads the file with
 * AddShareUploadPictureAction, then sends AddShareAction with the returned picture id. The
 * callbacks replace the notification under the same id with a success notice, cancel it for error
 * 21016, or post a retry notice whose tap restarts this service. onCreate must run first, because
 * it creates the notification manager, the controler and the RemoteViews that these steps use.
 */
package com.baidu.shenbian.uploadpicture;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.AddShareAction;
import com.baidu.shenbian.actioncontroller.action.AddShareUploadPictureAction;
import com.baidu.shenbian.activity.BadgeDetailActivity;
import com.baidu.shenbian.activity.UploadSuccessActivity;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;
import com.baidu.shenbian.model.bundle.AddShareBundleModel;
import com.baidu.shenbian.model.bundle.AddShareUploadPictureBundleModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.UploadPictureControler;
import com.baidu.shenbian.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class UploadPictureService extends Service {
	private final static String TAG = "UploadPictureService";
	/**
	 * Added to the caller's id so badge notifications are posted under ids offset from upload ids.
	 */
	private final int BADGE_NOTIFICATION_ID = 253;
	/**
	 * Stores each model and returns the id that keys its notifications, its PendingIntent request
	 * codes and later getModeFromId lookups.
	 */
	private UploadPictureControler mUploadPictureControler;
	private NotificationManager mNotificationManager;
	/**
	 * One RemoteViews built from R.layout.notification and shared by every upload notification;
	 * each post sets text on it, and a picture when an image path exists.
	 */
	private RemoteViews mRemoteView;

	@Override
	public IBinder onBind(Intent intent) {
		// No binder is returned, so clients reach the service only through startService.
		return null;
	}

	/**
	 * 获取压缩后的图片
	 */
	private Bitmap getZoomBitMap(String imagePath) {
		// The result is a 48x48 scaled copy when the stream yields a bitmap, the app icon when it
		// yields null, and null when the file cannot be opened.
		Bitmap notificationPicture = null;
		FileInputStream fs;
		try {
			fs = new FileInputStream(new File(imagePath));
			Bitmap tmp = Util.CreateBitmap(fs);
			if (tmp == null) {
				notificationPicture = Util.CreateBitmap(getResources()
						.getDrawable(R.drawable.icon));
			} else {
				notificationPicture = Util.zoomBitmap(tmp, 48, 48);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return notificationPicture;
	}

	/**
	 * 显示图片上传的notification
	 */
	public void showNotification(int id) {
		// The stored model is looked up by id; an invalid model posts nothing.
		TakePhotoDataIntentModel model = mUploadPictureControler
				.getModeFromId(id);
		if (!model.isRightModel()) {
			MyLog.e(TAG, "TakePhotoDataIntentModel is err");
			return;
		}

		// The title is uploading_with_colon, then the info, then please_wait_format. The info is
		// left out when getCommondityInfo gives null or empty, as it does for a text-only,
		// non-commodity share.
		String commondityInfo = getCommondityInfo(model);
		String ticker = getResources().getString(R.string.start_share);
		CharSequence contentTitle = "";
		if (!Util.isEmpty(commondityInfo)) {
			contentTitle = getString(R.string.uploading_with_colon)
					+ commondityInfo + getString(R.string.please_wait_format);
		} else {
			contentTitle = getString(R.string.uploading_with_colon)
					+ getString(R.string.please_wait_format);
		}

		Notification notification = new Notification(R.drawable.icon, ticker,
				System.currentTimeMillis());
		// An empty intent still gives the notification a contentIntent. Using id as the request
		// code keeps each upload's PendingIntent separate, since FLAG_UPDATE_CURRENT would
		// otherwise reuse one for equal intents.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = mRemoteView;
		if (!Util.isEmpty(model.imagePath)) {
			notification.contentView.setImageViewBitmap(R.id.picture,
					getZoomBitMap(model.imagePath));
		}
		notification.contentView.setTextViewText(R.id.text, contentTitle);
		notification.contentIntent = pendingIntent;

		// Posting under id lets later success, retry or cancel calls with the same id replace this
		// notice.
		mNotificationManager.notify(id, notification);
	}

	/**
	 * Commodity shares yield the commodity name, other shares with an image yield the
	 * picture_share string, and text-only non-commodity shares yield null.
	 */
	public String getCommondityInfo(TakePhotoDataIntentModel model) {
		String commondityInfo = null;
		// 如果是商品
		if (model.classId == ShareModel.COMMODITY) {
			commondityInfo = model.commondity;
		} else if (!Util.isEmpty(model.imagePath)) {
			commondityInfo = getResources().getString(R.string.picture_share);
		}
		return commondityInfo;
	}

	/**
	 * 显示上传失败的notification
	 */
	public void retryNotification(int id) {
		TakePhotoDataIntentModel model = mUploadPictureControler
				.getModeFromId(id);
		if (!model.isRightModel()) {
			MyLog.e(TAG, "TakePhotoDataIntentModel is err : retryNotification()");
			return;
		}

		String commondityInfo = getCommondityInfo(model);

		// Info longer than 6 characters is cut to its first 5 plus "...". For example, a
		// 7-character name becomes 5 characters and "...", while a 6-character name stays whole.
		if (!Util.isEmpty(commondityInfo) && commondityInfo.length() > 6) {
			commondityInfo = commondityInfo.substring(0, 5) + "...";
		}

		// 点击后重新启动服务以重新上传
		Intent nIntent = new Intent(this, UploadPictureService.class);
		// The model goes in the same extra UploadPictureHelper uses, so a tap re-enters onStart,
		// which calls insertPicture on it again.
		nIntent.putExtra(UploadPictureHelper.MODEL_NAME, model);
		// getService with id as the request code keeps each failed upload's retry intent separate.
		PendingIntent pIntent = PendingIntent.getService(this, id, nIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String notifyMsg = "";
		// The ticker differs between text-only shares and picture shares.
		if (Util.isEmpty(model.imagePath)) {
			notifyMsg = getString(R.string.upload_failed);
		} else {
			notifyMsg = getString(R.string.upload_picture_failed);
		}
		Notification notification = new Notification(R.drawable.icon,
				notifyMsg, System.currentTimeMillis());
		notification.contentView = mRemoteView;
		if (!Util.isEmpty(model.imagePath)) {
			notification.contentView.setImageViewBitmap(R.id.picture,
					getZoomBitMap(model.imagePath));
		}
		// Auto-cancel removes the failure notice once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The text is "info, " followed by upload_failed_reupload; the prefix is dropped when info
		// is empty.
		notification.contentView.setTextViewText(
				R.id.text,
				(Util.isEmpty(commondityInfo) ? "" : commondityInfo + ", ")
						+ getResources()
								.getString(R.string.upload_failed_reupload));
		notification.contentIntent = pIntent;

		// Finally we can display the notification
		mNotificationManager.notify(id, notification);
	}

	/**
	 * 取消notification
	 */
	public void cancelNotification(int id) {
		mNotificationManager.cancel(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			MyLog.e(TAG, "intent = null");
			return;
		}
		// Intents without the model extra are ignored.
		if (!intent.hasExtra(UploadPictureHelper.MODEL_NAME)) {
			return;
		}
		final TakePhotoDataIntentModel model = (TakePhotoDataIntentModel) intent
				.getSerializableExtra(UploadPictureHelper.MODEL_NAME);

		// insertPicture returns -1 when storing fails; a toast is shown and no request is sent.
		// Any other id keys every notification for this upload.
		final int id = mUploadPictureControler.insertPicture(model);
		if (id == -1) {
			Util.showToast(this,
					getResources().getString(R.string.data_save_failed));
			return;
		}
		// The progress notice is posted before any request, so each callback can replace it under
		// the same id.
		showNotification(id);
		// An empty image path means a text-only share that needs only one AddShareAction request.
		if (Util.isEmpty(model.imagePath)) {
			AddShareAction action = (AddShareAction) ActionFactory
					.getAction(ActionMapList.OPEN_API_ADD_SHARE[0]);
			action.setBduss(PassportHelper.getBduss());
			action.setShopId(model.shopId);
			action.setClassId(model.classId);
			action.setGradeId(model.gradeId);
			action.setCommodityId(model.commodityId);
			action.setSinaSyn(model.isSinaSns);
			action.setRenRenSyn(model.isRenRenSns);
			action.setContent(model.content);
			action.setExtend(model.englishName,model.englishValue,model.iLike);
			
			// On success the progress notice becomes a shared_success notice that opens
			// UploadSuccessActivity with the result's toString, and the model is marked uploaded.
			action.addModelCallBack(new ModelCallBack() {
				@Override
				public void setModel(BaseModel baseModel,
						ModelCallBackStatus status, RequestAdapter adapter) {
					MyLog.e(TAG, status.toString());
					if (baseModel.isRightModel()) {
						AddShareBundleModel mAddPhotoModel = (AddShareBundleModel) baseModel;
						Notification notification = new Notification(R.drawable.icon,
								getResources().getString(R.string.shared_success),
								System.currentTimeMillis());
						Intent i = new Intent(UploadPictureService.this,
								UploadSuccessActivity.class);
						i.putExtra(UploadPictureHelper.MODEL_DATA,
								mAddPhotoModel.toString());
						PendingIntent pIntent = PendingIntent.getActivity(
								UploadPictureService.this, id, i,
								PendingIntent.FLAG_UPDATE_CURRENT);
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.contentView = mRemoteView;

						if (!Util.isEmpty(model.imagePath)) {
							notification.contentView.setImageViewBitmap(
									R.id.picture, getZoomBitMap(model.imagePath));
						}

						notification.contentView.setTextViewText(
								R.id.text,
								getResources().getString(
										R.string.shared_success));
						notification.contentIntent = pIntent;
						mNotificationManager.notify(id, notification);
						// Only the success path calls setHasUpload.
						mUploadPictureControler.setHasUpload(model);
					} else {
						// Error number 21016 shows the server message as a toast and removes the
						// notification, offering no retry. Every other failure posts the retry
						// notice.
						if (21016 == baseModel.getErrNo()){
							Util.showToast(UploadPictureService.this, baseModel.getErrMsg());
							mNotificationManager.cancel(id);
						}else{
							retryNotification(id);
						}
					}
				}
			});
			// The outcome is reported by the callback; the toast below confirms submission only.
			ActionController.asyncConnect(action);
			stopService(intent);
			Util.showToast(
					this,
					getResources().getString(
							R.string.sumbit_success_uploading));
		} else {
			// A picture share takes two requests: the file upload, then AddShareAction carrying
			// the picture id from the first response.
			AddShareUploadPictureAction uploadAction = (AddShareUploadPictureAction) ActionFactory
					.getAction(ActionMapList.OPEN_API_ADD_SHARE_UPLOAD_PICTURE[0]);
			uploadAction.setBduss(PassportHelper.getBduss());
			uploadAction.setUserId();
			uploadAction.setFile(model.imagePath);
			uploadAction.addModelCallBack(new ModelCallBack() {
				@Override
				public void setModel(BaseModel baseModel,
						ModelCallBackStatus status, RequestAdapter adapter) {
					if (baseModel.isRightModel()) {
						AddShareUploadPictureBundleModel upLoadPicmodel = (AddShareUploadPictureBundleModel) baseModel;
						// The uploaded picture id is kept on the model as well as passed to the
						// share request.
						model.pictureId = upLoadPicmodel.pictureId;
						AddShareAction mAction = (AddShareAction) ActionFactory
								.getAction(ActionMapList.OPEN_API_ADD_SHARE[0]);
						mAction.setBduss(PassportHelper.getBduss());
						mAction.setShopId(model.shopId);
						mAction.setClassId(model.classId);
						mAction.setGradeId(model.gradeId);
						mAction.setCommodityId(model.commodityId);
						mAction.setContent(model.content);
                        // The commodity name is sent only when it is set; the text-only path never
                        // calls setName.
                        if (!Util.isEmpty(model.commondity)) {
                            mAction.setName(model.commondity);
                        }
						mAction.setSinaSyn(model.isSinaSns);
						mAction.setRenRenSyn(model.isRenRenSns);
						mAction.setPictureId(upLoadPicmodel.pictureId);
						mAction.setExtend(model.englishName,model.englishValue,model.iLike);
						mAction.addModelCallBack(new ModelCallBack() {
							@Override
							public void setModel(BaseModel baseModel,
									ModelCallBackStatus status,
									RequestAdapter adapter) {
								MyLog.e(TAG, status.toString());
								// Every add-share result, success or not, appends its error
								// message and number to the log file.
								MyLog.putToFile(TAG, baseModel.getErrMsg()+"_"+baseModel.getErrNo());
								if (baseModel.isRightModel()) {
									AddShareBundleModel mAddPhotoModel = (AddShareBundleModel) baseModel;
									Notification notification = new Notification(
											R.drawable.icon,
											getResources().getString(
													R.string.picture_upload_success),
											System.currentTimeMillis());
									Intent i = new Intent(
											UploadPictureService.this,
											UploadSuccessActivity.class);
									i.putExtra(
											UploadPictureHelper.MODEL_DATA,
											mAddPhotoModel.toString());
									PendingIntent pIntent = PendingIntent
											.getActivity(
													UploadPictureService.this,
													id, i,
													PendingIntent.FLAG_UPDATE_CURRENT);
									notification.flags = Notification.FLAG_AUTO_CANCEL;
									notification.contentView = mRemoteView;
									// The image path is always set on this path, so the picture is
									// set without a check.
									notification.contentView.setImageViewBitmap(
											R.id.picture,
											getZoomBitMap(model.imagePath));
									notification.contentView
											.setTextViewText(
													R.id.text,
													getResources()
															.getString(
																	R.string.picture_upload_success));
									notification.contentIntent = pIntent;
									mNotificationManager.notify(id,
											notification);
									mUploadPictureControler
											.setHasUpload(model);
								} else {
									if (21016 == baseModel.getErrNo()){
										Util.showToast(UploadPictureService.this, baseModel.getErrMsg());
										mNotificationManager.cancel(id);
									}else{
										retryNotification(id);
									}
								}
							}
						});
						ActionController.asyncConnect(mAction);
						// stopService is reached only after the picture upload succeeds and the
						// share request is queued; a failed picture upload skips it.
						stopService(intent);
						Util.showToast(
								UploadPictureService.this,
								getResources()
										.getString(
												R.string.sumbit_success_uploading));
					} else {
						// A failed file upload goes straight to the retry notice, with no special
						// case for 21016.
						retryNotification(id);
					}
				}
			});
			ActionController.asyncConnect(uploadAction);
		}
	}

	/**
	 * Posts a notification that opens BadgeDetailActivity for badgeId. The first Notification only
	 * supplies the icon, ticker and time to the builder.
	 */
	protected void showBadgeNotification(String badgeId, String badgeName,final int notificatiId) {
		Notification notification = new Notification(R.drawable.icon,
				badgeName, System.currentTimeMillis());
		Intent i = new Intent(UploadPictureService.this,
				BadgeDetailActivity.class);
		i.putExtra("badgeId", badgeId);
		// NEW_TASK lets the activity start from a service context. CLEAR_TOP brings an existing
		// BadgeDetailActivity forward and drops the activities above it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(
				UploadPictureService.this, notificatiId, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		// setLatestEventInfo is gone from the SDK; the builder sets the same icon, ticker, time, texts,
		// intent and auto-cancel flag.
		notification = new Notification.Builder(this).setSmallIcon(notification.icon)
				.setTicker(notification.tickerText).setWhen(notification.when)
				.setContentTitle(getString(R.string.messages_prompt))
				.setContentText(String.format(getString(R.string.message_name_click_format), badgeName))
				.setContentIntent(pIntent).setAutoCancel(true).build();
		// The id is offset by BADGE_NOTIFICATION_ID; for example, notificatiId 4 posts as 257, so
		// it does not replace upload notice 4.
		mNotificationManager.notify(notificatiId+BADGE_NOTIFICATION_ID, notification);
	}

	@Override
	public void onCreate() {
		MyLog.e(TAG, "onCreate");
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mUploadPictureControler = new UploadPictureControler(this);
		// Every upload notification later points at this single RemoteViews object, so each post
		// overwrites what the last one set.
		mRemoteView = new RemoteViews(getPackageName(),
				R.layout.notification);
		super.onCreate();
	}
}
