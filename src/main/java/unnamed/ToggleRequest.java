/*
 * Immutable request carrying the wanted keep-screen-on state. The Boolean it holds may be null.
 */
package unnamed;

/**
 * Asks Wakelock to turn keep-screen-on on or off.
 */
public final class ToggleRequest {
    private final Boolean enabled;

    public ToggleRequest(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean isEnabled() {
        return enabled;
    }
}
