package norterex;

/**
 * Which pull requests and comments of the hosting providers belong to the commits selected in the
 * log.
 */
public class HostingSelectionModel {
}
