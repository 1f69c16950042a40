package com.smart.p2p.superfile.request;

/**
 * Called on the ResponseHandler's thread: one of onSuccess or onError2, then onFinish, unless the
 * callback is unbound or cleared.
 */
public interface RequestCallback {
    /**
     * 请求成功回调
     *
     * @param response 服务器回传
     */
    void onSuccess(final Response response);

    /**
     * 请求失败回调
     *
     * @param response 服务器回传
     */
    void onError2(final Response response);

    /**
     * 请求完成回调
     *
     * @param response 服务器回传
     */
    void onFinish(final Response response);
}
