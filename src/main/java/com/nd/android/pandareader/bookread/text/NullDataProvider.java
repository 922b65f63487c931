/*
 * Callback whose run returns null every time, for callers that need a Callback but no result.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.Callback;

/*package*/final class NullDataProvider
    implements Callback
{

    NullDataProvider( ReadPanelController controller )
    {
        this.controller = controller;
    }

    /* (non-Javadoc)
     * @see com.nd.android.pandareader.common.Callback#run()
     */
    @Override
    public final Object run()
    {
        return null;
    }

    private final ReadPanelController controller;
}
