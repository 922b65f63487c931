package com.nd.android.pandareader.zone.personal;

import com.nd.netprotocol.BaseNdData;

/**
 * Told by MetaDetailRetractor how a pull of the user-centre data ended: the data that came back,
 * or the error code. The request id and the flag given with the pull come back unchanged, so a
 * listener can tell its requests apart.
 */
public interface OnRetractListener {
    void onPulled(int requestId, BaseNdData data, PullFlag flag);

    void onError(int requestId, int errorCode, PullFlag flag);

    /**
     * What a caller attaches to a pull to recognise its answer (FavoriteFlag carries the
     * favourite tab's resource type).
     */
    class PullFlag {
    }
}
