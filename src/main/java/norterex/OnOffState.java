package norterex;

/**
 * Represents an on/off state.
 */
public interface OnOffState {
    /**
     * Returns the state.
     *
     * @return State
     */
    public boolean isOn();

    /**
     * Sets the state.
     *
     * @param on State
     */
    public void setOn(boolean on);
}
