/*
 * IOException for control-file and repository lookup failures, carrying a full-path message plus a
 * shorter detail text exposed through Detailed.
 */
package norterex;

import java.io.IOException;

public class ControlFileException extends IOException implements Detailed {
    private final String detail;

    public ControlFileException(final String message, final String detail) {
        super(message);
        this.detail = detail;
    }

    @Override
    public String getDetail() {
        return detail;
    }
}
