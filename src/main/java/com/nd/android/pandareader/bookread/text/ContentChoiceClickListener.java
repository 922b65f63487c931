/*
 * Handles a tap on one entry of a fixed choice list in the reward form. It resets the custom coin
 * field, clears focus from both text fields and stores this listener's index as
 * controller.selectedCoinIndex before refreshing the selection. It then puts the matching entry
 * from choices into the message field as its hint, but only when that field holds no text.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader_rmjdmm.R;

/*package*/final class ContentChoiceClickListener
    implements View.OnClickListener
{
    ContentChoiceClickListener( ReadPanelController controller, int nIndex, String[] xtItems )
    {
        this.controller = controller;
        
        index = nIndex;
        
        choices = xtItems;
    }

    public final void onClick( View v )
    {
        {
            // Emptying the custom coin amount keeps a typed value from overriding the choice just
            // tapped.
            final EditText xtEdit = ((EditText) controller.writeRewardPanel.findViewById( R.id.editText_coin));
            xtEdit.setText( "");
            xtEdit.clearFocus();
        }
        
        {
            final EditText xtEdit = ((EditText) controller.writeRewardPanel.findViewById( R.id.editText_content));
            xtEdit.clearFocus();
        }
        
        // Moving focus to edit_clearfocus leaves neither text field with the cursor.
        controller.writeRewardPanel.findViewById( R.id.edit_clearfocus).requestFocus();
        
        controller.selectedCoinIndex = index;
        controller.updateCoinSelection();

        {
            final EditText xtEdit = ((EditText) controller.writeRewardPanel.findViewById( R.id.editText_content));
            // With an empty message field and index 1, choices[1] becomes the hint; any typed
            // message is kept unchanged. choices must cover every index passed in.
            if( TextUtils.isEmpty( xtEdit.getText().toString() ))
            {
                xtEdit.setText( "");
                xtEdit.setHint( choices[controller.selectedCoinIndex]);
            }
        }
    }

    private final ReadPanelController controller;
    private final int index;
    private final String[] choices;
}
