/*
 * Read side of a selectable report option: its state and its description.
 */
package norterex;

public interface ReportSource {

    boolean isSelected();
    String getDescription();

}
