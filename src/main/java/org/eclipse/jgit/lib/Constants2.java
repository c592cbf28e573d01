/*
 * An empty final class with no members or behavior.
 */
package org.eclipse.jgit.lib;

public final class Constants2 {
}
