/*
 * Marker type for tree items that buildSummary collects into its marked-item list.
 */
package norterex;

public interface MarkedItem extends TreeItem2 {
}
