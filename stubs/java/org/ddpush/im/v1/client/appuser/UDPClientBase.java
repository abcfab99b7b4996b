// Stand-in for the ddpush UDP client (not served): heartbeats to the push server over a DatagramSocket and hands on the packets it pushes.
package org.ddpush.im.v1.client.appuser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * One worker thread sends the heartbeat and receives; see Message for the packet layout.
 */
public abstract class UDPClientBase implements Runnable {
    protected byte[] uuid;
    protected int appid;
    protected String remoteAddress;
    protected int remotePort;

    private int heartbeatInterval = 50;
    private volatile boolean running;
    private volatile long nextHeartbeat;
    private DatagramSocket socket;

    public UDPClientBase(byte[] uuid, int appid, String serverAddr, int serverPort) throws Exception {
        if (uuid == null || uuid.length != 16)
            throw new IllegalArgumentException("uuid byte array must be not null and length of 16 bytes");
        if (appid < 1 || appid > 255)
            throw new IllegalArgumentException("appid must be from 1 to 255");
        if (serverAddr == null || serverAddr.trim().length() == 0)
            throw new IllegalArgumentException("server address invalid");
        if (serverPort < 1 || serverPort > 65535)
            throw new IllegalArgumentException("server port must be from 1 to 65535");
        this.uuid = uuid;
        this.appid = appid;
        this.remoteAddress = serverAddr;
        this.remotePort = serverPort;
    }

    public abstract boolean hasNetworkConnection();

    public abstract void trySystemSleep();

    public abstract void onPushMessage(Message message);

    /**
     * In seconds.
     */
    public void setHeartbeatInterval(int second) {
        if (second <= 0)
            throw new IllegalArgumentException("heartbeat interval must be positive");
        this.heartbeatInterval = second;
    }

    public synchronized void start() throws Exception {
        if (running)
            return;
        socket = new DatagramSocket();
        running = true;
        // The first heartbeat leaves before start returns, so of a client and the one that replaces it,
        // the server hears the newer one last.
        heartbeat(socket, new InetSocketAddress(remoteAddress, remotePort));
        Thread worker = new Thread(this, "ddpush-udp-client");
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void stop() throws Exception {
        running = false;
        if (socket != null)
            socket.close();
    }

    @Override
    public void run() {
        DatagramSocket socket = this.socket;
        byte[] buffer = new byte[Message.SERVER_HEADER_LENGTH + 65535];
        try {
            InetSocketAddress server = new InetSocketAddress(remoteAddress, remotePort);
            while (running) {
                if (System.currentTimeMillis() >= nextHeartbeat)
                    heartbeat(socket, server);
                socket.setSoTimeout((int) Math.max(1, nextHeartbeat - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                Message message = new Message(Arrays.copyOf(buffer, packet.getLength()));
                if (!message.checkFormat() || message.getAppId() != appid)
                    continue;
                send(socket, server, message.getCmd());
                onPushMessage(message);
            }
        } catch (IOException e) {
            // the socket was closed by stop()
        }
    }

    private void heartbeat(DatagramSocket socket, InetSocketAddress server) {
        if (hasNetworkConnection())
            send(socket, server, Message.CMD_HEARTBEAT);
        nextHeartbeat = System.currentTimeMillis() + heartbeatInterval * 1000L;
        trySystemSleep();
    }

    private void send(DatagramSocket socket, InetSocketAddress server, int cmd) {
        byte[] packet = new byte[Message.CLIENT_PACKET_LENGTH];
        packet[0] = Message.VERSION;
        packet[1] = (byte) appid;
        packet[2] = (byte) cmd;
        System.arraycopy(uuid, 0, packet, Message.SERVER_HEADER_LENGTH, 16);
        try {
            socket.send(new DatagramPacket(packet, packet.length, server));
        } catch (IOException e) {
            // no route now; the next heartbeat tries again
        }
    }
}
