/*
 * Stand-in for the ni.asynchttplib helper library, which is not on these machines: a small
 * asynchronous HTTP client on Apache HttpClient 5, with only the members the plug-in calls.
 */
package ni.asynchttplib;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import java.util.concurrent.CancellationException;

import org.apache.hc.client5.http.async.methods.SimpleHttpRequest;
import org.apache.hc.client5.http.async.methods.SimpleHttpResponse;
import org.apache.hc.core5.concurrent.FutureCallback;

/**
 * Hands the outcome of one request to its HttpResponseEventHandler: a 2xx reply with no failure,
 * any other status with a PluginCommunicationException naming it. A transport failure is sent
 * again as often as the client's retry count allows, then handed on with a null body.
 */
public class StubResponseHandler implements FutureCallback<SimpleHttpResponse> {

    private final HttpResponseEventHandler handler;
    private final AsyncHttpClientStub client;
    SimpleHttpRequest request;
    private int retries = 0;

    public StubResponseHandler(HttpResponseEventHandler handler, AsyncHttpClientStub client) {
        this.handler = handler;
        this.client = client;
    }

    private String url() {
        return request.getScheme() + "://" + request.getAuthority() + request.getPath();
    }

    @Override
    public void completed(SimpleHttpResponse response) {
        int status = response.getCode();
        PluginCommunicationException e = null;
        if (status / 100 != 2) {
            e = new PluginCommunicationException("HTTP status " + status + " " + response.getReasonPhrase()
                    + " from " + url());
        }
        handler.handleEvent(response.getBodyText(), url(), response.getHeaders(), e);
    }

    @Override
    public void failed(Exception ex) {
        if (retries < client.retryCnt) {
            retries++;
            client.execute(this);
        } else {
            handler.handleEvent(null, url(), null, ex);
        }
    }

    @Override
    public void cancelled() {
        failed(new CancellationException("request cancelled: " + url()));
    }
}
