/*
 * Receives a call each time the search text is modified, through SearchBox.addStateListener.
 */
package norterex;

public interface SearchTextListener {
    void stateChanged();
}
