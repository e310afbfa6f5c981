/*
 * Callback contract: implementers receive an untyped result object when an error is handled.
 */
package com.tortavan.etaoke.net;

/**
 * errorHandle 错误回调
 *
 */
public interface ErrorCallBack
{
    void errorHandle(Object result);
}
