package org.telegram.tgnet;

/**
 * Stand-in for the messenger client's base of every request and answer object (the host program
 * is not rebuilt here; see README).
 */
public class TLObject {
}
