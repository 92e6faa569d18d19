package org.telegram.tgnet;

/**
 * Stand-in for the messenger client's answer callback: response is null when error is set.
 */
public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
