/*
 * The speech-to-text service of the stand-in server (<base>/voice/echo.fcgi), as
 * com.baidu.input.voice.AudioPoster posts to it: one multipart post per piece of a sentence, with
 * the piece number idx (1, 2, ... and, for the sentence's last piece, minus the piece count), the
 * sentence key global_key, product (512 = 8 kHz, 513 = 16 kHz) and the piece's audio in the field
 * "content" (16-bit little-endian PCM). No recogniser can be had, so the "text" is computed from the
 * sentence's audio: its length in seconds and its peak level. A piece before the last is only
 * acknowledged; the last one (after the earlier pieces, which other poster threads may still be
 * sending, have come in) is answered with the whole sentence: idx -1, sn = the sentence key, and the
 * text as the one candidate in content.item. Replies are the service's own JSON, not the page API's
 * envelope; err_no 3001 = no audio.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;

final class Voice {

    /** How long the last piece waits for the earlier ones. */
    private static final long WAIT_MS = 3000;

    private final Store s;

    /** Pieces received so far, by sentence key, then by piece number. */
    private final Map<String, Map<Integer, byte[]>> mSentences = new HashMap<String, Map<Integer, byte[]>>();

    private Voice(Store store) {
        s = store;
    }

    static void register(Map<String, Handler> routes, Store store) {
        Voice v = new Voice(store);
        routes.put("voice/echo.fcgi", v::recognize);
    }

    /** Runs with the store's lock held (StubServer.serve); waiting on it lets the other pieces in. */
    private Object recognize(Req r) throws Exception {
        // As sent (not trimmed): the key is echoed back as sn, whose bytes 12-15 name the sentence.
        String key = String.valueOf(r.p.get("global_key"));
        int idx = r.num("idx", 0);
        byte[] audio = r.parts.get("content");
        if (audio == null || audio.length == 0 || idx == 0) {
            return reply(new JSONObject().put("err_no", 3001).put("idx", idx), null);
        }
        Map<Integer, byte[]> pieces = mSentences.computeIfAbsent(key, k -> new HashMap<Integer, byte[]>());
        pieces.put(Math.abs(idx), audio);
        s.notifyAll();
        if (idx > 0) {
            return reply(result(key, idx), null);
        }
        int count = -idx;
        long end = System.currentTimeMillis() + WAIT_MS;
        while (pieces.size() < count && System.currentTimeMillis() < end) {
            s.wait(Math.max(1, end - System.currentTimeMillis()));
        }
        mSentences.remove(key);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 1; i <= count; i++) {
            byte[] piece = pieces.get(i);
            if (piece != null) {
                all.write(piece);
            }
        }
        return reply(result(key, -1), new JSONArray().put(text(all.toByteArray(), "513".equals(r.get("product")) ? 16000 : 8000)));
    }

    /** "语音1.2秒，音量3000": the length at the product's sample rate and the largest sample. */
    private static String text(byte[] pcm, int rate) {
        int samples = pcm.length / 2;
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int v = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            peak = Math.max(peak, Math.abs(v));
        }
        return String.format(Locale.ROOT, "语音%.1f秒，音量%d", samples / (double) rate, peak);
    }

    private static JSONObject result(String key, int idx) throws Exception {
        return new JSONObject().put("err_no", 0).put("idx", idx).put("sn", key);
    }

    private static Raw reply(JSONObject result, JSONArray items) throws Exception {
        JSONObject out = new JSONObject().put("result", result);
        if (items != null) {
            out.put("content", new JSONObject().put("item", items));
        }
        return new Raw(200, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
