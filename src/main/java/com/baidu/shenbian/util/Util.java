package com.baidu.shenbian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.model.model.CommentModel;
import com.baidu.shenbian.model.model.IdAndNameModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.model.model.UserModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * 通用工具方法
 * <p>
 * Server times are Unix time in seconds, carried as int or as a decimal string.
 */
public class Util {

    /**
     * Exactly eleven digits with no "+86", spaces or dashes.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * The domain must contain at least one dot, so "a@localhost" fails.
     */
    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * No sign and no bare fraction: "-1", ".5" and "5." all fail.
     */
    private static final Pattern DECIMAL_PATTERN = Pattern.compile("^\\d+(\\.\\d+)?$");

    /**
     * 北上广深 city codes: Beijing, Shanghai, Guangzhou, Shenzhen.
     */
    private static final String[] BSGS_CITY_CODES = { "131", "289", "257", "340" };

    /**
     * Index equals grade, so the icons must stay in order 00 to 12.
     */
    private static final int[] USER_LEVEL_ICONS = { R.drawable.user_level_icon_00,
            R.drawable.user_level_icon_01, R.drawable.user_level_icon_02,
            R.drawable.user_level_icon_03, R.drawable.user_level_icon_04,
            R.drawable.user_level_icon_05, R.drawable.user_level_icon_06,
            R.drawable.user_level_icon_07, R.drawable.user_level_icon_08,
            R.drawable.user_level_icon_09, R.drawable.user_level_icon_10,
            R.drawable.user_level_icon_11, R.drawable.user_level_icon_12 };

    /**
     * Below this many free bytes the SD card counts as full.
     */
    private static final long SD_MIN_FREE_BYTES = 1024 * 1024;

    /**
     * Cached take-photo files older than this are removed at start.
     */
    private static final long PHOTO_CACHE_HOURS = 24;

    /**
     * Lines of share or comment text shown in lists; detail pages show all of it.
     */
    private static final int LIST_CONTENT_MAX_LINES = 3;

    /**
     * Phone number just registered, handed from the register page to the login page.
     */
    private static String sRegTellNum;

    // ---------------------------------------------------------------- strings

    /**
     * True for null, "" and text made only of white space.
     */
    public static boolean isEmpty(String s) {
        // trim removes every character up to ' ', so control characters count as blank too. The
        // ideographic space U+3000 does not.
        return s == null || s.trim().length() == 0;
    }

