/*
 * Drives one voice recognition session: it configures and opens the native engine, starts a
 * recording thread and a pool of upload threads, and assembles the recognised text. Results arrive
 * as RES_MSG_TXT messages on mHandler carrying ServerCutData. An idx of -1 is a whole sentence,
 * stored in resultList by its position in sentenceSNList. Any other idx is one piece of a sentence
 * the server split; pieces collect in serverCutDataList until all have arrived, and are then
 * merged into candidate strings. generateComposeText appends the top candidate of each consecutive
 * finished sentence to strBuilder and sends the whole text to the activity handler. The lists and
 * maps are static, so every instance shares them, and stopRecognize changes uid so that callbacks
 * from the previous session's threads are dropped.
 */
package com.baidu.input.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import cn.thinkit.libtmfe.test.JNI;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 语音识别类
 */
public class BaiduVoiceRecognizer {
    /**
     * Message code for a recognition result: mHandler receives it with a ServerCutData object,
     * while submitText sends it to the activity handler with the accumulated text as a String.
     */
    public static final int RES_MSG_TXT = 11;
    // 处理返回msg
    public static final int SPD_MSG = 1;
    public static final int EPD_MSG = 2;
    public static final int RES_MSG = 3;
    public static final int VOLUME_NOTIFY_MSG = 4;
    public static final int RECORDER_STOP_MSG = 5;
    public static final int VOICE_QUIT_MSG = 6;
    public static final int HTML_MSG = 7;

    // 语音识别连接错误代码
    public static final int CONNECT_FAILED_MSG = 8;
    public static final int NOSPEACH_MSG = 9;
    public static final int SETTING_EXIT_MSG = 10;
    public static final int RECORD_READY = 13;
    public static final int RECORD_ONGOING = 14;
    public static final int RECORD_INIT_FAIL = 15;
    public static final String PRODUCT_8K = "512";
    public static final String PRODUCT_16K = "513";
    /**
     * Values carried in arg1; the handler acts only on RECORD_END for RES_MSG and on ALL_END for
     * RECORDER_STOP_MSG.
     */
    public static final byte RECORD_END = 1;
    public static final byte POST_END = 2;
    public static final byte ALL_END = 3;
    public static final byte GET_END = 4;

    public static final boolean SHOW_ERR_MSG = true;
    /**
     * Session id of the current recognition, rebuilt by updateUID; posting and polling threads
     * capture it when created and discard their results once it no longer matches.
     */
    public static String uid;

    private JNI mVREngine = new JNI();

    /**
     * Number of pieces the server split the current sentence into, known only when the piece with
     * a negative idx arrives; -1 means not yet known.
     */
    private int serverCutCount = -1;
    private int clientCutCount = -1;

    /**
     * Stays true from the first arriving piece until checkHasServerCutData finds every piece up to
     * serverCutCount present.
     */
    private boolean hasServerCutReturnResult = false;
    /**
     * True when some sentence in sentenceSNList has no entry in resultList yet.
     */
    private boolean hasClientCutReturnResult = false;

    static List<CallbackData> backDataList = new ArrayList<CallbackData>();
    static List<short[]> bufferList = new ArrayList<short[]>();
    /**
     * Serial numbers of sentences in order; a sentence's position here is its key in resultList.
     */
    static List<String> sentenceSNList = new ArrayList<String>();
    /**
     * Finished sentences keyed by position in sentenceSNList, each holding its candidate strings
     * with the best one first.
     */
    static HashMap<Integer, ServerCutData> resultList = new HashMap<Integer, ServerCutData>();
    /**
     * Pieces of the sentence currently being split by the server, keyed by piece number minus one,
     * so the keys run from 0 to serverCutCount - 1.
     */
    static HashMap<Integer, ServerCutData> serverCutDataList = new HashMap<Integer, ServerCutData>();

    // 逻辑id
    private int mCommitId = -1;
    private int mThreadNums = 3;
    /**
     * Static so the static preference helpers can reach it; it is set only by the constructor, so
     * those helpers need a recognizer to exist first.
     */
    private static Context mContext;
    /**
     * When false, generateComposeText strips full-width commas and question marks from each
     * sentence.
     */
    private boolean showSymbol = true;
    /**
     * All text committed in this session; cleared by clearData.
     */
    private StringBuilder strBuilder;

    RecordThread recorderInstance = null;
    Thread recorderTh;

    Thread getterTh;
    HTTPGetThread getterInstance = null;
    PostScheduler mPostScheduler = null;

