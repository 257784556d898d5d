/*
 * Immutable reply holding the keep-screen-on state that Wakelock read from the window.
 */
package unnamed;

/**
 * Whether keep-screen-on is set, as Wakelock reports it.
 */
public final class WakelockStatus {
    private final Boolean enabled;

    public WakelockStatus(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
