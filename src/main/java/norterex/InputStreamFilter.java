/*
 * Wraps a content stream and returns the stream to read instead.
 */
package norterex;

import java.io.InputStream;

interface InputStreamFilter {

  InputStream createInputStream(InputStream in) throws NorteRexException;
}
