/*
 * Stand-in for the ni.asynchttplib helper library, which is not on these machines: a small
 * asynchronous HTTP client on Apache HttpClient 5, with only the members the plug-in calls.
 */
package ni.asynchttplib;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import org.apache.hc.client5.http.async.methods.SimpleRequestBuilder;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.async.CloseableHttpAsyncClient;
import org.apache.hc.client5.http.impl.async.HttpAsyncClients;
import org.apache.hc.client5.http.impl.nio.PoolingAsyncClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.ClientTlsStrategyBuilder;
import org.apache.hc.client5.http.ssl.HostnameVerificationPolicy;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.TrustAllStrategy;
import org.apache.hc.core5.concurrent.DefaultThreadFactory;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.nio.ssl.TlsStrategy;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.util.Timeout;

/**
 * Sends GET, PUT and POST requests with a JSON body and HTTP Basic credentials to one host, and
 * hands each reply to a StubResponseHandler on the client's own threads. The client is built at
 * the first request, so the setters take effect when called before it.
 */
public class AsyncHttpClientStub {

    private final String baseUrl;
    private String authorization;
    private boolean verifyCert;
    private int connTimeout = 30;
    int retryCnt;
    private CloseableHttpAsyncClient client;

    public AsyncHttpClientStub(String address, int port, boolean https) {
        this.baseUrl = (https ? "https://" : "http://") + address + ":" + port;
    }

    public void setCredential(String user, String password) {
        String pair = user + ":" + password;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Unless set to true, any certificate and host name are accepted.
     */
    public void setVerifyCert(boolean verifyCert) {
        this.verifyCert = verifyCert;
    }

    /**
     * The connect and response timeout, in seconds.
     */
    public void setConnTimeout(int seconds) {
        this.connTimeout = seconds;
    }

    /**
     * How many times a request that failed in transport is sent again.
     */
    public void setRetryCnt(int retryCnt) {
        this.retryCnt = retryCnt;
    }

    public void httpGet(String uri, StubResponseHandler handler) {
        send(SimpleRequestBuilder.get(baseUrl + uri), null, handler);
    }

    public void httpPut(String uri, String body, StubResponseHandler handler) {
        send(SimpleRequestBuilder.put(baseUrl + uri), body, handler);
    }

    public void httpPost(String uri, String body, StubResponseHandler handler) {
        send(SimpleRequestBuilder.post(baseUrl + uri), body, handler);
    }

    private void send(SimpleRequestBuilder builder, String body, StubResponseHandler handler) {
        if (body != null) {
            builder.setBody(body, ContentType.APPLICATION_JSON);
        }
        if (authorization != null) {
            builder.setHeader(HttpHeaders.AUTHORIZATION, authorization);
        }
        handler.request = builder.build();
        execute(handler);
    }

    synchronized void execute(StubResponseHandler handler) {
        if (client == null) {
            client = build();
            client.start();
        }
        client.execute(handler.request, handler);
    }

    private CloseableHttpAsyncClient build() {
        ClientTlsStrategyBuilder tls = ClientTlsStrategyBuilder.create();
        if (!verifyCert) {
            try {
                tls.setSslContext(SSLContextBuilder.create().loadTrustMaterial(TrustAllStrategy.INSTANCE).build())
                        .setHostVerificationPolicy(HostnameVerificationPolicy.CLIENT)
                        .setHostnameVerifier(NoopHostnameVerifier.INSTANCE);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        TlsStrategy tlsStrategy = tls.buildAsync();
        Timeout timeout = Timeout.ofSeconds(connTimeout);
        return HttpAsyncClients.custom()
                .setConnectionManager(PoolingAsyncClientConnectionManagerBuilder.create()
                        .setTlsStrategy(tlsStrategy)
                        .setDefaultConnectionConfig(ConnectionConfig.custom().setConnectTimeout(timeout).build())
                        .build())
                .setDefaultRequestConfig(RequestConfig.custom().setResponseTimeout(timeout).build())
                .setThreadFactory(new DefaultThreadFactory("asynchttplib", true))
                .disableAutomaticRetries()
                .build();
    }
}
