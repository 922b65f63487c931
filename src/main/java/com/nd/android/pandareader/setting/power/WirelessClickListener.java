/*
 * Handles confirm on the wireless dialog. It asks SavePower to switch Wi-Fi to the state at index
 * 0 of the shared array and shows a long device-busy toast if setWifi returns false. It then saves
 * SavePower in every case: success, refusal or an exception.
 */
package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;
import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;

final class WirelessClickListener
  implements DialogInterface.OnClickListener
{
  final PowerDialogs dialogs;
  private final boolean[] wirelessState;

  WirelessClickListener(PowerDialogs paramPowerDialogs, boolean[] paramArrayOfBoolean)
  {
    this.dialogs = paramPowerDialogs;
    this.wirelessState = paramArrayOfBoolean;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    try
    {
      boolean bool = this.dialogs.savePower.setWifi(this.dialogs.activity.getBaseContext(), this.wirelessState[0]);
      if (!bool)
      {
        Toast.makeText(this.dialogs.activity, this.dialogs.activity.getString(R.string.set_device_busy), Toast.LENGTH_LONG).show();
      }
    }
    catch (Exception localException)
    {
      // Exceptions from setWifi are only printed, so the save below still runs.
      localException.printStackTrace();
    }
    this.dialogs.savePower.save();
  }
}
