package norterex;

/**
 * A change status that can report whether it is currently enabled.
 */
@SuppressWarnings("WeakerAccess")
public interface Enableable extends ChangeStatus2
{
  boolean isEnabled();

  /** Whether the file status includes unstaged (working tree) changes besides staged ones. */
  boolean includesUnstagedChanges();

  /** Whether the file status includes changed submodules. */
  boolean includesSubmodules();

  /** Whether the commit dialog should start with the staged changes selected. */
  boolean preferStaged();
}
