/*
 * Callback run with the command object before a command server starts.
 */
package norterex;

public interface CommandHook {
  CommandHook DUMMY = command -> {};

  void executeCommand(MercurialCommand command) throws OperationCancelledException;
}
