/*
 * Plain 'Copy' action whose text and applicability both come from ClipboardUtils applied to the
 * node's file location.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CopyCommandAction extends ClipboardCopyAction {
  CopyCommandAction(RepositoryNode node, Display display) {
    super(node, display, (CopyFileNameAction) null);
    // setName and setKeystroke are overridden as no-ops below, so the label and keystroke are set
    // once through super here and any later calls leave them unchanged.
    super.setName("Copy");
    super.setKeystroke(ClipboardUtils.COPY_KEYSTROKE);
  }

  @Override
  public void setName(String name) {
  }

  @Override
  public void setKeystroke(@Nullable Accelerator accelerator) {
  }

  protected boolean isCopyable(@NotNull RepositoryNode broker) {
    return ClipboardUtils.canCopy(broker.getFileLocation());
  }

  protected boolean isCopyableNode(@NotNull RepositoryNode broker) {
    return super.computeApplicable(broker);
  }

  @Override
  protected String getText(RepositoryNode broker) {
    return ClipboardUtils.copyText(broker.getFileLocation());
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object selectable) {
    // Applicability uses ClipboardUtils.canCopy, while computeApplicable is routed back to the
    // base implementation.
    return this.isCopyable((RepositoryNode) selectable);
  }

  @Override
  protected boolean computeApplicable(@NotNull Object node) {
    return this.isCopyableNode((RepositoryNode) node);
  }

  @Override
  protected void performOn(@NotNull Object node) {
    super.copyToClipboard((RepositoryNode) node);
  }
}
