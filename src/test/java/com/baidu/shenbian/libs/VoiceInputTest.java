package com.baidu.shenbian.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.AudioRecord;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;

import com.baidu.input.voice.VoiceInputActivity;
import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.ShopCommentActivity;

/**
 * Voice input: the microphone gives audio (Robolectric's AudioRecord source), the voice engine
 * stand-in finds the speech, AudioPoster posts it to the server's voice service, and the text comes
 * back to the screen that asked for it.
 */
public class VoiceInputTest extends AppTestCase {

	/**
	 * The microphone: a square wave of the given peak for the given seconds, then silence. The n-th
	 * recording (counted from 0) gets speech[n] seconds of it.
	 */
	private static void microphone(final int peak, final double... speech) {
		// Keyed by AudioRecord instance, so every new recorder gets its own sample count.
		// positions.size() at insertion numbers the recorders 0, 1, 2 and so on.
		final Map<AudioRecord, long[]> positions = new HashMap<AudioRecord, long[]>();
		ShadowAudioRecord.setSourceProvider(record -> {
			// pos[0]: samples read so far, pos[1]: which recording this is
			final long[] pos = positions.computeIfAbsent(record, r -> new long[] { 0, positions.size() });
			// Recordings past the end of speech reuse its last entry.
			final double seconds = speech[(int) Math.min(pos[1], speech.length - 1)];
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
					for (int i = 0; i < size; i++, pos[0]++) {
						// Loud for the first seconds * sample rate samples. For example, 1.0 s at
						// 16000 samples per second is 16000 loud samples.
						boolean loud = pos[0] < seconds * record.getSampleRate();
						// The sign flips every 4 samples, a period of 8, so at R samples per
						// second the tone is R/8 Hz.
						data[offset + i] = (short) (loud ? ((pos[0] / 4) % 2 == 0 ? peak : -peak) : 0);
					}
					// Always fills the whole request, so a read never comes back short.
					return size;
				}
			};
		});
	}

	/**
	 * Slot 0 holds the voice screen and slot 1 the screen that asked for it. close() destroys
	 * whichever are set.
	 */
	private final ActivityController<?>[] mOpened = new ActivityController<?>[2];

	@Before
	public void grant() {
		// Granted before each test, ahead of any screen it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_PHONE_STATE);
	}

	/** The recogniser's threads run until its screen is destroyed. */
	@After
	public void close() {
		for (ActivityController<?> c : mOpened) {
			if (c != null) {
				c.pause().stop().destroy();
			}
		}
		// The source provider is static. Clearing it keeps one test's microphone out of the next.
		ShadowAudioRecord.clearSource();
	}

	private VoiceInputActivity startVoice(Intent intent) {
		ActivityController<VoiceInputActivity> c = Robolectric.buildActivity(VoiceInputActivity.class, intent).setup();
		mOpened[0] = c;
		return c.get();
	}

	@Test
	public void spokenWordsBecomeTheCommentText() {
		microphone(3000, 1.0);
		ActivityController<ShopCommentActivity> shopController = Robolectric.buildActivity(ShopCommentActivity.class,
				new Intent().putExtra("shop_id", "s2001")).setup();
		mOpened[1] = shopController;
		ShopCommentActivity shop = shopController.get();
		((EditText) shop.findViewById(R.id.write_shop_comment)).setText("好吃。");
		shop.findViewById(R.id.voice_input).performClick();
		IntentForResult asked = shadowOf(shop).getNextStartedActivityForResult();
		assertEquals(1001, asked.requestCode);

		VoiceInputActivity voice = startVoice(asked.intent);
		waitFor("the recognised text", voice::isFinishing);
		assertEquals(101, shadowOf(voice).getResultCode());
		String text = shadowOf(voice).getResultIntent().getStringExtra("msg");
		// The server's text is the sentence's length (the tone and the pause that ended it) and peak.
		Matcher m = Pattern.compile("语音(\\d+\\.\\d)秒，音量3000").matcher(text);
		assertTrue(text, m.matches());
		double seconds = Double.parseDouble(m.group(1));
		// 1.0 s of tone plus the pause that ended the sentence, allowed up to 0.3 s.
		assertTrue(text, seconds >= 1.0 && seconds <= 1.3);

		// Hands the voice result back under the request that started it, as the system would. The
		// comment must keep its earlier text and get the recognised text appended.
		shadowOf(shop).receiveResult(asked.intent, 101, shadowOf(voice).getResultIntent());
		assertEquals("好吃。" + text, ((EditText) shop.findViewById(R.id.write_shop_comment)).getText().toString());
	}

	@Test
	public void silenceAsksToSayItAgainAndTheRetryListens() {
		// The first recording is silence and the second has 0.5 s of tone.
		microphone(2000, 0, 0.5);
		VoiceInputActivity voice = startVoice(new Intent());
		TextView content = (TextView) voice.findViewById(R.id.content);
		TextView end = (TextView) voice.findViewById(R.id.end_start);
		waitFor("no speech", () -> voice.getString(R.string.no_voice).equals(content.getText().toString()));
		assertEquals(voice.getString(R.string.say_again), end.getText().toString());
		assertTrue(!voice.isFinishing());

		// The retry opens a new AudioRecord, so it reads the second entry of speech.
		end.performClick();
		assertEquals(voice.getString(R.string.voice_end), end.getText().toString());
		waitFor("the retry's text", voice::isFinishing);
		assertTrue(shadowOf(voice).getResultIntent().getStringExtra("msg").endsWith("音量2000"));
	}
}
