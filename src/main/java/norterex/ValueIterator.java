package norterex;

/**
 * Yields the values of the map's entries, in the order HashIterator walks them.
 */
class ValueIterator extends HashIterator {
  ValueIterator(StrategyHashMap map) {
    super(map);
  }

  public Object next() {
    return nextEntry().value;
  }
}
