package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Validation hook for one editor, reporting problems by throwing ValidationException2.
 */
public interface EditorChecker {
  /**
   * Verifies the content of the main control in the given editor.
   * @throws ValidationException2
   */
  void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2;
}
