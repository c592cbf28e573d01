package norterex;

import java.util.Collection;

/**
 * Thrown when a merge commit depends on other branches which have not been included for the dcommit.
 */
public class MergeDependencyException extends GitException {
  /**
   * The elements are expected to be RefWithSkip; any other element type makes buildMessage throw
   * ClassCastException.
   */
  private final Collection commits;

  public MergeDependencyException(Collection commits) {
    super(buildMessage(commits));
    this.commits = commits;
  }

  private static String buildMessage(Collection commits) {
    StringBuilder message = new StringBuilder("Merge commit depends on other branches which have not been included for this dcommit: ");

    // Each ref is followed by a space, so the message ends with a trailing space.
    for (RefWithSkip card : (Collection<RefWithSkip>) commits) {
      message.append(card.getRef());
      message.append(' ');
    }

    return message.toString();
  }
}
