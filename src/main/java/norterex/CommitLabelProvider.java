/*
 * List field for choosing a commit. Each entry's label is the owning frame's text-renderer tooltip
 * text for that commit. Every item must be an AnnotatedCommit, or the cast in toLabel throws
 * ClassCastException.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class CommitLabelProvider extends ObjectListField
  {
  final CompareTab panel;

  CommitLabelProvider(CompareTab panel, String title, Composite parent)
    {
    super (title, parent);
    this.panel = panel;
    }

  @Override
  @NotNull
  protected String toLabel(@NotNull Object obj)
    {
    @NotNull String label = labelFor((AnnotatedCommit)obj);
    return label;
    }

  @NotNull
  protected String labelFor(@NotNull AnnotatedCommit commit)
    {
    @NotNull String label = panel.owner.textRenderer.getTooltipText(commit);
    return label;
    }
  }
