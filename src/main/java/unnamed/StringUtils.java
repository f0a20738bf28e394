/*
 * String helpers: a null-or-empty test and UTF-8 form encoding.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this checked exception is wrapped rather than
            // declared.
            throw new IllegalStateException(e);
        }
    }
}
