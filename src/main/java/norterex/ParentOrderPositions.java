package norterex;

/**
 * Positions that switch on the layouter's parent ordering (log.graph.preserveParentOrder): the
 * connectors of a commit follow the order of its parents, and min/max lookups still go to the
 * delegate.
 */
final class ParentOrderPositions extends DelegatingPositions {

  public ParentOrderPositions(Positions delegate)
  {
      super(delegate);
  }

  @Override
  public boolean isActive()
  {
      return true;
  }
}
