/*
 * Copies each padding seek bar's new value into the shared settings of SettingTypeSet for its
 * side, writes the number into that side's label, and redraws the preview. The fromUser flag is
 * ignored, so changes made in code are handled the same way as drags. Touch start and stop do
 * nothing.
 */
package com.nd.android.pandareader.setting;

import android.widget.SeekBar;

import com.nd.android.pandareader_rmjdmm.R;

final class PaddingSeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    PaddingSeekBarListener(SettingTypeSet settingtypeset)
    {
        super();
        typeSet = settingtypeset;
    }
	final SettingTypeSet typeSet;
    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // A seek bar with any other id changes no setting, but it still triggers the preview
        // redraw below.
        switch (seekbar.getId()) {
        case R.id.seekbar_padding_top:
        	typeSet.settings.setPaddingTop(i);
        	typeSet.setPaddingLabel(R.id.label_padding_top, i);
			break;
        case R.id.seekbar_padding_bottom:
        	typeSet.settings.setPaddingBottom(i);
        	typeSet.setPaddingLabel(R.id.label_padding_bottom, i);
			break;
        case R.id.seekbar_padding_left:
        	typeSet.settings.setPaddingLeft(i);
        	typeSet.setPaddingLabel(R.id.label_padding_left, i);
			break;
        case R.id.seekbar_padding_right:
        	typeSet.settings.setPaddingRight(i);
        	typeSet.setPaddingLabel(R.id.label_padding_right, i);
			break;

		default:
			break;
		}

        // Before the preview exists, the new values are only stored and labelled.
        if(typeSet.previewView != null)
            typeSet.previewView.invalidate();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
