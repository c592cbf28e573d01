/*
 * Root of the branch tree. It has no label: getText returns null, and render and renderEnd only
 * check their arguments. toString gives a fixed marker for debugging output. The package-private
 * constructor accepts a model listener but keeps nothing from it, so every instance is identical
 * apart from identity.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
* The root node.
*/
class RootNode implements Node3 {
  /**
   * Private, so outside code goes through the listener overload.
   */
  private RootNode() {
  }

  @Override
  public String toString() {
    return "<root>";
  }

  @Override
  public void render(@NotNull Context context, @NotNull TextAttributes attributes, @NotNull DateFormatSource messages) {
    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (attributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    if (messages == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
  }

  @Override
  @Nullable
  public String getText() {
    // Null text means the root contributes no label.
    return null;
  }

  /**
   * The listener is accepted but not stored.
   */
  RootNode(BranchBrowserModelListener listener) {
    this();
  }

  @Override
  public void renderEnd(@NotNull Context context, @NotNull TextAttributes attributes, @NotNull DateFormatSource messages) {
    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (attributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    if (messages == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

  }
}
