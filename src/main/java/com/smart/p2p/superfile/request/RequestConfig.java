/*
 * Global settings read by the request classes: the logging switch, the pending-request limit, and
 * the shared cached thread pool that request tasks are submitted to.
 */
package com.smart.p2p.superfile.request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求全局配置
 */
public final class RequestConfig {
    public static boolean enableLog = true;
    public static int maxRequests = 500;
    public final static ExecutorService executor = Executors.newCachedThreadPool();
}
