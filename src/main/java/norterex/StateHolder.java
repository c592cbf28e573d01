/*
 * Mutable slot for one repository's state; the setter is package-private, and ProjectStateUpdater
 * sets the value to the repository's RepositoryRoot on each sync.
 */
package norterex;

public class StateHolder
{
  private Object value;

  public Object getValue()
  {
    return value;
  }

  void setValue( Object value )
  {
    this.value = value;
  }
}
