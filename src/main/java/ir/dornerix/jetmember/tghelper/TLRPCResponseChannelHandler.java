package ir.dornerix.jetmember.tghelper;

import org.telegram.tgnet.TLObject;

/**
 * Adds a callback for a user who is already a member. It implements the raw interface, so
 * onSuccess takes a TLObject whatever T is.
 */
public abstract class TLRPCResponseChannelHandler<T extends TLObject> implements TLRPCResponseHandler {
    public abstract void onUserHasChannel();

}
