/*
 * A ReportSource that can also take a new selection state.
 */
package norterex;

public interface ReportSink extends ReportSource {

    void setSelected(boolean selected);

}
