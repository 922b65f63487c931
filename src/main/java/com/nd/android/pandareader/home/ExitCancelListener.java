/*
 * Handles the cancel button of the exit dialog built in Pandareader.onCreateDialog; its onClick
 * takes no action.
 */
package com.nd.android.pandareader.home;

import android.content.DialogInterface;

final class ExitCancelListener  implements DialogInterface.OnClickListener {
	
	final Pandareader owner;	
	
	ExitCancelListener(Pandareader owner) {	    
	    this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
	}
}
