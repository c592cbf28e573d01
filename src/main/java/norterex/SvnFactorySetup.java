package norterex;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.io.svn.ISVNConnector;
import org.tmatesoft.svn.core.internal.io.svn.ISVNConnectorFactory;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Connector factory registered for svn:// and svn+ssh:// repositories: each repository gets the
 * connector SVNKit picks for its protocol (plain socket, SSH or a configured tunnel).
 */
public class SvnFactorySetup implements ISVNConnectorFactory {
	@Override
	public ISVNConnector createConnector(SVNRepository repository) throws SVNException {
		return ISVNConnectorFactory.DEFAULT.createConnector(repository);
	}
}
