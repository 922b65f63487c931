/*
 * A vertical LinearLayout with a fixed-height header above a ListView; at idle the header is
 * hidden by a negative top margin equal to its height. onInterceptTouchEvent takes over a downward
 * drag that passes the touch slop while the list is at its top. onTouchEvent then slides the
 * header in by half the finger distance. Letting go with the header fully shown switches to
 * refreshing, keeps the header in view and calls the listener; any other release hides it again.
 * While refreshing, or while refresh is disabled, every touch goes to the list until
 * onRefreshComplete returns to idle.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * A list that reloads when pulled down from its top: a header above the list follows the pull,
 * says whether letting go refreshes, and shows progress while the listener reloads, until
 * {@link #onRefreshComplete()}.
 */
public class PullToRefreshListView extends LinearLayout {

    /**
     * The header's states: IDLE is hidden, PULL and RELEASE are dragging below or at full height,
     * and REFRESHING is shown with progress.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private final LinearLayout header;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    private final ListView listView;
    /**
     * 50dp in pixels. It is both the header's height and the pull distance needed before a release
     * refreshes.
     */
    private final int headerHeight;
    /**
     * The system's minimum drag distance, so taps and small jitters never start a pull.
     */
    private final int touchSlop;

    private ListRefreshListener listener;
    private boolean refreshEnabled = true;
    private int state = STATE_IDLE;
    /**
     * Finger Y at ACTION_DOWN; every pull distance is measured from it.
     */
    private float downY;
    /**
     * True from the moment a drag is taken over until the finger is lifted or the gesture is
     * cancelled; it routes onTouchEvent to the header.
     */
    private boolean pulling;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // For example, at density 2.0 this gives 100 px.
        headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        header.addView(headerProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(headerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

        listView = new ListView(context);
        // Height 0 with weight 1 lets the list fill whatever space the header leaves.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1F));
        // Starts with the header hidden by a top margin of -headerHeight.
        setState(STATE_IDLE);
    }

    /** The list inside, to set the adapter and the rows on. */
    public ListView getRefreshableView() {
        return listView;
    }

    public void setOnRefreshListener(ListRefreshListener listener) {
        this.listener = listener;
    }

    /** Whether pulling the list reloads it. */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        // Disabling does not cut short a running refresh; the header stays until
        // onRefreshComplete.
        if (!enabled && state != STATE_REFRESHING) {
            setState(STATE_IDLE);
        }
    }

    /** Shows the header as refreshing, for a reload started by the screen itself. */
    public void prepareForRefresh() {
        setState(STATE_REFRESHING);
    }

    /** The reload is done: the header goes back out of sight. */
    public void onRefreshComplete() {
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        state = newState;
        // The header's own params are edited and set back below, so the margin change causes a new
        // layout.
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        switch (newState) {
        case STATE_PULL:
            headerText.setText(R.string.pull_to_refresh_pull);
            headerProgress.setVisibility(GONE);
            break;
        case STATE_RELEASE:
            headerText.setText(R.string.pull_to_refresh_release);
            headerProgress.setVisibility(GONE);
            break;
        case STATE_REFRESHING:
            headerText.setText(R.string.pull_to_refresh_refreshing);
            headerProgress.setVisibility(VISIBLE);
            // A zero margin keeps the whole header in view while the reload runs.
            lp.topMargin = 0;
            break;
        default:
            headerText.setText(R.string.pull_to_refresh_pull);
            headerProgress.setVisibility(GONE);
            // Pulls the header up by its full height, out of sight above the list.
            lp.topMargin = -headerHeight;
            break;
        }
        header.setLayoutParams(lp);
    }

    private boolean listAtTop() {
        // An empty list counts as at the top. Otherwise the first row must be position 0 and sit
        // at or below the top padding, meaning it is not scrolled up.
        return listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves every event to the list.
        if (!refreshEnabled || state == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Each new gesture starts unclaimed; the drag distance is measured from here.
            downY = ev.getY();
            pulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Only a downward drag longer than the slop that begins with the list at its top is
            // claimed. Upward drags, and drags while scrolled, go to the list.
            if (ev.getY() - downY > touchSlop && listAtTop()) {
                pulling = true;
            }
            break;
        default:
            break;
        }
        // Once this returns true, the rest of the gesture comes to onTouchEvent instead of the
        // list.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            // Events that were not claimed get LinearLayout's default handling.
            return super.onTouchEvent(ev);
        }
        // Half the finger distance, so the header moves at half speed. For example, with
        // headerHeight 100 a 150 px drag gives 75.
        int pull = (int) ((ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            LayoutParams lp = (LayoutParams) header.getLayoutParams();
            // Capped at 0 so the header never moves below its full height. Continuing the example,
            // 75 - 100 gives a margin of -25, partly shown.
            lp.topMargin = Math.min(0, pull - headerHeight);
            header.setLayoutParams(lp);
            // The pull must reach the header's height, a 200 px drag in the example, before
            // letting go will refresh.
            int next = pull >= headerHeight ? STATE_RELEASE : STATE_PULL;
            if (next != state) {
                headerText.setText(next == STATE_RELEASE ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull);
                state = next;
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            pulling = false;
            // Only a real lift in the RELEASE state refreshes. A cancel, or a lift before full
            // height, hides the header.
            if (state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                setState(STATE_REFRESHING);
                if (listener != null) {
                    // The header stays in the refreshing state until the listener's work ends in
                    // onRefreshComplete.
                    listener.onRefresh();
                }
            } else {
                // Also resets the text and margin after a PULL state, which changed only the text
                // and margin and not the progress view.
                setState(STATE_IDLE);
            }
            return true;
        default:
            return true;
        }
    }
}
