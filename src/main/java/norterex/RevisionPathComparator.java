/*
 * Orders SelectionContext nodes by the path string of their getRevision(), leaving the key
 * comparison to NaturalKeyComparator; the untyped overload casts and forwards.
 */
package norterex;

class RevisionPathComparator extends NaturalKeyComparator
{
  final LoadTreeJob owner;

  RevisionPathComparator(LoadTreeJob owner)
  {
    this.owner = owner;
  }

  protected String keyOf(SelectionContext context)
  {
    return context.getRevision().getPath();
  }

  @Override
  protected String keyOf(Object o)
  {
    return keyOf((SelectionContext)o);
  }
}
