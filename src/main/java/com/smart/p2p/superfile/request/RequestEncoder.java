/*
 * Transforms request body bytes before they are sent; the task calls it only when there is a body.
 */
package com.smart.p2p.superfile.request;

/**
 * 请求编码
 */
public interface RequestEncoder {
    byte[] encode(byte[] body);
}
