package com.nd.android.pandareader.zone.personal;

import com.nd.netprotocol.BaseNdData;

/**
 * Told by MetaDetailRetractor how a pull of the user-centre data ended: the data that came back,
 * or the error code. The request id and the flag given with the pull come back unchanged, so a
 * listener can tell its requests apart.
 */
public interface OnRetractListener {
    /** A listener that takes a tag of any kind hears this as TASK_ID_PULL_SUCCESS. */
    default void onPulled(int requestId, BaseNdData data, PullFlag flag) {
        onPulled(MetaDetailRetractor.TASK_ID_PULL_SUCCESS, data, (Object) flag);
    }

    /** A listener that takes a tag of any kind hears this as TASK_ID_PULL_FAILURE. */
    default void onError(int requestId, int errorCode, PullFlag flag) {
        onPulled(MetaDetailRetractor.TASK_ID_PULL_FAILURE, null, (Object) flag);
    }

    /**
     * The answer by task id (MetaDetailRetractor.TASK_ID_*), with the tag given with the request:
     * for the listeners that take a tag of any kind.
     */
    default void onPulled(int taskId, BaseNdData data, Object tag) {
    }

    /**
     * What a caller attaches to a pull to recognise its answer (FavoriteFlag carries the
     * favourite tab's resource type).
     */
    class PullFlag {
    }
}
