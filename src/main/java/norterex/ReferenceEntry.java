/*
 * Immutable value holding a kind, a name and a path; the kind given to the constructor is stored
 * in the field named owner and returned by getOwner.
 */
package norterex;

public class ReferenceEntry {
  private final ErrorKind owner;
  private final String name;
  private final UnixPath location;

  public ReferenceEntry(final ErrorKind kind, final String name, final UnixPath location) {
    this.owner = kind;
    this.name = name;
    this.location = location;
  }

  public ErrorKind getOwner() {
    return this.owner;
  }

  public String getName() {
    return this.name;
  }

  public UnixPath getLocation() {
    return this.location;
  }
}
