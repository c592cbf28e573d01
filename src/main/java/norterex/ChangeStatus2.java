package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only view of a change's state; getSpellCheck never returns null while getMonospaceFont may.
 */
public interface ChangeStatus2 {

  boolean isLoaded();

  boolean isDirty();

  @Nullable
  MonospaceFontSetting getMonospaceFont();

  boolean isMessageLineLimits();

  boolean isTrimMessage();

  @NotNull
  SpellCheckSupplier getSpellCheck();
}
