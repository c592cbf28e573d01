package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a failure of a Git or Subversion operation into the error shown to the user.
 */
public final class ExceptionMapper {

    private ExceptionMapper() {
    }

    /**
     * The error to throw for the failure: a cancellation stays a cancellation, anything else
     * becomes an error with the failure's message and the failure as its cause.
     */
    @NotNull
    public static NorteRexException toUserError(@NotNull Throwable failure) {
        if (failure instanceof CancelledGitException || failure instanceof OperationCancelledException) {
            return new OperationCancelledException(failure);
        }
        String message = failure.getMessage();
        return new NorteRexException(message != null ? message : failure.toString(), failure);
    }
}
