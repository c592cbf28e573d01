/*
 * Wraps an SVNKit HTTP connection factory. A connection to a host flagged by RemoteRepositoryPage
 * is refused before anything is opened, and every other call goes straight to the wrapped factory.
 */
package com.miratra.norterex;

import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.io.dav.http.IHTTPConnection;
import org.tmatesoft.svn.core.internal.io.dav.http.IHTTPConnectionFactory;
import org.tmatesoft.svn.core.io.SVNRepository;

import norterex.BlockSplit;
import norterex.RemoteRepositoryPage;

class ProxyHttpConnectionFactory implements IHTTPConnectionFactory {

	final IHTTPConnectionFactory factory;
	final NorteRexMain main;

	ProxyHttpConnectionFactory(final NorteRexMain main, final IHTTPConnectionFactory factory) {
		this.main = main;
		this.factory = factory;
	}

	@Override
	public IHTTPConnection createHTTPConnection(final SVNRepository repository) throws SVNException {
		// A non-null result marks the host as unsupported. Its two parts are joined with a space
		// to form the message of an SVNException with the UNKNOWN code, which aborts the
		// connection attempt.
		final BlockSplit comparisonSide = RemoteRepositoryPage.checkUnsupportedHost(repository.getLocation().getHost());
		if (comparisonSide != null)
			throw new SVNException(SVNErrorMessage.create(SVNErrorCode.UNKNOWN, comparisonSide.getFirst() + " " + comparisonSide.getSecond()));
		return factory.createHTTPConnection(repository);
	}

	@Override
	public boolean useSendAllForDiff(final SVNRepository repository) throws SVNException {
		return factory.useSendAllForDiff(repository);
	}
}
