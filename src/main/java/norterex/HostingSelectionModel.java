package norterex;

/**
 * GMDOC HostingSelectionModel.
 */
public class HostingSelectionModel {
}
