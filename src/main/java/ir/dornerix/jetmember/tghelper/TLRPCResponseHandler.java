package ir.dornerix.jetmember.tghelper;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * RequestManager delivers these callbacks on the UI thread. onStart comes first.
 */
public interface TLRPCResponseHandler<T extends TLObject> {
    void onSuccess(T response);
    void onFailed(TLRPC.TL_error error);
    void onStart();

}
