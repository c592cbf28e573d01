package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Creates a command for the given dialog parent
 */
public interface ChangeProvider extends GitExecutor {

  /**
   * context may be null.
   */
  MercurialCommand resolve(@Nullable DialogParent context);
}
