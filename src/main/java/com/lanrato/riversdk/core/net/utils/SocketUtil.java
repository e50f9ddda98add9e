/*
 * Measures how long a TCP connection to a host and port takes to open, and closes the socket
 * whether or not it connected.
 */
package com.lanrato.riversdk.core.net.utils;

import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketUtil {
    /**
     * Blocks for up to timeout milliseconds inside Socket.connect, so call it off the main thread.
     */
    @WorkerThread
    public static int connectHost(String host, int port, int timeout) {
        Socket socket = null;
        try {
            final long startTime = System.currentTimeMillis();
            socket = new Socket();
            final SocketAddress remoteAddr = new InetSocketAddress(host, port);
            socket.connect(remoteAddr, timeout);
            // Only the connect call is timed, so a 35 ms handshake returns 35.
            return (int) (System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an unresolved host or a timeout, yields -1.
            return -1;
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
