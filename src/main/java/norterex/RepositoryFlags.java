/*
 * Read-only queries for whether a repository is dirty, locked or bare.
 */
package norterex;

public abstract interface RepositoryFlags
{
  public abstract boolean isDirty();

  public abstract boolean isLocked();

  public abstract boolean isBare();
}
