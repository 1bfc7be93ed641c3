package com.baidu.shenbian.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Keeps the text of the last crash in a file under PathConfig.CRASH_SENDER_PATH until it is sent
 * (ErrorReporter clears it then).
 */
public class CrashInfoSender {

    public static final String CRASH_FILE_NAME = "crash_info.txt";

    /**
     * Replaces the stored crash text.
     */
    public static void saveCrashInfo(String crashInfo) {
        Util.writeToFile(crashInfo, PathConfig.CRASH_SENDER_PATH, CRASH_FILE_NAME);
    }

    /**
     * Returns the stored crash text, or "" when nothing is stored.
     */
    public static String getCrashInfo() {
        // The path is plain concatenation, so CRASH_SENDER_PATH must end with a separator.
        File file = new File(PathConfig.CRASH_SENDER_PATH + CRASH_FILE_NAME);
        if (!file.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets '\n'. "\r\n" endings and a missing final
                // break therefore change when the text is read back.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error returns whatever was read before it, which may be "".
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