    /**
     * True when Integer.parseInt accepts the text, e.g. "12" or "-1"; false for null, "" or "1.5".
     */
    public static boolean isInteger(String s) {
        if (s == null) {
            return false;
        }
        try {
            // "+5" passes. Values outside the int range, such as "3000000000", fail.
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Digits with an optional fraction, e.g. "25" or "12.5".
     */
    public static boolean isDecimal(String s) {
        return s != null && DECIMAL_PATTERN.matcher(s).matches();
    }

    /**
     * Eleven digits starting with 1, e.g. "13812345678".
     */
    public static boolean isMobileNo(String s) {
        return s != null && MOBILE_PATTERN.matcher(s).matches();
    }

    public static boolean isValidEmail(String s) {
        // Only the email check trims its input; the other checks need exact text.
        return s != null && EMAIL_PATTERN.matcher(s.trim()).matches();
    }

    /**
     * Cuts s to at most length characters, adding suffix when it was cut: ("abcdef", 3, "...")
     * gives "abc...". Null gives "".
     */
    public static String getString(String s, int length, String suffix) {
        if (s == null) {
            return "";
        }
        if (s.length() > length) {
            // The suffix is not counted in length. ("abcdef", 3, "...") gives six characters.
            return s.substring(0, length) + suffix;
        }
        return s;
    }

    /**
     * Turns the server's &lt;em&gt; highlight into red font tags for Html.fromHtml. Null gives "".
     */
    public static String getHtml(String s) {
        if (s == null) {
            return "";
        }
        // Only the exact lower-case tags match; "<EM>" or "<em class=x>" are left as they are.
        return s.replaceAll("<em>", "<font color=red>").replaceAll("</em>", "</font>");
    }

    /**
     * Drops every markup tag, e.g. "&lt;em&gt;Tea&lt;/em&gt; House" gives "Tea House". Null stays null.
     */
    public static String getNotHtml(String s) {
        if (s == null) {
            return null;
        }
        // A '<' with no later '>' stays. "a < b > c" loses " b ".
        return s.replaceAll("<[^>]*>", "");
    }

    /**
     * Id of the first item whose name equals name, as text; "" when none matches.
     */
    public static String getListId(String name, ArrayList<IdAndNameModel> list) {
        for (IdAndNameModel model : list) {
            // Exact, case-sensitive match; with duplicate names the first one wins.
            if (model.name != null && model.name.equals(name)) {
                return String.valueOf(model.id);
            }
        }
        return "";
    }

    /**
     * Joins the picture base path and the picture name with one "/" between them.
     */
    public static String getPicPath(String basePath, String name) {
        // Examples: ("a/", "/b"), ("a", "b") and ("a/", "b") all give "a/b". With an empty base,
        // name is returned even if it is empty too.
        if (isEmpty(basePath)) {
            return name;
        }
        if (isEmpty(name)) {
            return basePath;
        }
        if (basePath.endsWith("/") && name.startsWith("/")) {
            return basePath + name.substring(1);
        }
        if (!basePath.endsWith("/") && !name.startsWith("/")) {
            return basePath + "/" + name;
        }
        return basePath + name;
    }

    // ---------------------------------------------------------------- request helpers

    /**
     * Query part for an old-layer URL: "?" followed by key=value pairs joined by "&", values
     * URL-encoded as UTF-8, e.g. {a=1, b=x y} gives "?a=1&b=x+y". An empty map gives "?".
     */
    public static String getParamsFormat(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder("?");
        if (params != null) {
            // Pair order follows HashMap iteration, not the order the keys were put in.
            Iterator<String> it = params.keySet().iterator();
            boolean first = true;
            while (it.hasNext()) {
                String key = it.next();
                String value = params.get(key);
                if (!first) {
                    sb.append("&");
                }
                first = false;
                try {
                    // Only the value is encoded, so keys must already be URL-safe.
                    sb.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Splits a query string such as "a=1&b=x+y" into a map with URL-decoded (UTF-8) values; the
     * reverse of getParamsFormat. Pieces without "=" are skipped.
     */
    public static HashMap<String, String> getHttpParams(String query) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (query == null) {
            return params;
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int index = pair.indexOf('=');
            // index <= 0 skips pieces without '=' and pieces with an empty key such as "=1". "a="
            // gives a -> "".
            if (index <= 0) {
                continue;
            }
            String key = pair.substring(0, index);
            String value = pair.substring(index + 1);
            try {
                // "+" decodes to a space. A malformed escape such as "%zz" keeps the raw text.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // With a repeated key the last value wins.
            params.put(key, value);
        }
        return params;
    }

    /**
     * The value URL-encoded in GBK, as the old sign rule wants for "username".
     */
    public static String getGbkSign(String s) {
        if (s == null) {
            return "";
        }
        try {
            // Each Chinese character becomes two %XX bytes in GBK, where UTF-8 would give three.
            return URLEncoder.encode(s, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Without GBK the text goes out unencoded.
        return s;
    }

    /**
     * Unzips a gzip body from in into out.
     */
    public static void decompress(ByteArrayInputStream in, ByteArrayOutputStream out)
            throws IOException {
        // The constructor reads the gzip header and throws IOException when the input is not gzip.
        // out is left open for the caller.
        GZIPInputStream gis = new GZIPInputStream(in);
        byte[] buffer = new byte[1024];
        int count;
        while ((count = gis.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        gis.close();
    }

    /**
     * "wifi", the mobile network subtype name (e.g. "LTE"), or "none" without a network.
     */
    public static String getConnectType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return "none";
        }
        // Any other network type, not only cellular, goes on to the subtype name, or "mobile" when
        // it has none.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String subType = info.getSubtypeName();
        return isEmpty(subType) ? "mobile" : subType;
    }

    // ---------------------------------------------------------------- time

    /**
     * Today as "yyyy-MM-dd"; Preference compares these strings to tell whether a date is today.
     */
    public static String getCurTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Current Unix time in seconds, as text.
     */
    public static String getCurTimeForPHP() {
        // For example, 1700000000123 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Current time in milliseconds, as text.
     */
    public static String getCurTimeLong() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * True while the current hour of the day is at least start and below end, e.g. (9, 21) holds
     * from 9:00 to 20:59.
     */
    public static boolean between(int start, int end) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // When end <= start this is never true, so a range across midnight such as (22, 6) does
        // not work.
        return hour >= start && hour < end;
    }

    /**
     * Unix seconds given as text, formatted with pattern. Text that is not a number is returned
     * as it is (null as "").
     */
    public static String getTimeFromStringLong(String seconds, String pattern) {
        if (seconds == null) {
            return "";
        }
        try {
            // The multiplication is in long, so second counts past 2^31 / 1000 do not overflow.
            // Surrounding spaces are allowed.
            long time = Long.parseLong(seconds.trim()) * 1000;
            return new SimpleDateFormat(pattern).format(new Date(time));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    /**
     * Unix seconds as a date, "yyyy-MM-dd".
     */
    public static String getFormateTime(String seconds) {
        return getTimeFromStringLong(seconds, "yyyy-MM-dd");
    }

    /**
     * Unix seconds as date and time, "yyyy-MM-dd HH:mm".
     */
    public static String getStringTime(String seconds) {
        return getTimeFromStringLong(seconds, "yyyy-MM-dd HH:mm");
    }

    /**
     * A picked date such as "2024-3-5" as Unix seconds of that day's start (local time), as text;
     * "" when the text is not such a date.
     */
    public static String getTime(String date) {
        if (isEmpty(date)) {
            return "";
        }
        try {
            // The parse is lenient and reads from the start only. "2024-03-05" is accepted,
            // "2024-13-1" rolls into the next year, and trailing text is ignored.
            Date d = new SimpleDateFormat("yyyy-M-d").parse(date.trim());
            return String.valueOf(d.getTime() / 1000);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The EXIF date and time of a picture ("yyyy:MM:dd HH:mm:ss"), or null when it has none.
     */
    public static String getTimeFromPic(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // getAttribute gives null when the tag is absent.
            return exif.getAttribute(ExifInterface.TAG_DATETIME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The EXIF GPS position of a picture; latitude and longitude are 0 when it has none.
     */
    public static Location getGpsFromPic(String path) {
        Location location = new Location("exif");
        try {
            ExifInterface exif = new ExifInterface(path);
            float[] latLong = new float[2];
            // If there is no GPS tag, the position stays 0,0, which cannot be told apart from a
            // real position at 0,0.
            if (exif.getLatLong(latLong)) {
                location.setLatitude(latLong[0]);
                location.setLongitude(latLong[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return location;
    }

    // ---------------------------------------------------------------- files

    public static boolean isSdPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the external storage has less than 1 MB free.
     */
    public static boolean isSDCardFull() {
        // getUsableSpace is 0 when the path is not a mounted volume, so a missing card also counts
        // as full. 1 MB is 1,048,576 bytes.
        return Environment.getExternalStorageDirectory().getUsableSpace() < SD_MIN_FREE_BYTES;
    }

    /**
     * Creates the directory with its parents if needed; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // The result of mkdirs is not used. isDirectory decides instead, and it is also false
            // when a file already has that name.
            dir.mkdirs();
        }
        return dir.isDirectory();
    }

    /**
     * Whether a file of this name exists in the cache directory PathConfig.Path.
     */
    public static boolean isFileExists(String fileName) {
        // Plain concatenation, so PathConfig.Path must end with a separator.
        return new File(PathConfig.Path + fileName).exists();
    }

    /**
     * Writes the bitmap as JPEG to dir + fileName, creating dir. Returns the file path, or null
     * when nothing could be written.
     */
    public static String writeToFile(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null || !createDir(dir)) {
            return null;
        }
        // dir must end with a separator, since the path is plain concatenation.
        String path = dir + fileName;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // JPEG quality 90 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return path;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Writes the text as UTF-8 to dir + fileName, replacing the file. Returns the file path, or
     * null when nothing could be written.
     */
    public static String writeToFile(String content, String dir, String fileName) {
        if (content == null || !createDir(dir)) {
            return null;
        }
        String path = dir + fileName;
        OutputStreamWriter writer = null;
        try {
            // FileOutputStream truncates an existing file before writing.
            writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            writer.write(content);
            writer.flush();
            return path;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Writes the bitmap into the cache directory PathConfig.Path.
     */
    public static String writeToFile(Bitmap bitmap, String fileName) {
        return writeToFile(bitmap, PathConfig.Path, fileName);
    }

    /**
     * Removes the take-photo cache files (names starting with PathConfig.TAKE_PHOTO_CACHE_NAME)
     * that are older than 24 hours.
     */
    public static void deletePhotosForHours() {
        File dir = new File(PathConfig.TAKE_PHOTO_PATH_CACHE);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // 24 h is 86,400,000 ms. PHOTO_CACHE_HOURS is a long, so the product is computed in long.
        long limit = System.currentTimeMillis() - PHOTO_CACHE_HOURS * 60 * 60 * 1000;
        for (File file : files) {
            if (file.isFile() && file.getName().startsWith(PathConfig.TAKE_PHOTO_CACHE_NAME)
                    && file.lastModified() < limit) {
                file.delete();
            }
        }
    }

    // ---------------------------------------------------------------- bitmaps

    /**
     * Decodes the stream; null when it is not a picture.
     */
    public static Bitmap CreateBitmap(FileInputStream fis) {
        return BitmapFactory.decodeStream(fis);
    }

    public static Bitmap CreateBitmap(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    /**
     * The drawable's own bitmap, or the drawable drawn at its intrinsic size; null for null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The returned bitmap is the drawable's own, so recycling it also empties the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size report -1, and createBitmap throws on sizes below 1, so each
        // side is at least 1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap to width pixels wide, keeping its proportions.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width) {
        // Multiplying before dividing keeps precision: 800x600 scaled to width 400 gives 300. A
        // source width of 0 throws ArithmeticException.
        int height = Math.max(bitmap.getHeight() * width / bitmap.getWidth(), 1);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The bitmap turned clockwise by degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 degrees the result has width and height swapped. true turns on filtering
        // for smoother edges.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    // ---------------------------------------------------------------- app state

    /**
     * Whether the current city is one of 北上广深 (Beijing, Shanghai, Guangzhou, Shenzhen), judged
     * by the stored city code. Only these cities get the hot tab and the privilege coupons; the
     * nearby page shows its activity banner only outside them.
     */
    public static boolean isBSGS() {
        // A null or unknown city code matches none and gives false.
        String cityCode = App.getPreference().getLastCityCode();
        for (String code : BSGS_CITY_CODES) {
            if (code.equals(cityCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Level icon for a user grade 0..12; lower grades show level 0, higher ones level 12.
     */
    public static int getImgLevelForUser(int gradeId) {
        // The grade is clamped: -3 gives icon 00 and 20 gives icon 12.
        int index = Math.min(Math.max(gradeId, 0), USER_LEVEL_ICONS.length - 1);
        return USER_LEVEL_ICONS[index];
    }

    public static String getRegTellNum() {
        return sRegTellNum;
    }

    public static void setRegTellNum(String tellNum) {
        // Held only in a static field, so it is lost when the process ends.
        sRegTellNum = tellNum;
    }

    // ---------------------------------------------------------------- intents

    /**
     * Picks one picture from the gallery.
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The picked picture comes back as a content Uri in the result intent, not as a file path.
        intent.setType("image/*");
        return intent;
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void tel(Activity activity, String number) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

    /**
     * Offers the share as plain text to other apps. A commodity share (class 150) with a commodity
     * name uses share_format (shop, commodity, content, link); every other share uses
     * share_format_with_no_commodity (shop, content, link).
     */
    public static void share(Activity activity, String shopName, String commodityName,
            String content, String url, int classId) {
        String text;
        if (classId == ShareModel.COMMODITY && !isEmpty(commodityName)) {
            // The argument order must match the placeholders in share_format: shop, commodity,
            // content, link.
            text = activity.getString(R.string.share_format, nullToEmpty(shopName),
                    commodityName, nullToEmpty(content), nullToEmpty(url));
        } else {
            text = activity.getString(R.string.share_format_with_no_commodity,
                    nullToEmpty(shopName), nullToEmpty(content), nullToEmpty(url));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.tell_friend)));
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    // ---------------------------------------------------------------- messages

    public static void showToast(Context context, String text) {
        // A Toast must be made on a thread with a Looper, normally the UI thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the server's error message, or the general error text when the reply has none.
     */
    public static void showErroMsg(Activity activity, NbModel model) {
        String msg = model.getErrMsg();
        if (isEmpty(msg)) {
            msg = activity.getString(R.string.sys_error);
        }
        showToast(activity, msg);
    }

    // ---------------------------------------------------------------- view fillers

    /**
     * Fills a user head layout (user_head_big_layout or user_head_small_layout) from the user's
     * head picture.
     */
    public static void fillUserHead(UserModel user, RelativeLayout headLayout, boolean isBig) {
        // This overload always hides the V mark.
        fillUserHead(user.headUrl, headLayout, false, isBig);
    }

    /**
     * Fills a user head layout: the picture goes into head_icon_big_imageview (isBig, from
     * user_head_big_layout) or head_icon_small_imageview (user_head_small_layout), showing the
     * default head while there is no url; head_icon_v_imageview (the V mark) shows only for
     * isVip.
     */
    public static void fillUserHead(String avatarUrl, RelativeLayout headLayout, boolean isVip,
            boolean isBig) {
        ImageView headImageView = (ImageView) headLayout.findViewById(isBig
                ? R.id.head_icon_big_imageview : R.id.head_icon_small_imageview);
        if (isEmpty(avatarUrl)) {
            headImageView.setImageResource(isBig ? R.drawable.bighead_icon
                    : R.drawable.smallhead_icon);
        } else {
            ImageViewLoader.getInstance().download(avatarUrl, headImageView);
        }
        headLayout.findViewById(R.id.head_icon_v_imageview).setVisibility(
                isVip ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the share block (layout "reusable") inside view.
     * <ul>
     * <li>title_layout: shown when showHead or showTitle; has_shared gets the nickname followed by
     * the has_shared text, right_textview the share time. user_header_layout (a small user head)
     * is shown only with showHead.</li>
     * <li>big_pic_layout / big_pic_imageview: the share picture, hidden when there is none.</li>
     * <li>content_textview: the share text when showContent and not empty, cut to three lines
     * unless showAllContent.</li>
     * </ul>
     */
    public static void fillShareLayout(Activity activity, View view, ShareModel share,
            boolean showHead, boolean showTitle, boolean showContent, boolean showAllContent) {
        UserModel user = share.userModel;

        View titleLayout = view.findViewById(R.id.title_layout);
        RelativeLayout headLayout = (RelativeLayout) view.findViewById(R.id.user_header_layout);
        // Every branch sets visibility explicitly, so a reused view never keeps the state of an
        // earlier fill.
        if (showHead || showTitle) {
            titleLayout.setVisibility(View.VISIBLE);
            TextView hasSharedTextView = (TextView) view.findViewById(R.id.has_shared);
            String nickName = (user == null || user.nickName == null) ? "" : user.nickName;
            hasSharedTextView.setText(nickName + activity.getString(R.string.has_shared));
            TextView timeTextView = (TextView) view.findViewById(R.id.right_textview);
            // createTime goes through its text form. Seconds are formatted, and text that is not a
            // number is shown as it is.
            timeTextView.setText(getStringTime(String.valueOf(share.createTime)));
            // With showTitle alone, or without a user, the title shows but the head is hidden. A
            // missing nickname leaves just the has_shared text.
            if (showHead && user != null) {
                headLayout.setVisibility(View.VISIBLE);
                fillUserHead(user, headLayout, false);
            } else {
                headLayout.setVisibility(View.GONE);
            }
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        String picUrl = share.picUrl;
        // The picture model's url takes precedence over picUrl when it is present.
        if (share.pictureModel != null && !isEmpty(share.pictureModel.url)) {
            picUrl = share.pictureModel.url;
        }
        View picLayout = view.findViewById(R.id.big_pic_layout);
        if (isEmpty(picUrl)) {
            picLayout.setVisibility(View.GONE);
        } else {
            picLayout.setVisibility(View.VISIBLE);
            ImageView picImageView = (ImageView) view.findViewById(R.id.big_pic_imageview);
            ImageViewLoader.getInstance().download(picUrl, picImageView);
        }

        fillContent(view, showContent ? share.content : null, showAllContent);
    }

    /**
     * Fills the share block (layout "reusable") with a comment: no title and no picture,
     * content_textview holds the comment text cut to three lines.
     */
    public static void fillCommentLayout(Activity activity, View view, CommentModel comment) {
        view.findViewById(R.id.title_layout).setVisibility(View.GONE);
        view.findViewById(R.id.big_pic_layout).setVisibility(View.GONE);
        fillContent(view, comment.detail, false);
    }

    private static void fillContent(View view, String content, boolean showAll) {
        TextView contentTextView = (TextView) view.findViewById(R.id.content_textview);
        if (isEmpty(content)) {
            contentTextView.setVisibility(View.GONE);
        } else {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(content);
            // The line limit is set on every fill so a view filled earlier in the other mode does
            // not keep its old limit. MAX_VALUE removes the limit.
            contentTextView.setMaxLines(showAll ? Integer.MAX_VALUE : LIST_CONTENT_MAX_LINES);
        }
    }
}
