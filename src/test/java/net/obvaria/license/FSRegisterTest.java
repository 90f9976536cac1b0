/*
 * Tests FSRegister.onlineAuthorization against a scripted one-shot peer on loopback. The peer's
 * thread sends a greeting, captures the client's request and sends a prepared reply while the test
 * thread registers, then joins it. The captured request lets the success case check the exact
 * bytes sent. The failure cases check which RegStatus each bad greeting or reply produces.
 */
package net.obvaria.license;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class FSRegisterTest {
    /**
     * The greeting the client expects first; other text gives REG_BLACKLIST.
     */
    private static final String GREETING = "Connect Success!";
    /**
     * 32 characters, so the expected request carries the serial length 00000032.
     */
    private static final String SERIAL = "0123456789abcdef0123456789abcdef";
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
    /**
     * Written by the peer thread, read by the test thread after join.
     */
    private volatile String request;

    /** A reply as FSRegister reads it: status digit at byte 18, code from byte 27. */
    private static String reply(int status, String code) {
        // reply(0, "CODE-1") gives "obvaria" + "0000000033" + "30" + "00000006" + "CODE-1": a
        // 27-byte header (7+10+1+1+8) plus the code. The status must be a single digit or the
        // offsets shift.
        return String.format("obvaria%010d3%d%08d%s", 27 + code.length(), status, code.length(), code);
    }

    /** Registers against a peer on loopback that greets, reads the request and replies once. */
    private String register(String greeting, String reply) throws Exception {
        // Port 0 takes any free port; a backlog of 1 suffices for the single connection.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread thread = new Thread(() -> {
                try (Socket socket = peer.accept()) {
                    socket.getOutputStream().write(greeting.getBytes());
                    byte[] buffer = new byte[1024];
                    // One read only: the request is taken as whatever arrives first, at most 1024
                    // bytes, and -1 means the client closed without sending.
                    int count = socket.getInputStream().read(buffer);
                    request = count < 0 ? null : new String(buffer, 0, count);
                    socket.getOutputStream().write(reply.getBytes());
                } catch (IOException e) {
                    // The client closed first: nothing left to script.
                }
            });
            thread.start();
            try {
                return FSRegister.onlineAuthorization(SERIAL, LOOPBACK, peer.getLocalPort());
            } finally {
                // Joining before returning or rethrowing makes the captured request visible to the
                // assertions.
                thread.join();
            }
        }
    }

    private void assertStatus(RegStatus status, String greeting, String reply) {
        RegisterException e = assertThrows(RegisterException.class, () -> register(greeting, reply));
        assertEquals(status, e.getStatus());
    }

    @Test
    void returnsTheCodeIssuedWithStatusZero() throws Exception {
        assertEquals("CODE-1", register(GREETING, reply(0, "CODE-1")));
        assertEquals("obvaria000000005831" + "00000032" + SERIAL, request);
    }

    @Test
    void reportsEachRefusalByItsStatus() {
        // Per these assertions, status 3 maps to REG_REACH_UPLIMIT and status 1 to
        // REG_INVALID_SERIAL.
        assertStatus(RegStatus.REG_REACH_UPLIMIT, GREETING, reply(3, ""));
        assertStatus(RegStatus.REG_INVALID_SERIAL, GREETING, reply(1, ""));
        // The reply stops after the length field, before the status byte, and is rejected as
        // REG_DATA_ERR.
        assertStatus(RegStatus.REG_DATA_ERR, GREETING, "obvaria0000000010");
        assertStatus(RegStatus.REG_BLACKLIST, "Go away", "");
    }

    @Test
    void wrapsAFailureToConnect() throws Exception {
        int port;
        // Binding then closing gives a port nothing listens on, so connecting is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        RegisterException e = assertThrows(RegisterException.class,
                () -> FSRegister.onlineAuthorization(SERIAL, LOOPBACK, port));
        assertEquals(RegStatus.REG_UNCHECKED_EXCEPTION, e.getStatus());
        assertInstanceOf(ConnectException.class, e.getCause());
    }
}
