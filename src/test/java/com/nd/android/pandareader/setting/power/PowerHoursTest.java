/*
 * Sets SavePower's four hours around the current hour and reads back getMode, then checks the
 * overlap rule that DayNightConfirmListener applies to an array of day and night hours. SavePower
 * is a singleton, so the After hook clears its static instance to keep these hours out of later
 * tests.
 */
package com.nd.android.pandareader.setting.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Which brightness mode the hour gives, and which day/night hours the dialog refuses. */
@RunWith(RobolectricTestRunner.class)
public class PowerHoursTest {

	@After
	public void dropTheHoursSetHere() {
		SavePower.instance = null;
	}

	private static int mode(int dayStart, int dayEnd, int nightStart, int nightEnd) {
		SavePower power = SavePower.getInstance();
		// Callers pass hours up to 26, and each is reduced modulo 24 before it is stored.
		power.setDayStartHour(dayStart % 24);
		power.setDayEndHour(dayEnd % 24);
		power.setNightStartHour(nightStart % 24);
		power.setNightEndHour(nightEnd % 24);
		return power.getMode();
	}

	@Test
	public void theCurrentHourPicksDayNightOrDefault() {
		// Adding 24 lets the offsets below wrap past midnight through the modulo: at 23 o'clock h
		// is 47, and h + 1 = 48 is stored as 0.
		int h = new Date().getHours() + 24;
		SavePower.getInstance().applyManualMode();
		// The day span h to h+1 covers now, giving mode 0. A night span from h+2 around to h+1
		// covers now, giving mode 1. When neither span covers now, getMode gives mode 2.
		assertEquals(0, mode(h, h + 1, h + 1, h));
		assertEquals(1, mode(h + 1, h + 2, h + 2, h + 1));
		assertEquals(2, mode(h + 1, h + 2, h + 2, h + 3));
		// Manual mode stays until it is left; leaving it looks at the hour again.
		SavePower.getInstance().setManualMode();
		// In manual mode getMode returns MODE_POWER_SAVE, whatever the hours are.
		assertEquals(SavePower.MODE_POWER_SAVE, mode(h, h + 1, h + 1, h));
		SavePower.getInstance().applyManualMode();
		assertEquals(0, SavePower.getInstance().getMode());
	}

	@Test
	public void nightHoursMayNotShareAnHourWithTheDay() {
		// Each array is day start, day end, night start, night end. Spans that only touch at 18
		// and 8 pass. A night starting at 17, inside the day, is refused, and so is a day that
		// wraps midnight from 22 to 6 against a night from 5 to 7.
		assertFalse(DayNightConfirmListener.overlaps(new int[] { 8, 18, 18, 8 }));
		assertTrue(DayNightConfirmListener.overlaps(new int[] { 8, 18, 17, 8 }));
		assertTrue(DayNightConfirmListener.overlaps(new int[] { 22, 6, 5, 7 }));
	}
}
