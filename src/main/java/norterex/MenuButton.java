/*
 * A drop-down button that pops up a replaceable menu below itself. The button is enabled only
 * while a menu is set. MenuButtonHelper holds the action state and reads the button and menu
 * fields back from this object.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A drop-down button with menu. A simple widget with a menu arrow image by default.
 *
 */
public final class MenuButton implements ComponentFactory
{
	private final UiAction helper;
	Button button;
	Menu menu;


	public MenuButton(@NotNull String tooltipText)
	{
		helper = new MenuButtonHelper(this);

		helper.setIcon(IconRegistry.getEditorMenuChooserIcon());
		helper.setName(tooltipText);
		helper.refreshEnabled();
	}

	@NotNull
	public Button createButton(@NotNull Composite parent)
	{
		// Only one button may be created per instance, and disposing it also disposes the current
		// menu.
		Assertions.check(button == null);

		button = ActionWidgets.createButton(helper, parent);
		button.addListener(SWT.Dispose, __ -> disposeMenu());
		return button;
	}

	public void setMenu(@Nullable Menu menu)
	{
		// Setting a new menu, or null, disposes the old one, so this object owns any menu passed
		// in.
		disposeMenu();
		this.menu = menu;
		helper.refreshEnabled();
	}

	private void disposeMenu()
	{
		if (menu != null)
			menu.dispose();
	}

	@NotNull
	@Override
	public Object createComponent(@NotNull Object parent)
	{
		return createButton((Composite) parent);
	}
}
