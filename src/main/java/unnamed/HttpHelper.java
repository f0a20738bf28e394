/*
 * Opens a URL's content as a stream, turning an IOException into a null result after logging it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HttpHelper {

    /** The response body, or null when the request fails. */
    public static InputStream openStream(String url) {
        try {
            // The caller owns the returned stream and must close it.
            return new URL(url).openStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
