package norterex;

/**
 * A build download, as used by DownloadFailedEvent, DownloadFinishedEvent and UpdateCheckDialog.
 */
public class BuildDownload {
}
