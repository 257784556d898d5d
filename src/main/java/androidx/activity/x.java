package androidx.activity;

import androidx.lifecycle.LifecycleOwner;

public interface x extends LifecycleOwner {
    /**
     * Implementors supply their OnBackPressedDispatcher through getOnBackPressedDispatcher.
     */
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
