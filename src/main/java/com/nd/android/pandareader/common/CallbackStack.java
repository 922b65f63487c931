/*
 * Process-wide registry of Callback tasks: unnamed ones sit on a last-in-first-out stack and named
 * ones in a map keyed by string. A named callback runs once and is then removed, and an empty key
 * always means the top of the stack. Both run methods ignore what run returns and return null.
 */
package com.nd.android.pandareader.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Stack;

public class CallbackStack {
    private Stack callbackStack;
    private static CallbackStack instance;
    private HashMap namedCallbacks;

    private CallbackStack() {
        this.callbackStack = new Stack();
        this.namedCallbacks = new HashMap();
    }

    public static CallbackStack getInstance() {
        if (instance == null) {
            synchronized (CallbackStack.class) {
                if (instance == null) {
                    instance = new CallbackStack();
                }
            }
        }
        return instance;
    }

    public final Object runNamedCallback(String key) {
        if (TextUtils.isEmpty(key)) {
            this.runTopCallback();
        } else {
            Callback callback = (Callback) this.namedCallbacks.get(key);
            if (callback != null) {
                callback.run();
                // Removal comes after running, so each registration runs at most once; if run
                // throws, the callback stays registered.
                this.namedCallbacks.remove(key);
            }
        }
        return null;
    }

    public final void pushCallback(Callback callback) {
        if (callback != null) {
            this.callbackStack.push(callback);
        }
    }

    /**
     * A repeated key replaces the callback registered earlier under it.
     */
    public final void registerCallback(String key, Callback callback) {
        if (TextUtils.isEmpty(key)) {
            this.callbackStack.push(callback);
        } else {
            this.namedCallbacks.put(key, callback);
        }
    }

    /**
     * The callback is removed only after run returns, so an exception from run leaves it on the
     * stack.
     */
    public final Object runTopCallback() {
        if (this.callbackStack.size() > 0) {
            // The index is taken before run, so callbacks pushed during run sit above it, and
            // removal targets the original slot only if the same callback is still there. Example:
            // stack [A]; A pushes B, giving [A, B]; slot 0 still holds A, so A is removed, leaving
            // [B].
            int index = this.callbackStack.size() - 1;
            Callback callback = (Callback) this.callbackStack.peek();
            if (callback != null) {
                callback.run();
                if (index < this.callbackStack.size() && this.callbackStack.elementAt(index) == callback) {
                    this.callbackStack.removeElementAt(index);
                }
            }
        }
        return null;
    }
}
