/*
 * Runs SendFeedbackRequest against a local JDK HttpServer and checks what it sends and how it
 * reports the answer. send() builds fixed FeedbackData, starts the request with a listener that
 * puts its outcome in a queue, and waits for that outcome. The server handler runs on another
 * thread; it saves the exchange and body to fields and replies with the status that send() last
 * set. Because of this sharing, status has to be set before each request starts.
 */
package com.sydarex.magic.card.battle.game;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sydarex.magic.card.battle.game.applications.GameApplication;
import com.sydarex.magic.card.battle.game.requests.SendFeedbackRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendFeedbackRequestTest {

    private HttpServer server;
    private int status;
    private String body;
    private HttpExchange request;
    /**
     * Holds one outcome. Each send takes its outcome before the next request starts; a second
     * outcome with no poll in between would make add throw.
     */
    private final BlockingQueue<String> outcomes = new ArrayBlockingQueue<>(1);

    @After
    public void stop() {
        server.stop(0);
    }

    private String send(int answer) throws Exception {
        status = answer;
        FeedbackData data = new FeedbackData();
        data.email = "a@b.example";
        data.subject = "Rate 2";
        data.text = "too hard";
        new SendFeedbackRequest(new SendFeedbackRequest.onFeedbackRequestListener() {
            @Override
            public void onComplete() {
                outcomes.add("complete");
            }

            @Override
            public void onFail(String message) {
                outcomes.add("fail: " + message);
            }
        }, data).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        // Returns null after 30 seconds with no outcome, so the assertion fails instead of
        // hanging.
        return outcomes.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void postsTheFeedbackWithCookieAndTokenAndReportsTheAnswer() throws Exception {
        // Port 0 lets the system pick a free port, which send() reads back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                request = exchange;
                ByteArrayOutputStream read = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                for (int b; (b = in.read()) != -1; ) read.write(b);
                body = read.toString("UTF-8");
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
        // The whole cookie string must come back in the Cookie header, and its csrftoken value,
        // "tok", in X-CSRFToken.
        GameApplication.getInstance().saveCookie("sessionid=s; csrftoken=tok");

        assertEquals("complete", send(201));
        assertEquals("POST", request.getRequestMethod());
        assertTrue(body, body.contains("\"subject\":\"Rate 2\"") && body.contains("\"text\":\"too hard\""));
        assertEquals("sessionid=s; csrftoken=tok", request.getRequestHeaders().getFirst("Cookie"));
        assertEquals("tok", request.getRequestHeaders().getFirst("X-CSRFToken"));
        assertEquals(BuildConfig.REFERER, request.getRequestHeaders().getFirst("Referer"));

        // A 500 answer is reported as the failure "fail: HTTP 500", whereas 201 counted as
        // complete.
        assertEquals("fail: HTTP 500", send(500));
        server.stop(0);
        // With the server stopped, the connection itself fails and no HTTP status exists, so only
        // the "fail: " prefix is checked.
        assertTrue(send(200).startsWith("fail: "));
    }
}
