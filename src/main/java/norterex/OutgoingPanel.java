package norterex;

/**
 * Panel that shows outgoing.
 */
public class OutgoingPanel {
}
