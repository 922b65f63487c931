/*
 * Opens an options dialog for the tapped scheme row and stores it on the manager, so
 * SchemeOptionListener can dismiss it after acting on that row.
 */
package com.nd.android.pandareader.setting.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader_rmjdmm.R;

final class SchemeItemClickListener
  implements AdapterView.OnItemClickListener
{
  final SchemeManager manager;

  SchemeItemClickListener(SchemeManager paramSchemeManager)
  {
    this.manager = paramSchemeManager;
  }

  @Override
  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.manager);
    // -1 leaves every option unchecked. The row position, not the row id, is the index that
    // SchemeOptionListener later uses in the scheme arrays.
    localBuilder.setTitle(R.string.save_setting_scheme).setSingleChoiceItems(R.array.scheme_operation, -1, new SchemeOptionListener(this, paramInt));
    this.manager.optionsDialog = localBuilder.create();
    this.manager.optionsDialog.show();
  }
}
