/*
 * Captures microphone audio on a worker thread, feeds each block of 16-bit samples to the native
 * engine and turns the engine's callback bytes into CallbackData packets queued on the
 * recognizer's shared backDataList. run() starts the engine, opens an AudioRecord (falling back to
 * findAudioRecord's probe), then loops: read, log raw samples, send to the engine, detect, fetch
 * callback data and dispatch on the detect flag. The loop runs only after setRecording(true),
 * since mIsRecording starts false; setStopping(true) ends it after one last pass. Handler messages
 * go out only while mCurUID still equals the recognizer's current uid.
 */
package com.baidu.input.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.thinkit.libtmfe.test.JNI;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Random;

public class RecordThread implements Runnable
{
	//录音相关参数
	public static int mFrequency = 16000;
	/**
	 * Rates probed in order by findAudioRecord, lowest first.
	 */
	private static int[] mSampleRates = new int[] { 8000, 11025, 16000, 22050, 44100 };
	private int mChannelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Read sizes are in samples, not bytes; run() picks one per product.
	 */
	private static final int READ_BUFFER_SIZE_8K = 768;
	private static final int READ_BUFFER_SIZE_16K = 2048;
	/**
	 * Four-byte serial made by generateKey; it is also the sentence serial that addToWaitList
	 * records in sentenceSNList.
	 */
	private String sidStr;
	private byte[] sendBuffer;
	/**
	 * Byte capacity of sendBuffer, twice the read size in samples: 768 gives 1536, 2048 gives
	 * 4096.
	 */
	private int pkgMaxLen;
	private String mProduct;
	
	//录音状态标志
	private volatile boolean mIsRecording = false;
	private boolean mIsStopping = false;
	public volatile int mVolume = 0;
	long mStartTime = 0;
	long mEndTime = 0;
	
	//和JNI的通信
	private JNI mVREngine;
	/**
	 * Last value from mfeDetect: 0 and 1 are handled per pass, and any other value ends recording.
	 */
	private int detect_flag;
	public static final int SPEECH_OVER_FLAG = 10;
	/**
	 * Flag of the previous pass; a change from 1 to 0 closes a segment and rotates mGlobalKey.
	 */
	private int mLastFlag = 0;
	
	//识别的唯一标志，用于log记录
	public static String mGlobalKey;
	/**
	 * Static, so one key is shared by every instance and replaced each time generateKey runs.
	 */
	public static long mStartRecordTm = 0;
	
	//打印录音log文件
	private File sourceFile = null;
	private File detectFile = null;
	FileOutputStream detectWriter = null;
	//打印上传文件
	int mSendIdx = 1;
	/**
	 * Packet being filled; its bytes sit in sendBuffer until addToWaitList queues a copy.
	 */
	CallbackData mSendData = new CallbackData();
	int tmpTotalLen = 0;
	//每句的发送记录文件
	File tmpFile;
	FileWriter tmpWriter;
	private Context mContext;
	private Handler mHander;
	/**
	 * Captured once; later comparisons suppress messages once the recognizer's uid has moved on to
	 * another session.
	 */
	private String mCurUID = BaiduVoiceRecognizer.uid;	/* handler传递消息时候的uid域 */
    /**
     * These four statistics are static, so they are shared across instances; showVoiceLevel
     * accumulates them.
     */
    public static int  countAllpoint;
    public static  int countvalpoint;
    public static  int maxpointval;
    public static int maxpointpos;
	
	public RecordThread(Context context, Handler hander, JNI vr, String product, int vadMode)
	{
		// mContext and mCurUID must be set before generateKey, which builds file paths from them;
		// the key must exist before createLogFile, whose names include it.
		mContext = context;
		mProduct = product;
		mHander = hander;
		mVREngine = vr;


		Calendar calendar = Calendar.getInstance();
		mStartTime = calendar.getTimeInMillis();
		mEndTime = calendar.getTimeInMillis();
		mGlobalKey = generateKey();
		createLogFile();
		
	    countAllpoint =0;
		maxpointval =0;
		maxpointpos =0;
	    countvalpoint =0;
	}
	
	/**
	 * Calls read repeatedly because one read may return fewer bytes than asked; returns the byte
	 * count reached.
	 */
	public int ReceiveData(Socket s, byte[] buffer, int size)
		throws UnknownHostException, IOException
	{
		int offset = 0;
		InputStream is = s.getInputStream();
		
		do
		{
			offset += is.read(buffer, offset, size - offset);
			
		} while ((offset != size) && (offset >= 0));
			
		return offset;
	}

