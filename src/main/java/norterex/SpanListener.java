/*
 * Receives style, link and line-break spans replayed from annotated text, positioned by character
 * offsets.
 */
package norterex;

public interface SpanListener {

	void onStyle(int start, int end, boolean bold, boolean italic, boolean underline, boolean strike);

	void onLink(int start, int end, String link);

	void onLineBreak(int start, int lines);

}
