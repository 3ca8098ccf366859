/*
 * Callback contract: success receives an untyped result, failed a message string.
 */
package com.app.data;

/**
 * 请求回调
 */
public interface RequestListener {

    void success(Object data);

    void failed(String msg);
}
