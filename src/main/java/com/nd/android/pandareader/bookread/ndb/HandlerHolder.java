package com.nd.android.pandareader.bookread.ndb;

import android.os.Handler;

/**
 * The handler of the comic reader in front, through which the shared sensor listener reaches it;
 * null while no reader is resumed.
 */
final class HandlerHolder {
    volatile Handler handler;
}
