// Stand-in for Atlassian SAL's MarshallingRequestFactory and Request: real HTTP through java.net.http with the
// request's method, headers, body and timeouts; HTTPS trusts what the JVM's default SSLContext trusts. As SAL does,
// a non-2xx answer throws ResponseStatusException and an I/O failure ResponseException carrying the cause
// (a timeout as SocketTimeoutException, an unknown host as UnknownHostException, a refused connection as
// HttpHostConnectException). Sending a Host header needs jdk.httpclient.allowRestrictedHeaders=host (BambooHost sets it).
package stubs.bamboo;

import com.atlassian.sal.api.net.MarshallingRequestFactory;
import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.Response;
import com.atlassian.sal.api.net.ResponseException;
import com.atlassian.sal.api.net.ResponseStatusException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.net.http.HttpClient;
import java.net.http.HttpConnectTimeoutException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.channels.UnresolvedAddressException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpHost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.EnglishReasonPhraseCatalog;

public class HostRequestFactory implements MarshallingRequestFactory {
    private static final int DEFAULT_TIMEOUT_MS = 10_000;

    /** One client per connection timeout, as java.net.http sets that timeout on the client. */
    private final Map<Integer, HttpClient> clients = new ConcurrentHashMap<>();

    @Override
    public Request createRequest(Request.MethodType methodType, String url) {
        return new HostRequest(methodType, url);
    }

    private HttpClient client(int connectionTimeout) {
        return clients.computeIfAbsent(connectionTimeout, timeout -> {
            HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1);
            return (timeout > 0 ? builder.connectTimeout(Duration.ofMillis(timeout)) : builder).build();
        });
    }

    private class HostRequest implements Request {
        private final MethodType method;
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;
        private int connectionTimeout = DEFAULT_TIMEOUT_MS;
        private int soTimeout = DEFAULT_TIMEOUT_MS;

        HostRequest(MethodType method, String url) {
            this.method = method;
            this.url = url;
        }

        @Override
        public Request setConnectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        @Override
        public Request setSoTimeout(int soTimeout) {
            this.soTimeout = soTimeout;
            return this;
        }

        @Override
        public Request setRequestBody(String requestBody) {
            this.body = requestBody;
            return this;
        }

        @Override
        public Request setHeader(String headerName, String headerValue) {
            headers.put(headerName, headerValue);
            return this;
        }

        @Override
        public String execute() throws ResponseException {
            URI uri;
            HttpRequest.Builder builder;
            try {
                uri = URI.create(url);
                builder = HttpRequest.newBuilder(uri).method(method.name(),
                        body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
                headers.forEach(builder::setHeader);
            } catch (IllegalArgumentException ex) {
                throw new ResponseException(ex.getMessage(), ex);
            }
            if (soTimeout > 0) {
                builder.timeout(Duration.ofMillis(soTimeout));
            }
            HttpResponse<String> response;
            try {
                response = client(connectionTimeout).send(builder.build(), HttpResponse.BodyHandlers.ofString());
            } catch (IOException ex) {
                throw new ResponseException(ex.getMessage(), cause(ex, uri));
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new ResponseException(ex);
            }
            int status = response.statusCode();
            if (status < 200 || status > 299) {
                throw new ResponseStatusException("Unexpected response received. Status code: " + status, new Answer(status, response.body()));
            }
            return response.body();
        }
    }

    /** The exception an Apache-HttpClient-based SAL would carry for this java.net.http failure. */
    private static IOException cause(IOException ex, URI uri) {
        if (ex instanceof HttpConnectTimeoutException) {
            return (IOException) new SocketTimeoutException("Connect timed out: " + uri.getAuthority()).initCause(ex);
        }
        if (ex instanceof HttpTimeoutException) {
            return (IOException) new SocketTimeoutException("Read timed out").initCause(ex);
        }
        for (Throwable cause = ex; cause != null; cause = cause.getCause()) {
            if (cause instanceof UnresolvedAddressException || cause instanceof UnknownHostException) {
                return (IOException) new UnknownHostException(uri.getHost()).initCause(ex);
            }
        }
        if (ex instanceof ConnectException) {
            String message = ex.getMessage() != null ? ex.getMessage() : "Connection refused";
            return new HttpHostConnectException(new ConnectException(message), new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()));
        }
        return ex;
    }

    private record Answer(int status, String body) implements Response {
        @Override
        public int getStatusCode() {
            return status;
        }

        @Override
        public String getStatusText() {
            // The reason phrase comes from the status code through a fixed English catalog, not
            // from the server's status line as in SAL, so any phrase the server sends is lost.
            return EnglishReasonPhraseCatalog.INSTANCE.getReason(status, Locale.ENGLISH);
        }

        @Override
        public String getResponseBodyAsString() {
            return body;
        }
    }
}
