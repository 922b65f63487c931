/*
 * On click, closes the typesetting settings activity by calling finish on the SettingTypeSet it
 * was built with.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

final class FinishClickListener
    implements android.view.View.OnClickListener
{
    FinishClickListener(SettingTypeSet settingtypeset)
    {
        super();
        typeSet = settingtypeset;
    }
    final SettingTypeSet typeSet;
    @Override
    public final void onClick(View view)
    {
    typeSet.finish();
    }
}
