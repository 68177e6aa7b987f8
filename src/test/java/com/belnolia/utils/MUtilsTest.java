/*
 * Checks MUtils.sendHttpGet against a JDK HttpServer bound to a free loopback port (port 0). A 200
 * reply must give back the body, including a non-ASCII character, and the query must arrive as
 * sent. A 500 reply must give null, and so must a call after the server has stopped. The handler
 * keeps the last query in a one-element array so the test can read it.
 */
package com.belnolia.utils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MUtilsTest {
    // J22: the update GET returns the body (the query reaching the server), null on an error
    // status or when nothing answers.
    @Test
    public void getReturnsBodyOrNull() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] query = new String[1];
        server.createContext("/update/checkupdate.php", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = "ok#1#2#3#v3.8.2 é".getBytes(StandardCharsets.UTF_8);
            // ver=0 selects status 500; the body is still written, yet the call must return null.
            exchange.sendResponseHeaders(query[0].contains("ver=0") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/update/checkupdate.php?prj=cookaraclient";
        assertEquals("ok#1#2#3#v3.8.2 é", MUtils.sendHttpGet(base + "&ver=381", null));
        assertEquals("prj=cookaraclient&ver=381", query[0]);
        assertNull(MUtils.sendHttpGet(base + "&ver=0", null));
        server.stop(0);
        assertNull(MUtils.sendHttpGet(base + "&ver=381", null));
    }
}
