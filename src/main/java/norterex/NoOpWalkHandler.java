package norterex;

/**
 * Base handler whose hooks do nothing and which returns attributes unchanged.
 */
public abstract class NoOpWalkHandler extends EolPropertyHandler {
  @Override
  public final void clearEolProperties(Element element, String prefix) {
  }

  @Override
  public final void propagateEolChange(Element element, String prefix) {
  }

  @Override
  public final void initProperties(Element element, String prefix) {
  }

  @Override
  public final void setEnabled(boolean enabled) {
  }

  @Override
  public void excludeFromEol(Element element, String prefix) {
  }

  /**
   * Return the attributes as they are.
   *
   * @param element renderer element
   * @param prefix element's prefix
   * @param attributes attributes to return
   * @return The attributes for the given element.
   */
  @Override
  public final Attributes2 resolveEolFlags(Element element, String prefix, Attributes2 attributes) {
    return attributes;
  }

  @Override
  public void setFlag(Element element, String prefix, boolean converted) {
  }
}
