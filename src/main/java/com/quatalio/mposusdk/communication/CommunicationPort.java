/*
 * Device link contract: open, close, timed send and receive, connection check.
 */
package com.quatalio.mposusdk.communication;

public interface CommunicationPort {
    int open();
    int close();
    int send(byte[] bytes, int length, int timeout);
    int recv(byte[] bytes, int length, int timeout);
    boolean isConnected();
}
