/*
 * Carries what an HTTP call returned: the status code, the headers by name and the body bytes.
 */
package com.telvitro.lib.utils.http;

import java.util.List;
import java.util.Map;

public class Response {
  public int responseCode;
  public Map<String, List<String>> responseHeader;
  public byte[] responseContent;
}
