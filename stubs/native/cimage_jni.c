/*
 * Stand-in for the native photo filter library "cimage-jni", which is not published anywhere.
 * It implements com.image.filter.JNI.filterImage(int[] pixels, byte[] face, int w, int h,
 * int filter): the w*h ARGB pixels are changed in place by simple per-pixel maths (colour
 * matrices, tints, contrast, vignette), one look per filter code 0-17 of com.image.filter.JNI
 * (0 = none). The face/template bytes the callers may pass are not used. Returns 0, or -1 when the
 * array is shorter than w*h or the filter code is unknown (the pixels are then left alone).
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

static int clamp255(float v)
{
	if (v < 0.0f)
		return 0;
	if (v > 255.0f)
		return 255;
	return (int)(v + 0.5f);
}

/* Colour matrix: out = m[0..2].rgb + m[3] for red, and so on for green and blue. */
static void matrix(float *r, float *g, float *b, const float m[12])
{
	float nr = m[0] * *r + m[1] * *g + m[2] * *b + m[3];
	float ng = m[4] * *r + m[5] * *g + m[6] * *b + m[7];
	float nb = m[8] * *r + m[9] * *g + m[10] * *b + m[11];
	*r = nr;
	*g = ng;
	*b = nb;
}

static float luma(float r, float g, float b)
{
	return 0.299f * r + 0.587f * g + 0.114f * b;
}

/* k > 1 spreads the values away from mid grey. */
static void contrast(float *r, float *g, float *b, float k)
{
	*r = (*r - 128.0f) * k + 128.0f;
	*g = (*g - 128.0f) * k + 128.0f;
	*b = (*b - 128.0f) * k + 128.0f;
}

/* s > 1 moves the colour away from its grey, s < 1 towards it. */
static void saturation(float *r, float *g, float *b, float s)
{
	float y = luma(*r, *g, *b);
	*r = y + (*r - y) * s;
	*g = y + (*g - y) * s;
	*b = y + (*b - y) * s;
}

/* Mixes the colour with (tr, tg, tb) by the amount a (0..1). */
static void tint(float *r, float *g, float *b, float tr, float tg, float tb, float a)
{
	*r = *r * (1.0f - a) + tr * a;
	*g = *g * (1.0f - a) + tg * a;
	*b = *b * (1.0f - a) + tb * a;
}

/* Darkens towards the corners; strength 0..1 is the darkening at the corners. */
static void vignette(float *r, float *g, float *b, int x, int y, int w, int h, float strength)
{
	float dx = (x - (w - 1) / 2.0f) / (w / 2.0f);
	float dy = (y - (h - 1) / 2.0f) / (h / 2.0f);
	float d = (dx * dx + dy * dy) / 2.0f; /* 0 at the centre, about 1 at the corners */
	float f = 1.0f - strength * d;
	*r *= f;
	*g *= f;
	*b *= f;
}

static void sepia(float *r, float *g, float *b)
{
	static const float m[12] = {
		0.393f, 0.769f, 0.189f, 0.0f,
		0.349f, 0.686f, 0.168f, 0.0f,
		0.272f, 0.534f, 0.131f, 0.0f
	};
	matrix(r, g, b, m);
}

static void gray(float *r, float *g, float *b)
{
	float y = luma(*r, *g, *b);
	*r = y;
	*g = y;
	*b = y;
}

/* 3x3 mean of the colour channels (alpha kept), for the denoise filter. */
static int box_blur(jint *px, int w, int h)
{
	jint *src = (jint *)malloc((size_t)w * (size_t)h * sizeof(jint));
	int x, y, dx, dy;
	if (src == NULL)
		return -1;
	memcpy(src, px, (size_t)w * (size_t)h * sizeof(jint));
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++) {
			int sr = 0, sg = 0, sb = 0, n = 0;
			for (dy = -1; dy <= 1; dy++) {
				for (dx = -1; dx <= 1; dx++) {
					int xx = x + dx, yy = y + dy;
					unsigned int c;
					if (xx < 0 || yy < 0 || xx >= w || yy >= h)
						continue;
					c = (unsigned int)src[yy * w + xx];
					sr += (c >> 16) & 0xff;
					sg += (c >> 8) & 0xff;
					sb += c & 0xff;
					n++;
				}
			}
			px[y * w + x] = (jint)(((unsigned int)src[y * w + x] & 0xff000000u)
					| ((unsigned int)(sr / n) << 16) | ((unsigned int)(sg / n) << 8)
					| (unsigned int)(sb / n));
		}
	}
	free(src);
	return 0;
}

