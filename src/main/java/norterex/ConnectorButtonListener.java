/*
 * Notified with both connector ends' data when a connector button is clicked.
 */
package norterex;

public interface ConnectorButtonListener {
    void buttonClicked(Object fromData, Object toData, boolean active);
}
