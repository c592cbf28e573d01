/*
 * Reads the runs of decimal digits in a string one at a time as longs, skipping all other
 * characters. compareVersions uses it this way. The package-private fields number and hasNumber
 * hold the current run.
 */
package norterex;

final class NumberTokenizer {

    private final String text;
    private final int length;
    private int position;

    long number;
    boolean hasNumber;

    public NumberTokenizer(String provider) {
        text = provider;
        length = text.length();
        // The first number is read here, so the fields are valid right after construction.
        next();
    }

    public void next() {
        this.number = 0L;
        this.hasNumber = false;
        while (position < length) {
            char ch = text.charAt(position);
            ++position;
            if (ch >= '0' && ch <= '9') { // number digit
                // e.g. "1.20" yields 1, then 20, then hasNumber false; the separator after a run
                // is consumed.
                this.number = 10 * this.number + (ch - '0');
                this.hasNumber = true;
            }
            else if (this.hasNumber) { // end of number
                break;
            }
        }
    }
}
