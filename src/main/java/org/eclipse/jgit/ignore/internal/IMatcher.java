package org.eclipse.jgit.ignore.internal;

/**
 * GMDOC IMatcher.
 */
public class IMatcher {
}