	/**
	 * Creates the detect folder and the empty source and detect files named after mGlobalKey;
	 * failures are only printed, and opening the streams in run() logs its own error.
	 */
	private void createLogFile()
	{
		try {
			File folder = new File((mContext.getFilesDir() 
							+ "/detect/"));
			
			if (!folder.exists()){
				folder.mkdirs();
			}
		} catch (Exception e) {
		}
		
		sourceFile = new File(mContext.getFilesDir() 
					+ "/detect/source" + mGlobalKey +".pcm");
		try {
			sourceFile.createNewFile();
		} catch (Exception e) {			
			e.printStackTrace();
		}

		detectFile = new File(mContext.getFilesDir() 
						+ "/detect/detect" + mGlobalKey +".pcm");
		try {
			detectFile.createNewFile();
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Tries at most 5 rates × 3 encodings × 3 channel settings, 45 combinations, and returns the
	 * first recorder whose state is 1 (STATE_INITIALIZED), or null if none opens.
	 */
	public AudioRecord findAudioRecord() {
        for (int rate : mSampleRates) {
            for (short audioFormat : new short[] { AudioFormat.ENCODING_DEFAULT, AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT }) {
                for (short channelConfig : new short[] { AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.CHANNEL_CONFIGURATION_DEFAULT }) {
                    try {
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        bufferSize = bufferSize<<1;

                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                        	 AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig, audioFormat, bufferSize);

                            if (recorder.getState() == 1){
                                return recorder;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("lzk", rate+"Exception, keep trying." ,e);
                    }
                }
            }
        }
        return null;
    }

	@Override
	public void run()
	{	
        //启动JNI声音监测
        JNI vr_engine = mVREngine;
		mLastFlag = 0;
        
        // A nonzero status aborts the whole run after stopping the engine; no handler message is
        // sent in that case.
        int status = vr_engine.mfeStart();
		if (status != 0) 
		{
			Log.e("audio", "MFE Engine Start failed. Error code is " + status);
			vr_engine.mfeStop();
		} 
		else
		{
			//启动录音
			AudioRecord recordInstance = null;
			// Urgent audio priority reduces the chance of the recorder's buffer overrunning while
			// the engine calls run.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			int iBufferSize = AudioRecord.getMinBufferSize(getFrequency(), getChannelConfiguration(), getAudioEncoding());
			
			int read_buf_size = READ_BUFFER_SIZE_8K;
	        if (mProduct.equals("513")) {
	        	read_buf_size = READ_BUFFER_SIZE_16K;
	        }
			
	        // Floors the recorder buffer at 40960 bytes (20 × 2048) even when the device minimum
	        // is smaller.
	        if (iBufferSize < (20 * 2048)) iBufferSize = (20 * 2048);
	        
	        
			short[] inBuf = new short[read_buf_size];
			pkgMaxLen = read_buf_size * 2;			
	        byte[] outBuf = new byte[pkgMaxLen];
	        sendBuffer = new byte[pkgMaxLen];
		    int sdk_ver = Integer.parseInt(Build.VERSION.SDK);
	        if(sdk_ver >= 7) {	        
	        	recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, getFrequency(),
	        			getChannelConfiguration(), getAudioEncoding(), iBufferSize);
	        }
	        // A second attempt with the same parameters is made on SDK below 7 or when the first
	        // recorder stayed uninitialized (state 0).
	        if( (sdk_ver<7) || (recordInstance.getState() == 0) ) {
	            recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, getFrequency(),
	            		getChannelConfiguration(), getAudioEncoding(), iBufferSize);
	        }
	        if(recordInstance.getState() == 0){
				// The probe may settle on another rate, encoding or channel count, while the loop
				// below still reads read_buf_size shorts per pass.
				recordInstance = findAudioRecord();
				Log.e("lzk_debug", "recordInstance is null::"+(recordInstance == null));
				if(recordInstance == null){
		    		// RECORD_INIT_FAIL tells the handler no recorder could be opened; the engine is
		    		// stopped so a later start begins clean.
		    		Message msg = mHander.obtainMessage(BaiduVoiceRecognizer.RECORD_INIT_FAIL, null);
		    		mHander.sendMessage(msg);	    		
		    		mIsRecording = false;
		    		vr_engine.mfeStop();
		    		return;
				}
	    	}		    	
	        recordInstance.startRecording();
	        if (mCurUID.equals(BaiduVoiceRecognizer.uid)) {
	        	Message msg = mHander.obtainMessage(BaiduVoiceRecognizer.RECORD_READY, null);
	        	mHander.sendMessage(msg);
	        }
			int seg_id = 1;
	        
	  		// Cleared so sentenceSNList holds only serials queued during this run.
	  		BaiduVoiceRecognizer.sentenceSNList.clear();
	  		DataOutputStream dos = null;
			
			try {
				FileOutputStream out = new FileOutputStream(sourceFile);
				dos = new DataOutputStream(out);
				
				detectWriter = new FileOutputStream(detectFile);				
			} catch (Exception e) {
				Log.d("audio", "file exception = "+e.toString());
			}
			Log.i("temp", "sizeInBytes::"+iBufferSize+"||getAudioFormat="+recordInstance.getAudioFormat()+"||getAudioSource="+recordInstance.getAudioSource()+"||getChannelConfiguration="+recordInstance.getChannelConfiguration()+"||getChannelCount="+recordInstance.getChannelCount()+"||getSampleRate="+recordInstance.getSampleRate());
	        while(mIsRecording) 
	        {
	   	        int samplesRead = recordInstance.read(inBuf, 0, read_buf_size);
	            // Writes read_buf_size samples each pass, not samplesRead, as big-endian shorts
	            // via DataOutputStream.writeShort.
	            for(int i = 0;i < read_buf_size;i++)
	    		 {
	    		 	
	    		 	try{
	    		 		
	    		 		dos.writeShort(inBuf[i]);
	    		 	}catch(Exception e){
	    		 		e.printStackTrace();
	    		 		break;
	    		 	}
	    		 }  
	            // On a read error the engine and recorder are released before throwing, so the
	            // thread ends by exception and RECORD_END is never sent.
	            if (samplesRead == AudioRecord.ERROR_INVALID_OPERATION || samplesRead == AudioRecord.ERROR_BAD_VALUE) {
	            	vr_engine.mfeStop();
	            	recordInstance.stop();
	            	recordInstance.release();
	            }
	            if (samplesRead == AudioRecord.ERROR_INVALID_OPERATION) {
	            	throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
	            }else if (samplesRead == AudioRecord.ERROR_BAD_VALUE) {
	            	throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
	            }else if (samplesRead == AudioRecord.ERROR_INVALID_OPERATION) {
	            	throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
	            }
	            
		        // Once stopping, samplesRead is forced to 0 so this last pass sends no audio and only
		        // drains what the engine still holds.
		        if (mIsStopping) {
		        	samplesRead = 0;
		        	mIsRecording = false;
		        }

		        showVoiceLevel(inBuf, samplesRead);
		        
	            // Order matters: the samples go in, mfeDetect classifies, then mfeGetCallbackData
	            // fills outBuf; a negative retlen skips dispatch, but the flag is still recorded
	            // below.
	            vr_engine.mfeSendData(inBuf, samplesRead);	            
	            detect_flag = vr_engine.mfeDetect();
	            int retlen = vr_engine.mfeGetCallbackData(outBuf, outBuf.length);
	            
	            Log.v("lzk_debug", "Read len (in bytes) is :"+samplesRead*2+", detect_flag = "+detect_flag+", last_flag = "+ mLastFlag +", readlen = "+retlen);

	            if (retlen >= 0) {
		            // 0、1 以外的检测标志表示语音结束或出错
		            switch (detect_flag){			            		
		            	// Flags 1,1,0 give seg ids 1 and 2, then -3: the negative id marks the
		            	// final packet, seg_id returns to 1 and, because the previous flag was 1,
		            	// a new key is made.
		            	case 0:{
		            		if(mLastFlag==1){ 
		            			if(retlen>0){
			            			addCallbackDataToList(-seg_id, detect_flag, outBuf, retlen,mGlobalKey);
		            				seg_id = 1;
		            				mGlobalKey = generateKey();
		            			}
		            			
		            		} else {
		                		if (retlen > 0) {
		            				addCallbackDataToList(-seg_id, detect_flag, outBuf, retlen,mGlobalKey);
		            				seg_id = 1;
		                		}
		            		}
		            		break;
		            	}
		            		
		            	// Speech: each chunk is appended under a positive, increasing seg id.
		            	case 1:                	
		                	if(mLastFlag==0){
		            			
		                	}
		                	if(retlen>0){
		                		
		            			addCallbackDataToList(seg_id, detect_flag, outBuf, retlen,mGlobalKey);
		            			seg_id ++;		            			
		            		}                	
		            		break;
		                // Any other flag, negative ones included, reports the end with arg1
		                // carrying the flag, queues the last packet and marks
		                // AudioPoster.isRecordOver.
		                default:{
		            		if(mCurUID.equals(BaiduVoiceRecognizer.uid)) {
		                		Message msg = mHander.obtainMessage(BaiduVoiceRecognizer.RECORDER_STOP_MSG, "");
		                		msg.arg1 = detect_flag;
			            		mHander.sendMessage(msg);
		            		}
		            		if(retlen>0){
		            			addCallbackDataToList(-seg_id, detect_flag, outBuf, retlen,mGlobalKey);
		            		}
		            		AudioPoster.isRecordOver = true;		            		
		            		mIsStopping = true;
		            		break;            	    		
		                }
		            }
	            }
	            mLastFlag = detect_flag;
	            // Clearing mIsRecording here ends the loop right after this pass, so the
	            // zero-sample drain pass of mIsStopping does not run in this case.
	            if((detect_flag > 1) || (detect_flag < 0)) {
	            	setRecording(false);
	            } 
	        }
	        
	        // Normal exit: engine stopped, recorder released, then RECORD_END is sent as both obj
	        // and arg1.
	        status = vr_engine.mfeStop();
			if (status != 0) {
				Log.e("audio", "MFE Engine Stop failed. Error code is " + status);
			}
	        recordInstance.stop();
	        recordInstance.release();
            Log.e("audio", "Exit from the recording thread");
            
	        if (mCurUID.equals(BaiduVoiceRecognizer.uid)) {
	        	Message msg = mHander.obtainMessage(BaiduVoiceRecognizer.RES_MSG, Byte.valueOf(BaiduVoiceRecognizer.RECORD_END));
	        	msg.arg1 = BaiduVoiceRecognizer.RECORD_END;
	        	mHander.sendMessage(msg);
	        }
		}
	}

