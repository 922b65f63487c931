package com.nd.android.pandareader;

/**
 * A screen that, while power saving is on, binds the power-saving service and follows the battery
 * level (see BaseActivity.onResume/onPause). While one is on the stack, closing another screen
 * does not count as leaving the program.
 */
public abstract class SuperViewerActivity extends BaseActivity {
}
