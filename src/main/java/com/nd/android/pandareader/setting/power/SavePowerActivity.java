/*
 * Screen for the power-saving settings. A check button holds the on/off state, and four option
 * rows open PowerDialogs-backed choices. The initial state comes from SettingManager's save-power
 * mode, where 1 means on, and it sets both whether the rows are enabled and their text color. The
 * title, the name label and the check button all share one SavePowerClickListener, which flips the
 * state later.
 */
package com.nd.android.pandareader.setting.power;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader.SuperViewerActivity;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

public class SavePowerActivity extends SuperViewerActivity {
	
	PowerDialogs modeController;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Must come before setContentView, because a window feature can't be requested after
	    // content is added.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.layout_save_power);
	    
	    modeController = new PowerDialogs(this, this);
	    
	    // Power saving counts as on only when the stored mode is exactly 1.
	    boolean chkValue = SettingManager.getInstance().getSavePowerMode() == 1;
	    
	    // The four option rows accept taps only while power saving is on; SavePowerClickListener
	    // toggles them later.
	    TextView savePowerMode = (TextView) findViewById(R.id.setDayNight);
	    savePowerMode.setEnabled(chkValue);
	    savePowerMode.setOnClickListener(new DayNightClickListener(this));
	    TextView adjustPower = (TextView) findViewById(R.id.setLowBattery);
	    adjustPower.setEnabled(chkValue);
	    adjustPower.setOnClickListener(new LowBatteryClickListener(this));
	    TextView waitTime = (TextView) findViewById(R.id.setWaitTime);
	    waitTime.setEnabled(chkValue);
	    waitTime.setOnClickListener(new WaitTimeClickListener(this));
	    TextView wirelessConnect = (TextView) findViewById(R.id.setWirelessConnect);
	    wirelessConnect.setEnabled(chkValue);
	    wirelessConnect.setOnClickListener(new WirelessConnectClickListener(this));
	    
	    // Turned into a wrap-content label carrying the screen title, which also toggles power
	    // saving when tapped.
	    TextView commonBack = (TextView) findViewById(R.id.name_label);
	    
	    ViewGroup.LayoutParams layoutParams = commonBack.getLayoutParams();
	    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
	    commonBack.setLayoutParams(layoutParams);

	    commonBack.setText(R.string.set_label_savePowerSet);
	    // clickListener is an instance field, so it is already set when onCreate runs.
	    commonBack.setOnClickListener(this.clickListener);

	    findViewById(R.id.save_power_title).setOnClickListener(this.clickListener);

	    // The button's selected state is the on/off value that SavePowerClickListener reads and
	    // flips.
	    Button saveModeCheckBox = (Button) findViewById(R.id.checkbox_save_power);
	    saveModeCheckBox.setSelected(chkValue);
	    saveModeCheckBox.setOnClickListener(this.clickListener);
        
	    TextView back = (TextView) findViewById(R.id.common_back);
	    back.setBackgroundResource(R.drawable.btn_topbar_back_selector);
	    back.setOnClickListener(new BackClickListener(this));

	    setLabelsEnabled(chkValue);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private View.OnClickListener clickListener = new SavePowerClickListener(this);
	
	/**
	 * Changes only the text color of the six labels (gray when off, black when on); enabling the
	 * rows is done separately.
	 */
	final void setLabelsEnabled(boolean enabled) {
		if (!enabled) {
			((TextView)findViewById(R.id.label_savePowerMode)).setTextColor(Color.GRAY);
			((TextView)findViewById(R.id.setDayNight)).setTextColor(Color.GRAY);
			((TextView)findViewById(R.id.setLowBattery)).setTextColor(Color.GRAY);
			((TextView)findViewById(R.id.label_adjustSavePower)).setTextColor(Color.GRAY);
			((TextView)findViewById(R.id.setWaitTime)).setTextColor(Color.GRAY);
			((TextView)findViewById(R.id.setWirelessConnect)).setTextColor(Color.GRAY);
		} else {
			((TextView)findViewById(R.id.label_savePowerMode)).setTextColor(Color.BLACK);
			((TextView)findViewById(R.id.setDayNight)).setTextColor(Color.BLACK);
			((TextView)findViewById(R.id.label_adjustSavePower)).setTextColor(Color.BLACK);
			((TextView)findViewById(R.id.setLowBattery)).setTextColor(Color.BLACK);
			((TextView)findViewById(R.id.setWaitTime)).setTextColor(Color.BLACK);
			((TextView)findViewById(R.id.setWirelessConnect)).setTextColor(Color.BLACK);
		}
	}

	@Override
    public void onSkinChanged(boolean isNightTheme) {
		super.onSkinChanged(isNightTheme);
	}

}
