/*
 * Builds the power-setting dialogs and prefills each one from the SavePower object obtained in the
 * constructor. Each create method reads the stored values into spinners, seek bars or choice
 * items, then attaches listener objects. Every listener is handed this instance, so it can reach
 * the package-visible savePower and activity fields; WirelessClickListener uses both. The static
 * screenWaitIndex is reset from the stored timeout index whenever the screen-wait dialog is built,
 * and that one value is shared by every PowerDialogs.
 */
package com.nd.android.pandareader.setting.power;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.nd.android.pandareader.common.view.SeekBarHelper;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_rmjdmm.R;

public final class PowerDialogs
{
    /**
     * Static, so every PowerDialogs shares one value; createScreenWaitDialog overwrites it with
     * the stored timeout index each time it builds the dialog.
     */
    static int screenWaitIndex = 0;
    private Context context;
    /**
     * Package-visible so listeners in this package can act on it: WirelessClickListener passes its
     * base context to setWifi and shows its toast on it.
     */
    Activity activity;
    SavePower savePower;

    public PowerDialogs(Context paramContext, Activity paramActivity)
    {
        this.context = paramContext;
        this.activity = paramActivity;
        this.savePower = SavePower.getInstance();
    }

    // Stores the four values picked in the day/night dialog and saves them.
    void saveDayNightHours(int[] paramArrayOfInt)
    {
        // The array order is day start, day end, night start, night end. A two-element array sets
        // the two day hours, then throws on index 2, so save is never reached.
        this.savePower.setDayStartHour(paramArrayOfInt[0]);
        this.savePower.setDayEndHour(paramArrayOfInt[1]);
        this.savePower.setNightStartHour(paramArrayOfInt[2]);
        this.savePower.setNightEndHour(paramArrayOfInt[3]);
        this.savePower.save();
    }

    // Applies the screen brightness that belongs to the current light mode.
    void applyModeBrightness()
    {
        // Mode 0 picks the day level, mode 1 the night level and MODE_POWER_SAVE the power-save
        // level; any other mode leaves the activity brightness unchanged.
        if (this.savePower.getMode() == 0)
        {
            SavePower.setActivityLight(this.activity, this.savePower.getDayScreenLight());
        }
        else if (1 == this.savePower.getMode())
        {
            SavePower.setActivityLight(this.activity, this.savePower.getNightScreenLight());
        }
        else if (SavePower.MODE_POWER_SAVE == this.savePower.getMode())
        {
            SavePower.setActivityLight(this.activity, this.savePower.getPowerSaveLight());
        }
    }

    public final Dialog createDayNightDialog()
    {
        DialogBuilder localDialogBuilder2 = new DialogBuilder(this.context);
        localDialogBuilder2.setTitle(R.string.set_label_dayNight);
        View localView = LayoutInflater.from(this.context).inflate(R.layout.view_daynight, null);
        Spinner localSpinner1 = (Spinner)localView.findViewById(R.id.dayStartHour);
        ((ArrayAdapter)localSpinner1.getAdapter()).setDropDownViewResource(android.R.layout.select_dialog_multichoice);
        // The stored hour is used directly as the spinner position, so adapter position n must
        // stand for hour n.
        localSpinner1.setSelection(this.savePower.getDayStartHour());
        Spinner localSpinner2 = (Spinner)localView.findViewById(R.id.dayEndHour);
        ((ArrayAdapter)localSpinner2.getAdapter()).setDropDownViewResource(android.R.layout.select_dialog_multichoice);
        localSpinner2.setSelection(this.savePower.getDayEndHour());
        TextView localTextView1 = (TextView)localView.findViewById(R.id.setDayLightTextView);
        SeekBar localSeekBar1 = (SeekBar)localView.findViewById(R.id.setDaySeekBar);
        localSeekBar1.setProgress(this.savePower.getDayScreenLight());
        // The label reads value over maximum: a stored day light of 120 on a bar whose max is 255
        // shows 120/255.
        localTextView1.setText(this.savePower.getDayScreenLight() + "/" + localSeekBar1.getMax());
        DaySeekBarListener localDaySeekBarListener = new DaySeekBarListener(this, localTextView1);
        SeekBarHelper.setup(localSeekBar1);
        localSeekBar1.setOnSeekBarChangeListener(localDaySeekBarListener);
        Spinner localSpinner3 = (Spinner)localView.findViewById(R.id.nightStartHour);
        ((ArrayAdapter)localSpinner3.getAdapter()).setDropDownViewResource(android.R.layout.select_dialog_multichoice);
        localSpinner3.setSelection(this.savePower.getNightStartHour());
        Spinner localSpinner4 = (Spinner)localView.findViewById(R.id.nightEndHour);
        ((ArrayAdapter)localSpinner4.getAdapter()).setDropDownViewResource(android.R.layout.select_dialog_multichoice);
        localSpinner4.setSelection(this.savePower.getNightEndHour());
        TextView localTextView2 = (TextView)localView.findViewById(R.id.setNightLightTextView);
        SeekBar localSeekBar2 = (SeekBar)localView.findViewById(R.id.setNightSeekBar);
        localSeekBar2.setProgress(this.savePower.getNightScreenLight());
        localTextView2.setText(this.savePower.getNightScreenLight() + "/" + localSeekBar2.getMax());
        // The night bar gets its own listener instance, bound to the night label rather than the
        // day one.
        DaySeekBarListener localNightSeekBarListener = new DaySeekBarListener(this, localTextView2);
        SeekBarHelper.setup(localSeekBar2);
        localSeekBar2.setOnSeekBarChangeListener(localNightSeekBarListener);
        localDialogBuilder2.setView(localView);
        // Nothing is saved by this method; the confirm listener is given the four spinners and
        // both bars themselves, not values read from them.
        localDialogBuilder2.setPositiveButton(R.string.common_button_confirm, new DayNightConfirmListener(this, localSpinner1, localSpinner2, localSeekBar1, localSpinner3, localSpinner4, localSeekBar2));
        localDialogBuilder2.setNegativeButton(R.string.common_button_cancel, new DayNightCancelListener(this));
        return localDialogBuilder2.create();
    }

