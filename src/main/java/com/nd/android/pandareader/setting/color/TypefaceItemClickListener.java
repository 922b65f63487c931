/*
 * Starts the payment flow for the font at the tapped position. Taps at positions beyond the loaded
 * list, such as the error and wifi footer rows, do nothing.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.nd.android.pandareader_rmjdmm.R;

final class TypefaceItemClickListener implements AdapterView.OnItemClickListener {
	TypefaceItemClickListener(TypefaceActivity activity) {
		this.activity = activity;
	}

	final TypefaceActivity activity;

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position < activity.typefaceList.size()){
			TypefaceEntity fontEntity = activity.typefaceList.get(position);
			((Button)view.findViewById(R.id.btn_typeface_install)).getVisibility();
			TypefaceActivity.startPayment(activity, fontEntity);

		}
	}

}
