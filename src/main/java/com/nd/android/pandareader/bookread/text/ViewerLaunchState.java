/*
 * Holds the values a viewer launch was created with: the CompressFileHolder, the Intent and two
 * flags, each returned unchanged by its getter. The only constructor first resets every field and
 * then assigns the arguments. There are no setters, so isReady is true for every instance and the
 * other getters return exactly what was passed in.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;

final class ViewerLaunchState
{
    final ViewerActivity activity;
    private boolean primaryFlag;
    private boolean byNameFlag;
    private CompressFileHolder fileHolder;
    private Intent intent;
    private boolean ready;
    
    public ViewerLaunchState(ViewerActivity viewerActivity, CompressFileHolder compressfileholder, Intent intent1, boolean primary, boolean bynameFlag)
    {
        activity = viewerActivity;
        fileHolder = null;
        ready = false;
        intent = null;
        primaryFlag = false;
        byNameFlag = false;
        fileHolder=compressfileholder;
        ready=true;
        intent=intent1;
        primaryFlag=primary;
        byNameFlag=bynameFlag;
    }

    public final CompressFileHolder getFileHolder()
    {
        return fileHolder;
    }

    public final boolean isReady()
    {
        return ready;
    }

    public final Intent getIntent()
    {
        return intent;
    }

    public final boolean isPrimaryFlag()
    {
        return primaryFlag;
    }

    public final boolean isByNameFlag()
    {
        return byNameFlag;
    }
}
