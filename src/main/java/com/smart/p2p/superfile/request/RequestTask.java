/*
 * Performs one HTTP request on an executor thread and posts the outcome to a ResponseHandler as a
 * Response message. run normalises the timeout and method, calls execute, then drops its own entry
 * from RequestManager by key. execute checks connectivity, turns params into bytes with toBytes,
 * optionally encodes them, sends them with the given headers, and reads, un-gzips and optionally
 * decodes a 200 body. A 200 reply yields message what 0; any other status or an exception yields
 * what -1 with a short error text as body.
 */
package com.smart.p2p.superfile.request;

import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.smart.p2p.superfile.App;
import com.smart.p2p.superfile.util.StreamUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求线程
 */
final class RequestTask extends Thread {
    String url;
    Object params;
    ResponseHandler handler;
    int requestCode;
    Map<String, Object> extras;
    private int timeoutMillis;
    /**
     * Holds the full RequestManager map key built for this request, not just the caller's tag, so
     * run can remove exactly this entry.
     */
    private String tag;
    private String method;
    private ArrayMap<String, Object> requestHeaders;
    private ResponseDecoder responseDecoder;
    private RequestEncoder requestEncoder;

    RequestTask(String url, Object params, ResponseHandler handler, int requestCode, Map<String, Object> extras, String method, int timeoutMillis, String tag, ArrayMap<String, Object> requestHeaders, RequestEncoder requestEncoder, ResponseDecoder responseDecoder) {
        super();
        this.timeoutMillis = timeoutMillis;
        this.url = url;
        this.params = params;
        this.method = method;
        this.handler = handler;
        this.requestCode = requestCode;
        this.extras = extras;
        this.tag = tag;
        this.requestHeaders = requestHeaders;
        this.responseDecoder = responseDecoder;
        this.requestEncoder = requestEncoder;
    }

    @Override
    public void run() {
        super.run();
        // Timeouts under one second are raised to 1000 ms, so 0 or a negative value never turns
        // into the unlimited wait HttpURLConnection gives for 0.
        if (timeoutMillis < 1000) timeoutMillis = 1000;
        // A null or empty method falls back to POST; anything else is upper-cased, so "get"
        // becomes "GET" as setRequestMethod expects.
        if (TextUtils.isEmpty(method))
            method = "POST";
        else method = method.toUpperCase();
        if (RequestConfig.enableLog) Log2.log("requesturl:" + url);
        if (RequestConfig.enableLog) Log2.log("requestType:" + method);
        if (RequestConfig.enableLog) Log2.log("requestParams:" + params);
        try {
            execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Freeing the key lets an identical request be submitted again once this one has finished,
        // whether it succeeded or failed.
        RequestManager.getInstance().cancelRequest(tag);
    }

    private final void execute() {
        // One message and Response are built up front and shared by every outcome path, so
        // whichever path sends it carries the url, request code and extras.
        Message message = Message.obtain();
        Response response = new Response(url, null, requestCode, extras);
        message.obj = response;
        HttpURLConnection connection = null;
        try {
            // A missing connection is turned into an exception so it ends on the "Net Err" path
            // below.
            if (!NetworkUtils.isConnected(App.instance))
                throw new Exception();
            // Null params mean no body: output stays disabled and nothing is written.
            byte[] postData = toBytes(params);
            if (postData != null && requestEncoder != null) {
                postData = requestEncoder.encode(postData);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setDoInput(true);
            connection.setDoOutput(postData != null);
            // Redirects are not followed, so a 3xx reply lands on the non-200 error path.
            connection.setInstanceFollowRedirects(false);
            if (requestHeaders != null) {
                int size = requestHeaders.size();
                for (int i = 0; i < size; i++) {
                    // Values go through String.valueOf, so a null header value is sent as the text
                    // "null".
                    connection.addRequestProperty(requestHeaders.keyAt(i), String.valueOf(requestHeaders.valueAt(i)));
                }
            }
            connection.connect();
            if (postData != null) {
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(postData);
                    os.flush();
                }
            }
            int responseCode = connection.getResponseCode();
            if (RequestConfig.enableLog)
                Log2.log("responseCode:" + responseCode);
            // Only Set-Cookie pairs are kept as the response headers, and the status is recorded
            // for every code that is read.
            response.setHeaders(parseCookies(connection));
            response.setStatusCode(responseCode);
            if (responseCode == 200) {
                String gzip = connection.getContentEncoding();
                byte[] body;
                // A substring test on Content-Encoding, so any value containing "gzip" is
                // unwrapped.
                if (TextUtils.isEmpty(gzip) || !gzip.contains("gzip"))
                    body = StreamUtils.readBytes(connection.getInputStream());
                else
                    body = StreamUtils.readBytes(new GZIPInputStream(connection.getInputStream()));
                if (responseDecoder != null) {
                    body = responseDecoder.decode(body);
                }
                if (RequestConfig.enableLog) Log2.log("responseTranseData:" + new String(body));
                if (handler != null) {
                    // In ResponseHandler, what 0 selects onSuccess and -1 selects onError2.
                    message.what = 0;
                    response.setBody(body);
                    handler.sendMessage(message);
                }
            } else {
                if (handler != null) {
                    message.what = -1;
                    response.setBody("Service Inner Err".getBytes());
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the failure happened before the status was read, statusCode stays at its default
            // of 0.
            if (handler != null) {
                message.what = -1;
                response.setBody("Net Err".getBytes());
                handler.sendMessage(message);
            }
        } finally {
            // The connection is released on the error paths too.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Builds a name-to-value map from Set-Cookie headers, keeping only the text before the first
     * semicolon, so "sid=abc; Path=/" gives sid -> abc. Splitting on every "=" means "k=a=b"
     * stores only "a", and "k=" or a value without "=" is skipped. Returns null when there are no
     * cookies or on any error.
     */
    private final ArrayMap<String, String> parseCookies(URLConnection connection) {
        if (connection == null) return null;
        try {
            List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
            if (cookies == null || cookies.isEmpty()) return null;
            ArrayMap<String, String> tempHeader = new ArrayMap<String, String>();
            for (String k : cookies) {
                if (k.contains(";"))
                    k = k.substring(0, k.indexOf(";"));
                String[] array = k.split("=");
                if (array != null && array.length > 1)
                    tempHeader.put(array[0], array[1]);
            }
            return tempHeader;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns params into body bytes with the platform default charset: JSON values, strings and
     * other objects via toString, byte arrays as they are, and a Map as a JSON object with null
     * keys dropped and null values written as "". For {a=1, b=null} this gives {"a":1,"b":""},
     * though key order may differ. Any failure returns null, which means no body is sent.
     */
    private final byte[] toBytes(Object source) {
        if (source == null) return null;
        try {
            if (source instanceof JSONObject) {
                return source.toString().getBytes();
            } else if (source instanceof JSONArray) {
                return source.toString().getBytes();
            } else if (source instanceof String) {
                return source.toString().getBytes();
            } else if (source instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) source).entrySet()) {
                    Object tempKey = entry.getKey();
                    Object tempVal = entry.getValue();
                    if (tempKey == null) continue;
                    if (tempVal == null) {
                        object.put(tempKey.toString(), "");
                    } else {
                        object.put(tempKey.toString(), tempVal);
                    }
                }
                return object.toString().getBytes();
            } else if (source instanceof byte[]) {
                return (byte[]) source;
            } else {
                return source.toString().getBytes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
