/*
 * A dialog for changing menu accelerators that wraps an AcceleratorsEditor. It fills the editor
 * from the key-stroke model when its content is built, and writes the edits back to that model
 * when the user affirms. The editor is created in the constructor, so createContent can use it.
 * onAffirmation assumes createContent has already loaded the settings.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class CustomizeAcceleratorsDialog extends OptionDialog
{
  public CustomizeAcceleratorsDialog(@NotNull KeyStrokeSynchronizer menuModel, @NotNull MenuBuilder2 menuBuilder, @NotNull ActionRegistry2 actionRegistry, @NotNull WindowStateProvider windowState, @NotNull DialogParent parent)
  {
    super(67696, "Customize Accelerators", "Double click on the menu item for which the accelerator should be changed, then press the accelerator keys and click the " + AcceleratorEditor.getTitle() + " button.", parent);
    // A null argument is rejected with IllegalArgumentException naming its position, from 0 for
    // menuModel to 4 for parent.
    if (menuModel == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}
		if (menuBuilder == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		}
		if (actionRegistry == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
		}
		if (windowState == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
		}
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
		}
		this.menuModel = menuModel;
    setTitle("Customize");
    setSettings("customize", 600, windowState);
    // Passing this dialog makes the editor's messages appear in the detail text through
    // AcceleratorsEditor.setMessage.
    editor = new AcceleratorsEditor(this, menuBuilder, actionRegistry, parent);
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite composite)
  {
    if (composite == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}
		Control control = editor.createControl(composite);
    // Loads the current accelerators from menuModel once the control has been created.
    editor.loadSettings(menuModel);
		if (control == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		return control;
  }

  @Override
  public void onAffirmation()
  {
    // Stores the edits into menuModel before the base class completes the affirmation.
    editor.storeSettings(menuModel);
    super.onAffirmation();
  }

  private final AcceleratorEditor editor;
  private final KeyStrokeSynchronizer menuModel;
}
