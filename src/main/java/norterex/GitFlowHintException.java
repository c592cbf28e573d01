/*
 * Exception for git-flow failures that carries a message plus a hint.
 */
package norterex;

public class GitFlowHintException extends NorteRexException {
  public GitFlowHintException(String msg, String hint) {
    super(msg, hint);
  }
}
