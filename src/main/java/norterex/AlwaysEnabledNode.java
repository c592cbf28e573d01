/*
 * An ActivatableNode variant whose isActive check unconditionally returns true.
 */
package norterex;

class AlwaysEnabledNode extends ActivatableNode {
  public AlwaysEnabledNode(Positions positions) {
    super(positions);
  }

  @Override
  public boolean isActive() {
    return true;
  }
}
