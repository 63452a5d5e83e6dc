/*
 * A no-argument continuation that returns nothing and carries no result.
 */
package com.selrivio.sdk.callback;

/**
 * A call with no arguments, made when a step the SDK waited for is done.
 */
public interface CommonCallback {
    void call();
}
