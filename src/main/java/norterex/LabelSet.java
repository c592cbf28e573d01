/*
 * Immutable holder of five strings, each with one getter. Nothing is checked, so any of them may
 * be null.
 */
package norterex;

/** Holds five string values. */
public class LabelSet {

    private final String first;
    private final String second;
    private final String third;
    private final String fourth;
    private final String fifth;

    /**
     * The arguments come in the order first, second, fifth, third, fourth, so callers must pass
     * the fifth value in the third position.
     */
    public LabelSet(String first2, String second2, String fifth2, String third2, String fourth2) {
        this.first = first2;
        this.second = second2;
        this.fifth = fifth2;
        this.third = third2;
        this.fourth = fourth2;
    }



    public String getFirst() { return this.first; }
    public String getSecond() { return this.second; }
    public String getFifth() { return this.fifth; }
    public String getThird() { return this.third; }
    public String getFourth() { return this.fourth; }

}
