/*
 * A compare preview that wraps its content in a labelled panel and holds off loading while the
 * content is hidden. The constructor registers the view as its own listener, so notifyChanged
 * relabels the panel once createPanel has built a LabelledPanel, and drops notifications before
 * then. loadFile records a pending update instead of loading while hostComposite is not visible,
 * and the panel's paint listener later clears that flag and refreshes. createPanel must run before
 * hasChanges, which reads the panel without a null check.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractLabelledView extends ComparePreview implements DateChangeListener{
  private final String defaultText;
  private FocusGroupPanel panel;
  /**
   * Assigned by LabelledPanel.createExtraControl; setFilter needs that to have run first.
   */
  ToolbarFactory helper;
  Composite hostComposite;
  /**
   * True when loadFile skipped loading because the host was hidden; LabelledPanel's paint listener
   * resets it and refreshes.
   */
  boolean pendingUpdate;

  protected abstract String labelFor(Object value);

  protected AbstractLabelledView(@NotNull String text, @NotNull CompareEditorSettings settings, @NotNull PaneHost host) {
    super(false, settings, host);
    if (text == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (settings == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (host == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    this.defaultText = text;
    // Self-registration routes change notifications to notifyChanged below.
    this.addListener(this);
  }

  @Override
  public final boolean hasChanges() {
    return this.panel.isUnset();
  }

  @Override
  public final void notifyChanged(Object newValue) {
    if (this.panel == null) {
      return;
    }

    // A null value falls back to the constructor's text, so clearing the value restores the
    // default label.
    String value = newValue != null ? this.labelFor(newValue) : this.defaultText;
    this.panel.setLabel(value);
  }

  @Override
  protected void loadFile(@NotNull Object value, @NotNull ScrollMode scrollMode) {
    if (value == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (scrollMode == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // while hidden, defer loading until the view is painted again
    this.pendingUpdate = !this.hostComposite.isVisible();
    if (this.pendingUpdate) {
      return;
    }
    // Reached only while the host is visible, with pendingUpdate left false.
    super.loadFile(value, scrollMode);
  }

  public final void setFilter(@NotNull ToolbarContentBuilder value) {
    if (value == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.helper.build(value);
  }

  public final FocusGroupPanel createPanel(String text, FocusTracker tracker) {
    this.panel = new LabelledPanel(this, text, this.defaultText, tracker);
    return this.panel;
  }

  /**
   * Adds the controls that hold the focus in this view: the texts of both panes.
   */
  final void collectControls(@NotNull Set controls) {
    AbstractPanel view = this.getView();
    controls.add(view.getLeftEditor().getStyledText());
    controls.add(view.getRightEditor().getStyledText());
  }

  @NotNull
  protected ApplyActions createOptions() {
    // Each call returns a new ApplyActions, which LabelledPanel installs as the view's
    // context-menu provider.
    ApplyActions applyActions = new ApplyActions();
    if (applyActions == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return applyActions;
  }
}
