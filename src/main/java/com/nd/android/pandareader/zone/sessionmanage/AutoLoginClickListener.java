package com.nd.android.pandareader.zone.sessionmanage;

import android.view.View;

/**
 * Toggles the "log in automatically" box; its selected state is what LoginSubmitListener reads.
 */
final class AutoLoginClickListener
    implements View.OnClickListener
{
    final UserLoginActivity activity;

    AutoLoginClickListener(UserLoginActivity useractivity)
    {
        activity = useractivity;
    }

    @Override
    public final void onClick(View v)
    {
        v.setSelected(!v.isSelected());
    }
}
