/*
 * Stand-in for an outside text-codec library the program was built against (no registry serves
 * it; its own encoding is unknown). The one caller (misc.DeviceUtil.encodeValue) prepares values
 * for request URLs, so this encodes a value the plain URL way (UTF-8).
 */
package lib.codec.text.encode.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ValueEncoder {
    private ValueEncoder() {
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
