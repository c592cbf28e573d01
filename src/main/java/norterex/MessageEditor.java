package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor of a commit message together with the sources it can take messages from: a
 * {@link TextOption} whose insert items are message sources, and which tells the subject and the
 * body of the message apart.
 */
public abstract class MessageEditor extends TextOption {

  protected MessageEditor(@NotNull ChangeStatus2 settings, @NotNull DialogParent context) {
    super(settings, context);
  }

  /**
   * The first line of the message; null without a message or when that line is blank.
   */
  @Nullable
  public String getSubject() {
    final String message = getMessage();
    if (message == null) {
      return null;
    }
    final List lines = TextUtils.splitLines(message, false);
    return lines.isEmpty() ? null : TextUtils.trimToNull((String) lines.get(0));
  }

  /**
   * The message after its first line, without the blank lines around it; null when there is
   * nothing after the first line.
   */
  @Nullable
  public String getBody() {
    final String message = getMessage();
    if (message == null) {
      return null;
    }
    final List<String> lines = TextUtils.splitLines(message, false);
    return lines.size() < 2 ? null : TextUtils.trimToNull(String.join("\n", lines.subList(1, lines.size())));
  }
}
