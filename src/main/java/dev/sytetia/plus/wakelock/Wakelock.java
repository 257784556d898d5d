/*
 * Reads and sets FLAG_KEEP_SCREEN_ON on the window of the activity given to setActivity. Both
 * public methods throw NoActivityException until an activity is set, and the reference is kept
 * until it is replaced.
 */
package dev.sytetia.plus.wakelock;

import android.app.Activity;
import android.view.WindowManager;

import unnamed.ToggleRequest;
import unnamed.WakelockStatus;

public final class Wakelock {
  private Activity activity;

  public final void setActivity(Activity activity) {
    this.activity = activity;
  }

  /**
   * Throws NoActivityException if no activity has been set by setActivity.
   */
  public final WakelockStatus isEnabled() throws NoActivityException {
    if (activity == null) {
      throw new NoActivityException();
    }

    // Reports the flag as it is now set on the window, not the last requested state, so changes
    // made elsewhere also show up.
    return new WakelockStatus(isScreenKeptOn());
  }

  /**
   * Changes the flag only when it differs from the current window state, so repeated calls do
   * nothing.
   */
  public final void toggle(ToggleRequest state) throws NoActivityException {
    if (activity == null) {
      throw new NoActivityException();
    }

    boolean isScreenAwake = isScreenKeptOn();

    // isEnabled returns a Boolean, so a request built with null throws NullPointerException here
    // when it is unboxed.
    if (state.isEnabled()) {
      if (!isScreenAwake) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    } else {
      if (isScreenAwake) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
  }

  // Whether the window currently keeps the screen on.
  private final boolean isScreenKeptOn() {
    int flags = activity.getWindow().getAttributes().flags;

    // Tests only that single bit, so other window flags do not affect the answer.
    return (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
  }
}
