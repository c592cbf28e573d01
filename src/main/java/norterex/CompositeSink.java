/*
 * Sends each accepted path and its bytes to several acceptors.
 */
package norterex;

class CompositeSink
  implements ContentAcceptor
{
  private ContentAcceptor[] sinks;

  CompositeSink(final ContentAcceptor... sinks)
  {
    this.sinks = sinks;
  }

  @Override
  public void accept(final String path, final byte[] bytes) {
    // Acceptors receive the content in the order they were passed to the constructor.
    for (final ContentAcceptor sink : this.sinks) {
      sink.accept(path, bytes);
    }
  }
}
