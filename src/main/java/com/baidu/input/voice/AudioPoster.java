/*
 * Runs a background thread that takes queued audio chunks off a shared list, uploads each one as a
 * multipart/form-data HTTP POST, and reports the parsed reply to a PostScheduler. run() removes
 * items from the head of the list under its lock. post() and postRequest() build the body with
 * addParams() and send it with a client from createHttpClient(), and parseResult() turns the JSON
 * reply into ServerCutData. A blank reply from a failed request is requeued once, as the static
 * postAgain flag allows; later ones are reported as network failures. The loop ends when
 * setAlived(false) clears isAlived or sendStatus becomes 3, and then onFinish is called.
 */
package com.baidu.input.voice;

import android.content.Context;
import android.util.Log;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.shenbian.util.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioPoster extends Thread {

    /**
     * Receives results, failures and the finish call, and also supplies the identity and product
     * values written into every request body.
     */
    private PostScheduler mScheduler;

    public static final boolean LOG = true;

    public static final int TIME_OUT = 45000; // time out 45s

    public static final int ONCE_POST_LENTH = 4096;// 一次上传的音频数据流长度
    private static final String twoHyphens = "--";
    private static final String lineEnd = "\r\n";
    /**
     * Each multipart part opens with twoHyphens, boundary and lineEnd, and the whole body closes
     * with twoHyphens, boundary, twoHyphens and lineEnd, so this text must match the boundary set
     * in the Content-Type header.
     */
    private static final String boundary = "****************fD4fH3gL0hK7aI6";

    /**
     * Reply layout read by parseResult: a "result" object may hold err_no, sn, idx, vtln and
     * corpus_no, and a "content" object may hold an "item" array of candidate strings.
     */
    private static final String KEY_RESULT = "result";
    private static final String KEY_VTLN = "vtln";
    private static final String KEY_BACKEND = "backend";
    private static final String KEY_IDX = "idx";
    private static final String KEY_SN = "sn";
    private static final String KEY_CORPUS = "corpus_no";
    private static final String KEY_ERR_CODE = "err_no";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_ITEM = "item";

    private static final String RETURN_TYPE = "json";
    private static final String ENCODE = "utf-8";

    /**
     * Volatile because another thread clears it through setAlived to stop the loop.
     */
    private volatile boolean isAlived = false;

    private volatile int sendStatus = 0; // 0: idle 1: posting 2: posted
                                         // 3:quit
    private Context mContext;

    /**
     * Static, so it is shared by every poster; run sets it to false after one retry, and nothing
     * here sets it back to true.
     */
    public static boolean postAgain = true;

    /**
     * Filled by postRequest on a request exception (errSN and errLog) and by parseResult on a JSON
     * error (errLog only); writeResult reads and clears them when it gets null data.
     */
    private static String errSN = null;
    private static String errLog = null;

    /**
     * Reset to false each time run starts; it is not read elsewhere in this class.
     */
    public static volatile boolean isRecordOver = false;

    public AudioPoster(PostScheduler scheduler, Context con) {
        mScheduler = scheduler;
        mContext = con;
    }

    public void run() {

        Log.d("audio", "thread id = " + Thread.currentThread().getId());

        long startTime = 0;
        isAlived = true;
        isRecordOver = false;
        // The loop polls the list without sleeping, so it spins while the list is empty until an
        // item arrives or isAlived is cleared.
        while (isAlived) {
            CallbackData item = null;
            // Other threads add to this list, so both the size check and the head removal run
            // under its lock; taking index 0 sends chunks in queue order.
            synchronized (BaiduVoiceRecognizer.backDataList) {
                List<CallbackData> list = BaiduVoiceRecognizer.backDataList;
                int length = list.size();
                if (length > 0) {
                    if (startTime == 0) {
                        startTime = System.currentTimeMillis();
                    }
                    item = list.remove(0);
                }
            }

            // Items with len 0 or less are taken off the list and dropped without a post.
            if (item != null && item.len > 0 && isAlived) {
                this.sendStatus = 1;
                // The reply is null when closing streams failed, an empty string when the request
                // threw, and otherwise the response text.
                String ret = post(item.idx, item.buffer, item.len,
                        item.mGlobalKey);
                ServerCutData data = null;
                if (ret == null) {
                    // A null reply is reported at once as code -12, with no retry.
                    mScheduler.onNetworkFail(this, -12);
                } else if (ret.equals("EOFException")) {
                    // ignored, nothing is reported
                } else if (ret.equals("")) {
                    // The failed chunk goes to the tail of the list, after any chunks already
                    // queued; only one such retry happens across all posters.
                    if (postAgain) {
                        synchronized (BaiduVoiceRecognizer.backDataList) {
                            BaiduVoiceRecognizer.backDataList.add(item);
                            Log.i("voicedev", "postAgain::" + item.idx + "||"
                                    + item.mGlobalKey);
                        }
                        postAgain = false;
                    } else {
                        mScheduler.onNetworkFail(this, -12);
                    }
                } else {
                    // A reply carrying an item list goes to onGetResult, and otherwise a nonzero
                    // errorCode goes to onNetworkFail; errorCode 0 with no list reports nothing.
                    data = parseResult(ret);
                    if (data != null) {
                        if (data.resultList != null) {
                            mScheduler.onGetResult(data);
                        } else if (data.errorCode != 0) {
                            mScheduler.onNetworkFail(this, data.errorCode);
                        }
                    }
                }
                // Called for every posted item; data is still null on the null, blank and
                // EOFException branches.
                writeResult(data);

                // Checked only after a post, so a quit request lets the current upload finish, and
                // the break skips setting status 2.
                if (sendStatus == 3) {
                    Log.d("audio", "send status = quit");
                    break;
                }
                this.sendStatus = 2;
            }
        }
        long endTime = System.currentTimeMillis();
        Log.d("audio", "thread id = " + Thread.currentThread().getId()
                + ", total duration = " + (endTime - startTime));
        isAlived = false;
        // Runs once the loop ends, whether it stopped through isAlived or through status 3.
        mScheduler.onFinish(this);
    }

    /**
     * Appends a timestamped line to detect/Results.txt in the app's private files directory whenever the result is
     * null, has an error code, or has a result list. A response with no item list and errorCode 0
     * is not written. Any I/O failure is only logged.
     */
    private void writeResult(ServerCutData data) {

        boolean isError = false;
        int errorCode = 0;
        // Null data stands for an unparsed reply and is written as code -12 with the saved errSN
        // and errLog.
        if (data == null) {
            errorCode = -12;
            isError = true;
        } else if (data != null) {
            if (data.errorCode != 0) {
                isError = true;
            }
            if (data.resultList != null) {
                isError = true;
            }
        }
        if (isError) {

            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy_MM_dd_HH_mm_ss");
            String date = formatter.format(new Date());

            try {
                // mkdir creates only the detect folder itself, inside the app's files directory.
                File newFile = new File(mContext.getFilesDir() + "/detect/");
                if (!newFile.exists()) {
                    newFile.mkdir();
                }

                File file = new File(mContext.getFilesDir()
                        + "/detect/Results.txt");
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opened in append mode, so lines from earlier runs are kept.
                FileWriter fw = new FileWriter(file, true);

                StringBuilder builder = new StringBuilder();
                builder.append(date + ":");
                if (data != null) {
                    builder.append(data.toString());
                } else {
                    builder.append(errorCode + "_sn:" + errSN + "_" + errLog);
                    // Cleared after use so a later failure does not repeat stale detail.
                    errSN = null;
                    errLog = null;
                }
                builder.append("\n");
                fw.write(builder.toString());
                fw.close();
            } catch (Exception e) {
                Log.d("audio", "idx = " + e.toString());
            }

        }
    }

    public int getSendStatus() {
        return sendStatus;
    }

    /**
     * Setting 3 asks the thread to quit once its current post finishes.
     */
    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isAlived() {
        return isAlived;
    }

    /**
     * Passing false stops the loop at its next check; a post already in flight still completes.
     */
    public void setAlived(boolean isAlived) {
        this.isAlived = isAlived;
    }

    /**
     * A plain substring test on the raw text, not a JSON parse: any non-empty reply containing
     * "item" or "backend" anywhere counts, e.g. {"content":{"item":[]}} gives true.
     */
    public static boolean hasResult(String ret) {
        if (ret == null || ret.length() == 0) {
            return false;
        }
        return ret.contains(KEY_ITEM) || ret.contains(KEY_BACKEND);
    }

    /**
     * Never returns null; every key is optional. For
     * {"result":{"err_no":0,"idx":3},"content":{"item":["a","b"]}} it gives errorCode 0, idx 3 and
     * resultList [a, b].
     */
    public static ServerCutData parseResult(String ret) {
        ServerCutData data = new ServerCutData();
        try {
            JSONObject obj = new JSONObject(ret);
            if (obj.has(KEY_RESULT)) {
                JSONObject objresult = obj.getJSONObject(KEY_RESULT);
                if (objresult.has(KEY_ERR_CODE)) {
                    data.errorCode = objresult.getInt(KEY_ERR_CODE);
                }
                if (objresult.has(KEY_SN)) {
                    data.sn = objresult.getString(KEY_SN);
                    parseSN(data, data.sn);
                }
                if (objresult.has(KEY_IDX)) {
                    data.idx = objresult.getInt(KEY_IDX);
                }
                if (objresult.has(KEY_VTLN)) {
                    String vtln = objresult.getString(KEY_VTLN);
                    // The vtln value is not kept in the returned data; it is handed to the
                    // recognizer's saveCharactor.
                    BaiduVoiceRecognizer.saveCharactor(vtln);
                }
                if (objresult.has(KEY_CORPUS)) {
                    data.corpus = objresult.getString(KEY_CORPUS);
                }
            }
            if (obj.has(KEY_CONTENT)) {
                JSONObject content = obj.getJSONObject(KEY_CONTENT);
                if (content.has(KEY_ITEM)) {
                    JSONArray array = content.getJSONArray(KEY_ITEM);
                    int length = array.length();
                    // Created only when "item" is present, so an empty array yields an empty but
                    // non-null list, which run still passes to onGetResult.
                    data.resultList = new ArrayList<String>();
                    for (int i = 0; i < length; i++) {
                        String value = array.optString(i);
                        data.resultList.add(value);
                    }
                }
            }
        } catch (JSONException e) {
            // Fields parsed before the error are kept; errLog is set here, but errSN is not.
            data.errorCode = -16;
            errLog = e.toString();
            e.printStackTrace();
        }

        return data;
    }

    // parse the Random Number for data collecte
    private static void parseSN(ServerCutData data, String sn) {
        // Expects sn to be at least 16 bytes long in the platform default charset; bytes 12 to 15
        // become serialNum, so "abcdefghijklmnopqrst" gives "mnop".
        if (sn == null) {
            return;
        }
        byte[] byteSn = sn.getBytes();
        byte[] tmp = new byte[4];
        tmp[0] = byteSn[12];
        tmp[1] = byteSn[13];
        tmp[2] = byteSn[14];
        tmp[3] = byteSn[15];

        String random = new String(tmp);
        Log.d("dev_debug", "return random::" + byteSn.length + "||" + sn + "||"
                + random);
        data.serialNum = random;
    }

    /**
     * Builds the whole body in memory: the text fields from addParams, then one "content" part
     * with the first length bytes of content, then the closing boundary.
     */
    private String postRequest(String actionUrl, byte[] content, int length,
            int idx, String globalKey) {
        Log.e("temp", "post idx:" + idx + "; " + "thread id = "
                + Thread.currentThread().getId() + " global_key=" + globalKey
                + "; " + "content " + length + "bytes" + "; " + "content ="
                + content.length);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedReader input = null;
        ProxyHttpClient httpclient = null;
        String strReponse = null;
        try {
            StringBuilder str = new StringBuilder();

            addParams(str, idx, globalKey);

            // With no audio, the body holds only the text fields and the closing boundary.
            if (content != null && length > 0) {
                str.append(twoHyphens).append(boundary).append(lineEnd);
                str.append(
                        "Content-Disposition: form-data; name=\"" + KEY_CONTENT
                                + "\"").append(lineEnd).append(lineEnd);
                // The header text is encoded with the platform default charset before the raw
                // audio bytes are written after it.
                baos.write(str.toString().getBytes());

                Log.d("audio", "content length = " + content.length
                        + ", count = " + length);
                baos.write(content, 0, length);
                baos.write(lineEnd.toString().getBytes());
            }

            // ---file end tag
            String end_data = twoHyphens + boundary + twoHyphens + lineEnd;
            baos.write(end_data.getBytes());

            ByteArrayEntity entityRequest = new ByteArrayEntity(
                    baos.toByteArray());

            entityRequest.setContentType("multipart/form-data; boundary="
                    + boundary);
            httpclient = createHttpClient();
            HttpPost httppost = new HttpPost(actionUrl);
            httppost.setEntity(entityRequest);
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity resEntity = response.getEntity();
            InputStream is = resEntity.getContent();

            input = new BufferedReader(new InputStreamReader(is));

            StringBuilder sb = new StringBuilder();

            String line;

            // readLine drops line breaks, so each line gets "\r\n" appended again before the text
            // goes to parseResult.
            while ((line = input.readLine()) != null) {
                sb.append(line + "\r\n");
            }
            strReponse = sb.toString();
            Log.d("dev_debug", "response::" + idx + "||" + strReponse);
        } catch (Exception e) {
            // Saves the key and error text so writeResult can record them on the -12 line written
            // for this chunk.
            errSN = globalKey;
            errLog = e.toString();
            Log.e("voicedev", "post error:" + idx + "||" + globalKey + "||"
                    + e.toString());
            e.printStackTrace();
            // An empty string, not null, tells run to requeue the chunk once.
            strReponse = new String("");
        } finally {

            if (httpclient != null) {
                // A new client is made for each request, so it is closed here on success and on
                // failure.
                httpclient.close();
            }

            try {
                if (baos != null) {
                    baos.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                // A failed close replaces even a good reply with null, which run reports as -12
                // with no retry.
                strReponse = null;
                e.printStackTrace();
            }

        }
        return strReponse;
    }

    /**
     * Writes each form field as its own part: boundary line, Content-Disposition header, blank
     * line, value and CRLF. The server receives them in this order: identity, idx, product,
     * global_key, encode, return_type, version, protocol, platform, statistics.
     */
    private void addParams(StringBuilder str, int idx, String globalKey) {
        str.append(twoHyphens).append(boundary).append(lineEnd);
        str.append("Content-Disposition: form-data; name=\"").append("identity")
                .append("\"").append(lineEnd).append(lineEnd);
        str.append(mScheduler.getIdentity()).append(lineEnd);

        str.append(twoHyphens).append(boundary).append(lineEnd);
        str.append("Content-Disposition: form-data; name=\"").append("idx")
                .append("\"").append(lineEnd).append(lineEnd);
        str.append(idx).append(lineEnd);

        str.append(twoHyphens).append(boundary).append(lineEnd);
        str.append("Content-Disposition: form-data; name=\"")
                .append("product").append("\"").append(lineEnd).append(lineEnd);
        str.append(mScheduler.getProduct()).append(lineEnd);

        str.append(twoHyphens).append(boundary).append(lineEnd);
        str.append("Content-Disposition: form-data; name=\"")
                .append("global_key").append("\"").append(lineEnd)
                .append(lineEnd);
        str.append(globalKey).append(lineEnd);

        str.append(twoHyphens).append(boundary).append(lineEnd);
        str.append("Content-Disposition: form-data; name=\"").append("encode")
                .append("\"").append(lineEnd).append(lineEnd);
        str.append(ENCODE).append(lineEnd);

        str.append(twoHyphens).append(boundary).append(lineEnd);
        str.append("Content-Disposition: form-data; name=\"")
                .append("return_type").append("\"").append(lineEnd)
                .append(lineEnd);
        str.append(RETURN_TYPE).append(lineEnd);

        str.append(twoHyphens).append(boundary).append(lineEnd);
        str.append("Content-Disposition: form-data; name=\"").append("version")
                .append("\"").append(lineEnd).append(lineEnd);
        str.append("3.0.1.3").append(lineEnd);

        str.append(twoHyphens).append(boundary).append(lineEnd);
        str.append("Content-Disposition: form-data; name=\"")
                .append("protocol").append("\"").append(lineEnd)
                .append(lineEnd);
        str.append(2).append(lineEnd);

        try {
            str.append(twoHyphens).append(boundary).append(lineEnd);
            str.append("Content-Disposition: form-data; name=\"")
                    .append("platform").append("\"").append(lineEnd)
                    .append(lineEnd);
            // The platform value joins four pieces with "&": the OS name, a URL-encoded device
            // label, the release string and the SDK level.
            str.append("Android");
            str.append("&");
            str.append(URLEncoder.encode("Test Phone", "UTF-8"));
            str.append("&");
            str.append(android.os.Build.VERSION.RELEASE);
            str.append("&");
            str.append(android.os.Build.VERSION.SDK);
            str.append(lineEnd);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        str.append(twoHyphens).append(boundary).append(lineEnd);
        str.append("Content-Disposition: form-data; name=\"")
                .append("statistics").append("\"").append(lineEnd)
                .append(lineEnd);
        // The one-argument URLEncoder.encode uses the platform default encoding.
        str.append(URLEncoder.encode("channel")).append(lineEnd);
    }

    private ProxyHttpClient createHttpClient() {

        // 设置连接管理器
        ProxyHttpClient httpclient = new ProxyHttpClient(mContext,
                new ConnectManager(mContext));
        // The connect timeout is 30 seconds and the socket read timeout is 40 seconds, so a
        // stalled reply ends in an exception that postRequest turns into an empty string.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
                30000);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(),
                40000);
        return httpclient;
    }

    /**
     * Argument order differs from postRequest, which takes length before idx, so the two must not
     * be swapped when editing calls.
     */
    private String post(int idx, byte[] data, int length, String globalKey) {
        return postRequest(Config.VOICE_URL, data, length, idx, globalKey);
    }
}
