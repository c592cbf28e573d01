/*
 * Receiver for commit dot settings: color, width, enabled flag and offset.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public interface CommitDotStyleSink {

  void setColor (Color color);

  void setWidth (int width);

  void setEnabled (boolean enabled);

  void setOffset (int offset);
}
