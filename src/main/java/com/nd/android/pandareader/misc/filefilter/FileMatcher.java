/*
 * Declares a single test that accepts or rejects one item.
 */
package com.nd.android.pandareader.misc.filefilter;

import b.a.b.a.r;

public interface FileMatcher {
    boolean matches(r item);
}
