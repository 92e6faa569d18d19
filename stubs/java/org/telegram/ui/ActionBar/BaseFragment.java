package org.telegram.ui.ActionBar;

import android.app.Activity;

/**
 * Stand-in for the messenger client's screen, here its chat screen (the host program is not
 * rebuilt here; see README): it knows its activity, and finishFragment closes it.
 */
public class BaseFragment {

    private final Activity parentActivity;
    private boolean finished;

    public BaseFragment(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public Activity getParentActivity() {
        return finished ? null : parentActivity;
    }

    public void finishFragment() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
