/*
 * Classifies line endings with a small state machine: a CR waits in RECEIVED_CR until the next
 * byte shows whether it is a lone CR or part of CRLF. Bytes go in through process, and finish must
 * be called once at the end; any call after that fails. For the bytes a, CR, LF, b, CR, c, both
 * hasCrLf and hasCr end true, and hasLf stays false because the LF followed a CR.
 */
package norterex;

class EolDetector {

    private EolState state = EolState.MAIN;

    /**
     * Set only by an LF that does not follow a CR.
     */
    private boolean lfSeen = false;

    private boolean crSeen = false;

    private boolean lfAfterCr = false;

    public boolean hasLf() {
        return lfSeen;
    }

    public boolean hasCr() {
        return crSeen;
    }

    public boolean hasCrLf() {
        return lfAfterCr;
    }

    public void process(byte b) {
        handle(toSymbol(b));
    }

    public void finish() {
        handle(EolSymbol.EOF);
        Diagnostics.assertTrue(isFinished());
    }

    public boolean isFinished() {
        return state == EolState.FINISHED;
    }

    private EolSymbol toSymbol(byte b) {
        switch (b) {
            case (byte) '\r':
                return EolSymbol.CR;
            case (byte) '\n':
                return EolSymbol.LF;
            default:
                return EolSymbol.SYMBOL;
        }
    }

    private void handle(EolSymbol symbol) {
        switch (state) {
            case MAIN:
                handleMain(symbol);
                break;
            case RECEIVED_CR:
                handleReceivedCr(symbol);
                break;
            case FINISHED:
                Diagnostics.fail("Eols detection is already finished, can't process new symbols");
                break;
        }
    }

    private void handleMain(EolSymbol token) {
        switch (token) {
            case EOF:
                state = EolState.FINISHED;
                break;
            case LF:
                lfSeen = true;
                break;
            case CR:
                state = EolState.RECEIVED_CR;
                break;
        }
    }

    private void handleReceivedCr(EolSymbol token) {
        switch (token) {
            case SYMBOL:
                crSeen = true;
                state = EolState.MAIN;
                break;
            case CR:
                // With two CRs in a row, the first counts as a lone CR and the detector keeps
                // waiting on the second.
                crSeen = true;
                break;
            case EOF:
                crSeen = true;
                state = EolState.FINISHED;
                break;
            case LF:
                lfAfterCr = true;
                state = EolState.MAIN;
                break;
        }
    }
}
