/*
 * Tests drive Client against a ServerSocket on a free local port, speaking newline-terminated
 * UTF-8 lines. Each test calls start(), accepts the client's connection, reads its identification
 * line, then exchanges lines, while the received queue collects every line the client hands to its
 * consumer. Client and ClientHandler keep their connector, session, timer and flag in static
 * fields shared by all tests, so dispose() resets them after each test.
 */
package cn.ralretix.client.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import cn.ralretix.client.MsgApi;
import org.apache.mina.core.session.IoSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Runs Client against a ServerSocket opened here; /root/config.properties must be absent.
 */
class ClientTest {
    private static final String KEY = "test-key";
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Port 0 lets the system pick a free port, and each test instance gets its own server.
     */
    private final ServerSocket server = new ServerSocket(0);

    ClientTest() throws IOException {
        // The timeout makes accept() throw instead of hanging forever when the client never
        // connects; it is long enough to cover the idle period waited out in the last test.
        server.setSoTimeout(150000);
    }

    @AfterEach
    void dispose() throws IOException {
        // Stopping the timer and disposing the connector ends any reconnect or idle activity left
        // over, so it cannot reach the next test's server.
        ClientHandler.FLAG = false;
        if (ClientHandler.timer != null) {
            ClientHandler.timer.cancel();
        }
        if (Client.connector != null) {
            Client.connector.dispose(true);
        }
        ClientHandler.session = null;
        server.close();
    }

    private void start() {
        Client client = new Client(received::add);
        // The static settings are assigned after construction but before start(), so the
        // connection uses this server's port and key.
        Client.HOSTNAME = "localhost";
        Client.PORT = server.getLocalPort();
        Client.appKey = KEY;
        client.start();
    }

    private BufferedReader reader(Socket socket) throws IOException {
        socket.setSoTimeout(150000);
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
    }

    private void write(Socket socket, String lines) throws IOException {
        socket.getOutputStream().write(lines.getBytes(UTF_8));
        socket.getOutputStream().flush();
    }

    @Test
    void identifiesFirst() throws IOException {
        start();
        // The client's first line is always "client:" followed by its key.
        assertEquals("client:" + KEY, reader(server.accept()).readLine());
    }

    @Test
    void startWithoutServerDoesNotThrow() throws IOException {
        // Closing the server first makes the connection fail; start() must swallow that, leave no
        // session and dispose the connector.
        server.close();
        assertDoesNotThrow(this::start);
        assertNull(ClientHandler.session);
        assertTrue(Client.connector.isDisposed());
    }

    @Test
    void linesReachServiceOnce() throws Exception {
        start();
        Socket socket = server.accept();
        reader(socket).readLine();
        write(socket, "你好\nbye\n");
        assertEquals("你好", received.poll(60, SECONDS));
        assertEquals("bye", received.poll(60, SECONDS));
    }

    @Test
    void heartbeatIsAnsweredAndNotServed() throws Exception {
        start();
        Socket socket = server.accept();
        BufferedReader in = reader(socket);
        in.readLine();
        // "x01" asks for a heartbeat: the client answers "x00" and does not pass "x01" on, so the
        // next consumed line is "hello".
        write(socket, "x01\nhello\n");
        assertEquals("x00", in.readLine());
        assertEquals("hello", received.poll(60, SECONDS));
    }

    @Test
    void sendWritesOneLineAndDropsWithoutSession() throws IOException {
        start();
        BufferedReader in = reader(server.accept());
        in.readLine();
        IoSession session = ClientHandler.session;
        // With the session cleared, send() must drop "dropped" silently; only the second message
        // arrives, so it is the first line read.
        ClientHandler.session = null;
        MsgApi.send("dropped");
        ClientHandler.session = session;
        MsgApi.send("{\"a\":1}");
        assertEquals("{\"a\":1}", in.readLine());
    }

    @Test
    void reconnectsAfterServerDrops() throws IOException {
        start();
        Socket socket = server.accept();
        reader(socket).readLine();
        // Dropping the accepted socket must make the client connect again and re-identify.
        socket.close();
        assertEquals("client:" + KEY, reader(server.accept()).readLine());
    }

    @Test
    void idleSendsX03ClosesAndStartsFreshClient() throws IOException {
        start();
        BufferedReader in = reader(server.accept());
        in.readLine();
        // With no traffic the client sends "x03", closes (readLine returns null), then a fresh
        // client identifies on a new connection.
        assertEquals("x03", in.readLine());
        assertNull(in.readLine());
        assertEquals("client:" + KEY, reader(server.accept()).readLine());
    }
}
