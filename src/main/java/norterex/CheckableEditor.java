package norterex;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for editors wrapping a control, with an enabled state and change listeners.
 */
public abstract class CheckableEditor {
  /**
   * Store this editor in the given control.
   */
  public static void attachEditor(@NotNull CheckableEditor editor, @NotNull Control control) {
    // SWT keeps one value per data key, so this replaces any editor stored earlier on the same
    // control.
    control.setData("miratra.editor", editor);
  }

  protected CheckableEditor() {
  }

  // ***************************************************************************
  // ** Attributes
  // ***************************************************************************
  private boolean enabled = true;
  /**
   * All change notification goes through this notifier, which calls the listeners of this editor.
   */
  private final CountedLock changeNotifier = new EditorChangeNotifier(this);
  /**
   * Created by the first addListener call and null before that. It is package-visible so
   * EditorChangeNotifier can iterate it.
   */
  Collection listeners;

  @Nullable
  public abstract Control getLabelControl();

  /**
   * @return the main field.
   */
  @NotNull
  public abstract Control getControl();

  // ***************************************************************************
  // ** Methods
  // ***************************************************************************

  /**
   * Apply the mnemonics of all controls exposed by this object.
   */
  public abstract void applyStyle(@NotNull MnemonicAssigner mnemonics);

  /**
   * @return true if the user is allowed to change the value.
   */
  public final boolean isEnabled() {
    return enabled;
  }

  public CountedLock getChangeNotifier() {
    return changeNotifier;
  }

  protected boolean isLocked() {
    getControl();
    return false;
  }

  /**
   * Null listeners are ignored. Adding the same listener twice fails the assertion.
   */
  public final void addListener(EditorListener listener) {
    if (listener == null) {
      return;
    }
    if (listeners == null) {
      listeners = new ArrayList();
    } else {
      Assertions.check(!listeners.contains(listener));
    }
    listeners.add(listener);
  }

  public void onShow() {
    // Nothing to do
  }

  /**
   * @return true if a value has been entered or edited.
   */
  public boolean isModified() {
    return false;
  }

  public boolean isVisible() {
    return getControl().isVisible();
  }

  /**
   * The label, if any, is shown or hidden together with the main control.
   */
  public void setVisible(boolean visible) {
    Control labelControl = getLabelControl();
    if (labelControl != null) {
      labelControl.setVisible(visible);
    }
    getControl().setVisible(visible);
  }

  /**
   * onEnabledChanged runs only when the state really changes.
   */
  public void setEnabled(boolean enabled) {
    if (this.enabled == enabled) {
      return;
    }
    this.enabled = enabled;
    onEnabledChanged();
  }

  /**
   * Does nothing while isLocked returns true.
   */
  public void focus() {
    if (isLocked()) {
      return;
    }
    DpiUtil.focusControl(getControl());
  }

  // ***************************************************************************
  // ** Subclass requirements methods
  // ***************************************************************************
  protected abstract void onEnabledChanged();

  /**
   * Listeners are not called directly but through changeNotifier.
   */
  protected void fireChanged() {
    changeNotifier.tryRelease();
  }
}