    public final void showNightTimeError()
    {
        // Shown at once rather than returned; its only button reuses the screen-wait cancel
        // listener.
        new DialogBuilder(this.context).setTitle(R.string.set_label_screenWait).setMessage(R.string.set_label_nightTimeError).setPositiveButton(R.string.common_button_confirm, new ScreenWaitCancelListener(this)).show();
    }

    public final Dialog createScreenWaitDialog()
    {
        // Resets the shared static index to the stored choice on every build, which discards any
        // value left by an earlier screen-wait dialog.
        screenWaitIndex = this.savePower.getScreenTimeoutIndex();
        DialogBuilder localDialogBuilder2 = new DialogBuilder(this.context);
        localDialogBuilder2.setTitle(R.string.set_label_screenWait);
        localDialogBuilder2.setSingleChoiceItems(R.array.set_select_screenwait_items, this.savePower.getScreenTimeoutIndex(), new ScreenWaitItemListener(this));
        localDialogBuilder2.setPositiveButton(R.string.common_button_confirm, new ScreenWaitConfirmListener(this));
        localDialogBuilder2.setNegativeButton(R.string.common_button_cancel, new ScreenWaitCancelListener(this));
        return localDialogBuilder2.create();
    }

    public final Dialog createLowBatteryDialog()
    {
        DialogBuilder localDialogBuilder2 = new DialogBuilder(this.context);
        LinearLayout localLinearLayout = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.view_screen_light, null);
        TextView localTextView = (TextView)localLinearLayout.findViewById(R.id.progressValue);
        SeekBar localSeekBar = (SeekBar)localLinearLayout.findViewById(R.id.seekBar);
        localDialogBuilder2.setTitle(R.string.set_label_lowBattery);
        // The label shows the stored power-save level over the bar's maximum, in the same form as
        // the day and night labels.
        localTextView.setText(this.savePower.getPowerSaveLight() + "/" + localSeekBar.getMax());
        localSeekBar.setProgress(this.savePower.getPowerSaveLight());
        DaySeekBarListener localLowBatterySeekBarListener = new DaySeekBarListener(this, localTextView);
        SeekBarHelper.setup(localSeekBar);
        localSeekBar.setOnSeekBarChangeListener(localLowBatterySeekBarListener);
        localDialogBuilder2.setView(localLinearLayout);
        localDialogBuilder2.setPositiveButton(R.string.common_button_confirm, new LowBatteryConfirmListener(this, localSeekBar));
        // Cancel reuses the day/night cancel listener rather than a listener of its own.
        localDialogBuilder2.setNegativeButton(R.string.common_button_cancel, new DayNightCancelListener(this));
        return localDialogBuilder2.create();
    }

    public final Dialog createWirelessDialog()
    {
        // A one-element array serves as a shared mutable flag: the item listener and
        // WirelessClickListener both hold this same array, so a change made through one is visible
        // to the other at index 0.
        boolean[] arrayOfBoolean = new boolean[1];
        arrayOfBoolean[0] = this.savePower.isWifiEnabled2();
        DialogBuilder localDialogBuilder2 = new DialogBuilder(this.context);
        localDialogBuilder2.setTitle(R.string.set_label_wirelessConnect);
        localDialogBuilder2.setMultiChoiceItems(arrayOfBoolean, new WirelessItemListener(this, arrayOfBoolean));
        localDialogBuilder2.setPositiveButton(R.string.common_button_confirm, new WirelessClickListener(this, arrayOfBoolean));
        localDialogBuilder2.setNegativeButton(R.string.common_button_cancel, new ScreenWaitCancelListener(this));
        return localDialogBuilder2.create();
    }
}
