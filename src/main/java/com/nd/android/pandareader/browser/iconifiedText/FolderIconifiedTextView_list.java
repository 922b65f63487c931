/*
 * LinearLayout subclass whose one constructor is protected and passes a null Context to
 * LinearLayout.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.widget.LinearLayout;

public class FolderIconifiedTextView_list extends LinearLayout {
   protected FolderIconifiedTextView_list() {
      super(null);
   }
}
