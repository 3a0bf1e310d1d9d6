/*
 * Holds the settings of one HTTP call: the URL, the total number of tries, connect and read
 * timeouts, and optional headers.
 */
package com.telvitro.lib.utils.http;

import java.util.HashMap;
import java.util.Map;

public class Request {
  public String url;
  /** Number of tries in all; HttpClient makes at least one. */
  public int retry = 1;
  public int connTimeout = 15000;
  public int readTimeout = 15000;
  public Map<String, String> requestHeader;

  public Request(String url) {
    this.url = url;
  }

  public void addRequestHeader(String key, String value) {
    // The map is made on first use, so requestHeader stays null until a header is added; a
    // repeated key replaces its earlier value.
    if (requestHeader == null)
      requestHeader = new HashMap<String, String>();
    requestHeader.put(key, value);
  }
}
