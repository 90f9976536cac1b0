/*
 * Stand-in for the licence server (the real one cannot be had here). It speaks FSRegister's
 * protocol on loopback, holds no registrations and refuses every serial: it never issues a code.
 * Start: java stubs/LicenseServer.java [port]   (port 18080 unless given)
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LicenseServer {
    /** 状态码1: 无效序列号 */
    static final int INVALID_SERIAL = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("License server stand-in listening on " + server.getLocalSocketAddress());
            while (true) {
                try (Socket socket = server.accept()) {
                    serve(socket);
                } catch (Exception e) {
                    System.out.println("Connection failed: " + e);
                }
            }
        }
    }

    /**
     * Request: "obvaria", 10-digit length, "31", 8-digit serial length, serial.
     * Reply: "obvaria", 10-digit length, "3", status digit (byte 18), 8-digit code length (0).
     */
    static void serve(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write("Connect Success!".getBytes());
        out.flush();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] header = new byte[27];
        in.readFully(header);
        byte[] serial = new byte[Integer.parseInt(new String(header, 19, 8))];
        in.readFully(serial);
        System.out.println("Serial: " + new String(serial));
        out.write(String.format("obvaria%010d3%d%08d", 27, INVALID_SERIAL, 0).getBytes());
        out.flush();
    }
}
