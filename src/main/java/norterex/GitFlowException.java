/*
 * Exception for git-flow failures that carries only a message.
 */
package norterex;

public class GitFlowException extends NorteRexException {
  public GitFlowException(String msg) {
    super(msg);
  }
}
