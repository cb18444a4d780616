// Stand-in for the DaaS IoT core library, which is not available here: one node that carries
// DDOs to other nodes in UDP datagrams (LINK_INET4 only). A datagram holds a type byte, the
// sender's DIN and, for a DDO, its payload.
package it.zennebex.daasiot.core.entity;

import it.zennebex.daasiot.core.enums.DaasError;
import it.zennebex.daasiot.core.enums.LinkType;
import it.zennebex.daasiot.core.enums.PerformeMode;
import it.zennebex.daasiot.core.types.NodeState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DaasAPI {

    private static final byte LOCATE = 1, HERE = 2, DATA = 3;
    private static final long LOCATE_TIMEOUT_MS = 2000;

    private int sid;
    private long din;
    private DatagramSocket socket;
    private Thread core;
    private volatile boolean running;
    private final Map<Long, InetSocketAddress> nodes = new HashMap<>(); // null: address not known yet
    private final Map<Long, Deque<DDO>> inbox = new HashMap<>();
    private final Set<Long> located = new HashSet<>();

    public String getVersion() {
        return "stand-in 0.1";
    }

    public synchronized DaasError doInit(int sid, int din) {
        this.sid = sid;
        this.din = din;
        return DaasError.ERROR_NONE;
    }

    public synchronized DaasError enableDriver(LinkType link, String uri) {
        if (link != LinkType.LINK_INET4) return DaasError.ERROR_INVALID_DRIVER;
        try {
            socket = new DatagramSocket(address(uri));
            socket.setSoTimeout(200);
        } catch (IOException | RuntimeException e) {
            return DaasError.ERROR_INVALID_URI;
        }
        return DaasError.ERROR_NONE;
    }

    public synchronized DaasError map(long din, LinkType link, String uri) {
        if (link != LinkType.LINK_INET4 || socket == null) return DaasError.ERROR_INVALID_DRIVER;
        try {
            nodes.put(din, address(uri));
        } catch (RuntimeException e) {
            return DaasError.ERROR_INVALID_URI;
        }
        return DaasError.ERROR_NONE;
    }

    public synchronized DaasError map(long din) {
        nodes.putIfAbsent(din, null);
        return DaasError.ERROR_NONE;
    }

    public synchronized DaasError doPerform(PerformeMode mode) {
        if (socket == null) return DaasError.ERROR_INVALID_DRIVER;
        running = true;
        core = new Thread(this::receive, "daas-core");
        core.setDaemon(true);
        core.start();
        return DaasError.ERROR_NONE;
    }

    public synchronized DaasError locate(long din) throws IOException, InterruptedException {
        InetSocketAddress address = nodes.get(din);
        if (address == null) return DaasError.ERROR_UNKNOWN_ADDRESS;
        located.remove(din);
        send(address, LOCATE, null);
        long deadline = System.currentTimeMillis() + LOCATE_TIMEOUT_MS;
        while (!located.contains(din)) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) return DaasError.ERROR_TIMEOUT;
            wait(left);
        }
        return DaasError.ERROR_NONE;
    }

    public synchronized DaasError push(long din, DDO ddo) throws IOException {
        InetSocketAddress address = nodes.get(din);
        if (address == null) return DaasError.ERROR_UNKNOWN_ADDRESS;
        send(address, DATA, ddo.getPayload());
        return DaasError.ERROR_NONE;
    }

    public synchronized DDO pull(long din) {
        Deque<DDO> queue = inbox.get(din);
        return queue == null ? null : queue.poll();
    }

    public synchronized NodeState getStatus() {
        return new NodeState(din, sid, running, nodes.size());
    }

    public synchronized DaasError doReset() {
        nodes.clear();
        inbox.clear();
        return DaasError.ERROR_NONE;
    }

    public DaasError doEnd() throws InterruptedException {
        running = false;
        if (core != null) core.join();
        return DaasError.ERROR_NONE;
    }

    public void close() {
        if (socket != null) socket.close();
    }

    // The core thread: learns each sender's address, answers a locate, queues a DDO under its origin.
    private void receive() {
        byte[] buffer = new byte[65507];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                return; // socket closed
            }
            try (DataInputStream in = new DataInputStream(
                    new ByteArrayInputStream(packet.getData(), 0, packet.getLength()))) {
                byte type = in.readByte();
                long sender = in.readLong();
                synchronized (this) {
                    nodes.replace(sender, (InetSocketAddress) packet.getSocketAddress());
                    if (type == LOCATE) {
                        send(packet.getSocketAddress(), HERE, null);
                    } else if (type == HERE) {
                        located.add(sender);
                        notifyAll();
                    } else if (type == DATA) {
                        DDO ddo = new DDO();
                        ddo.setOrigin(sender);
                        ddo.setPayload(in.readUTF());
                        inbox.computeIfAbsent(sender, k -> new ArrayDeque<>()).add(ddo);
                    }
                }
            } catch (IOException e) {
                System.err.println("[DaaS stand-in] Datagram dropped: " + e);
            }
        }
    }

    private void send(SocketAddress to, byte type, String payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        out.writeLong(din);
        if (type == DATA) out.writeUTF(payload);
        socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), to));
    }

    private static InetSocketAddress address(String uri) {
        int colon = uri.lastIndexOf(':');
        return new InetSocketAddress(uri.substring(0, colon), Integer.parseInt(uri.substring(colon + 1)));
    }
}
