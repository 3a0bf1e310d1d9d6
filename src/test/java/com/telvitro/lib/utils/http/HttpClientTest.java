/*
 * Tests HttpClient's synchronous and callback forms of get and post against a JDK HttpServer on a
 * free loopback port, made fresh for each test. Each path answers in a fixed way: /ok with text,
 * /gzip with a gzip-encoded body, /echo with the request body while noting its Content-Type, and
 * /fail with status 500 while counting hits. The handlers write the counter and the stored content
 * type, and the tests read them once the call has returned.
 */
package com.telvitro.lib.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/** HttpClient against a server on 127.0.0.1; DLog needs the Android log, hence Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
  private HttpServer server;
  /**
   * Counts hits to /fail, so a test can check how many tries HttpClient made; it is atomic because
   * the handlers run on the server's thread.
   */
  private final AtomicInteger failures = new AtomicInteger();
  /**
   * The last Content-Type that /echo received; it stays null until /echo is hit.
   */
  private String contentType;

  @Before
  public void startServer() throws IOException {
    // Port 0 asks the system for a free port, which request reads back through getAddress; a
    // backlog of 0 uses the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/ok", ex -> answer(ex, 200, "hello".getBytes(StandardCharsets.UTF_8)));
    server.createContext("/gzip", ex -> {
      ByteArrayOutputStream zipped = new ByteArrayOutputStream();
      // The gzip stream must be closed before toByteArray so that its trailer is written;
      // try-with-resources does that.
      try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
        gz.write("packed".getBytes(StandardCharsets.UTF_8));
      }
      // Set before answer, so it goes out with sendResponseHeaders; the test expects HttpClient to
      // unpack the body to "packed".
      ex.getResponseHeaders().set("Content-Encoding", "gzip");
      answer(ex, 200, zipped.toByteArray());
    });
    server.createContext("/echo", ex -> {
      contentType = ex.getRequestHeaders().getFirst("Content-Type");
      // Echoing the body lets a test compare what post sent with what came back.
      answer(ex, 200, ex.getRequestBody().readAllBytes());
    });
    server.createContext("/fail", ex -> {
      failures.incrementAndGet();
      answer(ex, 500, new byte[0]);
    });
    server.start();
  }

  @After
  public void stopServer() {
    // A delay of 0 stops the server at once.
    server.stop(0);
  }

  private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
    // Every answer carries this header, so the header map can be checked on any path.
    ex.getResponseHeaders().set("X-Test", "yes");
    // A length of -1 tells HttpServer that no body follows, while 0 would mean a chunked body, so
    // an empty body is sent as -1.
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(body);
    }
  }

  private Request request(String path, int retry) {
    Request request = new Request("http://127.0.0.1:" + server.getAddress().getPort() + path);
    // retry is the total number of tries, so 3 means three hits to /fail.
    request.retry = retry;
    return request;
  }

  /** Completes with the Response or the IOException that the callback is handed. */
  private static class Result implements Callback {
    /**
     * Completed once, by whichever callback runs first, with either the Response or the
     * IOException; a later complete call is ignored.
     */
    final CompletableFuture<Object> done = new CompletableFuture<>();

    public void onResponse(Response response) {
      done.complete(response);
    }

    public void onFailure(Request request, IOException e) {
      done.complete(e);
    }

    Object get() throws Exception {
      // Waits at most ten seconds, so a callback that never runs fails the test with
      // TimeoutException instead of hanging it.
      return done.get(10, TimeUnit.SECONDS);
    }
  }

  private static String text(Response response) {
    return new String(response.responseContent, StandardCharsets.UTF_8);
  }

  @Test
  public void getGivesCodeHeadersAndContent() throws IOException {
    Response response = HttpClient.get(request("/ok", 1));
    assertEquals(200, response.responseCode);
    // HttpServer's Headers keep only the first letter of a name in upper case, so X-Test goes out
    // as X-test.
    assertEquals("yes", response.responseHeader.get("X-test").get(0));
    assertEquals("hello", text(response));
    // The gzip body must come back unpacked.
    assertEquals("packed", text(HttpClient.get(request("/gzip", 1))));
  }

  @Test
  public void getFailsOnServerErrorsAndGivesNullForABadUrl() throws IOException {
    // A 500 status makes the synchronous get throw IOException.
    assertThrows(IOException.class, () -> HttpClient.get(request("/fail", 1)));
    // A malformed URL gives null from get, where post throws instead.
    assertNull(HttpClient.get(new Request("not a url")));
  }

  @Test
  public void asyncGetAnswersOrFailsAfterItsTries() throws Exception {
    Result ok = new Result();
    HttpClient.get(request("/ok", 1), ok);
    assertEquals("hello", text((Response) ok.get()));
    Result failed = new Result();
    // With three tries the server must be hit three times before onFailure hands over the
    // IOException.
    HttpClient.get(request("/fail", 3), failed);
    assertTrue(failed.get() instanceof IOException);
    assertEquals(3, failures.get());
  }

  @Test
  public void postSendsJsonAndFailsOnABadUrl() throws IOException {
    Response response = HttpClient.post(request("/echo", 1), "{\"a\":1}");
    assertEquals("{\"a\":1}", text(response));
    // post must send its body as application/json.
    assertEquals("application/json", contentType);
    assertThrows(IOException.class, () -> HttpClient.post(new Request("not a url"), "{}"));
  }

  @Test
  public void asyncPostAnswersOrFailsAfterItsTries() throws Exception {
    Result ok = new Result();
    HttpClient.post(request("/echo", 1), "{}", ok);
    assertEquals("{}", text((Response) ok.get()));
    Result failed = new Result();
    // JUnit makes a new test instance for each test, so failures starts at zero and 2 counts only
    // these tries.
    HttpClient.post(request("/fail", 2), "{}", failed);
    assertTrue(failed.get() instanceof IOException);
    assertEquals(2, failures.get());
  }
}
