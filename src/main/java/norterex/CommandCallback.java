package norterex;

/**
 * Receives diff entries one at a time; checkCancelled is called before each entry and may report
 * cancellation.
 */
public interface CommandCallback {
  public void visit(DiffEntry2 diffEntry);
  public void checkCancelled() throws OperationCancelledException;
}
