package com.cisco.common.utils;

import com.cisco.common.exception.HttpQueryException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpClientImpl {

    private final static Logger logger = LogManager.getLogger(HttpClientImpl.class);

    private String           url;
    private HttpClient       httpClient;
    private Map<String, String> headers;
    private Lock             lock;

    public static HttpClientImplBuilder custom() {
        return new HttpClientImplBuilder();
    }

    /**
     * The builder must already have built its URL and client; build() does both first. The header
     * map is the builder's own map, not a copy, so later changes through the builder show up in
     * this instance.
     */
    public HttpClientImpl(HttpClientImplBuilder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("empty builder");
        }

        if (builder.url == null) {
            throw new IllegalArgumentException("empty url");
        }
        this.url = builder.url;

        if (builder.httpClient == null) {
            throw new IllegalArgumentException("empty httpClient");
        }
        this.httpClient = builder.httpClient;

        this.headers = builder.headers;

        this.lock = new ReentrantLock();
    }

    /**
     * Posts a message to the base url.
     * 
     * @param mediaType
     *            MediaType.TEXT MediaType.TEXT_PLAIN MediaType.XML MediaType.HTML
     *            MediaType.APPLICATION_JSON MediaType.APPLICATION_XML MediaType.APPLICATION_JS
     *            MediaType.APPLICATION_FORM_URLENCODED
     * @param message
     *            post message body
     * @return response body
     * @throws Exception
     *             invalid media type, empty message, failed request or status code other than
     *             200 and 201
     */
    public String doPostRequest(String mediaType, String message) throws Exception {
        return doPostRequest(url, null, mediaType, message, null);
    }

    /**
     * Posts a message to the base url extended by the sub paths.
     * 
     * @param subPaths
     *            path segments appended to the base url
     * @param mediaType
     *            MediaType.TEXT MediaType.TEXT_PLAIN MediaType.XML MediaType.HTML
     *            MediaType.APPLICATION_JSON MediaType.APPLICATION_XML MediaType.APPLICATION_JS
     *            MediaType.APPLICATION_FORM_URLENCODED
     * @param message
     *            post message body
     * @return response body
     * @throws Exception
     *             invalid media type, empty message, failed request or status code other than
     *             200 and 201
     */
    public String doPostRequest(List<String> subPaths, String mediaType, String message)
            throws Exception {
        return doPostRequest(url, subPaths, mediaType, message, null);
    }

    /**
     * Posts a message to the base url extended by the sub paths.
     * 
     * @param subPaths
     *            path segments appended to the base url
     * @param mediaType
     *            MediaType.TEXT MediaType.TEXT_PLAIN MediaType.XML MediaType.HTML
     *            MediaType.APPLICATION_JSON MediaType.APPLICATION_XML MediaType.APPLICATION_JS
     *            MediaType.APPLICATION_FORM_URLENCODED
     * @param message
     *            post message body
     * @param encoding
     *            character set of the message, UTF-8 when empty
     * @return response body
     * @throws Exception
     *             invalid media type, empty message, failed request or status code other than
     *             200 and 201
     */
    public String doPostRequest(List<String> subPaths, String mediaType, String message,
            String encoding) throws Exception {
        return doPostRequest(url, subPaths, mediaType, message, encoding);
    }

    /**
     * All requests on one instance share a single lock, so calls run one at a time, even from
     * several threads. The media type and message are checked after the lock is taken and before
     * any network call.
     */
    private String doPostRequest(String basicUrl, List<String> subPaths, String mediaType,
            String message, String encoding) throws Exception {
        try {
            lock.lock();

            if (!MediaType.isValid(mediaType)) {
                throw new IllegalArgumentException("invalid media type");
            }

            if (message == null || message.isEmpty()) {
                throw new IllegalArgumentException("empty message to post");
            }

            // A null or empty encoding falls back to "UTF-8"; it is the charset of the body and of
            // its Content-Type.
            if (encoding == null || encoding.isEmpty()) {
                encoding = "UTF-8";
            }

            String finalUrl = createUrl(basicUrl, subPaths, null);

            HttpResponse response = null;
            try {
                HttpPost request = new HttpPost(finalUrl);

                // The same header map is set on every request, and those headers replace any of
                // the same name already on the request.
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        request.setHeader(entry.getKey(), entry.getValue());
                    }
                }

                StringEntity entity = new StringEntity(message, ContentType.create(mediaType, encoding));
                request.setEntity(entity);

                // Any failure up to and including execute is rethrown as a plain Exception that
                // carries the URL and the message only; the original cause is not attached.
                response = httpClient.execute(request);
            } catch (Exception ex) {
                throw new Exception(
                        String.format("failed to do post request %s: %s", finalUrl, ex.getMessage()));
            }
            // handleResponse runs outside the inner try, so its HttpQueryException reaches the
            // caller unwrapped. POST accepts 200 and 201.
            return handleResponse(response, finalUrl, 200, 201);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Puts a message to the base url.
     * 
     * @param mediaType
     *            MediaType.TEXT MediaType.TEXT_PLAIN MediaType.XML MediaType.HTML
     *            MediaType.APPLICATION_JSON MediaType.APPLICATION_XML MediaType.APPLICATION_JS
     *            MediaType.APPLICATION_FORM_URLENCODED
     * @param message
     *            put message body
     * @return response body
     * @throws Exception
     *             invalid media type, empty message, failed request or status code other than
     *             200
     */
    public String doPutRequest(String mediaType, String message) throws Exception {
        return doPutRequest(url, null, mediaType, message, null);
    }

    /**
     * Puts a message to the base url extended by the sub paths.
     * 
     * @param subPaths
     *            path segments appended to the base url
     * @param mediaType
     *            MediaType.TEXT MediaType.TEXT_PLAIN MediaType.XML MediaType.HTML
     *            MediaType.APPLICATION_JSON MediaType.APPLICATION_XML MediaType.APPLICATION_JS
     *            MediaType.APPLICATION_FORM_URLENCODED
     * @param message
     *            put message body
     * @return response body
     * @throws Exception
     *             invalid media type, empty message, failed request or status code other than
     *             200
     */
    public String doPutRequest(List<String> subPaths, String mediaType, String message)
            throws Exception {
        return doPutRequest(url, subPaths, mediaType, message, null);
    }

    /**
     * Puts a message to the base url extended by the sub paths.
     * 
     * @param subPaths
     *            path segments appended to the base url
     * @param mediaType
     *            MediaType.TEXT MediaType.TEXT_PLAIN MediaType.XML MediaType.HTML
     *            MediaType.APPLICATION_JSON MediaType.APPLICATION_XML MediaType.APPLICATION_JS
     *            MediaType.APPLICATION_FORM_URLENCODED
     * @param message
     *            put message body
     * @param encoding
     *            character set of the message, UTF-8 when empty
     * @return response body
     * @throws Exception
     *             invalid media type, empty message, failed request or status code other than
     *             200
     */
    public String doPutRequest(List<String> subPaths, String mediaType, String message,
            String encoding) throws Exception {
        return doPutRequest(url, subPaths, mediaType, message, encoding);
    }

    private String doPutRequest(String basicUrl, List<String> subPaths, String mediaType,
            String message, String encoding) throws Exception {
        try {
            lock.lock();

            if (!MediaType.isValid(mediaType)) {
                throw new IllegalArgumentException("invalid media type");
            }

            if (message == null || message.isEmpty()) {
                throw new IllegalArgumentException("empty message to post");
            }

            if (encoding == null || encoding.isEmpty()) {
                encoding = "UTF-8";
            }

            String finalUrl = createUrl(basicUrl, subPaths, null);

            HttpResponse response = null;
            try {
                HttpPut request = new HttpPut(finalUrl);
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        request.setHeader(entry.getKey(), entry.getValue());
                    }
                }

                StringEntity entity = new StringEntity(message, ContentType.create(mediaType, encoding));
                request.setEntity(entity);

                response = httpClient.execute(request);
            } catch (Exception ex) {
                throw new Exception(
                        String.format("failed to do put request %s: %s", finalUrl, ex.getMessage()));
            }
            // PUT accepts only 200. HttpQueryException passes through unwrapped, as for POST.
            return handleResponse(response, finalUrl, 200);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gets the content of the base url.
     * 
     * @return response body
     * @throws Exception
     *             failed request or status code other than 200
     */
    public String doGetRequest() throws Exception {
        return doGetRequest(url, null, null);
    }

    /**
     * Gets the content of the base url extended by the sub paths and query params.
     * 
     * @param subPaths
     *            path segments appended to the base url
     * @param params
     *            query params
     * @return response body
     * @throws Exception
     *             failed request or status code other than 200
     */
    public String doGetRequest(List<String> subPaths, Map<String, String> params) throws Exception {
        return doGetRequest(url, subPaths, params);
    }

    /**
     * GET is the only method that adds query params to the URL. They join the query the base URL
     * may already hold from the builder.
     */
    private String doGetRequest(String basicUrl, List<String> subPaths, Map<String, String> params)
            throws Exception {
        try {
            lock.lock();

            String finalUrl = createUrl(basicUrl, subPaths, params);

            HttpResponse response = null;
            try {
                HttpGet request = new HttpGet(finalUrl);
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        request.setHeader(entry.getKey(), entry.getValue());
                    }
                }
                response = httpClient.execute(request);
            } catch (Exception ex) {
                throw new Exception(
                        String.format("failed to do get request %s: %s", finalUrl, ex.getMessage()));
            }
            return handleResponse(response, finalUrl, 200);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends a delete request to the base url.
     * 
     * @return response body
     * @throws Exception
     *             failed request or status code other than 200
     */
    public String doDeleteRequest() throws Exception {
        return doDeleteRequest(url, null);
    }

    /**
     * Sends a delete request to the base url extended by the sub paths.
     * 
     * @param subPaths
     *            path segments appended to the base url
     * @return response body
     * @throws Exception
     *             failed request or status code other than 200
     */
    public String doDeleteRequest(List<String> subPaths) throws Exception {
        return doDeleteRequest(url, subPaths);
    }

    /**
     * DELETE sends no body and accepts only 200.
     */
    private String doDeleteRequest(String basicUrl, List<String> subPaths) throws Exception {
        try {
            lock.lock();

            String finalUrl = createUrl(basicUrl, subPaths, null);

            HttpResponse response = null;
            try {
                HttpDelete request = new HttpDelete(finalUrl);
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        request.setHeader(entry.getKey(), entry.getValue());
                    }
                }
                response = httpClient.execute(request);
            } catch (Exception ex) {
                throw new Exception(String.format("failed to do delete request %s: %s", finalUrl,
                        ex.getMessage()));
            }
            return handleResponse(response, finalUrl, 200);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads the status, then the body, then checks the status against the codes the caller
     * accepts. A body is returned only for an accepted code; any other code raises
     * HttpQueryException with the code, the body and the URL.
     */
    private static String handleResponse(HttpResponse response, String url, int... expectedCodes)
            throws Exception {
        Integer statusCode = null;
        String responseBody = null;

        try {
            // The status is read in its own step so a response with no status line gives its own
            // error message.
            statusCode = response.getStatusLine().getStatusCode();
        } catch (Exception ex) {
            throw new Exception(
                    String.format("error when parse response code of %s: %s", url, ex.getMessage()));
        }

        try {
            // BasicResponseHandler is tried first; if it throws, the body is read straight from
            // the entity as a fallback. The entity is buffered first, because the handler consumes
            // it before throwing on a status of 300 or more.
            if (response.getEntity() != null) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            responseBody = responseHandler.handleResponse(response);
        } catch (Exception ex) {
            logger.debug(String.format("error when call response handler: %s", ex.getMessage()));
            BufferedReader rd = null;
            try {
                // The fallback always decodes as UTF-8 and appends "\n" after every line, so the
                // result ends with a newline even when the body did not.
                rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                StringBuffer result = new StringBuffer();
                String line = "";
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                    result.append("\n");
                }
                responseBody = result.toString();
            } catch (Exception exx) {
                throw new Exception(String.format("error when parse response body of %s: %s", url,
                        exx.getMessage()));
            } finally {
                if (rd != null) {
                    rd.close();
                }
            }
        }

        boolean expected = false;
        // Accepts the response when any expected code matches exactly.
        for (int code : expectedCodes) {
            if (code == statusCode.intValue()) {
                expected = true;
                break;
            }
        }
        if (expected) {
            return responseBody;
        } else {
            throw new HttpQueryException(statusCode.intValue(), responseBody, url);
        }
    }

    private static String createUrl(String basicUrl, List<String> subPaths,
            Map<String, String> params) {
        // A query the builder put on the base URL moves behind the sub paths, and the params
        // follow it ("key=value&" pairs).
        int queryStart = basicUrl.indexOf('?');
        String query = queryStart < 0 ? "" : basicUrl.substring(queryStart + 1);
        StringBuilder builder = new StringBuilder(queryStart < 0 ? basicUrl : basicUrl.substring(0, queryStart));

        // Each segment is joined with a "/" but not encoded, so a segment that holds "/", "?" or
        // "&" changes the URL's structure.
        if (subPaths != null && !subPaths.isEmpty()) {
            for (String subPath : subPaths) {
                builder.append("/");
                builder.append(subPath);
            }
        }

        // Keys and values are appended as given, without URL encoding, and pairs follow the map's
        // iteration order.
        if (!query.isEmpty() || (params != null && !params.isEmpty())) {
            builder.append("?").append(query);
        }
        if (params != null && !params.isEmpty()) {
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.append(key);
                builder.append("=");
                builder.append(value);
                // Adds "&" between pairs only, so {x=1, y=2} gives "x=1&y=2" with nothing after
                // the last pair; i counts the pairs written so far.
                if (i++ < params.size() - 1) {
                    builder.append("&");
                }
            }
        }
        return builder.toString();
    }

    public static class MediaType {
        public final static String APPLICATION_JSON  = "application/json";
        public final static String APPLICATION_XML   = "application/xml";
        public final static String APPLICATION_JS    = "application/javascript";
        public final static String APPLICATION_FORM_URLENCODED = "application/x-www-form-urlencoded";
        public final static String TEXT              = "text";
        public final static String TEXT_PLAIN        = "text/plain";
        public final static String XML               = "text/xml";
        public final static String HTML              = "text/html";

        /**
         * Only an exact, case-sensitive match with one of the constants is accepted. A type with
         * parameters, such as "application/json; charset=UTF-8", is rejected.
         */
        public static boolean isValid(String type) {
            if (type == null || type.isEmpty()) {
                return false;
            }

            if (type.equals(APPLICATION_JSON)) {
                return true;
            }

            if (type.equals(APPLICATION_XML)) {
                return true;
            }

            if (type.equals(APPLICATION_JS)) {
                return true;
            }

            if (type.equals(APPLICATION_FORM_URLENCODED)) {
                return true;
            }

            if (type.equals(TEXT)) {
                return true;
            }

            if (type.equals(TEXT_PLAIN)) {
                return true;
            }

            if (type.equals(XML)) {
                return true;
            }

            if (type.equals(HTML)) {
                return true;
            }

            return false;
        }

        private MediaType() {
        }
    }

    /**
     * Collects the scheme, host, port, path, query params, headers, timeout and redirect option,
     * then produces the URL and the HttpClient used by HttpClientImpl.
     */
    public static class HttpClientImplBuilder {
        private final static String httpKey  = "http://";
        private final static String httpsKey = "https://";
        /**
         * The timeout is in milliseconds and is used for both the connect and the socket timeout.
         */
        private final static int defaultTimeout = 60000;
        private final static int minTimeout = 5000;

        private boolean             enableHttps = false;
        private String              host         = null;
        private Integer             port         = null;
        private String              path         = null;
        private Map<String, Set<String>> queryParams = new HashMap<String, Set<String>>();
        private Map<String, String> headers = new HashMap<String, String>();
        private int timeout = defaultTimeout;
        private boolean enableRedirect = false;

        private String              url;
        private HttpClient          httpClient;

        /**
         * @param enableHttps
         *            true or false
         */
        public HttpClientImplBuilder enableHttps(boolean enableHttps) {
            this.enableHttps = enableHttps;
            return this;
        }

        public HttpClientImplBuilder setHost(String host) {
            if (host == null || host.isEmpty()) {
                throw new IllegalArgumentException("empty host");
            }
            this.host = host;
            return this;
        }

        public HttpClientImplBuilder setPort(Integer port) {
            this.port = port;
            return this;
        }

        public HttpClientImplBuilder setPath(String path) {
            if (path == null || path.isEmpty()) {
                this.path = "";
                return this;
            }
            this.path = path;
            return this;
        }

        /**
         * Joins the segments with a leading "/" on each, so ["cim", "v1.0"] gives "/cim/v1.0". An
         * empty list gives "" and a null list also gives "".
         */
        public HttpClientImplBuilder setPath(List<String> pathes) {
            if (pathes == null) {
                this.path = "";
                return this;
            }

            StringBuilder builder = new StringBuilder("");
            for (String path : pathes) {
                builder.append("/").append(path);
            }
            this.path = builder.toString();
            return this;
        }

        /**
         * Values for the same key are kept in a HashSet, so a repeated value is stored once and
         * the output order of values is not fixed.
         */
        public HttpClientImplBuilder appendQueryParams(String key, String value) {
            Set<String> values = null;
            if (queryParams.containsKey(key)) {
                values = queryParams.get(key);
            } else {
                values = new HashSet<String>();
                queryParams.put(key, values);
            }
            values.add(value);

            return this;
        }

        /**
         * Replaces any values already stored for the key and keeps the caller's set itself. A null
         * or empty set is ignored.
         */
        public HttpClientImplBuilder appendQueryParams(String key, Set<String> values) {
            if (values == null || values.isEmpty()) {
                return this;
            }

            queryParams.put(key, values);

            return this;
        }

        public HttpClientImplBuilder appendHeaders(String key, String value) {
            headers.put(key, value);

            return this;
        }

        /**
         * Clears the current headers before copying the new ones, so this replaces headers and
         * does not merge them.
         */
        public HttpClientImplBuilder setHeaders(Map<String, String> headers) {
            this.headers.clear();
            this.headers.putAll(headers);
            return this;
        }

        /**
         * Returns the live map; changes made through it reach any HttpClientImpl already built
         * from this builder.
         */
        public Map<String, String> getHeaders() {
            return this.headers;
        }

        /**
         * Values under 5000 ms are rejected. The default is 60000 ms.
         */
        public HttpClientImplBuilder setTimeout(int timeout) {
            if (timeout < minTimeout) {
                throw new IllegalArgumentException("timeout too small");
            }
            this.timeout = timeout;
            return this;
        }

        public HttpClientImplBuilder enableRedirect(boolean enableRedirect) {
            this.enableRedirect = enableRedirect;
            return this;
        }

        /**
         * Each call builds a new pooled client and stores it in the builder, replacing any earlier
         * one.
         */
        public HttpClient createHttpClient() throws Exception {
            // Config timeout
            RequestConfig requestConfig = null;
            try {
                requestConfig = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build();
            } catch (Exception ex) {
                throw new Exception(String.format("failed to init RequestConfig: %s", ex.getMessage()));
            }

            // Config https
            SSLContext sslcontext = null;
            try {
                sslcontext = SSLContexts.createDefault();
            } catch (Exception ex) {
                throw new Exception(
                        String.format("failed to init SSLContext: %s", ex.getMessage()));
            }

            Registry<ConnectionSocketFactory> socketFactoryRegistry = null;
            try {
                final SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                        sslcontext, new String[] { "TLSv1", "TLSv1.1", "TLSv1.2" }, null,
                        // default host name check
                        SSLConnectionSocketFactory.getDefaultHostnameVerifier());
                // Plain sockets are used for http and the TLS factory for https; which one applies
                // depends on the scheme in the URL.
                socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", sslsf).build();
            } catch (Exception ex) {
                throw new Exception(
                        String.format("failed to init ConnectionSocketFactory: %s", ex.getMessage()));
            }

            PoolingHttpClientConnectionManager connMgr = null;
            try {
                connMgr = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            } catch (Exception ex) {
                throw new Exception(
                        String.format("failed to init ConnectionManager: %s", ex.getMessage()));
            }

            // Build httpClient
            CloseableHttpClient client = null;
            try {
                if (enableRedirect) {
                    client = HttpClients.custom().setSSLContext(sslcontext).setConnectionManager(connMgr).setDefaultRequestConfig(requestConfig).build();
                } else {
                    client = HttpClients.custom()
                                        .disableRedirectHandling()
                                        .setSSLContext(sslcontext)
                                        .setConnectionManager(connMgr)
                                        .setDefaultRequestConfig(requestConfig)
                                        .build();
                }
            } catch (Exception ex) {
                throw new Exception(String.format("failed to build HttpClient: %s", ex.getMessage()));
            }

            httpClient = client;
            return httpClient;
        }

        public String createUrl() throws Exception {
            StringBuilder builder = new StringBuilder();
            if (enableHttps) {
                builder.append(httpsKey);
            } else {
                builder.append(httpKey);
            }

            if (host != null && !host.isEmpty()) {
                builder.append(host);
            } else {
                throw new IllegalArgumentException("empty host");
            }

            // The port is written only when it is set and positive; otherwise the scheme's default
            // port applies.
            if (port != null && port.intValue() > 0) {
                builder.append(String.format(":%d", port));
            }

            // Whether path string starts with '/'
            if (path != null && !path.isEmpty()) {
                // A path without a leading "/" gets one, so "a/b" and "/a/b" give the same URL.
                if (!path.startsWith("/")) {
                    builder.append("/");
                }
                builder.append(path);
            }

            // Append query params
            if (queryParams != null && !queryParams.isEmpty()) {
                builder.append("?");
                for (Map.Entry<String, Set<String>> entry : queryParams.entrySet()) {
                    String key = entry.getKey();
                    Set<String> values = entry.getValue();
                    for (String value : values) {
                        // Each key and value pair is written as "key=value&". A key with several
                        // values is repeated once per value, for example "id=1&id=2&".
                        builder.append(key).append("=").append(value).append("&");
                    }
                }
            }
            url = builder.toString();
            return url;
        }

        /**
         * createUrl and createHttpClient must run before the constructor, which rejects a null URL
         * or a null client.
         */
        public HttpClientImpl build() throws Exception {
            createUrl();
            createHttpClient();
            return new HttpClientImpl(this);
        }
    }

    /**
     * main
     *
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {

        // host and port of the server: the arguments, else the defaults below
        String host = args.length > 0 ? args[0] : "203.0.113.208";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;

        HttpClientImpl httpClient = null;
        try {
            // Example client that posts JSON to the base URL built from host, port and path, using
            // a 180 second timeout.
            httpClient = HttpClientImpl.custom().enableHttps(false).setHost(host)
                    .setPort(port).setPath("deveng1/fid-CIMDataEngineInterface")
                    .setTimeout(180000).build();
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            System.exit(-1);
        }

        try {
            String postContent = "{\"Query\":{\"Find\":{\"EntityLocation\":{\"sid\":{\"ne\":\"\"}}}}}";
            String result = httpClient.doPostRequest(MediaType.APPLICATION_JSON, postContent);
            logger.debug(result);
        } catch (HttpQueryException ex) {
            // catch all unexpected status codes
            logger.error(String.format("%d: %s", ex.getErrorCode(), ex.getMessage()));
            System.exit(-1);
        }

        try {
            Set<String> ids = new HashSet<>();
            ids.add("10042");
            ids.add("10041");
            List<String> pathes = new ArrayList<>();
            pathes.add("cim");
            pathes.add("v1.0");
            pathes.add("config");
            pathes.add("location");

            // Second example that builds a new client whose URL carries one "id" pair per value in
            // the set.
            httpClient = HttpClientImpl.custom().enableHttps(false).setHost(args.length > 0 ? host : "localhost")
                    .setPort(port).setPath(pathes)
                    .appendQueryParams("id", ids)
                    .setTimeout(180000).build();
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            System.exit(-1);
        }

        try {
            // The query params are already in the base URL, so this GET passes no subpaths or
            // params.
            String result = httpClient.doGetRequest();
            logger.debug(result);
        } catch (HttpQueryException ex) {
            // catch all status codes except for 200
            logger.error(String.format("%d: %s", ex.getErrorCode(), ex.getMessage()));
        }
    }
}
