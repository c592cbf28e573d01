/*
 * Wraps one name string as an ActionTypes; label and toString both return that name, and a null
 * name is accepted and returned unchanged.
 */
package norterex;

/**
 * ActionTypes implementation which can be constructed directly.
 */
public class SimpleNamedItem implements ActionTypes {
    private final String name;
    private final String displayName;

    public SimpleNamedItem(String name) {
        this.name = name;
        this.displayName = name;
    }

    @Override
    public String label() {
        return name;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
