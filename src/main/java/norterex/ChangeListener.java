/*
 * OptionItem calls onChanged after label changes and onVisibilityChanged after checked-state
 * changes.
 */
package norterex;

public interface ChangeListener {
    void onChanged();

    void onVisibilityChanged();
}
