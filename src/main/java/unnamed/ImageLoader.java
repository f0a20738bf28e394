/*
 * Shows an image from a URL string or a content Uri in an ImageView. The view's tag records which
 * source it last asked for; the background task decodes the bitmap and, posted back to the view,
 * sets it only if the tag still equals that source, so a recycled row never gets an earlier
 * request's picture.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the default image at once, then the loaded one, loaded on the background thread. A row
 * that was given another image meanwhile keeps that one.
 */
public class ImageLoader {

    public static void displayImage(Context context, ImageView view, String url, int defaultRes) {
        // An empty URL becomes null, so the default image stays and nothing is loaded.
        display(context, view, StringUtils.isEmpty(url) ? null : url, defaultRes);
    }

    public static void displayImageUri(Context context, ImageView view, Uri uri, int defaultRes) {
        display(context, view, uri, defaultRes);
    }

    private static void display(final Context context, final ImageView view, final Object source, int defaultRes) {
        view.setImageResource(defaultRes);
        // Tagging with null as well voids any request still running for this view.
        view.setTag(source);
        if (source == null) {
            return;
        }
        ThreadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uris are opened through the ContentResolver and strings through URL;
                    // BitmapFactory decodes either.
                    InputStream stream = source instanceof Uri ? context.getContentResolver().openInputStream((Uri) source)
                            : new URL((String) source).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap means decoding failed, and the default image then
                            // stays.
                            if (bitmap != null && source.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failure while opening or decoding also leaves the default image.
                    e.printStackTrace();
                }
            }
        });
    }
}
