/*
 * Base for actions that put text derived from a RepositoryNode on the clipboard. The static
 * factories each return one concrete subclass, and each subclass supplies getText. performOn casts
 * its target to RepositoryNode and hands it to copyToClipboard, which copies through DpiUtil using
 * the Display kept from construction. isShowingHidden returns true and is final, so
 * ProjectActionBase.canEnable never requires the context to have a head for these actions.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

abstract class ClipboardCopyAction extends ProjectActionBase {
  private final Display display;

  public static UiAction createNameAction(RepositoryNode node, Display display) {
    return new CopyFileNameAction(node, display);
  }

  public static UiAction createContentAction(RepositoryNode node, Display display) {
    return new CopyContentAction(node, display);
  }

  public static UiAction createIdentifierAction(RepositoryNode node, Display display) {
    return new CopyIdentifierAction(node, display);
  }

  public static UiAction createShortNameAction(RepositoryNode node, Display display) {
    return new CopyShortNameAction(node, display);
  }

  public static UiAction createTagNameAction(@NotNull RepositoryNode node, Display display) {
    return new CopyTagNameAction(node, display);
  }

  public static UiAction createCopyAction(@NotNull RepositoryNode node, @NotNull Display display) {
    return new CopyCommandAction(node, display);
  }

  private ClipboardCopyAction(@NotNull RepositoryNode node, Display display) {
    super(node);
    this.display = display;
    // register() is called here, before any subclass constructor body runs, so subclass setup such
    // as CopyCommandAction's name and keystroke comes after registration.
    this.register();
  }

  final protected void copyToClipboard(@NotNull RepositoryNode broker) {
    String text = getText(broker);
    DpiUtil.copyToClipboard(text, display);
  }

  @Override
  protected final boolean isShowingHidden() {
    return true;
  }

  protected abstract String getText(RepositoryNode node);

  @Override
  protected void performOn(@NotNull Object node) {
    copyToClipboard((RepositoryNode) node);
  }

  // Package-visible entry point for the subclasses; the last argument is ignored.
  ClipboardCopyAction(RepositoryNode node, Display display, CopyFileNameAction unused) {
    this(node, display);
  }
}
