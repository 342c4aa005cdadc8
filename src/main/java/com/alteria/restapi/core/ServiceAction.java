/*
 * Base class for one REST call: a subclass supplies the base URL, action path, allowed parameter
 * names and a fallback result, and execute() sends the request and turns the reply into a typed
 * result through the Parser given at construction. execute() optionally checks connectivity,
 * filters the caller's parameters against getParamsNames(), dispatches on the configured HTTP
 * method, then hands the response to parseResponse. GET and DELETE go through an Apache HttpClient
 * limited to TLSv1.2 with all parameters in the query string. PUT uses the same client but sends
 * its parameters as an entity, and POST uses HttpsURLConnection and writes them as a body built by
 * the EntityHelper. Setters configure headers, timeout, charset and method and take effect on the
 * next execute(); parameters collect in instance maps that persist across calls.
 */
package com.alteria.restapi.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public abstract class ServiceAction<R extends Result> implements Action<R> {

    private final static String tag = "RestApi";

    public static final Charset charset_ISO_8859_1 = Charset.forName("ISO-8859-1");
    public static final Charset charset_UTF_8 = Charset.forName("UTF-8");

    /**
     * Global switch read here and by Task and XmlParser; when true, headers, parameters, raw
     * response text and parsed results are logged.
     */
    public static boolean DEBUG = false;
    /**
     * Milliseconds; used as the socket timeout for GET, PUT and DELETE, but not by doPost, which
     * sets its own 30 second connect and read timeouts.
     */
    private final static int defaultTimeout = 60000;
    private final static HttpMethod defaultHttpMethod = HttpMethod.GET;
    private final static String defaultEncoding = HTTP.UTF_8;
    private final static String defaultContentType = "application/x-www-form-urlencoded";
    /**
     * One shared instance serves every ServiceAction that does not call setEntityHelper.
     */
    private final static EntityHelper defaultEntityCreator = new UrlEntityHelper();

    /**
     * Parameters for the body on POST and PUT, or merged into the query string on GET and DELETE.
     * Entries accumulate across execute() calls, and a repeated name replaces the earlier value.
     */
    private HashMap<String, String> params;
    /**
     * Parameters placed in the query string on GET, PUT and DELETE; doPost does not read this map.
     */
    private HashMap<String, String> urlParams;

    private boolean mCheckConnection;
    private HttpMethod mHttpMethod;
    private int mTimeout;
    private String mAccept, mUserAgent, mEncoding, mContentType;
    private HashMap<String, String> mCustomHeaders;
    private EntityHelper mEntityHelper;
    /**
     * Charset handed to the parser for the response body; it is UTF-8 unless setResponseCharset
     * changes it.
     */
    private Charset mResponseCharset;

    private final Parser<R> parser;

    public ServiceAction(Parser<R> parser) {
        this.parser = parser;
        init();
    }

    /**
     * Parameters given here are stored without the getParamsNames() filter that execute() applies
     * to its own arguments.
     */
    public ServiceAction(Parser<R> parser, ServiceParam... params) {
        this.parser = parser;
        init();
        for (ServiceParam serviceParam : params) {
            addParam(serviceParam);
        }
    }

    /**
     * Shared by both constructors and resets every request setting to the class defaults. Accept,
     * Content-Type and User-Agent start null, which means setHeaders does not send those headers.
     */
    private void init() {
        this.params = new HashMap<String, String>();
        this.urlParams = new HashMap<String, String>();

        mHttpMethod = defaultHttpMethod;
        mTimeout = defaultTimeout;
        mAccept = null;
        mContentType = null;
        mUserAgent = null;
        mEncoding = defaultEncoding;
        mCustomHeaders = new HashMap<String, String>();
        mEntityHelper = defaultEntityCreator;
        mResponseCharset = charset_UTF_8;
        setCheckConnection(false);
    }

    /**
     * A null name or value is ignored, the value is stored via toString(), and a repeated name
     * replaces the earlier value.
     */
    public void addUrlParam(ServiceParam param) {
        if (param.getName() == null) return;
        if (param.getValue() == null) return;

        urlParams.put(param.getName(), param.getValue().toString());
    }

    private void addParam(ServiceParam param) {
        if (param.getName() == null) return;
        if (param.getValue() == null) return;

        params.put(param.getName(), param.getValue().toString());
    }

    public final R execute(Context context, ServiceParam... params) throws ClientProtocolException, IOException, IllegalStateException, ParseResultException, ServiceConnectionException, ServiceException {
        return execute(context, Arrays.asList(params));
    }

    public R execute(Context context, List<ServiceParam> params) throws ClientProtocolException, IOException, IllegalStateException, ParseResultException, ServiceConnectionException, ServiceException {

        // This check runs only when enabled through setCheckConnection, which init() turns off.
        if (mCheckConnection && isOffline(context)) {
            throw new ServiceConnectionException("Could not connect to service. Check your connection");
        }

        // A null name list means no caller parameters are added at all, so only those from the
        // constructor or earlier calls are sent. Null entries and names missing from the list are
        // dropped silently.
        String[] paramsNames = this.getParamsNames();
        if (paramsNames != null) {
            List<String> paramsNamesList = Arrays.asList(paramsNames);

            // set only the given parameters
            for (ServiceParam param : params) {
                if (param != null && paramsNamesList.contains(param.getName())) {
                    addParam(param);
                }
            }
        }

        HttpResponse response = null;
        // Any other method value returns null without sending a request.
        switch (mHttpMethod) {
            case GET:
                response = doGet();
                break;
            case POST:
                try {
                    response = doPost();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                break;
            case DELETE:
                response = doDelete();
                break;
            case PUT:
                response = doPut();
                break;
            default:
                return null;
        }

        String httpResponseCode = response.getStatusLine().toString();
        if (ServiceAction.DEBUG) Log.v(tag, "Http Response Code: " + httpResponseCode);

        Log.v(tag, "START parsing response");
        long start = Calendar.getInstance().getTimeInMillis();

        // A status other than 200 surfaces from here as an HttpResponseException thrown by
        // parseResponse.
        R result = parseResponse(response);

        Log.v(tag, "END parsing response. Took " + (Calendar.getInstance().getTimeInMillis() - start) + " millis");

        if (ServiceAction.DEBUG) {
            if (result != null) {
                try {
                    Log.v(tag, result.toString());
                } catch (Exception e) {
                    Log.w(tag, "Caught except while trying to print result. " + e.getMessage());
                }
            }
        }

        return result;
    }

    protected HttpResponse doPost() throws ClientProtocolException, IOException, ServiceException, NoSuchAlgorithmException, KeyManagementException {
        // Only params are sent on this path; urlParams and setUrlParams are not used. The URL must
        // be https, because the connection is cast to HttpsURLConnection.
        String url = getBaseURL() + getAction();

        // Create connection
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(30 * 1000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        // Set custom headers.
        for (Map.Entry<String, String> customHeader : mCustomHeaders.entrySet()) {
            String key = customHeader.getKey();
            String value = customHeader.getValue();
            // Null names or values are skipped. These headers are set before Content-Type, so a
            // custom Content-Type is replaced by the value set below.
            if (key != null && value != null) {
                connection.setRequestProperty(key, value);
            }
        }

        // setEntity uses the same helper for PUT, so POST and PUT bodies have the same format.
        AbstractHttpEntity entity = mEntityHelper.createEntity(params, mEncoding);

        // Set default headers: the configured content type, else the entity's own.
        connection.setRequestProperty("Content-Type", mContentType != null ? mContentType : entity.getContentType().getValue());

        OutputStream os = connection.getOutputStream();
        entity.writeTo(os);
        os.flush();
        os.close();

        HttpResponse basicHttpResponse;
        int responseCode = connection.getResponseCode();
        // Only 200 reads the body. The "\\A" delimiter makes the Scanner return the whole stream
        // as one token, or "" when the stream is empty.
        if (responseCode == HTTP_STATUS_CODE_OK) {
            // Read response
            InputStream is = connection.getInputStream();
            Scanner scanner = new Scanner(is);
            scanner.useDelimiter("\\A");
            String responseData = scanner.hasNext() ? scanner.next() : "";

            // Add data to basicHttpResponse object.
            basicHttpResponse = new BasicHttpResponse(HttpVersion.HTTP_1_1, responseCode, "success");
            basicHttpResponse.setEntity(new StringEntity(responseData));
        } else if (responseCode >= 400) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
            String line;
            StringBuffer buffer = new StringBuffer();
            while ((line = reader.readLine()) != null){
                buffer.append(line);
            }
            reader.close();
            basicHttpResponse = new BasicHttpResponse(HttpVersion.HTTP_1_1, responseCode, buffer.toString().split("\"")[5]);
        } else {
            basicHttpResponse = new BasicHttpResponse(HttpVersion.HTTP_1_1, responseCode, connection.getResponseMessage());
        }
        return basicHttpResponse;
    }

    /**
     * The query string holds only urlParams, and params travel in the body through setEntity.
     */
    protected HttpResponse doPut() throws ClientProtocolException, IOException, ServiceException {

        String url = setUrlParams(getBaseURL() + getAction());
        Log.d(tag, "PUT to " + url);

        HttpParams httpParams = getDefaultHttpParams();

        SSLContext sslContext = null;
        try {
            sslContext = SSLContexts.custom().useTLS().build();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Allow TLSv1.2 protocol only
        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                sslContext,
                new String[]{"TLSv1.2"},
                null,
                null);

        // A new client is built on every call, so no connection state is shared between requests.
        CloseableHttpClient httpclient = HttpClients.custom()
                .setSSLSocketFactory(sslsf).build();

        HttpPut httpPut = new HttpPut(url);
        setHeaders(httpPut);
        httpPut.setParams(httpParams);
        setEntity(httpPut);

        return httpclient.execute(httpPut);
    }

    /**
     * Unlike doPut, no entity is attached; every parameter goes into the query string through
     * setUrlParams.
     */
    protected HttpResponse doDelete() throws ClientProtocolException, IOException {

        String url = setUrlParams(getBaseURL() + getAction());
        Log.d(tag, "DELETE to " + url);

        HttpParams httpParams = getDefaultHttpParams();

        SSLContext sslContext = null;
        try {
            sslContext = SSLContexts.custom().useTLS().build();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Allow TLSv1.2 protocol only
        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                sslContext,
                new String[]{"TLSv1.2"},
                null,
                null);

        CloseableHttpClient httpclient = HttpClients.custom()
                .setSSLSocketFactory(sslsf).build();

        HttpDelete httpDelete = new HttpDelete(url);
        setHeaders(httpDelete);
        httpDelete.setParams(httpParams);

        if (ServiceAction.DEBUG) {
            // print http headers
            Log.d(tag, "*** Request headers ***");
            for (Header header : httpDelete.getAllHeaders()) {
                Log.d(tag, header.toString());
            }
        }

        return httpclient.execute(httpDelete);
    }

    /**
     * Same client setup as doPut and doDelete, and the request carries all parameters in its URL.
     */
    protected HttpResponse doGet() throws ClientProtocolException, IOException {

        String url = setUrlParams(getBaseURL() + getAction());
        Log.d(tag, "GET to " + url);

        HttpParams httpParams = getDefaultHttpParams();

        SSLContext sslContext = null;
        try {
            sslContext = SSLContexts.custom().useTLS().build();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Allow TLSv1.2 protocol only
        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                sslContext,
                new String[]{"TLSv1.2"},
                null,
                null);

        CloseableHttpClient httpclient = HttpClients.custom()
                .setSSLSocketFactory(sslsf).build();

        HttpGet httpGet = new HttpGet(url);
        setHeaders(httpGet);
        httpGet.setParams(httpParams);

        if (ServiceAction.DEBUG) {
            // print http headers
            Log.d(tag, "*** Request headers ***");
            for (Header header : httpGet.getAllHeaders()) {
                Log.d(tag, header.toString());
            }
        }

        return httpclient.execute(httpGet);
    }

    /**
     * Drops everything from the first '?' on, so "a/b?x=1" becomes "a/b". For "?" alone, split
     * returns an empty array and the input is returned unchanged.
     */
    protected String doSafeUrl(String url) {
        String[] split = url.split("\\?");
        if (split.length > 0) {
            return split[0];
        }
        return url;
    }

    /**
     * Applied per request for GET, PUT and DELETE: HTTP/1.1, mEncoding as content charset, and
     * mTimeout as socket timeout. A null encoding or a timeout of 0 is simply not set.
     */
    private HttpParams getDefaultHttpParams() {
        HttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                HttpVersion.HTTP_1_1);

        if (mEncoding != null)
            httpParams.setParameter(HTTP_PROTOCOL_CONTENT_CHARSET, mEncoding);

        if (mTimeout != 0)
            httpParams.setParameter(HTTP_SOCKET_TIMEOUT, mTimeout);

        return httpParams;
    }

    /**
     * Custom headers are applied last, and setHeader replaces an existing header of the same name,
     * so a custom header overrides User-Agent, Content-type or Accept set here.
     */
    private void setHeaders(HttpRequestBase requestBase) {
        if (mUserAgent != null)
            requestBase.setHeader(HTTP_USER_AGENT, mUserAgent);
        if (mContentType != null)
            requestBase.setHeader(HTTP_CONTENT_TYPE, mContentType);
        if (mAccept != null)
            requestBase.setHeader(HTTP_HEADER_ACCEPT, mAccept);

        if (!mCustomHeaders.isEmpty()) {
            for (Map.Entry<String, String> customHeader : mCustomHeaders.entrySet()) {
                String key = customHeader.getKey();
                String value = customHeader.getValue();
                if (key != null && value != null) {
                    requestBase.setHeader(key, value);
                }
            }
        }

        if (ServiceAction.DEBUG) {
            for (Header header : requestBase.getAllHeaders()) {
                Log.d(tag, "Http Header -> " + header.getName() + ": " + header.getValue());
            }
        }
    }

    /**
     * Does nothing unless the method is POST or PUT. Only doPut calls it, since doPost writes its
     * own entity.
     */
    private void setEntity(HttpEntityEnclosingRequestBase httpEntityEnclosingRequestBase) throws ServiceException {
        if (mHttpMethod != HttpMethod.POST && mHttpMethod != HttpMethod.PUT) {
            return;
        }

        AbstractHttpEntity entity = mEntityHelper.createEntity(params, mEncoding);

        httpEntityEnclosingRequestBase.setEntity(entity);

        if (ServiceAction.DEBUG) {
            try {
                Log.d(tag, "Http params -> " + InputStreamUtils.toString(entity.getContent(), charset_UTF_8));
            } catch (Exception e) {
                Log.w(tag, "Http params -> Could not print post entity", e);
            }
        }
    }

    /**
     * For methods other than POST and PUT, params are copied into urlParams itself and stay there
     * for later calls. The first pair is joined with '?', or with '&' if the URL already has one.
     * For example, base "a/b" with q="x y" in UTF-8 gives "a/b?q=x+y". Names are not encoded,
     * HashMap order decides the order of pairs, and an unsupported mEncoding appends the raw
     * value.
     */
    private String setUrlParams(String url) {

        if (HttpMethod.POST != mHttpMethod && HttpMethod.PUT != mHttpMethod) {
            urlParams.putAll(params);
        }

        int i = 0;
        for (Map.Entry<String, String> param : urlParams.entrySet()) {
            String name = param.getKey();
            String value = param.getValue();

            if (i == 0) {
                if (url.contains("?"))
                    url += "&";
                else
                    url += "?";
            } else {
                url += "&";
            }

            try {
                url += name + "=" + URLEncoder.encode(value, mEncoding);
            } catch (UnsupportedEncodingException e) {
                url += name + "=" + value;
            }
            i++;
        }
        return url;
    }

    /**
     * A 200 whose body cannot be parsed yields returnSuccesfullResult() instead of an exception.
     * For any other status, the error body is parsed with the same parser and rethrown as
     * HttpResponseException with its code and message. If that parse fails or has no message, the
     * response's status is thrown with checkServerError's text.
     */
    private R parseResponse(HttpResponse httpResponse) throws ParseResultException,
            IllegalStateException, IOException {

        R result = null;
        try {
            checkServerError(httpResponse);

            try {
                InputStream inputStream = httpResponse.getEntity().getContent();
                result = parser.parse(inputStream, mResponseCharset);
            } catch (Exception e) {
                Log.e(tag, "" + e.getMessage());
                result = returnSuccesfullResult();
            }
        } catch (HttpResponseException e) {
            Log.e(tag, "Caught the exception while checking for server error " + e.getMessage());
            Result process = null;
            try {
                InputStream inputStream = httpResponse.getEntity()
                        .getContent();
                process = parser.parse(inputStream, mResponseCharset);

                // This throw is caught by the catch below, which rethrows the same code and
                // message because process is already set.
                throw new HttpResponseException(process.getCode(), process.getMessage());
            } catch (Exception e2) {
                if (process != null && process.getMessage() != null)
                    throw new HttpResponseException(process.getCode(),
                            process.getMessage());
                else
                    throw new HttpResponseException(httpResponse.getStatusLine().getStatusCode(), e.getMessage());
            }
        }

        return result;

    }

    /**
     * Only 200 passes. Any other code, including 201 or 204, throws with the text "Service
     * Response " followed by the code.
     */
    protected void checkServerError(HttpResponse httpResponse) throws HttpResponseException {
        if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
            int code = httpResponse.getStatusLine().getStatusCode();
            if (ServiceAction.DEBUG) {
                Log.i(tag, "ServiceResponse" + code);
            }
            throw new HttpResponseException(code, "Service Response " + code);
        }
    }

    /**
     * An active network that is neither connected nor connecting counts as offline, and so does
     * having no active network.
     */
    public static boolean isOffline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        return nInfo == null || !nInfo.isConnectedOrConnecting();
    }

    /**
     * Contains the id action making up the query string.
     */
    protected abstract String getAction();

    /**
     * Contains the base url of the service.
     */
    protected abstract String getBaseURL();

    /**
     * Returns the params valid for this service. Only given params whose
     * names are listed here are added to the request.
     *
     * @return All possible param names for this service.
     */
    protected abstract String[] getParamsNames();

    /**
     * Result returned when a 200 response cannot be parsed, for example when the body is empty.
     */
    protected abstract R returnSuccesfullResult();

    /**
     * The method is read by execute(), setUrlParams and setEntity, so it must be set before
     * execute() is called.
     */
    public void setHttpMethod(HttpMethod httpMethod) {
        mHttpMethod = httpMethod;
    }

    private static final String HTTP_PROTOCOL_CONTENT_CHARSET = CoreProtocolPNames.HTTP_CONTENT_CHARSET;
    private static final String HTTP_SOCKET_TIMEOUT = CoreConnectionPNames.SO_TIMEOUT;
    private static final String HTTP_CONTENT_TYPE = "Content-type";
    private static final String UTF_8 = "UTF-8";
    private static final String HTTP_USER_AGENT = "User-Agent";
    private static final String HTTP_HEADER_ACCEPT = "Accept";

    private static final int HTTP_STATUS_CODE_OK = 200;


    /**
     * On POST this overrides the entity's own type, and on the other methods it is sent as the
     * Content-type header.
     */
    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setAccept(String accept) {
        mAccept = accept;
    }

    /**
     * Milliseconds for GET, PUT and DELETE; 0 leaves the socket timeout unset, and POST ignores
     * this value.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * Stored by name, so a repeat replaces the value. A null name or value is kept here but
     * skipped when headers are applied.
     */
    public void addCustomHeaders(String name, String value) {
        mCustomHeaders.put(name, value);
    }

    public void setResponseCharset(Charset charset) {
        mResponseCharset = charset;
    }

    public void setEntityHelper(EntityHelper entityHelper) {
        mEntityHelper = entityHelper;

    }

    public static void clean() {
        DEBUG = true;
    }

    public void setCheckConnection(boolean checkConnection) {
        this.mCheckConnection = checkConnection;
    }
}
