/*
 * A hostname check for TLS connections that returns true for every hostname and session.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class AcceptAllHostnameVerifier
  implements HostnameVerifier
{
  @Override
  public boolean verify(String hostname, SSLSession session)
  {
    return true;
  }
}
