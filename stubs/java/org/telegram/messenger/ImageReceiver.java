package org.telegram.messenger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import org.telegram.tgnet.TLRPC;

/**
 * Stand-in for the messenger client's image loader (the host program is not rebuilt here; see
 * README). It has no file cache: after a short delay it draws what it was given as the placeholder
 * into a bitmap of the filter's size ("50_50" is 50 by 50).
 */
public class ImageReceiver {

    private static final long LOAD_DELAY_MS = 100;

    private volatile Bitmap bitmap;

    public void setImage(TLRPC.FileLocation location, String filter, final Drawable placeholder) {
        bitmap = null;
        String[] size = filter.split("_");
        final int width = Integer.parseInt(size[0]);
        final int height = Integer.parseInt(size[1]);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                placeholder.setBounds(0, 0, width, height);
                placeholder.draw(new Canvas(loaded));
                bitmap = loaded;
            }
        }, LOAD_DELAY_MS);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
