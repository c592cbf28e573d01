/*
 * Supplies the fixed status text "Ready" through a static getter.
 */
package norterex;

public class ReadyStatus {
    public static String getText() {
        return "Ready";
    }
}
