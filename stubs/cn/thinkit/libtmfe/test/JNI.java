/*
 * Stand-in for the voice front-end engine (cn.thinkit.libtmfe.test.JNI), a native library that is
 * not published anywhere. Written in Java from how com.baidu.input.voice uses it: it takes the
 * recorded 16-bit samples, finds speech by their level (a 10 ms frame whose RMS reaches
 * SPEECH_LEVEL is speech), and hands the speech back, as 16-bit little-endian PCM bytes, as the
 * callback data that RecordThread queues for the voice request.
 *
 * Detect flags (mfeDetect): 0 = no speech (also just after a segment ended in continuous mode),
 * 1 = in speech, 2 = speech over (the end pause in single mode, the longest speech, the wait for
 * more speech ran out, or the input stopped after speech), 3 = no speech at all before the wait
 * ran out or the input stopped. An empty mfeSendData (0 samples) means the input stopped.
 *
 * Parameters (mfeSetParam) this stand-in reads: 10 = continuous mode (1: a pause closes a segment
 * and listening goes on; 0: a pause ends the speech), 2 = how long to wait for speech, in ms,
 * 3 = the pause that closes a segment, in 10 ms frames, 5 = the longest speech, in seconds. Other
 * parameters are kept and unused. mfeInit(sampleRate, mode) takes the sample rate; mfePutCvn takes
 * the user's voice setting, kept and unused.
 */
package cn.thinkit.libtmfe.test;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class JNI {
    /** RMS level from which a frame counts as speech (the level RecordThread also counts). */
    private static final int SPEECH_LEVEL = 900;

    private static final int PARAM_WAIT_MS = 2;

    private static final int PARAM_END_PAUSE_FRAMES = 3;

    private static final int PARAM_MAX_SPEECH_S = 5;

    private static final int PARAM_CONTINUOUS = 10;

    private static final int FLAG_SILENCE = 0;

    private static final int FLAG_SPEECH = 1;

    private static final int FLAG_SPEECH_OVER = 2;

    private static final int FLAG_NO_SPEECH = 3;

    private final Map<Integer, Integer> mParams = new HashMap<Integer, Integer>();

    private int mSampleRate = 8000;

    private int mMode;

    private byte mCvn;

    private boolean mOpen = false;

    private boolean mStarted = false;

    private int mFlag;

    private boolean mHadSpeech;

    /** Samples since the last speech ended (or since start), while not in speech. */
    private long mWaitSamples;

    /** Samples of all speech so far. */
    private long mSpeechSamples;

    /** Quiet frames in a row inside the current segment. */
    private int mPauseFrames;

    private final ByteArrayOutputStream mPending = new ByteArrayOutputStream();

    public synchronized void mfeSetParam(int id, int value) {
        mParams.put(id, value);
    }

    public synchronized void mfeInit(int sampleRate, int mode) {
        mSampleRate = sampleRate;
        mMode = mode;
    }

    public synchronized void mfePutCvn(byte cvn) {
        mCvn = cvn;
    }

    public synchronized void mfeOpen() {
        mOpen = true;
    }

    /** Starts a detection; returns 0, or -1 if the engine is not open. */
    public synchronized int mfeStart() {
        if (!mOpen) {
            return -1;
        }
        mStarted = true;
        mFlag = FLAG_SILENCE;
        mHadSpeech = false;
        mWaitSamples = 0;
        mSpeechSamples = 0;
        mPauseFrames = 0;
        mPending.reset();
        return 0;
    }

    /** Takes the first len samples of data. */
    public synchronized void mfeSendData(short[] data, int len) {
        if (!mStarted || mFlag >= FLAG_SPEECH_OVER) {
            return;
        }
        if (len <= 0) {
            end();
            return;
        }
        int frame = Math.max(1, mSampleRate / 100);
        for (int off = 0; off < len; off += frame) {
            int n = Math.min(frame, len - off);
            boolean loud = rms(data, off, n) >= SPEECH_LEVEL;
            if (mFlag == FLAG_SPEECH) {
                append(data, off, n);
                mSpeechSamples += n;
                mPauseFrames = loud ? 0 : mPauseFrames + 1;
                if (mSpeechSamples >= param(PARAM_MAX_SPEECH_S, 60) * (long) mSampleRate) {
                    mFlag = FLAG_SPEECH_OVER;
                    return;
                }
                if (mPauseFrames >= param(PARAM_END_PAUSE_FRAMES, 15)) {
                    if (param(PARAM_CONTINUOUS, 1) == 1) {
                        // The segment is closed; its data goes out with flag 0. Speech later in
                        // this buffer waits for the next one.
                        mFlag = FLAG_SILENCE;
                        mWaitSamples = 0;
                    } else {
                        mFlag = FLAG_SPEECH_OVER;
                    }
                    return;
                }
            } else if (loud) {
                mFlag = FLAG_SPEECH;
                mHadSpeech = true;
                mSpeechSamples += n;
                mPauseFrames = 0;
                append(data, off, n);
            } else {
                mWaitSamples += n;
                if (mWaitSamples * 1000 >= param(PARAM_WAIT_MS, 2000) * (long) mSampleRate) {
                    end();
                    return;
                }
            }
        }
    }

    /** The detect flag after the data sent so far (see the top of this file). */
    public synchronized int mfeDetect() {
        return mFlag;
    }

    /**
     * Copies up to len bytes of detected speech (16-bit little-endian PCM) into out; returns their
     * count, 0 if there is none, or -1 if no detection was started.
     */
    public synchronized int mfeGetCallbackData(byte[] out, int len) {
        if (!mStarted) {
            return -1;
        }
        byte[] all = mPending.toByteArray();
        int n = Math.min(Math.min(len, out.length), all.length);
        System.arraycopy(all, 0, out, 0, n);
        mPending.reset();
        mPending.write(all, n, all.length - n);
        return n;
    }

    /** Ends the detection; returns 0. */
    public synchronized int mfeStop() {
        mStarted = false;
        mPending.reset();
        return 0;
    }

    public synchronized int mfeClose() {
        mStarted = false;
        mOpen = false;
        mPending.reset();
        return 0;
    }

    public synchronized int mfeExit() {
        mParams.clear();
        return 0;
    }

    private void end() {
        mFlag = mHadSpeech ? FLAG_SPEECH_OVER : FLAG_NO_SPEECH;
    }

    private int param(int id, int fallback) {
        Integer v = mParams.get(id);
        return v != null ? v : fallback;
    }

    private void append(short[] data, int off, int n) {
        for (int i = off; i < off + n; i++) {
            mPending.write(data[i] & 0xff);
            mPending.write((data[i] >> 8) & 0xff);
        }
    }

    private static double rms(short[] data, int off, int n) {
        double sum = 0;
        for (int i = off; i < off + n; i++) {
            sum += (double) data[i] * data[i];
        }
        return Math.sqrt(sum / n);
    }
}
