package norterex;

/**
 * Orders NamedRef2 items by their display text.
 */
class NameOrder extends NaturalKeyComparator {
  NameOrder(ActionSearchPanel owner) {
    owner_ = owner;
  }

  protected String nameOf(NamedRef2 component) {
    return component.text_;
  }

  @Override
  protected String keyOf(Object o) {
    return nameOf((NamedRef2)o);
  }

  final ActionSearchPanel owner_;
}
