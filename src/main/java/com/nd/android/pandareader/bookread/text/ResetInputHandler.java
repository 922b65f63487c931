/*
 * Resets the reward input form whenever any message arrives; what is not examined. It empties and
 * unfocuses the custom coin field, then empties the message field and sets its hint. Focus moves
 * to edit_clearfocus and coin index 4 becomes the selection.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.nd.android.pandareader_rmjdmm.R;

final class ResetInputHandler
    extends Handler
{
    
    ResetInputHandler( ReadPanelController controller, String[] xtItems)
    {
        this.controller = controller;
        
        hints = xtItems;
    }

    public final void handleMessage(Message msg)
    {
        ((EditText)controller.writeRewardPanel.findViewById( R.id.editText_coin)).setText( "");
        ((EditText)controller.writeRewardPanel.findViewById( R.id.editText_coin)).clearFocus();
        final EditText xtEdit = ((EditText) controller.writeRewardPanel.findViewById( R.id.editText_content));
        // hints must hold at least five entries; index 4 matches selectedCoinIndex 4 set below, so
        // the hint and the selection agree.
        xtEdit.setHint( hints[4]);
            
        xtEdit.setText("");
        xtEdit.clearFocus();
        controller.writeRewardPanel.findViewById( R.id.edit_clearfocus).requestFocus();
            
        controller.selectedCoinIndex = 4;
        controller.updateCoinSelection();
    }
    
    private final ReadPanelController controller;
    private final String[] hints;
}
