/*
 * Receives the option a dialog closes with, and DUMMY ignores it.
 */
package norterex;

public interface OptionHandler {
    void handleOption(int option);

    OptionHandler DUMMY = i -> {};
}
