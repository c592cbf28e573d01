/*
 * A cancel token and progress monitor that AsyncRefreshController also prepares before a refresh
 * and finishes after it.
 */
package norterex;

public interface RefreshableContext extends CancelToken, ProgressMonitor {
    void prepare();

    void finish();
}
