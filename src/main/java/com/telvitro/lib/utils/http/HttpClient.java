/*
 * Sends blocking HTTP GET and POST requests through HttpURLConnection, plus asynchronous variants
 * that run them on one shared pool of three threads and report through a Callback. The blocking
 * methods return a Response holding the status code and headers, with the body read only for
 * status 200; a gzip body is decompressed, and a body whose length differs from a declared
 * Content-Length yields null. Status 400 or above throws IOException, which the asynchronous
 * variants retry until request.retry attempts are used and then pass to onFailure. Both bodies are
 * read with copy.
 */
package com.telvitro.lib.utils.http;

import com.telvitro.lib.utils.DLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class HttpClient {
  /**
   * Three core and three maximum threads over an unbounded queue: at most three requests run at
   * once and the rest wait without being rejected.
   */
  public static ExecutorService executorService = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
      new LinkedBlockingQueue());

  public static void get(final Request request, final Callback callback) {
    Runnable task = new Runnable() {
      public void run() {
        // i counts attempts; with retry 3, failures raise i to 2 and 3 and trigger retries, and
        // the third failure makes it 4, so onFailure follows exactly three attempts. A retry of 0
        // or 1 means a single attempt.
        int i = 1;
        while (true) {
          try {
            // The result may be null, from a malformed URL or a length mismatch, and onResponse
            // receives it as is.
            Response response = HttpClient.get(request);
            callback.onResponse(response);
          } catch (IOException e) {
            i++;
            if (i <= request.retry)
              continue;
            callback.onFailure(request, e);
          }
          return;
        }
      }
    };
    executorService.execute(task);
  }

  /**
   * Unlike post, a null request or malformed URL returns null after logging instead of throwing,
   * so async callers see onResponse(null) with no retry.
   */
  public static Response get(Request request) throws IOException {
    Response response=null;
    if (request == null)
      return response;

    URL url=null;
    try {
      url = new URL(request.url);
      // This changes the caller's request header map, so a reused Request keeps the header.
      request.addRequestHeader("Connection", "close");
    } catch (MalformedURLException e) {
      DLog.e("url error! url=" + request.url, e);
    }
    if(url==null)
      return response;

    HttpURLConnection conn=null;
    InputStream inputStream=null;
    try {

      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      conn.setConnectTimeout(request.connTimeout);
      conn.setReadTimeout(request.readTimeout);
      conn.setUseCaches(false);

      conn.setRequestProperty("Accept-Encoding", "gzip");
      conn.setRequestProperty("Connection", "close" );
      // Entries from the request map are applied last, so they can replace the Accept-Encoding and
      // Connection values set above.
      if(request.requestHeader!=null){
        Iterator iter = request.requestHeader.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();
          String key = (String)entry.getKey();
          String val = (String)entry.getValue();
          conn.setRequestProperty(key, val);
        }
      }
      // Reading the status sends the request and waits for the response headers.
      int httpStatus= conn.getResponseCode();
      String contentLengthStr=conn.getHeaderField("Content-Length");
      // -1 means the length is unknown, from an absent or unparseable header, and turns off the
      // length check below.
      long contentLength=-1;
      if(contentLengthStr!=null){
        try{
          contentLength=Long.parseLong(contentLengthStr);
        }catch(Exception e){
          contentLength=-1;
        }
      }

      response=new Response();
      response.responseCode=httpStatus;
      response.responseHeader=conn.getHeaderFields();
      // For other statuses below 400, such as 204 or 304, the response returns with code and
      // headers but responseContent is never assigned.
      if (httpStatus == 200) {
        String contentEncoding=conn.getHeaderField("Content-Encoding");

        inputStream=conn.getInputStream();
        // With gzip, Content-Length counts compressed bytes while copy counts decompressed ones,
        // which is why the comparison below skips gzip bodies.
        if ("gzip".equals(contentEncoding)) {
          inputStream=new GZIPInputStream(inputStream);
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        long writeLength=copy(inputStream, content);
        // E.g. Content-Length 512 with 500 bytes read gives null; the finally block still closes
        // the stream and connection.
        if (contentLength != -1L) {
          if (! ("gzip".equals(contentEncoding))){
            if(contentLength != writeLength){
              // body shorter or longer than announced: no response
              return null;
            }
          }
        }
        response.responseContent=content.toByteArray();
      }else if (httpStatus >= 400) {
        // Thrown as IOException so that asynchronous callers treat server errors as retryable.
        throw new IOException("Server Side is Error!");
      }
    }finally{
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException ignored) {
        }
      }
			
      if (conn != null)
        conn.disconnect();
    }
    return response;
  }

  /**
   * Same attempt counting as the asynchronous get, so a total of max(retry, 1) attempts before
   * onFailure.
   */
  public static void post(final Request request, final String data, final Callback callback) {
    Runnable task = new Runnable() {
      public void run() {
        int i = 1;
        while (true) {
          try {
            Response response = HttpClient.post(request, data);
            callback.onResponse(response);
          } catch (IOException e) {
            i++;
            if (i <= request.retry)
              continue;
            callback.onFailure(request, e);
          }
          return;
        }
      }
    };
    executorService.execute(task);
  }

  /**
   * A malformed URL is rethrown as IOException here, so the asynchronous variant retries it and
   * then reports it through onFailure.
   */
  public static Response post(Request request, String data) throws IOException {
    Response response=null;
    URL url=null;
    try {
      url = new URL(request.url);
      request.addRequestHeader("Connection", "close");
    } catch (MalformedURLException e) {
      throw new IOException("Create Url object error! url="+request.url);
    }

    int httpStatus = 0;

    HttpURLConnection conn = null;
    InputStream inputStream = null;
    ByteArrayOutputStream content = null;
    DataOutputStream dos=null;

    try {
      conn = (HttpURLConnection) url.openConnection();
      conn.setDoInput(true);
      conn.setDoOutput(true);

      conn.setRequestMethod("POST");
      conn.setConnectTimeout(request.connTimeout);
      conn.setReadTimeout(request.readTimeout);
      conn.setUseCaches(false);
      // Set before the map entries, so a Content-Type in the request map overrides it; gzip is not
      // requested here unless the map adds it, yet a gzip reply is still decoded.
      conn.setRequestProperty("Content-Type", "application/json");

      if(request.requestHeader!=null){
        Iterator iter = request.requestHeader.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();
          String key = (String)entry.getKey();
          String val = (String)entry.getValue();
          conn.setRequestProperty(key, val);
        }
      }
      dos = new DataOutputStream(conn.getOutputStream());
      // writeBytes emits only the low eight bits of each char, sending one byte per character of
      // data.
      dos.writeBytes(data);
      dos.flush();

      // The body has been flushed, so the response status can be read now.
      httpStatus= conn.getResponseCode();
      String contentLengthStr=conn.getHeaderField("Content-Length");
      long contentLength=-1;
      if(contentLengthStr!=null){
        try{
          contentLength=Long.parseLong(contentLengthStr);
        }catch(Exception e){
          contentLength=-1;
        }
      }

      response=new Response();
      response.responseCode=httpStatus;
      response.responseHeader=conn.getHeaderFields();
      if (httpStatus == 200) {
        String contentEncoding=conn.getHeaderField("Content-Encoding");

        inputStream=conn.getInputStream();
        if ("gzip".equals(contentEncoding)) {
          inputStream=new GZIPInputStream(inputStream);
        }

        content = new ByteArrayOutputStream();
        long writeLength=copy(inputStream, content);

        // Same rule as in get: a declared, non-gzip length that differs from the bytes read yields
        // null.
        if ((contentLength != -1L) && (! ("gzip".equals(contentEncoding)))) {
          if(contentLength != writeLength){
            // body shorter or longer than announced: no response
            return null;
          }
        }
        response.responseContent=content.toByteArray();
      }else if (httpStatus >= 400) {
        throw new IOException("Server Side is Error!");
      }
    } finally {
      // Each resource is closed separately and close errors are swallowed, so one failed close
      // does not skip the others or mask an exception thrown above.
      if (dos != null)
        try {
          dos.close();
        } catch (Exception ignored) {
        }
      if (content != null) {
        try {
          content.close();
        } catch (IOException ignored) {
        }
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException ignored) {
        }
      }
      if (conn != null)
        conn.disconnect();
    }

    return response;
  }

  /**
   * Returns the total bytes moved and closes neither stream; read may return fewer than 4096, so
   * 10000 bytes might arrive as 4096, 4096 and 1808 and still total 10000.
   */
  public static long copy(InputStream in, OutputStream out) throws IOException {
    long l = 0L;
    byte[] buffer = new byte[4096];
    while (true) {
      int i = in.read(buffer);
      if (-1 == i)
        return l;
      out.write(buffer, 0, i);
      l += i;
    }
  }
}
