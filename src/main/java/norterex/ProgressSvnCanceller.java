/*
 * SVNKit calls checkCancelled during long operations. Each call asks the progress listener and
 * returns normally unless the listener signals cancellation.
 */
package norterex;

import org.tmatesoft.svn.core.ISVNCanceller;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;

/**
 * Adapts the progress listener's cancellation to SVNKit: onFinish signalling CancelledGitException
 * becomes an SVNCancelException with code CANCELLED.
 */
public class ProgressSvnCanceller implements ISVNCanceller {
    private final ProgressListener2 canceller;

    public ProgressSvnCanceller(ProgressListener2 canceller) {
        this.canceller = canceller;
    }

    public void checkCancelled() throws SVNCancelException {
        try {
            if (false) throw (CancelledGitException) null;
            this.canceller.onFinish();
        } catch (CancelledGitException cancelled) {
            // The caught exception is stored in the error message, keeping its details for whoever
            // handles the SVNCancelException.
            SVNErrorMessage errorMessage = SVNErrorMessage.create(SVNErrorCode.CANCELLED, cancelled);
            throw new SVNCancelException(errorMessage);
        }
    }
}
