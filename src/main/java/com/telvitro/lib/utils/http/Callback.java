/*
 * Receives the end of an asynchronous HTTP call: the response, or the request and the IOException
 * that failed it.
 */
package com.telvitro.lib.utils.http;

import java.io.IOException;

public interface Callback {
  void onResponse(Response response);

  void onFailure(Request request, IOException e);
}
