package com.nd.android.pandareader.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.nd.android.pandareader.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Screens are pushed on every resume; the stack's top is the screen resumed last. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityStackTest {

    @Test
    public void pushingAScreenAgainMovesItToTheTop() {
        ActivityStack.clearActivities();
        BaseActivity shelf = Robolectric.buildActivity(BaseActivity.class).get();
        BaseActivity reader = Robolectric.buildActivity(BaseActivity.class).get();
        ActivityStack.push(shelf);
        ActivityStack.push(reader);
        ActivityStack.push(shelf);

        assertEquals(2, ActivityStack.size());
        assertSame(shelf, ActivityStack.getActivity(0));
        assertSame(reader, ActivityStack.getActivity(1));

        ActivityStack.remove(shelf);
        assertSame(reader, ActivityStack.popActivity());
        assertEquals(0, ActivityStack.size());
    }
}
