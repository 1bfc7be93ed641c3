/*
 * Polls the recognition service for results while a session runs. Every LOOP_DURATION ms the loop
 * checks whether more than MAX_DURATION ms have passed since lastGetTime, which the recognizer
 * resets on each result. If so, it issues a GET and forwards any parsed result to the handler as
 * RES_MSG_TXT. The uid captured at construction gates every message, so results for a replaced
 * session are dropped, and once setAlive(false) ends the loop it sends RES_MSG with GET_END.
 */
package com.baidu.input.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.shenbian.util.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPGetThread implements Runnable {
	public static final int LOOP_DURATION = 200;
	public static final int MAX_DURATION = 2500;
	public static final String GET_T_TAG = "HTTPGetThread";
	private boolean isAlive = true;
	/**
	 * Starts at 0, so the first loop iteration always polls.
	 */
	private long lastGetTime;
	private Handler mHandler;
	private String mCurUID = BaiduVoiceRecognizer.uid;

	public HTTPGetThread(Context cxt, Handler handler) {
		mHandler = handler;
	}

	public void setAlive(boolean alive) {
		this.isAlive = alive;
	}

	public void setLastGetTime(long t) {
		lastGetTime = t;
	}

	@Override
	public void run() {
		while (isAlive) {
			boolean get = false;
			if (System.currentTimeMillis() - lastGetTime > MAX_DURATION) {
				get = true;
				getResult();
			}
			Log.w("voice", "HTTPGetThread::" + get);
			try {
				Thread.sleep(LOOP_DURATION);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (mCurUID.equals(BaiduVoiceRecognizer.uid)) {
			Message msg = mHandler.obtainMessage(BaiduVoiceRecognizer.RES_MSG,
					Byte.valueOf(BaiduVoiceRecognizer.GET_END));
			msg.arg1 = BaiduVoiceRecognizer.GET_END;
			mHandler.sendMessage(msg);
		}
	}

	private void getResult() {
		ServerCutData data = null;
		try {
			data = get();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (data != null && mCurUID.equals(BaiduVoiceRecognizer.uid)) {
			Message msg = mHandler.obtainMessage(BaiduVoiceRecognizer.RES_MSG_TXT, data);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Opens a GET with 45 s connect and read timeouts and joins the response lines without their
	 * line breaks; parse returns null when AudioPoster finds no result in the body.
	 */
	private ServerCutData get() throws IOException {
		URL url = new URL(Config.VOICE_URL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setConnectTimeout(45000);
		conn.setReadTimeout(45000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("GET");
		conn.connect();

		int resCode = conn.getResponseCode();
		if (resCode != 200) {
		}

		BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String oneLine;
		StringBuilder response = new StringBuilder();
		while ((oneLine = input.readLine()) != null) {
			response.append(oneLine);
		}
		return parse(response.toString());
	}

	private ServerCutData parse(String string) {
		return AudioPoster.hasResult(string) ? AudioPoster.parseResult(string) : null;
	}
}
