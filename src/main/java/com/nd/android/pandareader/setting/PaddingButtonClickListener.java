/*
 * Handles the eight padding plus and minus buttons. Each pair of buttons maps to the seek bar for
 * one side. That bar's progress moves one step and is clamped by SettingTypeSet.clampPadding
 * before it is written back. Only the seek bar is changed here; how the new value reaches the
 * settings depends on whatever listens to that bar.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.SeekBar;

import com.nd.android.pandareader_rmjdmm.R;

final class PaddingButtonClickListener
    implements android.view.View.OnClickListener
{
    PaddingButtonClickListener(SettingTypeSet settingtypeset)
    {
        super();
        typeSet = settingtypeset;
    }
    final SettingTypeSet typeSet;
    @Override
    public final void onClick(View view)
    {
        SeekBar seekbar = null;
        // A view id outside the eight buttons leaves seekbar null, so the click does nothing.
        switch(view.getId()) {
		case R.id.btn_padding_top_sub:
		case R.id.btn_padding_top_add:
			seekbar = (SeekBar)typeSet.findViewById(R.id.seekbar_padding_top);
			break;
		case R.id.btn_padding_bottom_sub:
		case R.id.btn_padding_bottom_add:	
			seekbar = (SeekBar)typeSet.findViewById(R.id.seekbar_padding_bottom);
			break;
		case R.id.btn_padding_left_sub:
		case R.id.btn_padding_left_add:
			seekbar = (SeekBar)typeSet.findViewById(R.id.seekbar_padding_left);
			break;
		case R.id.btn_padding_right_sub:
		case R.id.btn_padding_right_add:
			seekbar = (SeekBar)typeSet.findViewById(R.id.seekbar_padding_right);
			break;
		default:
			break;
		}
        if(seekbar != null)
        {
            int i = seekbar.getProgress();
            // The four _sub buttons decrease the progress and all other buttons increase it; for
            // example, progress 5 with btn_padding_top_sub gives 4, before clamping.
            if(view.getId() == R.id.btn_padding_top_sub || view.getId() == R.id.btn_padding_bottom_sub 
            || view.getId() == R.id.btn_padding_left_sub || view.getId() == R.id.btn_padding_right_sub)
                i--;
            else
                i++;
            seekbar.setProgress(SettingTypeSet.clampPadding(i));
        }
    }
}
