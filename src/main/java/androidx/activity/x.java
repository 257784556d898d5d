package androidx.activity;

import androidx.lifecycle.k;

public interface x extends k {
    /**
     * Implementors supply their v through getOnBackPressedDispatcher.
     */
    v getOnBackPressedDispatcher();
}
