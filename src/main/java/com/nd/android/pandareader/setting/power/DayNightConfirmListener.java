package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.Spinner;

/**
 * Stores the day and night hours and brightness of the dialog. Hours are the spinner positions.
 * Night hours that share an hour with the day hours are refused with an error dialog.
 */
final class DayNightConfirmListener implements DialogInterface.OnClickListener {
	final PowerDialogs dialogs;
	private final Spinner dayStart;
	private final Spinner dayEnd;
	private final SeekBar dayLight;
	private final Spinner nightStart;
	private final Spinner nightEnd;
	private final SeekBar nightLight;

	DayNightConfirmListener(PowerDialogs dialogs, Spinner dayStart, Spinner dayEnd, SeekBar dayLight,
			Spinner nightStart, Spinner nightEnd, SeekBar nightLight) {
		this.dialogs = dialogs;
		this.dayStart = dayStart;
		this.dayEnd = dayEnd;
		this.dayLight = dayLight;
		this.nightStart = nightStart;
		this.nightEnd = nightEnd;
		this.nightLight = nightLight;
	}

	/** Same reading as SavePower: [start, end), wrapping midnight when end <= start. */
	static boolean inRange(int start, int end, int hour) {
		if (end > start) {
			return hour >= start && hour < end;
		}
		return hour >= start || hour < end;
	}

	static boolean overlaps(int[] hours) {
		for (int hour = 0; hour < 24; hour++) {
			if (inRange(hours[0], hours[1], hour) && inRange(hours[2], hours[3], hour)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		int[] hours = { dayStart.getSelectedItemPosition(), dayEnd.getSelectedItemPosition(),
				nightStart.getSelectedItemPosition(), nightEnd.getSelectedItemPosition() };
		dialog.dismiss();
		if (overlaps(hours)) {
			dialogs.applyModeBrightness();
			dialogs.showNightTimeError();
			return;
		}
		dialogs.savePower.setDayScreenLight(dayLight.getProgress());
		dialogs.savePower.setNightScreenLight(nightLight.getProgress());
		dialogs.saveDayNightHours(hours);
		dialogs.applyModeBrightness();
	}
}
