/*
 * Wraps the selected account's connection for avatar loading and for channel lookups by username.
 * getUserImage and getChannelImage load a small avatar into an offscreen BackupImageView and hand
 * it to checkImage, which polls until the bitmap arrives and copies it, optionally blurred, into
 * the target ImageView. findChannelInfo and fastJOin each send a contacts search limited to one
 * result. Each keeps its pending request id in a static field, so a new call cancels the previous
 * search, and each reports through handler callbacks on the UI thread. fastJOin also caches the
 * returned users and chats and adds the current user to the matched channel when they have left
 * it. All state is static and shared by every caller.
 */
package ir.dornerix.jetmember.tghelper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import ir.dornerix.jetmember.channel.ChannelList;
import ir.dornerix.jetmember.classes.Blur;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class RequestManager {

    public static int lastRequestToken = 0;
    /**
     * Sequence counter for fastJOin. A response is acted on only if its captured number still
     * equals this value, so results of superseded searches are dropped.
     */
    private static int lastReqId;
    /**
     * Connection request id of fastJOin's pending search, or 0 when there is none. The next call
     * cancels it.
     */
    private static int mReqId = 0;
    /**
     * Connection request id of findChannelInfo's pending search, or 0 when there is none. The next
     * call cancels it.
     */
    private static int mFindReqId = 0;
    public static int classGuid = 0;


    /**
     * Does nothing for a null user. Requests photo_small, or only the placeholder drawable when
     * the user has no photo, at the 50_50 filter. The bitmap is copied into img later by
     * checkImage and is never blurred.
     */
    public static void getUserImage(TLRPC.User user, ImageView img) {
        BackupImageView im = new BackupImageView(ApplicationLoader.context);
        if (user != null) {
            TLRPC.FileLocation fPicLoc = null;
            if (user.photo != null)
                fPicLoc = user.photo.photo_small;
            AvatarDrawable drawable = new AvatarDrawable(user);
            // The placeholder color comes from the theme key avatar_backgroundInProfileBlue.
            drawable.setColor(Theme.getColor("avatar_backgroundInProfileBlue"));
            im.setImage(fPicLoc, "50_50", drawable);
            checkImage(im, img, false);
        }
    }


    /**
     * Follows the same flow as getUserImage for a chat, except that isBlur is passed through.
     * isBlur must not be null, because checkImage unboxes it.
     */
    public static void getChannelImage(TLRPC.Chat chat, ImageView img, Boolean isBlur) {
        BackupImageView im = new BackupImageView(ApplicationLoader.context);
        if (chat != null) {
            TLRPC.FileLocation fPicLoc = null;
            if (chat.photo != null)
                fPicLoc = chat.photo.photo_small;
            AvatarDrawable drawable = new AvatarDrawable(chat);
            drawable.setColor(Theme.getColor("avatar_backgroundInProfileBlue"));
            im.setImage(fPicLoc, "50_50", drawable);
            checkImage(im, img, isBlur);
        }
    }

    /**
     * The first check runs after 500 ms, then every 1000 ms until a bitmap exists, at most 60
     * checks in all. This must be called on a thread with a Looper.
     */
    public static void checkImage(final BackupImageView im, final ImageView img, final Boolean isBlur) {
        // A Handler created here binds to the calling thread's Looper. The task reads this shared
        // field each time it reposts, so it always uses whatever handler the field holds at that
        // moment.
        ApplicationLoader.handler = new Handler();
        final Runnable handlerTask = new Runnable() {
            // Counts empty checks for this one call. Worked example: the first run is at 0.5 s,
            // and each empty run reposts after 1000 ms. The 60th empty run, at 59.5 s, stops
            // without setting any image.
            private int checks = 0;

            @Override
            public void run() {
                if (im.getImageReceiver().getBitmap() == null) {
                    if (++checks < 60)
                        ApplicationLoader.handler.postDelayed(this, 1000);
                    return;
                }
                if (isBlur) {
                    // Shows the bitmap that Blur returns for radius 25, instead of the loaded one.
                    Bitmap blurredBitmap = Blur.blurRenderScript(im.getImageReceiver().getBitmap(), 25);
                    img.setImageBitmap(blurredBitmap);
                } else {
                    img.setImageBitmap(im.getImageReceiver().getBitmap());
                }
            }
        };
        ApplicationLoader.handler.postDelayed(handlerTask, 500);
    }


    /**
     * Delegates to fastJOin with the same arguments.
     */
    public static void joinToChannelWithUsername(ChannelList channel, TLRPCResponseChannelHandler<TLObject> listener) {
        fastJOin(channel, listener);

    }


    /**
     * Cancels any lookup still pending from an earlier call, then calls onStart before any
     * validation.
     */
    public static void findChannelInfo(final String username, final TLRPCResponseHandler<TLRPC.Chat> listener) {
        if (mFindReqId != 0) {
            ConnectionsManager.getInstance(UserConfig.selectedAccount).cancelRequest(mFindReqId, true);
            mFindReqId = 0;
        }

        if (listener != null)
            listener.onStart();

        // A null or empty username ends here after onStart, with neither onSuccess nor onFailed.
        if (username == null || username.length() < 1) {

            return;
        }
        TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
        req.q = username;
        // Only one result is asked for. The match below still compares the username exactly and is
        // case-sensitive.
        req.limit = 1;

        mFindReqId = ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {

                // Results are delivered on the UI thread after a further 1000 ms delay.
                AndroidUtilities.runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        if (error == null) {
                            TLRPC.TL_contacts_found res = (TLRPC.TL_contacts_found) response;

                            // Only chats are searched, and the first whose username equals the
                            // query exactly wins. For example, the query news does not match News.
                            for (int i = 0; i < res.chats.size(); i++) {
                                TLRPC.Chat chat = res.chats.get(i);

                                if (chat.username != null && chat.username.equals(username)) {
                                    if (listener != null)
                                        listener.onSuccess(chat);
                                    return;
                                }
                            }

                            // When no chat matches, a locally built error with the text Channel
                            // Not Found is sent through onFailed, the same path used for server
                            // errors.
                            TLRPC.TL_error notFoundError = new TLRPC.TL_error();
                            notFoundError.text = "Channel Not Found";

                            if (listener != null)
                                listener.onFailed(notFoundError);

                        } else {
                            if (listener != null)
                                listener.onFailed(error);
                        }

                    }
                }, 1000);
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);

    }

    /**
     * Cancels fastJOin's pending search first. For a non-null channel it searches the channel's
     * username and reports exactly one of onSuccess, onUserHasChannel or onFailed. A null channel
     * does nothing, not even onStart.
     */
    public static void fastJOin(ChannelList channel, final TLRPCResponseChannelHandler<TLObject> listener) {
        if (mReqId != 0) {
            ConnectionsManager.getInstance(UserConfig.selectedAccount).cancelRequest(mReqId, true);
            mReqId = 0;
        }

        if (channel != null) {
            if (listener != null)
                listener.onStart();
            String query = channel.getChannelUsername();
            // When the username is empty, onStart has already fired but no result will follow, and
            // lastReqId is reset to 0.
            if (query == null || query.length() < 1) {
                RequestManager.lastReqId = 0;
                return;
            }


            TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
            req.q = query;
            req.limit = 1;

            // Numbering each search lets the UI callback ignore older responses once a newer call
            // has raised lastReqId. For example, if calls 3 and 4 both get answers, only the
            // answer to 4 matches and runs.
            final int currentReqId = ++RequestManager.lastReqId;
            mReqId = ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.TL_error error) {

                    AndroidUtilities.runOnUIThread(new Runnable() {

                        @Override
                        public void run() {

                            // A stale response skips every callback but still reaches the reset of
                            // mReqId below.
                            if (currentReqId == RequestManager.lastReqId) {
                                if (error == null) {

                                    final TLRPC.TL_contacts_found res = (TLRPC.TL_contacts_found) response;

                                    // Found users and chats are stored in the controller and in
                                    // local storage before the join is issued by chat.id.
                                    MessagesController.getInstance(UserConfig.selectedAccount).putUsers(res.users, false);
                                    MessagesController.getInstance(UserConfig.selectedAccount).putChats(res.chats, false);
                                    MessagesStorage.getInstance(UserConfig.selectedAccount).putUsersAndChats(res.users, res.chats, false, true);

                                    for (int i = 0; i < res.chats.size(); i++) {
                                        TLRPC.Chat chat = res.chats.get(i);
                                        if (chat.username != null && chat.username.equals(channel.getChannelUsername())) {
                                            // The left flag means the user is not in the channel.
                                            // In that case the current user is added, and
                                            // onSuccess fires at once without waiting for the join
                                            // to complete. Otherwise onUserHasChannel fires.
                                            if (chat.left) {
                                                MessagesController.getInstance(UserConfig.selectedAccount).addUserToChat(chat.id, UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser(), null, 0, null, null);

                                                if (listener != null)
                                                    listener.onSuccess(chat);
                                                mReqId = 0;
                                                return;

                                            } else {
                                                if (listener != null)
                                                    listener.onUserHasChannel();
                                                return;
                                            }
                                        }
                                    }

                                    // A search that returns no chat with an exactly matching
                                    // username reports Channel Not Found.
                                    TLRPC.TL_error notFoundError = new TLRPC.TL_error();
                                    notFoundError.text = "Channel Not Found";
                                    if (listener != null)
                                        listener.onFailed(notFoundError);
                                } else {
                                    if (listener != null)
                                        listener.onFailed(error);
                                }
                            }
                            mReqId = 0;
                        }

                    });
                }

            }, ConnectionsManager.RequestFlagFailOnServerErrors);
        }
    }

}
