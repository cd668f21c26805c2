/*
 * Checks what the version invoker's listener hears for each kind of server reply. Before each test
 * the shared API server is stopped and a bare HttpServer binds the same port, answering
 * /api/version.check with the status and body the current case last stored. After each test the
 * bare server stops before the API server restarts, since both need that port. check sets the
 * reply, calls the invoker, waits for the listener and then a little longer, so a second call
 * would also be caught.
 */
package com.app.beautycam.service.invokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.service.errors.ResponseCodeError;
import com.app.beautycam.service.errors.ResponseDataIsNull;
import com.app.beautycam.service.errors.ResponseError;
import com.app.beautycam.service.errors.ResponseParseError;
import com.app.beautycam.service.model.VersionUpdate;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;

/** What the listener hears for each kind of reply; a bare server on the app's port answers as each case needs. */
public class BaseInvokerTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts requests reaching the handler, so the no-network case can show that nothing was sent.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * volatile because the test thread writes status and body while the server's handler thread
     * reads them.
     */
    private volatile int status;
    private volatile String body;
    private HttpServer server;

    @Before
    public void answerAsTheCaseNeeds() throws IOException {
        // The API server must release the port first; otherwise binding the bare server to it
        // fails with an IOException.
        ApiServer.stop();
        server = HttpServer.create(new InetSocketAddress(Integer.getInteger("apiserver.port", ApiServer.DEFAULT_PORT)), 0);
        server.createContext("/api/version.check", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The declared length matches the bytes written, so the client reads the whole body; a
            // body of "{}" declares 2.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void restoreApiServer() throws IOException {
        server.stop(0);
        ApiServer.start();
    }

    @Test
    public void envelopeErrorsReachTheListener() {
        List<Object[]> heard = check(200, "{\"data\":{\"version\":\"2.0\"},\"error\":{\"code\":7,\"message\":\"bad\"}}");
        assertEquals("2.0", ((VersionUpdate) heard.get(0)[0]).getVersion());
        // A reply holding both data and an error gives the listener both: the parsed version "2.0"
        // and a ResponseError.
        assertTrue(heard.get(0)[1] instanceof ResponseError);

        heard = check(200, "{\"error\":{\"code\":0,\"message\":\"\"}}");
        assertNull(heard.get(0)[0]);
        // An error with code 0 and no data is reported as missing data, not as a server error.
        assertTrue(heard.get(0)[1] instanceof ResponseDataIsNull);

        heard = check(200, "<html>maintenance</html>");
        assertNull(heard.get(0)[0]);
        assertTrue(heard.get(0)[1] instanceof ResponseParseError);
    }

    /** Each failure is heard once: an HTTP error, a status other than 200, and no network (nothing sent). */
    @Test
    public void transportFailuresAreHeardOnce() {
        List<Object[]> heard = check(500, "{\"data\":{\"version\":\"2.0\"}}");
        // A 500 status reaches the listener as an HttpResponseException.
        assertTrue(heard.get(0)[1] instanceof HttpResponseException);

        heard = check(201, "{\"data\":{\"version\":\"2.0\"}}");
        assertNull(heard.get(0)[0]);
        assertTrue(heard.get(0)[1] instanceof ResponseCodeError);

        // With no active network the invoker must fail with an IOException before sending; the
        // counter read before and after proves no request arrived.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int sent = requests.get();
        heard = check(200, "{\"data\":{\"version\":\"2.0\"}}");
        assertTrue(heard.get(0)[1] instanceof IOException);
        assertEquals(sent, requests.get());
    }

    /** Runs the app's version check against the given reply; returns the listener's calls, which must be one. */
    private List<Object[]> check(int status, String body) {
        this.status = status;
        this.body = body;
        final List<Object[]> heard = new ArrayList<>();
        new VersionInvoker(app, (result, error) -> heard.add(new Object[]{result, error})).getVersion();
        assertTrue(idleUntil(() -> !heard.isEmpty(), 10000));
        // The condition never holds, so this only spends 100 ms idling, giving a duplicate
        // listener call time to arrive before the size check.
        idleUntil(() -> false, 100);
        assertEquals("calls heard", 1, heard.size());
        return heard;
    }
}
