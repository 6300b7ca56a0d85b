/*
 * Checks RNTCPClient.connect against a loopback server socket. A reachable port resolves the
 * promise with an empty string and the client closes its end, while a closed port or a null host
 * rejects the promise with the matching exception. Each test takes the module from a freshly
 * launched app.
 */
package net.rensatix.selretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class RNTCPClientTest {

    private RNTCPClient client;

    @Before
    public void launch() throws Exception {
        client = IndexJs.launch().getNativeModule(RNTCPClient.class);
    }

    @Test
    public void connectResolvesOnceTheHandshakeSucceeds() throws Exception {
        IndexJs.Result result = new IndexJs.Result("connect");
        // Port 0 lets the system pick a free port; a backlog of 1 holds the single connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            client.connect("127.0.0.1", server.getLocalPort(), result);
            // The handshake completes in the listen backlog before accept runs, so connect can
            // finish on this thread before this line.
            try (Socket accepted = server.accept()) {
                // With a 2 s limit, read throws a timeout instead of hanging if the client keeps
                // its socket open.
                accepted.setSoTimeout(2000);
                assertEquals("the client closed its socket", -1, accepted.getInputStream().read());
            }
        }
        assertEquals("", result.value);
    }

    @Test
    public void connectRejectsARefusedPortAndANullHost() throws Exception {
        int closedPort;
        // Opening and then closing a server gives a port that refuses connections, so connect must
        // be rejected.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = server.getLocalPort();
        }
        IndexJs.Result refused = new IndexJs.Result("connect");
        client.connect("127.0.0.1", closedPort, refused);
        assertTrue(refused.value instanceof ConnectException);

        IndexJs.Result nullHost = new IndexJs.Result("connect");
        // A null host must reject the promise rather than throw, since a thrown exception would
        // end the test here.
        client.connect(null, 80, nullHost);
        assertTrue(nullHost.value instanceof IllegalArgumentException);
    }
}
