/*
 * Starts a user share from a camera photo, an album image or text alone, and carries the chosen
 * image into the edit page. An activity builds one helper with its TakePhotoDataIntentModel and
 * calls showUgcDialog or one of the ugc methods. It must then pass its onActivityResult arguments
 * to result, which resolves the image path, checks it and fills the model. Separately, a static
 * flag and a registered ShowUgcCommend let other code ask for the share button to be shown again
 * once.
 */
package com.baidu.shenbian.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.baidu.location.LocDataListener;
import com.baidu.location.LocationServer;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.StartActivityHelper;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.UgcSelectGradeActivity;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;

import java.io.File;

public class UgcHelper {
    /**
     * These constants are also the startActivityForResult request codes and the values stored in
     * the model's photoFrom. hasResult accepts only the first two.
     */
    public static final int CAPTURED_FROM_CAMERA = 1; // 拍照mode

    public static final int PICKED_FROM_ALBUM = 2; // 去相册mode

    public static final int ONLY_TEXT = 3; // 文字mode
    
    /**
     * Static, so one request to show the button again is shared by every helper until
     * reShowUgcButtonOnce clears it.
     */
    private static boolean mReShowUGCButton = false;
    
    private static ShowUgcCommend mReShowUGCCommend;
    
    public static boolean getReShowButton() {
        return mReShowUGCButton;
    }
    
    public static void setReShowButton() {
        mReShowUGCButton = true;
    }
    
    public static void disReShowButton() {
        mReShowUGCButton = false;
    }
    
    public static void showUGCButton() {
        if (mReShowUGCCommend != null) {
            mReShowUGCCommend.exec();
        }
    }
    
    /**
     * Runs the command only when the flag is set and then clears the flag either way, so one
     * setReShowButton gives at most one exec.
     */
    public static void reShowUgcButtonOnce() {
        if (mReShowUGCButton) {
            showUGCButton();
        }
        disReShowButton();
    }
    
    public static void setUgcCommend(ShowUgcCommend commend) {
        mReShowUGCCommend = commend;
    }
    
    private LocationServer mLocationServer;

    private Activity mContext;

    private Uri mImageUri;

    private TakePhotoDataIntentModel takePhotoDataIntentModel;

    /**
     * A null model is replaced by a new one, and an empty userId is filled from App.USER_ID when
     * that value is set.
     */
    public UgcHelper(Activity context,
            TakePhotoDataIntentModel takePhotoDataIntentModel) {
        mContext = context;
        if (takePhotoDataIntentModel == null) {
            takePhotoDataIntentModel = new TakePhotoDataIntentModel();
        }
        this.takePhotoDataIntentModel = takePhotoDataIntentModel;
        if (Util.isEmpty(takePhotoDataIntentModel.userId)
                && !Util.isEmpty(App.USER_ID)) {
            takePhotoDataIntentModel.userId = App.USER_ID;
        }
    }

