/*
 * Tests RequestManager against a JDK HttpServer on loopback. The server echoes the method and
 * body, answers /fail with 500 and holds /slow until the release latch opens. Rec records each
 * callback as "ok:", "err:" or "fin:" plus the body, so an event list shows both order and
 * content. send() queues a request through the long addRequest overload and pumps the main looper
 * until two events arrive.
 */
package com.smart.p2p.superfile.request;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.*;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.GZIPOutputStream;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    HttpServer server;
    String base;
    /**
     * Synchronized because server threads add to it while the test thread reads it.
     */
    final List<String> got = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Keeps /slow requests waiting on the server until it is counted down.
     */
    final CountDownLatch release = new CountDownLatch(1);

    static class Rec implements RequestCallback {
        final List<String> ev = new ArrayList<>();
        Response last;
        /**
         * last keeps the latest successful Response so its headers can be read by reflection.
         */
        public void onSuccess(Response r) { ev.add("ok:" + new String(r.getBody())); last = r; }
        public void onError2(Response r) { ev.add("err:" + new String(r.getBody())); }
        public void onFinish(Response r) { ev.add("fin:" + new String(r.getBody())); }
    }

    static class RecTwo extends Rec { }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The reply is the method, a space and the request body; a GET without a body gives
            // "GET ".
            byte[] out = (ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes())).getBytes();
            got.add(new String(out));
            if (ex.getRequestURI().getPath().equals("/slow")) try { release.await(); } catch (InterruptedException e) { }
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Opening the latch lets any waiting /slow handler finish before the server stops.
        release.countDown();
        server.stop(0);
    }

    static Rec send(String url, Object params, String method) throws Exception {
        Rec rec = new Rec();
        RequestManager.getInstance().addRequest(url, params, new ResponseHandler(rec), -1, null, null, 5000, method, null, null, null);
        // Two events are a result plus its finish; the wait is up to 500 rounds of 10 ms.
        for (int i = 0; i < 500 && rec.ev.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return rec;
    }

    @Test
    public void successErrorGzipCookieOffline() throws Exception {
        assertEquals(asList("ok:POST hello", "fin:POST hello"), send(base + "/echo", "hello", "post").ev);
        // A 500 is reported with the body "Service Inner Err" rather than the server's reply,
        // although the server did receive "GET ".
        assertEquals(asList("err:Service Inner Err", "fin:Service Inner Err"), send(base + "/fail", null, "GET").ev);
        assertEquals("GET ", got.get(1));

        // com.sun.net.httpserver would write "Set-cookie": a raw reply keeps the usual case
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The gzip bytes are built first so Content-Length can state their exact size.
        try (GZIPOutputStream z = new GZIPOutputStream(zip)) { z.write("unzipped".getBytes()); }
        ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = raw.accept()) {
                // Reads and ignores the request in one read of up to 4096 bytes before replying.
                s.getInputStream().read(new byte[4096]);
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nSet-Cookie: sid=ab; Path=/\r\nContent-Encoding: gzip\r\n"
                        + "Content-Length: " + zip.size() + "\r\nConnection: close\r\n\r\n").getBytes());
                zip.writeTo(s.getOutputStream());
            } catch (Exception e) { }
        }).start();
        Rec rec = send("http://127.0.0.1:" + raw.getLocalPort() + "/c", null, "GET");
        raw.close();
        assertEquals(asList("ok:unzipped", "fin:unzipped"), rec.ev);
        Field f = Response.class.getDeclaredField("headers");
        f.setAccessible(true);
        // The cookie is stored as name and value only; the Path attribute is not kept.
        assertEquals("{sid=ab}", f.get(rec.last).toString());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking the active network disconnected makes the request fail with "Net Err" before
        // reaching the server, so got still holds only the two earlier requests.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, false));
        assertEquals(asList("err:Net Err", "fin:Net Err"), send(base + "/echo", "y", "POST").ev);
        assertEquals(2, got.size());
    }

    @Test
    public void duplicateRefusedAndCancelUnbinds() throws Exception {
        Rec rec = new Rec();
        ResponseHandler handler = new ResponseHandler(rec);
        RequestManager.getInstance().addRequest(base + "/slow", "a", handler);
        // Waits until the server has received the first request, so it is in flight when the
        // duplicate is added.
        for (int i = 0; i < 500 && got.isEmpty(); i++) Thread.sleep(10);
        // Same url, params and handler as the running request; the final count of 2 shows this one
        // is never sent.
        RequestManager.getInstance().addRequest(base + "/slow", "a", handler);
        // A callback class whose name starts with the cancelled one's keeps its request.
        Rec other = new RecTwo();
        RequestManager.getInstance().addRequest(base + "/slow", "b", new ResponseHandler(other));
        RequestManager.getInstance().cancelRequests(handler);
        // Cancelling detaches the callback from the handler, so rec receives nothing when the slow
        // reply comes.
        assertNull(handler.getCallback());
        release.countDown();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) RequestConfig.executor;
        // Waits for the pool to drain, then idles the looper so posted callbacks are delivered.
        for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) Thread.sleep(10);
        ShadowLooper.idleMainLooper();
        assertEquals(2, got.size());
        assertTrue(rec.ev.isEmpty());
        assertEquals(asList("ok:POST b", "fin:POST b"), other.ev);
    }

    @Test
    public void logSplitsAndObeysSwitch() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8000; i++) sb.append((char) ('a' + i % 26));
        RequestConfig.enableLog = true;
        Log2.log(sb);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("log");
        // 8000 characters split into 3900-character pieces: 0 to 3900, 3900 to 7800 and 7800 to
        // 8000, three entries under the tag "log".
        assertEquals(3, logs.size());
        for (int i = 0; i < 3; i++) assertEquals(sb.substring(i * 3900, Math.min(8000, i * 3900 + 3900)), logs.get(i).msg);
        // With the switch off, neither a long nor a short message is logged.
        RequestConfig.enableLog = false;
        ShadowLog.clear();
        Log2.log(sb);
        Log2.log("short");
        assertTrue(ShadowLog.getLogsForTag("log").isEmpty());
    }
}
