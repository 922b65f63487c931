package com.nd.android.pandareader;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Entry of the start command (README): gives StartProgram Robolectric's sandbox. Skipped unless
 * -Dsteps is set, e.g. mvn -o -q test -Dtest=StartCommand -Dsteps="wait;menu;tap:Local files".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {
	@Test
	public void start() throws Exception {
		String steps = System.getProperty("steps");
		Assume.assumeTrue("set -Dsteps to run the program", steps != null);
		StartProgram.main(steps.split(";"));
	}
}
