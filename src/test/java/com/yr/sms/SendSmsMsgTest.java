/*
 * Drives SendSmsMsg.SendSmsMsg against a loopback HTTP server whose handler records the posted
 * body and answers with the status and reply the test sets. setUp resets the shared Etf context
 * and puts the server URL and message type into it. Each test then adds input nodes, sets the
 * reply, calls the method and checks the form, return code and context.
 */
package com.yr.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import tangdi.engine.context.Etf;

public class SendSmsMsgTest {
    private HttpServer server;
    private int status;
    private String reply;
    private String body;

    @Before
    public void setUp() throws Exception {
        // The context root is static, so nodes left by an earlier test would otherwise leak into
        // this one.
        Etf.peek().clearContent();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sms", exchange -> {
            body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
            byte[] out = reply.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // A length of -1 tells HttpServer to send no body, which is how the empty-reply case
            // is served.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Port 0 above lets the system pick a free port, which is read back here to build the URL.
        put("G_HTTP_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/sms");
        put("G_MSG_TYPE", "01");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void put(String name, String value) {
        Etf.peek().addElement(name).setText(value);
    }

    @Test
    public void postsInputNodesAndPutsReplyIntoContext() throws Exception {
        put("MOBILE", "13800000000");
        put("CONTENT", "尊敬的王喆，您的驗證碼是1234");
        put("PAGE", "1");
        status = 200;
        reply = "{\"code\":\"0\",\"data\":{\"msgId\":\"M1\"}}";

        // Input node names are given in lower case; the posted keys keep that case, while the
        // values come from the upper-case context nodes.
        assertEquals(0, SendSmsMsg.SendSmsMsg("mobile,content,page"));

        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("13800000000", form.get("mobile"));
        assertEquals("尊敬的王喆，您的驗證碼是1234", form.get("content"));
        assertEquals("1", form.get("page"));
        assertEquals("01", form.get("msgType"));
        // The form holds the three input nodes plus msgType, taken from G_MSG_TYPE, and nothing
        // else.
        assertEquals(4, form.size());
        assertEquals("0", Etf.getChildValue("CODE"));
        // Reply keys are upper-cased into the context, and the nested object becomes a DATA
        // element holding MSGID.
        assertEquals("M1", Etf.peek().element("DATA").elementText("MSGID"));
        // PAGE, an input node absent from the reply, is no longer in the context after the call.
        assertNull(Etf.getChildValue("PAGE"));
    }

    @Test
    public void missingMsgTypeFails() {
        Etf.deleteChild("G_MSG_TYPE");
        assertEquals(-1, SendSmsMsg.SendSmsMsg("mobile"));
        // JUnit makes a fresh instance per test, so a null body proves no request reached the
        // server.
        assertNull(body);
    }

    @Test
    public void replyNotOkOrUnreadableFailsAndEmptyReplyGivesTwo() {
        status = 500;
        reply = "{}";
        assertEquals(-1, SendSmsMsg.SendSmsMsg("mobile"));
        status = 200;
        reply = "";
        assertEquals(2, SendSmsMsg.SendSmsMsg("mobile"));
        reply = "{\"list\":[[1]]}";
        assertEquals(-1, SendSmsMsg.SendSmsMsg("mobile"));
        server.stop(0);
        assertEquals(-1, SendSmsMsg.SendSmsMsg("mobile"));
    }
}
