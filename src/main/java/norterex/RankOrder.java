package norterex;

import java.util.Map;

/**
 * Numeric comparator keyed on the rank that the map gives each entry's ActionId.
 */
class RankOrder extends NumericKeyComparator {
  RankOrder(ActionSearchPanel owner, Map ranks) {
    owner_ = owner;
    ranks_ = ranks;
  }

  protected long rankOf(ActionSearchEntry component) {
    UiAction action = component.state_;
    ActionId id = action.getActionId();
    Integer rank = (Integer)ranks_.get(id);

    // An action missing from the map gets Integer.MAX_VALUE. A map value that is not an Integer
    // throws ClassCastException.
    return rank == null ? Integer.MAX_VALUE : rank;
  }

  @Override
  protected long key(Object o) {
    return rankOf((ActionSearchEntry)o);
  }

  final Map ranks_;
  final ActionSearchPanel owner_;
}
