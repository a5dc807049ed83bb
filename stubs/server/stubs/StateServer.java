package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the device-state server at netty.example:9090: it keeps TCP connections open and sends a TV's state
 * to every connected client as a decimal text line ("2\n"): 1 offline, 2 online, 3 locked. A client that connects
 * gets the last pushed state at once.
 */
public class StateServer {
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private int last;

    StateServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    synchronized (this) {
                        clients.add(s);
                        if (last != 0) {
                            send(s, last);
                        }
                    }
                    Thread r = new Thread(() -> { // reads (and drops) what the client sends, until it leaves
                        try {
                            s.getInputStream().transferTo(OutputStream.nullOutputStream());
                        } catch (IOException e) {
                            // gone
                        }
                        clients.remove(s);
                        close(s);
                    }, "stub-state-client");
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "stub-state-" + port);
        t.setDaemon(true);
        t.start();
    }

    /** Sends state to every connected client and keeps it for later ones; 0 forgets it and sends nothing. */
    public synchronized void push(int state) {
        last = state;
        for (Socket s : state == 0 ? new ArrayList<Socket>() : clients) {
            send(s, state);
        }
    }

    /** How many clients are connected now. */
    public int connected() {
        return clients.size();
    }

    private void send(Socket s, int state) {
        try {
            OutputStream out = s.getOutputStream();
            out.write((state + "\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch (IOException e) {
            clients.remove(s);
            close(s);
        }
    }

    void close() {
        close(server);
        for (Socket s : clients) {
            close(s);
        }
        clients.clear();
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
