/*
 * Supplies SWT colors per ColorSource plus a default; init binds it to a Display and dispose
 * releases it.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public interface ColorProvider3 {
  void init (Display display);

  void dispose ();

  Color colorFor (ColorSource colorSource);

  Color defaultColor ();
}
