package norterex;

/**
 * An aux color state, as used by JournalPanel: whether the auxiliary branch is drawn in its own
 * color. JournalPanel loads it from the preferences and the menu item toggles it.
 */
public class AuxColorState {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
