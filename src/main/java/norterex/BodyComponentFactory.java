/*
 * Builds the body section of a RichContentPanel: a themed composite holding a wrapping, read-only
 * StyledText that fills the section. Creating it also stores that text in the panel's bodyText
 * field.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class BodyComponentFactory implements ComponentFactory {
  final RichContentPanel panel;

  BodyComponentFactory(RichContentPanel richContentPanel)
  {
    this.panel = richContentPanel;
  }

  @Override
  @NotNull
  public Object createComponent(@NotNull Object parent) {
    return createBody((Composite) parent);
  }

  @NotNull
  public Control createBody(@NotNull Composite parent) {
    Composite component = new Composite(parent, 0);
    ThemeHelper.setSkinClass("inherit", component);

    GridLayout layout = new GridLayout();
    layout.marginWidth = 5;
    layout.marginBottom = 5;
    component.setLayout(layout);
    // Assigning the panel field here is what lets ContentPreparer later write into and redraw the
    // body text, so this factory must run before any content update.
    this.panel.bodyText = this.panel.createStyledText(component, true);
    this.panel.bodyText.setCursor(null);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    this.panel.bodyText.setLayoutData(data);
    return component;
  }
}
