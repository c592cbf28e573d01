package norterex;

/**
 * How submodule changes are ignored when checking for modified paths.
 */
public enum SubmoduleIgnoreMode
{
  /**
   * Maps to {@code --ignore-submodules=none}.
   */
  NONE,

  /**
   * Maps to {@code --ignore-submodules=dirty}.
   */
  DIRTY,

  /**
   * Maps to {@code --ignore-submodules=all}.
   */
  ALL
}
