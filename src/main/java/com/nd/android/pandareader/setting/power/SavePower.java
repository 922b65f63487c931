/*
 * Holds the power-saving settings: day and night hour ranges, their screen brightness, the screen
 * timeout index, and the radio toggles, all persisted under the "myPowerSetParams" preferences.
 * One lazily created instance is loaded from preferences, and restoreSystemLight drops it so the
 * next getInstance reloads. A static ModeSet snapshots the system brightness, timeout, bluetooth
 * and wifi state the first time it is needed, and restoreSystemLight puts those values back. The
 * mode field (0 day, 1 night, 2 default, 3 manual) is worked out from the current hour, and
 * scheduleModeSwitch queues message 1120 for the next range boundary.
 */
package com.nd.android.pandareader.setting.power;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.BrightnessController;
import com.nd.android.pandareader.setting.ModeSet;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.Calendar;
import java.util.Date;

public class SavePower
  implements Parcelable
{
    public static int MODE_OFF = 0;
    public static int MODE_ON = 1;
    /** Light mode 3 (manual), whose brightness is the power-save light. */
    public static final int MODE_POWER_SAVE = 3;
    /**
     * Index i holds the preference key for the i-th field. The constructor and save() use the same
     * indices, so their order has to stay in step.
     */
    private static String[] prefKeys = {"p0", "p1", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9", "p10", "p11", "p12"};
    private static Object lock = new Object();
    /**
     * Reset to null by restoreSystemLight. Changes that were not passed to save() are then lost on
     * the next getInstance.
     */
    static SavePower instance = null;
    
    /**
     * 0 means the system timeout has not been read yet, 1 means a read succeeded, and -1 means a
     * read failed. setScreenTimeout writes only in state 1.
     */
    private static int systemTimeoutState = 0;
    private static boolean timeoutChanged;
    
    private int dayStartHour = 8;
    private int dayEndHour = 18;
    private int dayScreenLight = 63;
    private int nightStartHour = 18;
    private int nightEndHour = 8;
    private int nightScreenLight = 96;
    private int powerSaveLight = 56;
    private int defaultLight = 56;
    private int screenTimeoutIndex = 1;
    private boolean savePowerEnabled = false;
    private boolean wifiEnabled = true;
    private boolean gpsEnabled = false;
    private boolean bluetoothEnabled = false;
    
    /**
     * Timeouts in milliseconds, picked by screenTimeoutIndex, so the default index 1 is 60000 ms
     * (one minute). The last value is also what setScreenTimeout writes for -1.
     */
    private int[] screenTimeoutValues = { 30000, 60000, 120000, 600000, 60000000 };
    
    private int brightnessMode = 0;

    /**
     * 0 is day, 1 is night, 2 is default and 3 is manual, as applyCurrentMode reads them.
     */
    private int mode = 2;
    /**
     * applyCurrentMode does nothing while mode equals this value.
     */
    private int defaultMode = 2;

    public int describeContents() { return 0; }

    /**
     * Only the four hours and the two day/night lights are written. A SavePower read back from the
     * parcel keeps the field defaults for everything else, such as a powerSaveLight of 56 and a
     * timeout index of 1.
     */
    public void writeToParcel(Parcel dest, int arg1) {
      Bundle bundle = new Bundle();
      bundle.putInt("dayStartHour", this.dayStartHour);
      bundle.putInt("dayEndHour", this.dayEndHour);
      bundle.putInt("nightStartHour", this.nightStartHour);
      bundle.putInt("nightEndHour", this.nightEndHour);
      bundle.putInt("dayScreenLight", this.dayScreenLight);
      bundle.putInt("nightScreenLight", this.nightScreenLight);
      dest.writeBundle(bundle);
   }

    public static final Parcelable.Creator CREATOR = new SavePowerCreator();
    private static ModeSet modeSet;

    /**
     * Needs ApplicationInit.appContext to be set already. Missing keys fall back to the same
     * defaults as the field initializers.
     */
    private SavePower() {
    	Logger.info("init");
        SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences("myPowerSetParams", Activity.MODE_PRIVATE);
        this.dayStartHour = prefs.getInt(prefKeys[0], 8);
        this.dayEndHour = prefs.getInt(prefKeys[1], 18);
        this.dayScreenLight = prefs.getInt(prefKeys[2], 63);
        this.nightStartHour = prefs.getInt(prefKeys[3], 18);
        this.nightEndHour = prefs.getInt(prefKeys[4], 8);
        this.nightScreenLight = prefs.getInt(prefKeys[5], 96);
        this.powerSaveLight = prefs.getInt(prefKeys[6], 56);
        this.defaultLight = prefs.getInt(prefKeys[7], 56);
        this.screenTimeoutIndex = prefs.getInt(prefKeys[8], 1);
        this.savePowerEnabled = prefs.getBoolean(prefKeys[9], false);
        this.wifiEnabled = prefs.getBoolean(prefKeys[10], true);
        this.gpsEnabled = prefs.getBoolean(prefKeys[11], false);
        this.bluetoothEnabled = prefs.getBoolean(prefKeys[12], false);
    }
 
    private SavePower(Parcel parcel) {
        Bundle bundle = parcel.readBundle();

        this.dayStartHour = bundle.getInt("dayStartHour");
        this.dayEndHour = bundle.getInt("dayEndHour");
        this.nightStartHour = bundle.getInt("nightStartHour");
        this.nightEndHour = bundle.getInt("nightEndHour");
        this.dayScreenLight = bundle.getInt("dayScreenLight");
        this.nightScreenLight = bundle.getInt("nightScreenLight");
    }

    /**
     * Package-level route into the private parcel constructor; the byte argument is ignored.
     */
    SavePower(Parcel parcel, byte ignored) {
        this(parcel);
    }
    
  /**
   * After one failed read it returns 60000 without trying again. A successful read sets state 1,
   * which is what allows setScreenTimeout to write.
   */
  public static int getSystemScreenTimeout(Context c)
  {
    if (systemTimeoutState == -1) {
      return 60000;
    }
    try {
		int timeout = Settings.System.getInt(c.getContentResolver(), "screen_off_timeout");
		systemTimeoutState = 1;
		Logger.debug("$$  *** obtain system timeout: " + timeout + " ***");
		return timeout;
	} catch (Exception e) {
		systemTimeoutState = -1;
		Logger.error("$$  *** cann't obtain system time out!!! ***");
		Logger.error(e);
		return 60000;
	}
  }

  /**
   * Lazily creates the single instance under lock, so concurrent first calls build it once.
   */
  public static SavePower getInstance()
  {
	  synchronized (lock) {
	      if (instance == null) {
	          instance = new SavePower();
	      }
	  }
	  return instance;
  }
  
  /**
   * Restores the system values captured in the ModeSet snapshot: brightness always, and the
   * timeout only when resetTimeout is true.
   */
  public static void restoreSystemLight(Activity activity, boolean resetTimeout)
  {
      Logger.debug("$$  restoreSystemLightValue:" + getModeSet().getScreenLight());
      BrightnessController.setThemedWindowBrightness(activity, getModeSet().getScreenLight());

      if (resetTimeout) {
          setScreenTimeout(ApplicationInit.appContext, getModeSet().getScreenWait());
      }
      // bluetooth and location values are read but not applied
      getModeSet().isBtEnabled();
      // setWifiEnabled can only switch wifi off, so a true snapshot leaves the radio untouched.
      setWifiEnabled(ApplicationInit.appContext, getModeSet().isWifiEnabled());
      getModeSet().isLocByGps();
      getModeSet().isLocByNet();

      instance = null;
  }

  public static void setModeSet(ModeSet modeSet) {
	  SavePower.modeSet = modeSet;
  }

  /**
   * Handles ranges that wrap past midnight. For 8..18, hour 12 is inside and 18 is not. For 18..8,
   * hours 23 and 7 are inside and 12 is not. When start equals end every hour counts as inside.
   */
  private static boolean isHourInRange(int start, int end, int hour) {
	    if (end > start) {
	      return (hour >= start) && (hour < end);
	    }
	    return (hour >= start) || (hour < end);
	  }

  /**
   * Returns -1 when the system setting can't be read.
   */
  private static int getSystemBrightness(Context c) {
    int value = -1;
    try {
      value = Settings.System.getInt(c.getContentResolver(), "screen_brightness");
    } catch (Exception e) {
      Logger.error(e); }
    return value;
  }

	/**
	 * Drops any queued switch and applies the current mode at once, but only when a handler
	 * exists.
	 */
	public static void cancelPendingSwitch(Activity activity) {
		if (handler != null) {
			if (handler.hasMessages(1120)) {
				handler.removeMessages(1120);
			}
			getInstance().applyCurrentMode(activity);
		}
	}
	/**
	 * Queues message 1120 for the screen at the next hour where the day or night range begins or
	 * ends, in place of one queued before; null only drops the queued one.
	 */
	public static void scheduleModeSwitch(Activity activity) {
		handler.removeMessages(1120);
		if (activity == null) {
			return;
		}
		SavePower savePower = getInstance();
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		// With the default hours at 17:30, the candidates are 18:00 today (30 minutes away) and
		// 08:00 tomorrow, so the delay is 1800000 ms.
		long delay = Long.MAX_VALUE;
		for (int hour : new int[] { savePower.dayStartHour, savePower.dayEndHour, savePower.nightStartHour, savePower.nightEndHour }) {
			Calendar at = (Calendar) now.clone();
			at.set(Calendar.HOUR_OF_DAY, hour);
			at.set(Calendar.MINUTE, 0);
			at.set(Calendar.SECOND, 0);
			at.set(Calendar.MILLISECOND, 0);
			// Minutes and seconds are zeroed, so a boundary at or before now moves to the next
			// day. At exactly 18:00:00.000, the 18 becomes tomorrow's 18:00.
			if (!at.after(now)) {
				at.add(Calendar.DAY_OF_MONTH, 1);
			}
			delay = Math.min(delay, at.getTimeInMillis() - now.getTimeInMillis());
		}
		// The activity travels as the message's obj for SavePowerHandler.
		handler.sendMessageDelayed(handler.obtainMessage(1120, activity), delay);
	}

	public static void setActivityBrightness(Activity activity, int value) {
		BrightnessController.setWindowBrightness(activity, value);
	}

  /**
   * Writes the system timeout only after a successful getSystemScreenTimeout, with -1 written as
   * 60000000 ms. timeoutChanged records whether the written value differs from
   * getModeSet().getMode().
   */
  public static void setScreenTimeout(Context context, int currMode)
  {
      Logger.debug("$$ *** Timeout: " + currMode + ", DeviceTimeout: "+ getModeSet().getMode() + ", State: " +systemTimeoutState);
	  if (systemTimeoutState == 1)
      {
		  if (currMode == -1)
		  {
              currMode = 60000000;
		  }
		  
		  Settings.System.putInt(context.getContentResolver(), "screen_off_timeout", currMode);  
          timeoutChanged = (getModeSet().getMode() != currMode);
      }
  }

  /**
   * A true argument returns true without touching wifi. A false argument turns wifi off only if it
   * is on, and returns the WifiManager result.
   */
  private static boolean setWifiEnabled(Context context, boolean isEnabled)
  {
	Logger.info("wifi" + (isEnabled));
    WifiManager wm = (WifiManager)context.getSystemService("wifi");

    if (isEnabled)
    {
      return true;
    }

    if (wm.isWifiEnabled())
    {
      return wm.setWifiEnabled(isEnabled);
    }

    return true;
  }

  public static void setActivityLight(Activity activity, int currentBrightness)
  {
	  BrightnessController.setThemedWindowBrightness(activity, currentBrightness);
  }

  public final void setDayStartHour(int hour) {
    this.dayStartHour = hour;
  }

  /**
   * For modes other than defaultMode, this picks the brightness stored for the mode and applies it
   * through setBrightness.
   */
  public final void applyCurrentMode(Activity activity) {
    if (this.defaultMode != this.mode)
    	switch (this.mode)
    	{
    	case 0://白天模式
    		setBrightness(activity, this.dayScreenLight);
    		break;
    	case 1://夜间模式
    		setBrightness(activity, this.nightScreenLight);
    		break;
    	case 2://默认模式
    		setBrightness(activity, getModeSet().getScreenLight());
    		break;
    	case 3://手动调节模式
    		setBrightness(activity, this.powerSaveLight);
    		break;
    	default:
    		break;
    	}
  }
  
  /**
   * The applied value also becomes defaultLight, so save() stores the last applied brightness
   * under key p7.
   */
  public final void setBrightness(Activity activity, int brightness) {
    this.defaultLight = brightness;
    BrightnessController.setThemedWindowBrightness(activity, brightness);
  }

  /**
   * index has to be 0 to 4 to fit screenTimeoutValues, so index 2, for example, writes 120000 ms.
   */
  public final void setScreenTimeoutIndex(Context c, int index) {
    this.screenTimeoutIndex = index;
    setScreenTimeout(c, this.screenTimeoutValues[index]);
  }

  public final boolean setWifi(Context c, boolean enabled) {
    this.wifiEnabled = enabled;
    return setWifiEnabled(c, this.wifiEnabled);
  }

  public final boolean setSavePowerEnabled(boolean savePowerEnabled2) {
    this.savePowerEnabled = savePowerEnabled2;
    return true;
  }

  /**
   * Writes all thirteen fields with the same key indices the constructor reads, and commits
   * synchronously.
   */
  public final void save() {
    SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences("myPowerSetParams", Activity.MODE_PRIVATE);
    SharedPreferences.Editor e = prefs.edit();
    e.putInt(prefKeys[0], this.dayStartHour);
    e.putInt(prefKeys[1], this.dayEndHour);
    e.putInt(prefKeys[2], this.dayScreenLight);
    e.putInt(prefKeys[3], this.nightStartHour);
    e.putInt(prefKeys[4], this.nightEndHour);
    e.putInt(prefKeys[5], this.nightScreenLight);
    e.putInt(prefKeys[6], this.powerSaveLight);
    e.putInt(prefKeys[7], this.defaultLight);
    e.putInt(prefKeys[8], this.screenTimeoutIndex);
    e.putBoolean(prefKeys[9], this.savePowerEnabled);
    e.putBoolean(prefKeys[10], this.wifiEnabled);
    e.putBoolean(prefKeys[11], this.gpsEnabled);
    e.putBoolean(prefKeys[12], this.bluetoothEnabled);
    e.commit();
  }

  public final void setDayEndHour(int dayEndHour) {
    this.dayEndHour = dayEndHour;
  }

  public final int getDayStartHour() {
    return this.dayStartHour;
  }

  public final void setDayScreenLight(int dayScreenLight2) {
    this.dayScreenLight = dayScreenLight2;
  }

  public final int getDayEndHour() {
    return this.dayEndHour;
  }

  public final void setNightStartHour(int nightStartHour) {
    this.nightStartHour = nightStartHour;
  }

  public final int getDayScreenLight() {
    return this.dayScreenLight;
  }

  public final void setNightEndHour(int nightEndHour) {
    this.nightEndHour = nightEndHour;
  }

  public final int getNightStartHour() {
    return this.nightStartHour;
  }

  public final void setNightScreenLight(int nightScreenLight) {
    this.nightScreenLight = nightScreenLight;
  }

  public final int getNightEndHour() {
    return this.nightEndHour;
  }

  public final void setPowerSaveLight(int powerSaveLight) {
    this.powerSaveLight = powerSaveLight;
  }

  public final int getNightScreenLight() {
    return this.nightScreenLight;
  }

  public final int getPowerSaveLight() {
    return this.powerSaveLight;
  }

  public final int getDefaultLight() {
    return this.defaultLight;
  }

  public final int getScreenTimeoutIndex() {
    return this.screenTimeoutIndex;
  }

  public final boolean isSavePowerEnabled() {
    return this.savePowerEnabled;
  }

  public final boolean isWifiEnabled2() {
    return this.wifiEnabled;
  }
  
  public static boolean isTimeoutChanged() {
	  return timeoutChanged;
  }
  
  public static void clearTimeoutChanged() {
	  timeoutChanged = false;
  }


  /**
   * Mode 3 stops updateAutoMode and getMode from recomputing the mode until applyManualMode
   * resolves it.
   */
  public final void setManualMode()
  {
    this.mode = 3;
  }

  /**
   * The day range is tested first, so an hour in both ranges counts as day. With the defaults (day
   * 8..18, night 18..8), every hour lands in one range, so mode 2 comes only from gaps between
   * custom ranges; for example, hour 7 gives night.
   */
  public final void applyManualMode()
  {
    if (this.mode == 3) {
      if (isHourInRange(this.dayStartHour, this.dayEndHour, new Date(System.currentTimeMillis()).getHours()))
        this.mode = 0;
      else if (isHourInRange(this.nightStartHour, this.nightEndHour, new Date(System.currentTimeMillis()).getHours()))
        this.mode = 1;
      else
        this.mode = 2;
    }
  }

  /**
   * The same hour test as applyManualMode, but skipped while in manual mode 3.
   */
  public final void updateAutoMode()
  {
    if (this.mode != 3) {
      if (isHourInRange(this.dayStartHour, this.dayEndHour, new Date(System.currentTimeMillis()).getHours()))
        this.mode = 0;
      else if (isHourInRange(this.nightStartHour, this.nightEndHour, new Date(System.currentTimeMillis()).getHours()))
        this.mode = 1;
      else {
        this.mode = 2;
      }
    }
  }

  /**
   * Recomputes the mode on each call, so the result follows the clock unless the mode is manual.
   */
  public final int getMode()
  {
    updateAutoMode();
    return this.mode;
  }

  /**
   * Uses double-checked creation, so the system brightness, timeout, bluetooth and wifi are
   * captured once. Later system changes are not reflected unless setModeSet replaces the snapshot.
   * The timeout read here also sets systemTimeoutState.
   */
  public static ModeSet getModeSet() {
	if (modeSet == null) {
		synchronized (SavePower.class) {
			if (modeSet == null) {
			  modeSet = new ModeSet();
			  modeSet.setScreenLight(getSystemBrightness(ApplicationInit.appContext));
			  modeSet.setScreenWait(getSystemScreenTimeout(ApplicationInit.appContext));
			  modeSet.setBtEnabled(isBluetoothOn(ApplicationInit.appContext));
			  modeSet.setWifiEnabled(((WifiManager)ApplicationInit.appContext.getSystemService("wifi")).isWifiEnabled());
			}
		}
	}
	return modeSet;
  }

  /**
   * Returns false when the secure setting can't be read.
   */
  private static boolean isBluetoothOn(Context c) {
	  int value = -1;
	  try
	  {
		  value = Settings.Secure.getInt(c.getContentResolver(), "bluetooth_on");
		  return value == 1;
	  } catch (Exception e) {
		  Logger.error(e);
	  }
	  return false;
  }

  /**
   * Message 1120 from scheduleModeSwitch is the only message the shown code queues or removes.
   */
  private static Handler handler = new SavePowerHandler();

	/**
	 * Unlike cancelPendingSwitch, this applies the given brightness instead of the current mode.
	 */
	public static void cancelAndSetBrightness(Activity activity, int currentBrightness) {
	  if (handler != null) {
		  if (handler.hasMessages(1120)) {
			  handler.removeMessages(1120);
		  }
	  }
	  setActivityLight(activity, currentBrightness);
	}
}
