/*
 * Drives a four-tab TabGroup only through selectTab and records what each listener reports. This
 * checks how a first select, a repeated select and a disabled tab are told apart.
 */
package com.nd.android.pandareader.common.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class TabGroupTest {

	@Test
	public void clicksSelectReportAndLeaveDisabledTabsUnselected() {
		final List<String> events = new ArrayList<String>();
		TabGroup group = new TabGroup(RuntimeEnvironment.getApplication());
		group.setTabs(new TabItem("a", 0), new TabItem("b", 0), new TabItem("c", 0), new TabItem("more", 0));
		group.setTabClickListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(TabGroup g, int index) {
				events.add("changed " + index);
			}
		});
		group.setPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onTabClicked(TabGroup g, int index) {
				events.add("again " + index);
			}
		});
		// Tab 3 ("more") is disabled before any select, so all of its selects below go through the
		// disabled path.
		group.disableTabs(3);

		group.selectTab(0);
		group.selectTab(1);
		group.selectTab(1);
		group.selectTab(3);
		group.selectTab(3);

		// Selecting 1 a second time goes to the page listener's onTabClicked as "again 1" instead
		// of another change. The disabled tab 3 reports a change on each of its two selects.
		assertEquals("[changed 0, changed 1, again 1, changed 3, changed 3]", events.toString());
		// Tab 3 was disabled and never became selected, so the index is still the last enabled
		// choice, 1.
		assertEquals(1, group.getSelectedIndex());
	}
}
