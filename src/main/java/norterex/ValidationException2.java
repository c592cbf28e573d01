/*
 * Checked validation failure; the no-argument form carries a null message.
 */
package norterex;

public final class ValidationException2 extends Exception {
    public ValidationException2() {
    }

    public ValidationException2(String message) {
        super(message);
    }
}
