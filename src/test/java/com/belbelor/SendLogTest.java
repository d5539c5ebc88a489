package com.belbelor;

import static org.junit.Assert.*;


import com.belbelor.android.sync_run;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * After a session with "send logs" set, the log files go out by upload or by e-mail.
 * The upload's fixed HTTPS address is answered by a plain HTTP server on 127.0.0.1 (LocalHttps).
 */
@RunWith(RobolectricTestRunner.class)
public class SendLogTest {

  static final String LOG_HOST= "logs.acme.example";
  HttpServer srv;
  final List<String> posts= Collections.synchronizedList(new ArrayList<>());

  @Before
  public void up() throws Exception {
    srv= HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    srv.createContext("/", x -> {
      ByteArrayOutputStream b= new ByteArrayOutputStream();
      x.getRequestBody().transferTo(b);
      posts.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("x-logfile")
          + " " + x.getRequestHeaders().getFirst("content-type") + " " + b.toString(StandardCharsets.UTF_8));
      byte[] r= "ok".getBytes();
      x.sendResponseHeaders(200, r.length);
      x.getResponseBody().write(r);
      x.close();
    });
    srv.start();
    System.setProperty("t4.port." + LOG_HOST, "" + srv.getAddress().getPort());
    LocalHttps.install();
  }

  @After
  public void down() {
    System.clearProperty("t4.port." + LOG_HOST);
    srv.stop(0);
  }

  /** Starts the app, leaves one session log in the engine's log folder, returns it. */
  static File started() throws Exception {
    Start.devices();
    Robolectric.buildActivity(android_main.class).setup();
    Shown.idle();
    File f= new File(uiapp.du.LogPath("sysynclib_android_s1.html"));
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), "session log".getBytes());
    return f;
  }

  /** The part of the session's end that runs after the engine's licence check (which skips it). */
  static void sendLogs() throws Exception {
    Method m= sync_run.class.getDeclaredMethod("SendLogs");
    m.setAccessible(true);
    Thread t= new Thread(() -> { // on the sync thread's side; the main looper answers its UI requests
      try { m.invoke(null); } catch (Exception e) { throw new RuntimeException(e); }
    });
    t.start();
    for (int i= 0; i < 300 && t.isAlive(); i++) { // up to a minute on a loaded machine
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      t.join(100);
    }
    assertFalse(t.isAlive());
  }

  @Test
  public void uploadAfterSession() throws Exception {
    File f= started();
    profile.serverUsr= ":LALL"; // send logs always, typed after the server user
    profile.UpdateProfile();
    sendLogs();
    assertEquals(List.of("POST /logpost.php sysynclib_android_s1.html application/X-Acme-Log session log"), posts);
    assertFalse(f.exists());
  }

}
