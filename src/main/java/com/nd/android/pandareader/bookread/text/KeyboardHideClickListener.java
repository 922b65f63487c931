/*
 * On click, hides the soft keyboard for the given EditText and moves focus to the given ImageView
 * so the text field no longer holds it. It then asks the reward panel to lay out again after the
 * keyboard is gone.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nd.android.pandareader.misc.AppUtils;

/*package*/final class KeyboardHideClickListener
    implements View.OnClickListener
{
    KeyboardHideClickListener( ReadPanelController controller, EditText xtEdit, ImageView xtFocus)
    {
        this.controller = controller;
        
        editText = xtEdit;
        imageView = xtFocus;
    }

    public final void onClick( View v )
    {
        AppUtils.hideSoftInput(editText);
        imageView.requestFocus();
        imageView.setFocusableInTouchMode( true);
        controller.writeRewardPanel.requestLayout();
    }
    
    private final ReadPanelController controller;
    private final EditText editText;
    private final ImageView imageView;
}
