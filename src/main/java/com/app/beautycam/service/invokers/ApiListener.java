/*
 * Callback that receives an invoker's parsed data, its error, or both.
 */
package com.app.beautycam.service.invokers;

public interface ApiListener<T> {
    void onDataLoad(T result, Throwable e);
}
