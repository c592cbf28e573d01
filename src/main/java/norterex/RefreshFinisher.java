package norterex;

/**
 * Final step of a refresh, run with a monitor and cancel token; may fail with
 * NorteRexException.
 */
public interface RefreshFinisher {
   void finish(FileSet files, ProgressMonitor monitor, CancelToken cancelToken) throws NorteRexException;
}
