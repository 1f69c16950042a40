/*
 * Android Handler that delivers Response messages to a RequestCallback, holding the callback
 * through a SoftReference so it can be unbound or collected. Message what 0 calls onSuccess and -1
 * calls onError2, with onFinish following. Once the callback is null or collected, messages are
 * dropped, which is how RequestManager.cancelRequests silences a caller.
 */
package com.smart.p2p.superfile.request;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * 自定义Handler，在CallBack不为空时才允许Handler触发，
 * 同时如果解绑定回掉接口，可以将CallBack设置为null；
 * 消息的内容固定为Response
 */
public final class ResponseHandler extends Handler {

    SoftReference<RequestCallback> callbackRef;

    public ResponseHandler(RequestCallback callback) {
        // The no-argument Handler constructor binds to the creating thread's Looper, so callbacks
        // run on that thread, which must have one.
        super();
        bindCallback(callback);
    }

    /**
     * 绑定对应的回调接口
     *
     * @param newCallBack 回调接口
     */
    private final void bindCallback(RequestCallback newCallBack) {
        if (callbackRef != null) callbackRef.clear();
        callbackRef = new SoftReference<RequestCallback>(newCallBack);
    }

    /**
     * 设置回调接口
     *
     * @param callback 回调接口
     */
    public void setCallback(RequestCallback callback) {
        // Passing null wraps null, so getCallback returns null and later messages are ignored.
        bindCallback(callback);
    }

    /**
     * 获取当前绑定的回调接口
     */
    public RequestCallback getCallback() {
        if (callbackRef == null) {
            return null;
        }
        return callbackRef.get();
    }

    /**
     * 在Handler所在线程分发回调
     */
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg == null) return;
        RequestCallback callback = callbackRef.get();
        if (callback == null) return;
        switch (msg.what) {
            case 0:
                callback.onSuccess((Response) msg.obj);
                break;
            case -1:
                callback.onError2((Response) msg.obj);
                break;
        }
        // Any other what value skips both branches but still reaches onFinish.
        callback.onFinish((Response) msg.obj);
    }
}