static int filter_pixels(jint *px, int w, int h, int filter)
{
	int x, y;
	if (filter == 0)
		return 0;
	if (filter == 17)
		return box_blur(px, w, h);
	if (filter < 0 || filter > 17)
		return -1;
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++) {
			unsigned int c = (unsigned int)px[y * w + x];
			unsigned int a = c & 0xff000000u;
			float r = (float)((c >> 16) & 0xff);
			float g = (float)((c >> 8) & 0xff);
			float b = (float)(c & 0xff);
			switch (filter) {
			case 1: /* light purple */
				tint(&r, &g, &b, 200.0f, 160.0f, 255.0f, 0.25f);
				break;
			case 2: /* tilt lomo: contrast and dark corners */
				contrast(&r, &g, &b, 1.25f);
				vignette(&r, &g, &b, x, y, w, h, 0.6f);
				break;
			case 3: /* general: slightly warm and brighter */
				r = r * 1.08f + 6.0f;
				g = g * 1.03f + 4.0f;
				b = b * 0.95f;
				break;
			case 4: /* paradise: warm and vivid */
				saturation(&r, &g, &b, 1.3f);
				tint(&r, &g, &b, 255.0f, 200.0f, 120.0f, 0.15f);
				break;
			case 5: /* viopolitan: cool violet */
				tint(&r, &g, &b, 120.0f, 100.0f, 220.0f, 0.2f);
				contrast(&r, &g, &b, 1.1f);
				break;
			case 6: /* kir deluxe: rich colour and contrast */
				saturation(&r, &g, &b, 1.4f);
				contrast(&r, &g, &b, 1.2f);
				break;
			case 7: /* classic lomo */
				saturation(&r, &g, &b, 1.2f);
				contrast(&r, &g, &b, 1.3f);
				vignette(&r, &g, &b, x, y, w, h, 0.8f);
				break;
			case 8: /* valentine martini: pink */
				tint(&r, &g, &b, 255.0f, 150.0f, 180.0f, 0.22f);
				break;
			case 9: /* nashville: faded warm */
				contrast(&r, &g, &b, 0.85f);
				tint(&r, &g, &b, 250.0f, 210.0f, 170.0f, 0.2f);
				break;
			case 10: /* toy camera: vivid, strong corners */
				saturation(&r, &g, &b, 1.5f);
				vignette(&r, &g, &b, x, y, w, h, 1.0f);
				break;
			case 11: /* black and white, hard */
				gray(&r, &g, &b);
				contrast(&r, &g, &b, 1.5f);
				break;
			case 12: /* grayscale */
				gray(&r, &g, &b);
				break;
			case 13: /* old photo: sepia */
				sepia(&r, &g, &b);
				break;
			case 14: /* polaroid: lifted shadows, soft colour */
				r = r * 0.85f + 30.0f;
				g = g * 0.85f + 28.0f;
				b = b * 0.8f + 22.0f;
				saturation(&r, &g, &b, 0.85f);
				break;
			case 15: /* lomo with a yellow-green cast */
				tint(&r, &g, &b, 200.0f, 230.0f, 120.0f, 0.15f);
				vignette(&r, &g, &b, x, y, w, h, 0.7f);
				break;
			case 16: /* skin: lighter and softer */
				r = 255.0f * powf(r / 255.0f, 0.8f);
				g = 255.0f * powf(g / 255.0f, 0.8f);
				b = 255.0f * powf(b / 255.0f, 0.85f);
				saturation(&r, &g, &b, 0.9f);
				break;
			}
			px[y * w + x] = (jint)(a | ((unsigned int)clamp255(r) << 16)
					| ((unsigned int)clamp255(g) << 8) | (unsigned int)clamp255(b));
		}
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_image_filter_JNI_filterImage(JNIEnv *env, jobject thiz,
		jintArray pixels, jbyteArray face, jint width, jint height, jint filter)
{
	jint *px;
	jsize len;
	int ret;
	(void)thiz;
	(void)face;
	if (pixels == NULL || width <= 0 || height <= 0)
		return -1;
	len = (*env)->GetArrayLength(env, pixels);
	if ((long long)width * (long long)height > (long long)len)
		return -1;
	px = (*env)->GetIntArrayElements(env, pixels, NULL);
	if (px == NULL)
		return -1;
	ret = filter_pixels(px, width, height, filter);
	(*env)->ReleaseIntArrayElements(env, pixels, px, 0);
	return ret;
}
