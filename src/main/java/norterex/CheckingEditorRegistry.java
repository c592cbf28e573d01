/*
 * Lets an editor be registered together with the checker that validates its content.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CheckingEditorRegistry {
  void registerCheckingEditor(@NotNull CheckableEditor editor, @NotNull EditorChecker checker);
}
