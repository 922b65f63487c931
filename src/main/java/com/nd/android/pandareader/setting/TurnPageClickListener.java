/*
 * Switches the turn-page mode: btn_turn_page_lr sets mode 1, and any other button sets mode 0. It
 * then resets the padding, refreshes the padding labels and tells the preview which direction
 * pages turn. The mode changes only once previewView exists. The four seek bars are then set to
 * the stored padding either way.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.SeekBar;

import com.nd.android.pandareader_rmjdmm.R;

final class TurnPageClickListener
    implements android.view.View.OnClickListener
{

    TurnPageClickListener(SettingTypeSet settingtypeset)
    {
        super();
        typeSet = settingtypeset;
    }
    final SettingTypeSet typeSet;
    @Override
    public final void onClick(View view)
    {

        // Only the id of the left-right button counts; every other view that uses this listener
        // means mode 0.
        boolean flag = false;
        flag = view.getId() == R.id.btn_turn_page_lr;
        if(typeSet.previewView != null)
        {
            if(flag)
                typeSet.settings.setTurnPageMode(1);
            else
                typeSet.settings.setTurnPageMode(0);
            // Padding is reset before the labels and bars are refreshed, so that all three show
            // the values for the new mode.
            typeSet.resetPadding();
            typeSet.refreshPaddingLabels();
            typeSet.previewView.setHorizontalTurn(flag);
            typeSet.previewView.invalidate();
        }
        ((SeekBar)typeSet.findViewById(R.id.seekbar_padding_top)).setProgress(typeSet.settings.getPaddingTop());
        ((SeekBar)typeSet.findViewById(R.id.seekbar_padding_bottom)).setProgress(typeSet.settings.getPaddingBottom());
        ((SeekBar)typeSet.findViewById(R.id.seekbar_padding_left)).setProgress(typeSet.settings.getPaddingLeft());
        ((SeekBar)typeSet.findViewById(R.id.seekbar_padding_right)).setProgress(typeSet.settings.getPaddingRight());
        return;
    }
}
