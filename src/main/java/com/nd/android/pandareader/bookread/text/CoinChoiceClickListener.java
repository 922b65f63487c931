/*
 * Reacts to a tap on one preset coin choice in the reward form. It empties and unfocuses the
 * custom coin field and moves focus to a placeholder view. It then stores this listener's index as
 * the controller's selection and refreshes the selection display. Finally, it shows the matching
 * prompt as the hint of an empty message field.
 */
package com.nd.android.pandareader.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader_rmjdmm.R;

/*package*/final class CoinChoiceClickListener
    implements View.OnClickListener
{
    CoinChoiceClickListener( ReadPanelController controller, int nIndex, String[] xtItems)
    {
        this.controller = controller;
        
        index = nIndex;
        this.choices = xtItems;
    }

    public final void onClick( View v )
    {
        {
            // The typed custom amount is cleared so it cannot compete with the preset choice just
            // tapped.
            final EditText xtEdit = ((EditText) controller.writeRewardPanel.findViewById( R.id.editText_coin));
            xtEdit.setText( "");
            xtEdit.clearFocus();
        }
        
        {
            final EditText xtEdit = ((EditText) controller.writeRewardPanel.findViewById( R.id.editText_content));
            xtEdit.clearFocus();
        }
        
        // Focus is parked on edit_clearfocus so neither text field keeps the cursor after the
        // choice.
        controller.writeRewardPanel.findViewById( R.id.edit_clearfocus).requestFocus();
        
        controller.selectedCoinIndex = index;
        controller.updateCoinSelection();
        
        {
            final EditText xtEdit = ((EditText) controller.writeRewardPanel.findViewById( R.id.editText_content));
            // The hint changes only while the message field is empty; for example, tapping index 2
            // on an empty field shows choices[2] as hint, while typed text is left alone. choices
            // needs an entry for every index the listener is built with.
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
