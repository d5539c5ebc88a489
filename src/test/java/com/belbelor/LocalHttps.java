package com.belbelor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

/**
 * Test helper: the app's fixed https addresses (log upload, licence server) never leave the machine.
 * An https handler maps a host that a test has pointed at a local server (system property
 * "t4.port.<host>") to plain HTTP on 127.0.0.1 and refuses every other https address.
 */
public class LocalHttps extends HttpsURLConnection {
  final HttpURLConnection c;
  LocalHttps(URL u, HttpURLConnection c) { super(u); this.c= c; }
  @Override public String getCipherSuite() { return ""; }
  @Override public Certificate[] getLocalCertificates() { return null; }
  @Override public Certificate[] getServerCertificates() { return null; }
  @Override public void setRequestProperty(String k, String v) { c.setRequestProperty(k, v); }
  @Override public void setUseCaches(boolean b) { c.setUseCaches(b); }
  @Override public void setDoOutput(boolean b) { c.setDoOutput(b); }
  @Override public void setRequestMethod(String m) throws java.net.ProtocolException { c.setRequestMethod(m); }
  @Override public void connect() throws IOException { c.connect(); }
  @Override public OutputStream getOutputStream() throws IOException { return c.getOutputStream(); }
  @Override public InputStream getInputStream() throws IOException { return c.getInputStream(); }
  @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
  @Override public void disconnect() { c.disconnect(); }
  @Override public boolean usingProxy() { return false; }

  /** Once per JVM; the handler reads the ports at each connection. */
  public static void install() {
    if (System.getProperty("t4.https.installed") != null) return;
    URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
      @Override protected URLConnection openConnection(URL u) throws IOException {
        String port= System.getProperty("t4.port." + u.getHost());
        if (port == null) throw new IOException("no network in tests: " + u);
        URL l= new URL("http://127.0.0.1:" + port + u.getFile());
        return new LocalHttps(u, (HttpURLConnection) l.openConnection(Proxy.NO_PROXY));
      }
    });
    System.setProperty("t4.https.installed", "1");
  }
}
