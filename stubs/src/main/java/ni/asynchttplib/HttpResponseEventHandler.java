/*
 * Stand-in for the ni.asynchttplib helper library, which is not on these machines: a small
 * asynchronous HTTP client on Apache HttpClient 5, with only the members the plug-in calls.
 */
package ni.asynchttplib;

import org.apache.hc.core5.http.Header;

/**
 * Receives the outcome of one request: the reply's body, the full URL and the reply's headers,
 * with the failure, if any. A transport failure gives a null body and null headers.
 */
public interface HttpResponseEventHandler {

    void handleEvent(String body, String fullURL, Header[] headers, Throwable e);
}