    /**
     * The network is checked before the list is shown, and each ugc method checks it again when
     * its item is picked.
     */
    public void showUgcDialog() {
        if (!App.getApp().isNetWorkAvailable()) {
            Util.showToast(mContext, mContext.getResources().getString(
                    R.string.net_err));
            return;
        }
        final CharSequence[] items = { mContext.getResources().getString(
                R.string.upload_from_camera),
                mContext.getResources()
                        .getString(R.string.upload_from_album),
                mContext.getResources().getString(R.string.share_text) };
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The dialog index follows the items array: 0 is camera, 1 is album and 2 is text only.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    ugcFromCamera(mContext);
                } else if (which == 1) {
                    ugcFromAlbum(mContext);
                } else if (which == 2) {
                    ugcOnlyWords(mContext);
                }
            }
        });
        builder.create().show();
    }

    /**
     * 纯文字分享
     */
    public boolean ugcOnlyWords(Activity act) {
        boolean result = false;
        if (!App.getApp().isNetWorkAvailable()) {
            Util.showToast(
                    act,
                    act.getResources()
                            .getString(R.string.net_err));
        } else {
            // Text-only shares skip every image step and go straight to grade selection, marked
            // with ONLY_TEXT.
            takePhotoDataIntentModel.photoFrom = ONLY_TEXT;
            App.USER_BEHAVIOR.add("addShare_click_shareContext");
            StartActivityHelper.goTotakePhotoPage(act,
                  takePhotoDataIntentModel, UgcSelectGradeActivity.class);
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when the album picker was started. With no network or a full SD card it
     * shows a toast and returns false.
     */
    public boolean ugcFromAlbum(Activity act) {
        boolean result = false;
        if (!App.getApp().isNetWorkAvailable()) {
            Util.showToast(act,
                     act.getResources().getString(
                            R.string.net_err));
        } else {
            App.USER_BEHAVIOR.add("addShare_click_photoAlbum");
            if (Util.isSDCardFull()) {
                Util.showToast(
                        act,
                        act.getResources().getString(
                                R.string.SD_full));
            } else {
                uploadFromAlbum(act);
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns true only when the camera was started. It needs the network, a photo directory
     * (created here unless the App-level check already lets it go on) and free SD space. Each
     * failure shows its own toast and returns false.
     */
    public boolean ugcFromCamera(Activity act) {
        boolean result = false;
        if (!App.getApp().isNetWorkAvailable()) {
            Util.showToast(act,
                    act.getResources().getString(
                            R.string.net_err));
        } else {
            App.USER_BEHAVIOR.add("addShare_click_takePhoto");
            if (App.isZTENoSdcard() || Util.createDir(PathConfig.TAKE_PHOTO_PATH_DEFAULT)) {
                if(Util.isSDCardFull()) {
                    Util.showToast(
                            act,
                            act.getResources().getString(
                                    R.string.SD_full));
                } else {
                    uploadFromPhoto(act);
                    result = true;
                }
            } else {
                Util.showToast(
                        act,
                        act.getResources().getString(
                                R.string.warn_creat_folder_failed));
                
            }
        }
        return result;
    }

    /**
     * Deletes any old file with the target name and keeps its Uri in mImageUri. The camera writes
     * the photo to that Uri, and result reads the field later.
     */
    private void uploadFromPhoto(Activity act) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(PathConfig.TAKE_PHOTO_PATH_DEFAULT);
        if (!file.exists()) {
            boolean result = file.mkdir();
            System.out.println(result);
        }
        File out = new File(PathConfig.TAKE_PHOTO_PATH_DEFAULT,
                PathConfig.getPicName());

        if (out.exists()) {
            out.delete();
        }
        mImageUri = Uri.fromFile(out);
        i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        act.startActivityForResult(i, CAPTURED_FROM_CAMERA);
    }

    private void uploadFromAlbum(Activity act) {
        Intent intent = Util.getPhotoPickIntent();
        act.startActivityForResult(intent, PICKED_FROM_ALBUM);
    }

    /**
     * Starts a location scan. Its first report is stored through LocationHelper.setBLOC, and the
     * server is then stopped.
     */
    private void getBloc() {
        mLocationServer = new LocationServer(mContext);
        LocDataListener locDateListener = new LocDataListener() {
            public void onReceive(String info) {
                LocationHelper.setBLOC(info);
                if (mLocationServer != null) {
                    mLocationServer.stop();
                }
            }
        };

        mLocationServer.registLocDataListener(locDateListener);
        mLocationServer.startScan();
    }

    /**
     * Only RESULT_OK is handled; any other result code does nothing.
     */
    public void result(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String res = "";
            String imagePath = "";
            // An album pick resets the stored location and takes the image Uri from the returned
            // data, returning if it is null. Any other code is treated as camera and starts a
            // location scan.
            if (requestCode == PICKED_FROM_ALBUM) {
                LocationHelper.reSetBLOC();
                mImageUri = data.getData();
                if (mImageUri == null) {
                    return;
                }
            } else {
                getBloc();
            }

            /* 利用摄像头拍照完之后返回的数据 */
            if (data != null && data.getExtras() != null
                    && data.getExtras().get("data") != null
                    && requestCode == CAPTURED_FROM_CAMERA) {
                // When the camera returned a bitmap in the data extra, the bitmap is written to a
                // new file in the photo directory and that path is used. An empty path from
                // writeToFile ends here with a toast.
                Bitmap curBitmap = (Bitmap) data.getExtras().get("data");
                res = Util.writeToFile(curBitmap,
                        PathConfig.TAKE_PHOTO_PATH_DEFAULT, PathConfig.getPicName());
                if (Util.isEmpty(res)) {
                    Util.showToast(mContext, R.string.take_photo_error);
                    return;
                }
                imagePath = res;
            }

            // Otherwise the path comes from mImageUri, which is either the album Uri or the output
            // Uri set by uploadFromPhoto.
            if (Util.isEmpty(imagePath)) {
                imagePath = getPath(mImageUri);
            }
            
            if (imagePath != null) {
                File file = new File(imagePath);
                // getPath returns "" on failure, and new File("") does not exist, so that case
                // stops here with a toast.
                if (!file.exists()) {
                    Util.showToast(
                            mContext,
                            mContext.getResources().getString(
                                    R.string.pic_not_existence));
                    return;
                }
            }
            
            if (imagePath != null) {
                String imagePathTmp = imagePath.toLowerCase();
                // This is a substring test on the lowercased path: "/a/B.JPG" passes, and so does
                // a name like "x.png.tmp".
                if (imagePathTmp.indexOf(".jpg") == -1
                        && imagePathTmp.indexOf(".jpeg") == -1
                        && imagePathTmp.indexOf(".gif") == -1
                        && imagePathTmp.indexOf(".png") == -1) {
                    Util.showToast(mContext, mContext.getResources()
                            .getString(R.string.must_be_pic));
                    return;
                }
            }

            takePhotoDataIntentModel.imagePath = imagePath;
            // photoFrom is set to the request code exactly as it was received.
            takePhotoDataIntentModel.photoFrom = requestCode;
            StartActivityHelper.goToTakePhotoEidt(mContext,
                       takePhotoDataIntentModel);
        }
    }

    /**
     * Reads the DATA column of the first row for the Uri. When that gives null, including when
     * there is no cursor, it falls back to the Uri's own path. Any exception gives "".
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        String path = null;
        try {
            Cursor cursor = mContext.managedQuery(uri, projection, null, null,
                    null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            }

            if (path == null) {
                path = uri.getPath();
            }
        } catch (Exception e) {
            path = "";
        }

        return path;
    }

    /**
     * True only for CAPTURED_FROM_CAMERA and PICKED_FROM_ALBUM.
     */
    public boolean hasResult(int requestCode) {
        if (requestCode == CAPTURED_FROM_CAMERA
                || requestCode == PICKED_FROM_ALBUM) {
            return true;
        }

        return false;
    }

    /**
     * Callback that showUGCButton runs to show the share button again.
     */
    public interface ShowUgcCommend {
        public void exec();
    }
}
