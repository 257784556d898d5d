package dev.sytetia.plus.wakelock;

import android.app.Activity;
import android.view.WindowManager;

import unnamed.ToggleRequest;
import unnamed.WakelockStatus;

public final class b_2 {
  private Activity a;

  public final void c(Activity activity) {
    this.a = activity;
  }

  /**
   * Throws a_2 if no activity has been set by c.
   */
  public final WakelockStatus b() throws a_2 {
    if (a == null) {
      throw new a_2();
    }

    return new WakelockStatus(Boolean.valueOf(a()));
  }

  /**
   * Changes the flag only when it differs from the current window state, so repeated calls do
   * nothing.
   */
  public final void d(ToggleRequest state) throws a_2 {
    if (a == null) {
      throw new a_2();
    }

    boolean isScreenAwake = a();

    if (state.isEnabled()) {
      if (!isScreenAwake) {
        a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    } else {
      if (isScreenAwake) {
        a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
  }

  // Whether the window currently keeps the screen on.
  private final boolean a() {
    int flags = a.getWindow().getAttributes().flags;

    return (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
  }
}
