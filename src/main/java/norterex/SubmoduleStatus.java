/*
 * Submodule states, each with a one-character symbol. SWITCHED, NO_HEAD and URL_MISMATCH all share
 * '+'.
 */
package norterex;

public enum SubmoduleStatus {
    NOT_INITIALIZED('-'), OK(' '), SWITCHED('+'), NO_HEAD('+'), URL_MISMATCH('+'), UNKNOWN('?');

    private final char symbol;

    SubmoduleStatus(char symbol) {
        this.symbol = symbol;
    }
}
