package norterex;

/**
 * Receives diff entries one at a time, then a single finish call that may report cancellation.
 */
public interface CommandCallback {
  public void visit(DiffEntry2 diffEntry);
  public void finish() throws CancelledException6;
}
