package com.galtenor.kxqp.intercept;

/**
 * 拦截器：intercept 返回该拦截器的判定结果。
 */
public interface Interceptor<T> {

    T intercept(Chain chain);

    /**
     * The chain an interceptor runs in. Callers so far run a single interceptor and pass null.
     */
    interface Chain {
    }
}
