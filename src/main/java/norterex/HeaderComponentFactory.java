/*
 * Builds the header section of a RichContentPanel: a two-column composite with the avatar label on
 * the left and a wrapping, read-only StyledText on the right. Creating it also stores that text in
 * the panel's headerText field. The margins keep 5 pixels at the top and sides but none at the
 * bottom, so the header sits directly above the body section.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class HeaderComponentFactory implements ComponentFactory {
  final RichContentPanel panel;

  HeaderComponentFactory(RichContentPanel richContentPanel)
  {
    this.panel = richContentPanel;
  }

  @Override
  @NotNull
  public Object createComponent(@NotNull Object parent) {
    return createHeader((Composite) parent);
  }

  @NotNull
  public Control createHeader(@NotNull Composite parent) {
    Composite component = new Composite(parent, 0);
    ThemeHelper.setSkinClass("inherit", component);

    // Columns are not equal width, so the icon keeps its own width and the text takes the rest.
    GridLayout layout = new GridLayout(2, false);
    layout.marginTop = 5;
    layout.marginBottom = 0;
    layout.marginHeight = 0;
    layout.marginWidth = 5;
    component.setLayout(layout);
    // Creating the icon label also sets the panel's iconUpdater, which updateStatus depends on.
    this.panel.createIconLabel(component).setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
    this.panel.headerText = this.panel.createStyledText(component, true);
    this.panel.headerText.setLineSpacing(3);
    this.panel.headerText.setCursor(null);
    // Grabs horizontal space only, so the header keeps the height of its text while the body takes
    // any extra height.
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
    data.verticalIndent = 0;
    this.panel.headerText.setLayoutData(data);
    return component;
  }
}
