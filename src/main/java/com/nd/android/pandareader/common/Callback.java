/*
 * Task interface that CallbackStack stores and runs; CallbackStack ignores the returned value.
 */
package com.nd.android.pandareader.common;

public interface Callback {
    public abstract Object run();
}
