/*
 * Value type that names a version control system; two instances are equal when their names match
 * exactly, case included, and toString returns that name. SVN is the predefined instance named
 * svn.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class VcsType {

  public static final VcsType SVN = new VcsType("svn");

  private final String name;

  public VcsType(@NotNull String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    VcsType vcsType = (VcsType)o;

    if (!name.equals(vcsType.name)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }
}
