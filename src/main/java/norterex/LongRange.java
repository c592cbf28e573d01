package norterex;

/**
 * A range of long values.
 *
 */
public class LongRange {
  /**
   * Each endpoint carries its own bound type, so the two ends may differ.
   */
  private RangeBound startType, endType;
  private long start, end;
  private long limit;
  
  /**
   * Constructs a LongRange from start to end with the given types.
   * If either start or end is less than 0, the range is considered 
   * open-ended.  If end is less than start, the range is said to 
   * be "reversed".
   * @param start the start value
   * @param startType the type of the start value
   * @param end the end value
   * @param endType the type of the end value
   * @param limit the limit of this range
   */
  public LongRange(long start, RangeBound startType, long end, RangeBound endType, long limit) {
    // A negative start or end becomes Long.MAX_VALUE, so -1 for the end gives an open upper end.
    this.start = start < 0 ? Long.MAX_VALUE : start;
    this.end = end < 0 ? Long.MAX_VALUE : end;
    this.startType = startType;
    this.endType = endType;
    // A negative limit also becomes Long.MAX_VALUE, meaning no limit.
    this.limit = limit < 0 ? Long.MAX_VALUE : limit;
  }
  
  /**
   * Returns the limit of this range.
   * @return the limit of this range
   */
  public long getLimit() {
    return limit;
  }
  
  /**
   * Returns the end value of this range.
   * @return the end value of this range
   */
  public long getEnd() {
    return end;
  }
  
  /**
   * Returns the type of the end value of this range.
   * @return the type of the end value of this range
   */
  public RangeBound getEndType() {
    return endType;
  }
  
  /**
   * Returns the start value of this range.
   * @return the start value of this range
   */
  public long getStart() {
    return start;
  }
  
  /**
   * Returns the type of the start value of this range.
   * @return the type of the start value of this range
   */
  public RangeBound getStartType() {
    return startType;
  }
  
  /**
   * Returns whether this range is reversed, e.g. the 
   * end value is less than the start value.
   * @return <code>true</code> if the range is reversed
   * @see LongRange
   */
  public boolean isReversed() {
    // A negative start maps to Long.MAX_VALUE, so with any finite end the range counts as
    // reversed.
    return getEnd() < getStart();
  }
  
  /**
   * Returns whether the given value is contained within this range.
   * @param number the value to test
   * @return <code>true</code> if the value is contained, <code>false</code> otherwise
   */
  public boolean contains(long number) {
    // we want to normalize so we don't have to worry about reversed ranges
    boolean isNormal = true;;
    // Equal ends take the reversed branch; the result is the same either way, since high and low
    // are then equal.
    if (getEnd() > getStart()) {
      isNormal = true;
    } else {
      isNormal = false;
    }
    long high = isNormal ? getEnd() : getStart();
    long low =  isNormal ? getStart() : getEnd();
    // Bound types swap together with the values, so each type stays attached to its own endpoint.
    RangeBound highType = isNormal ? getEndType() : getStartType();
    RangeBound lowType = isNormal ? getStartType() : getEndType();
    
    // Example: for [2:5) the value 5 is rejected here, while 2 passes the lower check.
    boolean outsideUpperBound = (number > high || (number == high && highType == RangeBound.EXCLUDING));
    if (outsideUpperBound) {
      return false;
    }
    boolean outsideLowerBound = (number < low || (number == low && lowType == RangeBound.EXCLUDING));
    if (outsideLowerBound) {
      return false;
    }
    return true;
  }
  
  @Override
  public String toString()
  {
    // Prints the stored values, so open ends show as Long.MAX_VALUE.
    return (getStartType() == RangeBound.EXCLUDING ? "(" : "[") +
            getStart() + ":" + getEnd() +
            (getEndType() == RangeBound.EXCLUDING ? ")" : "]");
  }
  
  /**
   * Returns if this range overlaps the given LongRange.
   * @param oRange the LongRange to test
   * @return <code>true</code> if there is a total or partial overlap (
   * or line up) of the two ranges, <code>false</code> otherwise.
   */
  public boolean overlaps(LongRange oRange) {
    // A null range never overlaps.
    if (oRange == null) {
      return false;
    }
    // Neither range may lie wholly below the other; ranges that only
    // touch overlap when the shared endpoint is INCLUDING on both.
    return !below(this, oRange) && !below(oRange, this);
  }
  
  /**
   * Returns whether range a lies wholly below range b; a shared endpoint
   * counts as below unless it is INCLUDING on both.
   */
  private static boolean below(LongRange a, LongRange b) {
    long aHigh = a.isReversed() ? a.getStart() : a.getEnd();
    RangeBound aHighType = a.isReversed() ? a.getStartType() : a.getEndType();
    long bLow = b.isReversed() ? b.getEnd() : b.getStart();
    RangeBound bLowType = b.isReversed() ? b.getEndType() : b.getStartType();
    return aHigh < bLow || (aHigh == bLow && (aHighType == RangeBound.EXCLUDING || bLowType == RangeBound.EXCLUDING));
  }
}
