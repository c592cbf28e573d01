/*
 * A single callback, run with a command listener and progress monitor.
 */
package norterex;

public interface GitFlowOperation {

    void runOperation(CommandListener commandListener, ProgressMonitor progressMonitor) throws NorteRexException;

}