    private byte mState = 0;
    protected byte VOICE_REG_STATE_FINISH = 1;

    private Handler mActivityHandler;

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that constructs the recognizer, which serialises result handling posted by the worker
     * threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SPD_MSG:
                    break;
                case EPD_MSG:
                    break;
                case RES_MSG:
                    // Only the recorder's end signal triggers a completeness check; other arg1
                    // values such as POST_END are ignored here.
                    if ((byte) msg.arg1 == RECORD_END) {
                        if (mState != VOICE_REG_STATE_FINISH) {
                            checkHasClientCutData();
                        }
                    }
                    break;
                case VOLUME_NOTIFY_MSG:
                    break;
                case RECORDER_STOP_MSG:
                    // 通知界面录音已停止
                    mActivityHandler.sendEmptyMessage(VoiceInputActivity.START_T_ANIM);
                    // ALL_END also sends message 0 to the activity, the same signal stop_record
                    // sends when there is nothing to wait for.
                    if (msg.arg1 == ALL_END) {
                        mActivityHandler.sendEmptyMessage(0);
                    }
                    break;
                // A connection failure or no speech ends the whole session, stopping the threads
                // and discarding collected data.
                case CONNECT_FAILED_MSG:
                    stopRecognize();
                    break;
                case NOSPEACH_MSG:
                    stopRecognize();
                    break;
                case RES_MSG_TXT:
                    // Any result resets the poll timer, so HTTPGetThread waits another
                    // MAX_DURATION before polling again.
                    if (getterInstance != null) {
                        getterInstance.setLastGetTime(System.currentTimeMillis());
                    }
                    ServerCutData list = (ServerCutData) msg.obj;

                    // The lock on the recognizer guards the shared maps and counters updated
                    // below.
                    synchronized (BaiduVoiceRecognizer.this) {
                        if (list.idx == -1) {
                            handleResultList(list);
                        } else {
                            handleServerCutResultList(list);
                        }
                    }

                    break;
                case RECORD_READY:
                    break;
                case RECORD_ONGOING:
                    break;
                case RECORD_INIT_FAIL:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * mContext is assigned before init runs because init reads the saved preference through the
     * static getCharactor, which uses mContext.
     */
    public BaiduVoiceRecognizer(Context context, TextView txtView, Handler messageHander) {
        mCommitId = 0;
        mContext = context;
        mActivityHandler = messageHander;
        strBuilder = new StringBuilder();
        checkInputType();
        init();
    }

    private void checkInputType() {
    }

    private String mProduct;

