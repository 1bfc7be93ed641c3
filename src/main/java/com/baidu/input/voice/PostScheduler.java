/*
 * Runs a set of AudioPoster uploaders for one session and relays their callbacks to the
 * recognizer's handler. startPost creates and starts mMaxThreadNums posters, which report back
 * through onGetResult, onNetworkFail and onFinish. Each callback forwards a message only while the
 * uid captured in the constructor still equals BaiduVoiceRecognizer.uid. onFinish clears the
 * finished poster's slot and sends RES_MSG with POST_END once every slot is empty. startPost,
 * stopPost and onFinish are synchronized on the scheduler, which guards mPosters.
 */
package com.baidu.input.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 回传调度类
 *
 */
public class PostScheduler {
    public static final String PROVIDER = "audio";
    private Handler mHandler = null;
    private Context mContext = null;
    private String mProduct;
    protected String mIdentity;

    private AudioPoster[] mPosters = null;

    // 最大线程数
    private int mMaxThreadNums = 1;

    private String mCurUID;
    /**
     * Lets only the first network failure of a session reach the handler, which stops the whole
     * session on CONNECT_FAILED_MSG; stopPost resets it.
     */
    private boolean hasNotifyConnectFail = false;

    /**
     * end and start are used only for the duration logged in onGetResult.
     */
    private long end;
    private long start;

    /**
     * Throws on a null context; mIdentity is read from the telephony service's device id.
     */
    public PostScheduler(Handler handler, Context context, String product) {
        if (context == null)
            throw new IllegalArgumentException("context cannot be null");
        mCurUID = BaiduVoiceRecognizer.uid;
        mHandler = handler;
        mContext = context;
        mProduct = product;
        mIdentity = ((TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /**
     * The three-argument constructor runs first, so a null context is reported before a bad thread
     * count; threadNums must be at least 1.
     */
    public PostScheduler(int threadNums, Handler handler, Context context,
                         String product) {
        this(handler, context, product);
        if (threadNums < 1) throw new IllegalArgumentException("thread nums must be over 0!");
        mMaxThreadNums = threadNums;
    }

    /**
     * 开始语音回传
     */
    public synchronized void startPost() {
        start = System.currentTimeMillis();
        // The static flag is set again on every start, before any poster of the new session runs.
        AudioPoster.postAgain = true;
        mPosters = new AudioPoster[mMaxThreadNums];
        for (int i = 0; i < mMaxThreadNums; ++i) {
            mPosters[i] = new AudioPoster(this, mContext);
            mPosters[i].start();
        }
    }

    /**
     * 结束语音回传
     */
    public synchronized void stopPost() {
        if (mPosters != null && mPosters.length > 0) {
            for (int i = 0; i < mPosters.length; ++i) {
                AudioPoster posterInstance = mPosters[i];
                if (posterInstance != null && posterInstance.isAlived()) {
                    // A poster in send status 1 moves to status 3 before being marked not alive;
                    // other statuses are left unchanged.
                    if (posterInstance.getSendStatus() == 1) {
                        posterInstance.setSendStatus(3);
                    }
                    posterInstance.setAlived(false);
                }
            }
        }
        hasNotifyConnectFail = false;
    }

    public synchronized void onFinish(AudioPoster poster) {
        Log.i("voice", "onFinish::");
        if (mPosters != null) {
            // mPosters was sized mMaxThreadNums in startPost, so both loops cover every slot.
            for (int i = 0; i < mMaxThreadNums; ++i) {
                if (mPosters[i] != null && mPosters[i] == poster) {
                    mPosters[i] = null;
                }
            }

            boolean isAllFinish = true;
            for (int i = 0; i < mMaxThreadNums; ++i) {
                isAllFinish &= mPosters[i] == null;
            }
            Log.d(PROVIDER, "isAllFinish = " + isAllFinish);
            if (isAllFinish && mCurUID.equals(BaiduVoiceRecognizer.uid)) {
                Message msg = mHandler.obtainMessage(BaiduVoiceRecognizer.RES_MSG,
                        Byte.valueOf(BaiduVoiceRecognizer.POST_END));
                msg.arg1 = BaiduVoiceRecognizer.POST_END;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Not synchronized; it logs the time since startPost and forwards the result only while the
     * session uid is unchanged.
     */
    public void onGetResult(ServerCutData response) {
        end = System.currentTimeMillis();
        Log.e(PROVIDER, "thread nums = " + mMaxThreadNums + ",total duration = " + (end - start));
        if (mCurUID.equals(BaiduVoiceRecognizer.uid)) {
            Message msg = mHandler.obtainMessage(BaiduVoiceRecognizer.RES_MSG_TXT, response);
            mHandler.sendMessage(msg);
        }
    }

    public void onNetworkFail(AudioPoster poster, int errCode) {
        if (!hasNotifyConnectFail) {
            if (mCurUID.equals(BaiduVoiceRecognizer.uid)) {
                Message msg = mHandler.obtainMessage(BaiduVoiceRecognizer.CONNECT_FAILED_MSG);
                msg.arg1 = errCode;
                mHandler.sendMessage(msg);
                hasNotifyConnectFail = true;
            }
        }
    }

    public String getIdentity() {
        return mIdentity;
    }

    public String getProduct() {
        return mProduct;
    }
}
