// Stand-in for the ddpush client's Message (not served): one UDP packet from the push server.
package org.ddpush.im.v1.client.appuser;

/**
 * Packet layout; numbers are big-endian, lengths unsigned.
 * <pre>
 * server to client:  [0] version = 1  [1] appid  [2] cmd  [3..4] content length  [5..] content
 * client to server:  [0] version = 1  [1] appid  [2] cmd  [3..4] content length = 0  [5..20] uuid (16 bytes)
 * </pre>
 * Server cmds: 0x10 generic (no content), 0x11 an 8-byte long, 0x20 UTF-8 text. The client sends
 * cmd 0x00 as its heartbeat, every heartbeat interval, and answers each server packet with a packet
 * of the same cmd as its ACK. The server keeps, per uuid, the address the last packet came from and
 * sends there.
 */
public class Message {
    public static final int VERSION = 1;
    public static final int SERVER_HEADER_LENGTH = 5;
    public static final int CLIENT_PACKET_LENGTH = 21;
    public static final int CMD_HEARTBEAT = 0x00;

    private final byte[] data;

    public Message(byte[] data) {
        this.data = data;
    }

    /**
     * The whole packet, header included.
     */
    public byte[] getData() {
        return data;
    }

    public int getVersion() {
        return data[0] & 0xff;
    }

    public int getAppId() {
        return data[1] & 0xff;
    }

    public int getCmd() {
        return data[2] & 0xff;
    }

    public int getContentLength() {
        return ((data[3] & 0xff) << 8) | (data[4] & 0xff);
    }

    public boolean checkFormat() {
        return data != null && data.length >= SERVER_HEADER_LENGTH && getVersion() == VERSION
                && data.length >= SERVER_HEADER_LENGTH + getContentLength();
    }
}
