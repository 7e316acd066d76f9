// Stand-in for FCM's notification image download (disguised name) that app/callbacks/ActionRunnable
// runs; not used by the app's jobs. Reads the image from its URL.
package messaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageFetcher {
    public final URL url;

    public ImageFetcher(URL url) {
        this.url = url;
    }

    public Bitmap fetch() throws IOException {
        try (InputStream in = url.openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Failed to decode image from " + url);
            }
            return bitmap;
        }
    }
}
