/*
 * Transforms the body bytes of a 200 reply after they are read and before they are delivered.
 */
package com.smart.p2p.superfile.request;

/**
 * 响应解码
 */
public interface ResponseDecoder {
    byte[] decode(byte[] input);
}
