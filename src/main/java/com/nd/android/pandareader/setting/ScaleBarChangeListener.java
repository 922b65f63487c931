/*
 * Applies the value picked on the indent, empty-lines or paragraph-distance scale bar to the
 * SettingManager instance, then redraws the preview if there is one. Position changes alone are
 * ignored.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.common.view.OnScaleChangeListener;
import com.nd.android.pandareader.common.view.ScaleBar;
import com.nd.android.pandareader.common.view.ScaleItem;
import com.nd.android.pandareader_rmjdmm.R;

final class ScaleBarChangeListener
    implements OnScaleChangeListener
{

    ScaleBarChangeListener(SettingTypeSet settingtypeset)
    {
        super();
        typeSet = settingtypeset;
    }
   final SettingTypeSet typeSet;
    @Override
    public final void onPositionChanged(int i)
    {
    }
    @Override
    public final  void onScaleChanged(ScaleBar scalebar, ScaleItem scaleitem)
    {

        int i = scalebar.getId();
        if(i == R.id.scale_indent)
        {
            // The item value is cast by bar: Integer for indent and empty lines, Float for
            // paragraph distance. Any other boxed type throws ClassCastException.
            SettingManager.getInstance().setIndent(((Integer)scaleitem.value).intValue());
        } else
        if(i == R.id.scale_empty)
        {
            SettingManager.getInstance().setEmptyLines(((Integer)scaleitem.value).intValue());
        } else
        if(i == R.id.scale_paragrah_distance)
        {
            SettingManager.getInstance().setParagraphDistance(((Float)scaleitem.value).floatValue());
        }
        // A bar with another id changes nothing, but it still redraws the preview.
        if(typeSet.previewView != null)
        {
            typeSet.previewView.invalidate();
            return;
        }
    }
}
