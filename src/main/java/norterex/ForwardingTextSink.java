/*
 * Receives the pieces a URL splitter cuts from a row's text and forwards them to one
 * TextAttributes builder: plain pieces through setLinkData, and links with their target through
 * appendLink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ForwardingTextSink implements UrlSplitSink {
    final TextAttributes attrs;
    final FilterRowRenderer owner;

    ForwardingTextSink(FilterRowRenderer filterRowRenderer, TextAttributes builder) {
        this.owner = filterRowRenderer;
        this.attrs = builder;
    }

    @Override
    public void onText(@NotNull String text) {
        this.attrs.setLinkData(text);
    }

    @Override
    public void onLink(@NotNull String text, @NotNull String url) {
        this.attrs.appendLink(text, url);
    }
}
