/*
 * Writes a message to the Android verbose log under the tag "log" when RequestConfig.enableLog is
 * set, ignores null, and splits text longer than 3900 characters into consecutive pieces.
 */
package com.smart.p2p.superfile.request;

import android.util.Log;

public final class Log2 {
    public final static void log(Object msg) {
        if (!RequestConfig.enableLog) return;
        if (msg == null) return;
        String out = msg.toString();
        if (out.length() > 3900) { //if message too big, system can only print part
            int pos = 0;
            final int len = out.length();
            while (pos < len) {
                // With 8000 characters the pieces cover 0 to 3900, 3900 to 7800 and 7800 to 8000,
                // the last one cut at the string's end.
                int nextPos = pos + 3900;
                if (nextPos < out.length())
                    Log.v("log", out.substring(pos, nextPos));
                else Log.v("log", out.substring(pos, out.length()));
                pos = nextPos;
            }
        } else {
            Log.v("log", out);
        }
    }
}
