/*
 * Both strings are fixed at construction, and pairs compare by identity because equals is not
 * overridden.
 */
package norterex;

/**
 * Holds pair of strings.
 *
 */

class StringPair {


    final String first;
    final String second;


    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
