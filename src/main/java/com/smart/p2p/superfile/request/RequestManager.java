package com.smart.p2p.superfile.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * 1.异步获取服务器数据
 * 2.最大限制请求数量
 * 3.自动移除已完结请求
 * 4.Handler回调，可控制回调方法唯一
 * 5.请求可取消
 */
public final class RequestManager {

    /**
     * Keyed by the string built in addRequest. It holds one Future per tracked request, so
     * duplicates can be refused and requests cancelled.
     */
    private static Map<String, Future> requests = new ConcurrentHashMap<String, Future>();
    Object lock = new Object();

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static RequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class creates the single instance on the first getInstance call.
     */
    private static class SingletonHolder {
        static RequestManager INSTANCE = new RequestManager();
    }

    private RequestManager() {
        super();
    }

    /**
     * Drops entries whose Future is done or cancelled, so they stop counting toward the limit and
     * their keys can be reused. Removing while iterating is allowed on a ConcurrentHashMap.
     */
    private final void removeFinishedRequests() {
        try {
            for (Map.Entry<String, Future> tempEntry : requests.entrySet()) {
                Future theCall = tempEntry.getValue();
                if (theCall.isDone() || theCall.isCancelled()) {
                    requests.remove(tempEntry.getKey());
                    if (RequestConfig.enableLog)
                        Log2.log("移出完结请求>>>" + tempEntry.getKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消某个请求
     *
     * @param tag 请求标识
     */
    public final void cancelRequest(String tag) {
        if (tag == null) return;
        try {
            if (requests.containsKey(tag)) {
                Future call = requests.remove(tag);
                call.cancel(true);
                if (RequestConfig.enableLog) Log2.log("自身请求移出请求>>>" + tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消与Handler和CallBack相关的请求
     *
     * @param handler 请求回调
     */
    public final void cancelRequests(ResponseHandler handler) {
        // With no callback bound, keys carry no class-name prefix to match, so there is nothing to
        // cancel.
        if (handler == null || handler.getCallback() == null) return;
        try {
            String tag = handler.getCallback().getClass().getName() + "@";
            if (RequestConfig.enableLog) Log2.log("移出请求回调函数所有请求>>>" + tag);
            for (Map.Entry<String, Future> tempEntry : requests.entrySet()) {
                // The "@" ends the class name, so a class whose name only starts with this one's
                // keeps its requests.
                if (tempEntry.getKey().startsWith(tag)) {
                    Future theCall = requests.remove(tempEntry.getKey());
                    theCall.cancel(true);
                    if (RequestConfig.enableLog)
                        Log2.log("移出请求>>>" + tempEntry.getKey());
                }
            }
            // Unbinding makes handleMessage drop messages the cancelled tasks have already posted.
            handler.setCallback(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起请求
     *
     * @param url            请求地址
     * @param params         请求参数
     * @param handler        回调消息主体
     * @param request_code   回调消息附加1
     * @param extras         回调消息附加2
     * @param requestType    请求类型：GET、POST，默认POST
     * @param requestTimeout 请求超时时间
     * @param tag            自己控制的请求标识，用于区分相同地址的请求
     */
    public synchronized void addRequest(final String url, final Object params, final ResponseHandler handler, int request_code, Map<String, Object> extras,
                                        String tag, int requestTimeout, String requestType, ArrayMap<String, Object> requestHeaders, RequestEncoder requestEncoder, ResponseDecoder responseDecoder) {
        synchronized (lock) {
            if (RequestConfig.enableLog) Log2.log("requestTime:" + System.currentTimeMillis());
            // Pruning first keeps finished requests from counting toward the limit.
            removeFinishedRequests();
            // A request is refused only when more than maxRequests entries remain, so with 500 a
            // 501st is still accepted.
            if (requests.size() > RequestConfig.maxRequests) {
                if (RequestConfig.enableLog) Log2.log("requestNotAllow  Limit Max Request!");
                return;
            }
            // The key is callback class name + "@" + url + tag + request code. Callback a.Foo, url
            // "/x", no tag and code 3 give "a.Foo@/x3". An empty tag and code -1 add nothing.
            StringBuilder tempBuilder = new StringBuilder();
            if (handler != null && handler.getCallback() != null)
                tempBuilder.append(handler.getCallback().getClass().getName()).append("@");
            tempBuilder.append(url);
            if (!TextUtils.isEmpty(tag)) tempBuilder.append(tag);
            if (request_code != -1) tempBuilder.append(request_code);
            if (requests.containsKey(tempBuilder.toString())) {
                if (RequestConfig.enableLog) Log2.log("requestNotAllow  The Same Limit!");
                return;
            }
            RequestTask task = new RequestTask(url, params, handler, request_code, extras, requestType, requestTimeout, tempBuilder.toString(), requestHeaders, requestEncoder, responseDecoder);
            Future theCall = RequestConfig.executor.submit(task);
            // The task removes its own key through cancelRequest when it ends. If it ends before
            // this put, the entry stays until removeFinishedRequests prunes it.
            requests.put(tempBuilder.toString(), theCall);
        }
    }

    /**
     * 发起请求
     *
     * @param url     请求地址
     * @param params  请求参数
     * @param handler 回调消息主体
     */
    public synchronized void addRequest(String url, Object params, ResponseHandler handler) {
        // Defaults are no request code, a 30 s timeout, POST, and no headers, encoder or decoder.
        addRequest(url, params, handler, -1, null, null, 30 * 1000, "POST", null, null, null);
    }
}