	//show the volume
	private void showVoiceLevel(short[] volumes, int sampleCount)
	{      
		    //记录最大采样值及其位置，并统计绝对值超过900的采样点数
	
		    for (int bi = 0; bi < sampleCount; bi++) {
		      int sample=volumes[bi];
		      // Using >= lets a later sample of equal size take over maxpointpos; positions are
		      // absolute because countAllpoint is added after the loop.
		      if (Math.abs(sample) >= maxpointval) {
		        maxpointpos=countAllpoint+bi;
		        maxpointval=Math.abs(sample);
		      }	      
		      if (Math.abs(sample) > 900)
		        countvalpoint++;
		    }
		    
		    // Counts are in samples; all four statistics are static and
		    // reset only by the constructor.
		    countAllpoint +=sampleCount;
		    // The drain pass reads 0 samples, so it sends no RECORD_ONGOING.
		    if((sampleCount != 0) && (mCurUID.equals(BaiduVoiceRecognizer.uid))){		
		    	Message msg =mHander.obtainMessage(BaiduVoiceRecognizer.RECORD_ONGOING, new Object());
			    msg.arg1 = 0;
		    	mHander.sendMessage(msg);
			}
	}
	
	/**
	 * Each call replaces sidStr and tmpFile as well as returning uid + sidStr; the new sentence
	 * log file is the one addCallbackDataToList appends to.
	 */
	private String generateKey()
	{
		Random rand = new Random();
		int srand = rand.nextInt(Integer.MAX_VALUE);		
		// getBytes limits the random number's decimal text to 4 bytes, so different draws can
		// share a serial.
		byte[] _sid = BaiduVoiceRecognizer.getBytes(String.valueOf(srand), 4);
		sidStr = new String(_sid);
		
        StringBuilder key = new StringBuilder();
        key.append(mCurUID).append(sidStr);
        File dir=new File(mContext.getFilesDir() + "/Voice_Sentences");
        if(!dir.exists()){
        	dir.mkdir();
        }
        tmpFile=new File(mContext.getFilesDir() + "/Voice_Sentences/sentence_"+key.toString()+".txt");
        try {
			tmpFile.createNewFile();
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return key.toString();
	}
	
	public void setStopping(boolean value)
	{
		mIsStopping = value;
	}
	
	public void setRecording(boolean value)
	{
		mIsRecording = value;
	}
	
	public boolean isRecording()
	{
		return mIsRecording;
	}
	
	/**
	 * mFrequency is static, so this changes the rate for every instance.
	 */
	public void setFrequency(int frequency)
	{
		mFrequency = frequency;
	}
	
	public int getFrequency()
	{
		return mFrequency;
	}
	
	public int getDetectFlag()
	{
		return detect_flag;
	}
	
	/**
	 * Used for the first two recorder attempts in run(); the probe ignores it.
	 */
	public void setChannelConfiguration(int config){
		mChannelConfiguration = config;
	}
	
	public int getChannelConfiguration()
	{
		return mChannelConfiguration;
	}
	
	/**
	 * Returns the 16-bit constant regardless of any field, matching the short[] reads in run().
	 */
	public int getAudioEncoding() 	{
		return AudioFormat.ENCODING_PCM_16BIT;
	}

	/**
	 * A positive idx appends retlen bytes to the open packet, and idx 1 first starts a fresh
	 * packet. A negative idx queues the open packet, then queues a separate final packet numbered
	 * -mSendIdx holding only this chunk. With pkgMaxLen 1536, a packet at len 1000 receiving 700
	 * bytes overflows, so packet 1 is queued and packet 2 starts with 700.
	 */
	private void addCallbackDataToList(int idx, int detect_flag, byte[] outBuf,
			int retlen,String puid) {
		if(idx == 1) {
			mSendData = null;
			mSendData = new CallbackData();
		}
		if(idx < 0) {
			// The whole sendBuffer is copied; only the first len bytes are meaningful, and
			// addToWaitList writes just those.
			mSendData.buffer = new byte[sendBuffer.length];
			for(int i=0; i<sendBuffer.length; i++){
				mSendData.buffer[i] = sendBuffer[i];
			}
			addToWaitList();
			mSendIdx ++;
			mSendData = null;
			mSendData = new CallbackData();
			mSendData.idx = -mSendIdx;
			mSendData.flag = detect_flag;	
			mSendData.mGlobalKey = puid;
			mSendData.len = retlen;
			// The final chunk is copied to offset 0, overwriting sendBuffer, which the packet
			// queued above no longer depends on because it holds its own copy.
			System.arraycopy(outBuf, 0, sendBuffer, 0, retlen);
			mSendData.buffer = new byte[sendBuffer.length];
			for(int i=0; i<sendBuffer.length; i++){
				mSendData.buffer[i] = sendBuffer[i];
			}
			addToWaitList();
			mSendIdx = 1;
		} else {
			if((mSendData.len + retlen) > sendBuffer.length){
				mSendData.buffer = new byte[sendBuffer.length];
				for(int i=0; i<sendBuffer.length; i++){
					mSendData.buffer[i] = sendBuffer[i];
				}
				addToWaitList();
				mSendData = null;
				mSendData = new CallbackData();
				mSendIdx ++;				
			}
			mSendData.idx = mSendIdx;
			mSendData.flag = detect_flag;	
			mSendData.mGlobalKey = puid;
			System.arraycopy(outBuf, 0, sendBuffer, mSendData.len, retlen);
			mSendData.len += retlen;
		}	
		
    	try{
    		// Opened in append mode on each call so every chunk adds one line to this sentence's
    		// log.
    		tmpWriter = new FileWriter(tmpFile, true);
    		if(tmpWriter != null){
        		tmpWriter.write("idx="+idx+"#flag="+detect_flag+"#len="+retlen+"#mGlobalKey="+mGlobalKey+"\n");
        		tmpWriter.flush();
        		tmpWriter.close();
    		}
    	}catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Writes the packet's valid bytes to the detect file, then, while holding backDataList's lock,
	 * appends the packet and records sidStr in sentenceSNList once per sentence.
	 */
	private void addToWaitList() {
		try {
			
			if(detectWriter != null){
				detectWriter.write(mSendData.buffer, 0, mSendData.len);
			}
		} catch (Exception e) {
			Log.d("audio", "save detect file exception = "+e.toString());
		}
		synchronized (BaiduVoiceRecognizer.backDataList) {
			BaiduVoiceRecognizer.backDataList.add(mSendData);
			if(!BaiduVoiceRecognizer.sentenceSNList.contains(sidStr)) {
				BaiduVoiceRecognizer.sentenceSNList.add(sidStr);
				Log.e("temp", "sidStr::"+sidStr+"||"+mSendData.mGlobalKey);
			}					
		}
	}
}
