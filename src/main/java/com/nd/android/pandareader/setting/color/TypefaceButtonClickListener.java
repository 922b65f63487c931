/*
 * Handles the install and use buttons on a font row, each of which carries its TypefaceEntity as
 * the view tag. Install always starts payment. Use compares the font's file name with the current
 * font setting.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;

import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

final class TypefaceButtonClickListener implements View.OnClickListener {
	TypefaceButtonClickListener(TypefaceActivity activity) {
		this.activity = activity;
	}

	final TypefaceActivity activity;

	@Override
	public final void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_typeface_install:
				TypefaceEntity entity = (TypefaceEntity) view.getTag();
				TypefaceActivity.startPayment(activity, entity);
				break;
			case R.id.btn_typeface_use:
				TypefaceEntity tag = (TypefaceEntity) view.getTag();
				// If the font is already in use, the button is swapped for the used panel and no
				// payment starts. Otherwise the button stays visible and payment starts.
				if(tag.getDownloadUrl().equals(SettingManager.getInstance().getFontName())){
					view.setVisibility(View.GONE);
					((View)view.getParent()).findViewById(R.id.panel_used).setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.VISIBLE);
					((View)view.getParent()).findViewById(R.id.panel_used).setVisibility(View.GONE);
					TypefaceActivity.startPayment(activity, tag);
				}
				break;
		}
		
	}

}
