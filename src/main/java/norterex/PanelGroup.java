package norterex;

/**
 * Panel group.
 */
public class PanelGroup {
}
