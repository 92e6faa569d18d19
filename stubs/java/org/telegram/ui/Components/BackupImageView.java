package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.telegram.messenger.ImageReceiver;
import org.telegram.tgnet.TLRPC;

/**
 * Stand-in for the messenger client's image view (the host program is not rebuilt here; see
 * README): it hands the image to its ImageReceiver.
 */
public class BackupImageView extends View {

    private final ImageReceiver imageReceiver = new ImageReceiver();

    public BackupImageView(Context context) {
        super(context);
    }

    public void setImage(TLRPC.FileLocation location, String filter, Drawable thumb) {
        imageReceiver.setImage(location, filter, thumb);
    }

    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }
}