    /**
     * Sets the engine parameters, picks the sample rate and product id, then passes the saved
     * preference to the engine and opens it; the mProduct chosen here is used for every later
     * session of this instance.
     */
    private void init() {
        boolean singleMode = false;
        if (singleMode) {
            mVREngine.mfeSetParam(10, 0);
            mVREngine.mfeSetParam(5, 60);
            mVREngine.mfeSetParam(2, 2000);
            mVREngine.mfeSetParam(3, 160);
        } else {
            mVREngine.mfeSetParam(10, 1);
            mVREngine.mfeSetParam(5, 60);
            mVREngine.mfeSetParam(2, 2000);
            mVREngine.mfeSetParam(3, 15);
            mVREngine.mfeSetParam(9, 100);
        }
        // 16 kHz needs Wi-Fi enabled and a capable device: either a maximum CPU frequency of at
        // least 3 * 200 * 1000 = 600000 kHz, or, when the frequency is unreadable and parsing
        // "N/A" throws, a screen density of at least 1.5.
        boolean simpleRate_16K = false;
        String cpuFreq = getCurCpuFreq();
        try {
            if (Integer.valueOf(cpuFreq) >= 3 * 200 * 1000) {
                simpleRate_16K = true;
            }
        } catch (NumberFormatException e) {
            float density = mContext.getResources().getDisplayMetrics().density;
            if (density >= 1.5) {
                simpleRate_16K = true;
            }
        }
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED && simpleRate_16K) {
            mVREngine.mfeInit(16000, 4);
            mProduct = PRODUCT_16K;
            RecordThread.mFrequency = 16000;
        } else {
            mVREngine.mfeInit(8000, 0);
            mProduct = PRODUCT_8K;
            RecordThread.mFrequency = 8000;
        }
        Log.w("voice_debug", "mProduct id::" + mProduct);
        mVREngine.mfePutCvn((byte) getCharactor());
        mVREngine.mfeOpen();
    }

    /**
     * Returns the trimmed first line of the kernel's maximum CPU frequency file, or "N/A" if the
     * file is missing or unreadable.
     */
    public static String getCurCpuFreq() {
        String result = "N/A";
        try {
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            result = text.trim();
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void start() {
        backDataList.clear();
        checkStart();

    }

    /**
     * Failure codes are only printed, and mfeExit is called even when mfeClose fails.
     */
    public void destroy() {
        int ret = mVREngine.mfeClose();
        if (ret != 0) {
            System.out.println("MFE Engine close failed. Error code is " + ret);
        }
        ret = mVREngine.mfeExit();
        if (ret != 0) {
            System.out.println("MFE Engine exit failed. Error code is " + ret);
        }

    }

    private void checkStart() {
        updateUID();
        Log.w("voice_debug", "stopReceive = false");
        startRecognize(mProduct, mThreadNums);
    }

    /**
     * Builds uid from the last 8 bytes of a fixed 16-character string followed by the last 4
     * digits of the current time in seconds; for example, 98765 s gives "8765".
     */
    public static void updateUID() {
        String imei = new String(BaiduVoiceRecognizer.getBytes("1234567890123456", 8));
        byte[] rid = BaiduVoiceRecognizer.getBytes(String.valueOf(System.currentTimeMillis() / 1000), 4);
        String ridStr = new String(rid);
        uid = imei + ridStr;
    }

    private void startRecognize(String product, int threadNums) {
        start_post(product, threadNums);
        start_scan();
    }

    /**
     * Each call creates a fresh recording thread bound to mHandler and the shared engine; the
     * recorder is stopped only through stop_scan.
     */
    private void start_scan() {
        recorderInstance = new RecordThread(mContext, mHandler, mVREngine, mProduct, 4 * 60);
        recorderInstance.setRecording(true);
        recorderTh = new Thread(recorderInstance);
        recorderTh.start();
    }

    /**
     * 开始语音请求
     *
     * @param product   产品id
     * @param threadNum 线程数
     */
    private void start_post(String product, int threadNum) {
        synchronized (backDataList) {
            backDataList.clear();
        }
        // The new scheduler captures uid as it is now, which checkStart has just refreshed, so
        // only its callbacks count for this session.
        mPostScheduler = new PostScheduler(threadNum, mHandler, mContext, product);
        mPostScheduler.startPost();
    }

    /**
     * 重试方法
     *
     * @param isClearCache 是否先停止识别引擎
     */
    public void retry(boolean isClearCache) {
        // Discards all collected results before a new session starts with a fresh uid.
        clearData();
        if (isClearCache) {
            int ret = mVREngine.mfeStop();
            if (ret != 0) {
                Log.e("audio", "MFE Engine Stop failed. stop_scan:: " + ret);
            }
        }
        checkStart();
    }

    /**
     * 停止语音识别
     */
    public void stopRecognize() {
        stop_post();
        stop_scan();
        stop_get();
        // uid changes after the threads are told to stop, so any result they deliver later carries
        // a stale uid and is dropped by PostScheduler and HTTPGetThread.
        updateUID();
        clearData();
    }

    private void stop_post() {
        if (mPostScheduler != null)
            mPostScheduler.stopPost();
    }

    /**
     * 停止录音线程
     */
    private void stop_scan() {
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
        }
    }

    /**
     * 停止语音识别录音
     */
    public void stop_record() {
        // Every path asks the recorder to stop; when the detect flag is 0 and no sentence is
        // pending, message 0 also goes to the activity at once.
        if (recorderInstance != null) {
            if (recorderInstance.getDetectFlag() == 1) {
                recorderInstance.setStopping(true);
            }
            if (recorderInstance.getDetectFlag() == 0 && sentenceSNList.size() == 0) {
                recorderInstance.setStopping(true);
                mActivityHandler.sendEmptyMessage(0);
            } else {
                recorderInstance.setStopping(true);
            }
        }
    }


    private void stop_get() {
        if (getterInstance != null) {
            getterInstance.setAlive(false);
        }
    }

    private boolean hasReturningResult() {
        // Non-short-circuit OR: true while either a split sentence or some whole sentence is still
        // outstanding.
        return hasServerCutReturnResult | hasClientCutReturnResult;
    }

    public void showProgress() {

        if (!hasServerCutReturnResult && hasClientCutReturnResult) {
        }
    }

    /**
     * Counts the sentences known so far and raises the wait flag if any index lacks a result. When
     * nothing is outstanding and the recorder reports a detect flag of 2 or more, or no recorder
     * exists, the session finishes through showResult.
     */
    private void checkHasClientCutData() {
        clientCutCount = sentenceSNList.size();
        hasClientCutReturnResult = false;
        for (int i = 0; i < clientCutCount; i++) {
            if (!resultList.containsKey(i)) {
                Log.i("voice_debug", "checkHasClientCutData index::" + i);
                hasClientCutReturnResult = true;
            }
        }
        if (!hasReturningResult() && isRecordStop()) {
            showResult();
        }
    }

    private boolean isRecordStop() {
        return recorderInstance == null || recorderInstance.getDetectFlag() >= 2;
    }

    /**
     * The flag can go false only once the final piece has set serverCutCount; until then it keeps
     * the value set when the first piece arrived.
     */
    private void checkHasServerCutData() {
        if (serverCutCount > 0) {
            hasServerCutReturnResult = false;
            for (int i = 0; i < serverCutCount; i++) {
                if (!serverCutDataList.containsKey(i)) {
                    hasServerCutReturnResult = true;
                }
            }
        }
    }

    /**
     * Merges the pieces into candidate strings and then clears them, resetting serverCutCount to
     * -1 for the next split sentence.
     */
    private ArrayList<String> combineResult() {
        ArrayList<String> returnList = selectCandWords(serverCutDataList);
        clearServerCutData();
        return returnList;
    }

    /**
     * Resets collected results and counters for a new session; mCommitId returns to 0 through
     * clearClientCutData.
     */
    public void clearData() {
        clearServerCutData();
        clearClientCutData();
        hasServerCutReturnResult = false;
        backDataList.clear();
        sentenceSNList.clear();
        strBuilder.setLength(0);
    }

    private void clearServerCutData() {
        serverCutDataList.clear();
        serverCutCount = -1;
    }

    private void clearClientCutData() {
        resultList.clear();
        clientCutCount = -1;
        hasClientCutReturnResult = false;
        mCommitId = 0;
    }

    /**
     * Number of combination steps selectCandWords takes, so it returns at most 20 distinct
     * strings.
     */
    private static final int MAX_CANDS_LIMIT = 20;
    private static final int PAUSE_TIME = 15;

    /**
     * Builds sentence candidates from pieces 0 to size-1. The first step joins index baseId of
     * every piece. Each following step moves the piece at position flag to its next candidate,
     * baseId + 1, clamped to the piece's last entry. After the last piece, baseId advances and the
     * cycle repeats. For example, pieces [a,b] and [x,y] give ax, bx, ay and by, then only
     * duplicates, which are skipped. A piece with a null list adds nothing.
     */
    private ArrayList<String> selectCandWords(HashMap<Integer, ServerCutData> result) {
        int flag = 0;
        int baseId = 0;
        boolean same = true;
        int size = result.size();

        ArrayList<String> resultList = new ArrayList<String>();
        for (int i = 0; i < MAX_CANDS_LIMIT; ++i) {
            StringBuilder sb = new StringBuilder();
            boolean failed = false;
            for (int j = 0; j < size; ++j) {
                try {
                    if (result.get(j).resultList == null) {
                        continue;
                    }
                    int len = result.get(j).resultList.size();
                    String s = null;
                    if (!same && flag == j && i != 0) {
                        // Clamp: past the end, use baseId instead, or the last entry if baseId is
                        // past the end too.
                        if (baseId + 1 > len - 1) {
                            if (baseId > len - 1) {
                                s = result.get(j).resultList.get(len - 1);
                            } else {
                                s = result.get(j).resultList.get(baseId);
                            }
                        } else {
                            s = result.get(j).resultList.get(baseId + 1);
                        }
                    } else {
                        if (baseId > len - 1) {
                            s = result.get(j).resultList.get(len - 1);
                        } else {
                            s = result.get(j).resultList.get(baseId);
                        }
                    }
                    sb.append(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                    break;
                }
            }
            // 出错时不推进候选位置
            if (!failed) {
                // After an all-same step, the following steps vary the pieces one at a time.
                if (same) {
                    same = false;
                } else {
                    if (flag == size - 1) {
                        flag = 0;
                        ++baseId;
                        same = true;
                    } else {
                        ++flag;
                    }
                }
            }
            if (!resultList.contains(sb.toString())) {
                resultList.add(sb.toString());
            }
        }
        return resultList;
    }

    private void showResult() {
        if (!inlineMode) {
            // Once set, a RECORD_END message no longer re-runs the completeness check.
            mState = VOICE_REG_STATE_FINISH;
            if (showSymbol) {
            }
        }
    }

    private boolean inlineMode = false;

    /**
     * Stores a whole sentence under its position in sentenceSNList (indexOf gives -1 for an
     * unknown serial number), commits any newly contiguous text and rechecks completeness.
     */
    private void handleResultList(ServerCutData list) {
        int id = sentenceSNList.indexOf(list.serialNum);
        resultList.put(id, list);
        generateComposeText();
        checkHasClientCutData();
    }

    /**
     * Pieces carry idx 1, 2, ... with the last one negated; for example, idx -3 is piece 3 of 3,
     * is stored at key 2 and sets serverCutCount to 3.
     */
    private void handleServerCutResultList(ServerCutData serverCutData) {
        if (!hasServerCutReturnResult) {
            hasServerCutReturnResult = true;
        }

        int id = sentenceSNList.indexOf(serverCutData.serialNum);

        int idx = serverCutData.idx;

        serverCutDataList.put(Math.abs(idx) - 1, serverCutData);
        if (idx < 0) {
            serverCutCount = Math.abs(idx);
        }
        checkHasServerCutData();

        // With all pieces present, the merged candidates are filed as a whole sentence with idx
        // -1, as handleResultList would file them.
        if (!hasServerCutReturnResult) {
            ArrayList<String> lastList = combineResult();
            ServerCutData lastData = new ServerCutData();
            lastData.idx = -1;
            lastData.serialNum = serverCutData.serialNum;
            lastData.resultList = lastList;

            resultList.put(id, lastData);
            generateComposeText();
            checkHasClientCutData();
        }

        Log.i("voice", "handleServerCutResultList::" + id + "-" + idx + "-" + serverCutData.toString());
    }

    /**
     * Appends the top candidate of each sentence from mCommitId onward, stopping at the first gap,
     * and moves mCommitId past what was taken so no sentence is sent twice. With keys 0 and 2
     * filled, size is 2, so only key 0 is taken and key 2 waits until key 1 arrives. corpusId ends
     * as the last appended sentence's corpus, or null.
     */
    private void generateComposeText() {
        StringBuilder sb = new StringBuilder();
        String corpusId = null;
        int i;
        for (i = mCommitId; i < resultList.size(); ++i) {
            ServerCutData data = resultList.get(i);
            if (data == null || data.resultList == null) {
                break;
            }

            String s = data.resultList.get(0);
            corpusId = data.corpus;
            if (!showSymbol) {
                s = s.replace("，", "").replace("？", "");
            }
            sb.append(s);
        }
        mCommitId = i;
        submitText(sb.toString(), corpusId);
    }

    /**
     * Sends the whole text committed so far, not only the new part, and sends it even when result
     * is empty.
     */
    private void submitText(String result, String corpusid) {
        strBuilder.append(result);


        Message msg = new Message();
        msg.what = RES_MSG_TXT;
        msg.obj = strBuilder.toString();
        mActivityHandler.sendMessage(msg);
    }

    /**
     * Right-aligns the platform-charset bytes of source in an array of the given size: longer
     * input keeps its last size bytes, and shorter input is zero-padded on the left, so "abc" with
     * size 5 gives 0, 0, 'a', 'b', 'c'.
     */
    public static byte[] getBytes(String source, int size) {
        byte[] result = new byte[size];
        byte[] b = source.getBytes();

        int i = b.length - 1;

        for (int k = result.length - 1; k >= 0; k--) {
            int index = b.length - (result.length - k);
            if (index < 0) {
                result[k] = (byte) 0;
            } else {
                result[k] = b[index];
            }
        }
        return result;
    }

    /**
     * Writes the same preference file and key that getCharactor reads; the engine receives the
     * value only in init, so it applies to recognizers built afterwards.
     */
    public static void saveCharactor(String charactor) {
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
        if (pref != null) {
            pref.edit().putString("VOICE", charactor).commit();
        }
    }

    /**
     * Parses the stored string as an int and defaults to 0 when it is absent or empty; a
     * non-numeric value throws NumberFormatException.
     */
    public static int getCharactor() {
        int charactor = 0;
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
        if (pref != null) {
            String tmp = pref.getString("VOICE", "0");
            if (tmp != null && !tmp.equals("")) {
                charactor = Integer.valueOf(tmp);
            } else {
                charactor = 0;
            }
        }
        return charactor;
    }
}
