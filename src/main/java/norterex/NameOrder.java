/*
 * The key is the raw text_, so "path | name" entries order by their path part first.
 */
package norterex;

/**
 * Orders ActionSearchEntry items by their display text.
 */
class NameOrder extends NaturalKeyComparator {
  NameOrder(ActionSearchPanel owner) {
    owner_ = owner;
  }

  protected String nameOf(ActionSearchEntry component) {
    return component.text_;
  }

  @Override
  protected String keyOf(Object o) {
    // An object that is not an ActionSearchEntry throws ClassCastException here.
    return nameOf((ActionSearchEntry)o);
  }

  final ActionSearchPanel owner_;
}
