/*
 * Holds three mutable flags per commit; toString prints one letter per set flag and a dash
 * otherwise.
 */
package norterex;

class ReachFlags {
    boolean inFirst;
    boolean inSecond;
    boolean inThird;

    ReachFlags() {
    }

    @Override
    public String toString() {
        return (this.inFirst ? "g" : "-") +
                (this.inSecond ? "r" : "-") +
                (this.inThird ? "o" : "-");
    }
}
