/*
 * Lets a FileMatcher caller keep only those entries whose name ViewerActivity.isSupportedName
 * accepts. The stored activity is not needed for the check, because that check is static.
 */
package com.nd.android.pandareader.bookread.text;

import b.a.b.a.r;

import com.nd.android.pandareader.misc.filefilter.FileMatcher;

final class ArchiveEntryFilter
    implements FileMatcher
{
    final ViewerActivity activity;

    ArchiveEntryFilter(ViewerActivity viewerActivity)
    {
        activity = viewerActivity;
    }

    @Override
    public final boolean matches(r zipentry)
    {
        String name = zipentry.getName();
        ViewerActivity viewerActivity=activity;
        return ViewerActivity.isSupportedName(name);
    }
}
