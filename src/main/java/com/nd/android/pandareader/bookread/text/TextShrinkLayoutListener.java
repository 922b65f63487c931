/*
 * Acts as a one-shot layout listener for a TextView. After the first layout pass it unregisters
 * itself. If the text wrapped onto more than one line, it drops the size to 12 sp. When the right
 * flag is set, it also applies the given right margin and asks the parent to lay out again.
 */
package com.nd.android.pandareader.bookread.text;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

final class TextShrinkLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener
{
	TextShrinkLayoutListener( ReadPanelController controller, TextView textView, boolean b, int nRightMargin )
    {
        this.controller = controller;
        
        this.textView = textView;
        this.right = b;
        this.rightMargin = nRightMargin;
    }

	/* (non-Javadoc)
	 * @see android.view.ViewTreeObserver.OnGlobalLayoutListener.onGlobalLayout
	 */
	public final void onGlobalLayout()
	{
		// The listener is removed first, so the size change does not trigger this callback again
		// on the next layout pass.
		textView.getViewTreeObserver().removeGlobalOnLayoutListener( this );

		if ( textView.getLineCount() > 1 )
		{
			textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );
			if ( right )
			{
				( (LinearLayout.LayoutParams) textView.getLayoutParams() ).rightMargin = rightMargin;
				// The layout params are cast to LinearLayout.LayoutParams, so the view must sit in
				// a LinearLayout; a parent layout request makes the new margin take effect.
				textView.getParent().requestLayout();
			}
		}
	}
	
	private final ReadPanelController controller;
	private final TextView textView;
	private final boolean right;
	private final int rightMargin;
}
