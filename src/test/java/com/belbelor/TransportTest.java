package com.belbelor;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The HTTP transport of a session (uiapp.DoPost / GetPostResponse) against a local server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
  static final byte[] REPLY = "<SyncML>reply</SyncML>".getBytes(StandardCharsets.UTF_8);
  HttpServer server;
  final List<String> seen = new ArrayList<>(); // method, content type, authorization, body of each request

  @Before
  public void serve() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/sync", x -> {
      seen.add(x.getRequestMethod() + "|" + x.getRequestHeaders().getFirst("Content-Type") + "|"
          + x.getRequestHeaders().getFirst("Authorization") + "|" + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      x.sendResponseHeaders(200, REPLY.length);
      x.getResponseBody().write(REPLY);
      x.close();
    });
    server.createContext("/denied", x -> { x.sendResponseHeaders(401, -1); x.close(); });
    server.start();
  }

  @After
  public void stop() {
    server.stop(0);
  }

  String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /** The profile as the engine keeps it, read by the app the way it reads it before a session. */
  static void profile(int transpFlags) {
    VAR_long profiles = new VAR_long(), key = new VAR_long();
    JCallback64.OpenKeyByPath(0, profiles, 0, "/profiles", (short) 0);
    JCallback64.OpenSubkey(0, key, profiles.value, -5, (short) 0);
    for (String[] nv : new String[][] { { "profileName", "Test" }, { "transportUser", "anna" }, { "transportPassword", "secret" } }) {
      byte[] b = nv[1].getBytes(StandardCharsets.UTF_8);
      JCallback64.SetValue(0, key.value, nv[0], (short) 20, b, b.length);
    }
    byte[] f = { (byte) transpFlags, (byte) (transpFlags >> 8), (byte) (transpFlags >> 16), (byte) (transpFlags >> 24) };
    JCallback64.SetValue(0, key.value, "transpFlags", (short) 3, f, 4);
    profile.GetProfile(new KeyH(key.value), true);
  }

  static short post(String url, String body) {
    byte[] b = body.getBytes(StandardCharsets.UTF_8);
    System.arraycopy(b, 0, setup.syncBuff, 0, b.length);
    uiapp.fSyncSize.value = b.length;
    return uiapp.DoPost(url, "application/vnd.syncml+xml");
  }

  @Test
  public void postWithBasicAuth() throws Exception {
    Eng.app();
    profile(0x1000); // the profile asks for HTTP authentication
    assertEquals(0, post(url("/sync"), "<SyncML>hello</SyncML>"));
    assertEquals(0, uiapp.GetPostResponse());
    assertEquals("POST|application/vnd.syncml+xml|Basic YW5uYTpzZWNyZXQ=|<SyncML>hello</SyncML>", seen.get(0));
    assertEquals(new String(REPLY, StandardCharsets.UTF_8), new String(setup.syncBuff, 0, uiapp.fSyncSize.value, StandardCharsets.UTF_8));
  }

  @Test
  public void withoutAuthAndErrors() throws Exception {
    Eng.app();
    profile(0); // no HTTP authentication asked
    assertEquals(0, post(url("/sync"), "x"));
    assertEquals(0, uiapp.GetPostResponse());
    assertEquals("POST|application/vnd.syncml+xml|null|x", seen.get(0));
    // an HTTP status other than 200 becomes 30000 + status, which the session's end takes as an HTTP error
    assertEquals(0, post(url("/denied"), "x"));
    short denied = uiapp.GetPostResponse();
    assertEquals(30401, denied);
    assertTrue(SDK_util.HttpError(denied));
    // nobody listening: the post or the answer fails with a transport error
    String gone = url("/sync");
    server.stop(0);
    short rc = post(gone, "x");
    if (rc == 0) rc = uiapp.GetPostResponse();
    assertTrue("rc=" + rc, rc == 20046 || rc == 20047);
  }
}
