/*
 * Checks the filter step of photo sharing. A 200x150 JPEG, red on the left and blue on the right,
 * is written to the cache and handed through StartActivityHelper.goToTakePhotoEidt to
 * UgcEditPhotoActivity. Filters are applied by tapping items of its filter strip; each tap is
 * awaited until the ImageView holds a new bitmap, and then pixels are sampled. The title bar's
 * right button starts the next screen with a TakePhotoDataIntentModel that carries the tapped
 * item's label and the saved file.
 */
package com.baidu.shenbian.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.StartActivityHelper;
import com.baidu.shenbian.activity.BaseTakePhotoActivity;
import com.baidu.shenbian.activity.UgcEditPhotoActivity;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;

/**
 * Native photo filters: the edit-photo step of sharing runs the filter the user taps through
 * actioncontroller.CImage and the native library, and sends the filtered picture on.
 */
public class ImageFilterTest extends AppTestCase {

	/**
	 * Child index in the filter strip R.id.llayout, used both to tap the item and to read its
	 * label.
	 */
	private static final int FILTER_GRAYSCALE = 14;

	private static final int FILTER_POLAROID = 13;

	/** A photo: red on the left, blue on the right, as the album hands it over. */
	private static UgcEditPhotoActivity editPhoto() throws Exception {
		int[] pixels = new int[200 * 150];
		for (int i = 0; i < pixels.length; i++) {
			// i % 200 is the column, so columns 0 to 99 are red and 100 to 199 are blue; pixel
			// (20, 20) is red and (180, 20) is blue.
			pixels[i] = i % 200 < 100 ? Color.rgb(220, 40, 30) : Color.rgb(30, 60, 200);
		}
		Bitmap photo = Bitmap.createBitmap(pixels, 200, 150, Bitmap.Config.ARGB_8888);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// JPEG at quality 95 is lossy, so the colour checks below use tolerances rather than exact
		// values.
		photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();

		TakePhotoDataIntentModel model = new TakePhotoDataIntentModel();
		model.imagePath = file.getPath();
		Activity album = Robolectric.buildActivity(Activity.class).setup().get();
		// The helper starts the edit screen from a bare host activity, and the recorded intent is
		// then built into that screen.
		StartActivityHelper.goToTakePhotoEidt(album, model);
		Intent intent = shadowOf(album).getNextStartedActivity();
		return Robolectric.buildActivity(UgcEditPhotoActivity.class, intent).setup().get();
	}

	private static Bitmap shown(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.photo)).getDrawable()).getBitmap();
	}

	private static void tapFilter(final UgcEditPhotoActivity a, int index) {
		// The bitmap is compared by reference, so the wait ends as soon as the ImageView holds a
		// different Bitmap object.
		final Bitmap before = shown(a);
		View item = ((LinearLayout) a.findViewById(R.id.llayout)).getChildAt(index);
		item.findViewById(R.id.pic_btn).performClick();
		// pic_btn_b becoming visible marks the tapped item as chosen.
		assertEquals(View.VISIBLE, item.findViewById(R.id.pic_btn_b).getVisibility());
		waitFor("filter " + index, () -> shown(a) != before);
	}

	private static boolean isGray(int c, int tolerance) {
		// A pixel counts as grey when red, green and blue each differ from the next by at most the
		// tolerance; (93, 95, 92) passes with 4 and fails with 1.
		return Math.abs(Color.red(c) - Color.green(c)) <= tolerance && Math.abs(Color.green(c) - Color.blue(c)) <= tolerance;
	}

	@Test
	public void theChosenFilterIsWhatGoesOn() throws Exception {
		UgcEditPhotoActivity a = editPhoto();
		// Red (220, 40, 30) has red and green 180 apart, so it is far from grey even after JPEG
		// loss.
		assertTrue(!isGray(shown(a).getPixel(20, 20), 50));
		tapFilter(a, FILTER_GRAYSCALE);
		assertTrue(isGray(shown(a).getPixel(20, 20), 1));

		a.findViewById(R.id.rightTBV).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		TakePhotoDataIntentModel model = (TakePhotoDataIntentModel) next
				.getSerializableExtra(BaseTakePhotoActivity.TAKE_PHOTO_MODEL_NAME);
		String label = ((TextView) ((LinearLayout) a.findViewById(R.id.llayout)).getChildAt(FILTER_GRAYSCALE)
				.findViewById(R.id.text)).getText().toString();
		// The model sent on must name the filter by the tapped item's label text.
		assertEquals(label, model.filterName);
		Bitmap sent = BitmapFactory.decodeFile(model.imagePath);
		assertEquals(200, sent.getWidth());
		// red (220, 40, 30) in grey is about 0.299*220 + 0.587*40 + 0.114*30 = 93
		int left = sent.getPixel(20, 20);
		// Grey within 4 and about 93, allowing 6 for rounding and JPEG loss.
		assertTrue(isGray(left, 4) && Math.abs(Color.red(left) - 93) <= 6);
		assertTrue(isGray(sent.getPixel(180, 20), 4));
	}

	@Test
	public void filtersStartFromTheOriginalAndTheFirstItemRestoresIt() throws Exception {
		UgcEditPhotoActivity a = editPhoto();
		int original = shown(a).getPixel(20, 20);
		tapFilter(a, FILTER_POLAROID);
		int polaroid = shown(a).getPixel(20, 20);
		// Polaroid must leave colour, with channels more than 10 apart.
		assertTrue(!isGray(polaroid, 10));
		tapFilter(a, FILTER_GRAYSCALE);
		// grey of the original red, not of the polaroid picture
		int gray = shown(a).getPixel(20, 20);
		// A value near 93 shows that grayscale was applied to the original red and not to the
		// polaroid result.
		assertTrue(Math.abs(Color.red(gray) - 93) <= 6);

		tapFilter(a, 0);
		// Exact equality: item 0 puts back the original decoded pixels, not a re-encoded copy.
		assertEquals(original, shown(a).getPixel(20, 20));
	}
}
