/*
 * A DataException subtype that only passes its message string up unchanged.
 */
package norterex;

class CloneException extends DataException {
    public CloneException(String string) {
        super(string);
    }
}
