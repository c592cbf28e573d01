package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An item of the commit message menu that provides a message, e.g. from an issue.
 */
public abstract class MessageSourceItem {
  /**
   * The menu label.
   */
  @NotNull
  final String name;
  /**
   * The message editor the item belongs to.
   */
  @NotNull
  final MessageEditor editor;

  protected MessageSourceItem(@NotNull String name, @NotNull MessageEditor editor) {
    this.name = name;
    this.editor = editor;
  }

  /**
   * Provides the message to the consumer, at once or once it has been loaded or chosen.
   */
  protected abstract void run(@NotNull ObjectConsumer consumer);

  /**
   * Called when the item is not used after all; stops whatever run started.
   */
  protected abstract void noop();
}
