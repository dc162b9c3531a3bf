package com.ixvara.tumblelog.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A small SNTP client (RFC 4330): asks a time server for the current time over UDP.
 */
public class SntpClient {

    private static final int NTP_PORT = 123;

    /**
     * Seconds from 1900, where NTP time starts, to 1970.
     */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private long _ntpTime;

    /**
     * Returns true when the server answered within timeout milliseconds; getNtpTime then holds
     * its time.
     */
    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            // 48 bytes is the NTP packet header; the answer is read back into the same buffer.
            byte[] buffer = new byte[48];
            // Leap indicator 0, version 3, mode 3 (client).
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), NTP_PORT));
            socket.receive(new DatagramPacket(buffer, buffer.length));
            long responseTime = System.currentTimeMillis();
            // The clock offset, with the time spent on the way out and back taken as equal.
            long offset = ((readTime(buffer, 32) - requestTime) + (readTime(buffer, 40) - responseTime)) / 2;
            // For example, sent at 1000, received by the server at 1600, answered at 1610, answer
            // arriving at 1020: offset (600 + 590) / 2 = 595, so the time is 1615.
            _ntpTime = responseTime + offset;
            return true;
        } catch (IOException e) {
            // An unknown host, a timeout (receive waits at most timeout ms) and network errors all
            // give false; _ntpTime keeps its last value.
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * The server's time, in milliseconds since 1970, when its answer came.
     */
    public long getNtpTime() {
        return _ntpTime;
    }

    /**
     * An NTP timestamp (seconds since 1900, then a 32-bit fraction) in milliseconds since 1970.
     */
    private static long readTime(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // The fraction counts units of 1/2^32 second, so 0x80000000 adds 500 ms.
        return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }

    private static long read32(byte[] buffer, int offset) {
        // & 0xFFL keeps each byte unsigned, so the result lies between 0 and 2^32 - 1.
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }
}
