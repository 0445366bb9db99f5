/*
 * Stand-in for a battery's Wi-Fi module on the local network, on loopback: it answers the app's
 * UDP search (the text "HLK" on port 988) with {"DN":deviceName,"PN":..,"mac":..} and accepts the
 * app's TCP connection on port 9999, where it takes the "APP" greeting and hands every command
 * frame to its BatteryStandIn, writing each reply back in one piece. The app reaches it when the
 * system property lan.host names 127.0.0.1.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LanBatteryStandIn {

    public static final int UDP_PORT = 988;
    public static final int TCP_PORT = 9999;

    private final String deviceName;
    private final BatteryStandIn battery;
    private DatagramSocket udp;
    private ServerSocket tcp;
    private volatile int frames;
    private final List<Socket> links = new CopyOnWriteArrayList<>();

    public LanBatteryStandIn(String deviceName, BatteryStandIn battery) {
        this.deviceName = deviceName;
        this.battery = battery;
    }

    /** Binds both ports on loopback and starts answering. */
    public LanBatteryStandIn start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(loopback, UDP_PORT));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(loopback, TCP_PORT));
        daemon(this::answerSearches);
        daemon(this::acceptConnections);
        return this;
    }

    public void stop() {
        if (udp != null) udp.close();
        try {
            if (tcp != null) tcp.close();
        } catch (IOException ignored) {
        }
    }

    /** Stops taking TCP links, as a module whose TCP server is down; the search is still answered. */
    public void refuseLinks() throws IOException {
        tcp.close();
    }

    /** Closes the TCP links open now, as a module that drops the app. */
    public void dropLinks() throws IOException {
        for (Socket link : links) link.close();
    }

    /** Command frames the battery received over TCP so far. */
    public int getFrameCount() {
        return frames;
    }

    private void answerSearches() {
        byte[] buffer = new byte[256];
        while (!udp.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                udp.receive(probe);
                if (!"HLK".equals(new String(probe.getData(), 0, probe.getLength(), StandardCharsets.UTF_8))) continue;
                byte[] reply = ("{\"DN\":\"" + deviceName + "\",\"PN\":\"HLK-B35-SR\",\"mac\":\"" + battery.getMac()
                        + "\",\"subDeviceConnectStatus\":1}").getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void acceptConnections() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                links.add(socket);
                daemon(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the greeting and frames (D2 03/06: 8 bytes; D2 10: 8 + 2 x count) and answers each. */
    private void serve(Socket socket) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            for (int n; (n = in.read(chunk)) > 0; ) {
                pending.write(chunk, 0, n);
                byte[] b = pending.toByteArray();
                int used = 0;
                while (b.length - used >= 3) {
                    if (b[used] == 'A' && b[used + 1] == 'P' && b[used + 2] == 'P') {
                        used += 3;
                        continue;
                    }
                    if ((b[used] & 0xFF) != BatteryStandIn.ADDRESS) {
                        used++;
                        continue;
                    }
                    int size = (b[used + 1] & 0xFF) != 0x10 ? 8
                            : b.length - used >= 6 ? 8 + 2 * (((b[used + 4] & 0xFF) << 8) | (b[used + 5] & 0xFF)) : Integer.MAX_VALUE;
                    if (b.length - used < size) break;
                    byte[] reply = battery.receive(Arrays.copyOfRange(b, used, used + size));
                    frames++;
                    if (reply != null) {
                        out.write(reply);
                        out.flush();
                    }
                    used += size;
                }
                pending.reset();
                pending.write(b, used, b.length - used);
            }
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body, "LanBatteryStandIn");
        thread.setDaemon(true);
        thread.start();
    }
}
