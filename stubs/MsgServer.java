// Stand-in for the message server the client talks to; not the real server. JDK only.
// Run: java stubs/MsgServer.java [port]   (default 7090)
// Prints every line a client sends, with its address, and sends each line typed here to every
// connected client (type x01 to ask for a heartbeat). It answers nothing by itself.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MsgServer {
    private static final Set<Socket> clients = new CopyOnWriteArraySet<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7090;
        ServerSocket server = new ServerSocket(port);
        System.out.println("stand-in message server listening on port " + port);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    clients.add(socket);
                    new Thread(() -> read(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
            for (Socket socket : clients) {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(bytes);
                    out.flush();
                } catch (IOException e) {
                    System.out.println("[" + socket.getRemoteSocketAddress() + "] send failed: " + e.getMessage());
                }
            }
        }
    }

    private static void read(Socket socket) {
        String address = String.valueOf(socket.getRemoteSocketAddress());
        System.out.println("[" + address + "] connected");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("[" + address + "] " + line);
            }
        } catch (IOException e) {
            // a reset counts as a disconnect
        }
        clients.remove(socket);
        System.out.println("[" + address + "] disconnected");
    }
}
