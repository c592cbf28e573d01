/*
 * Trie node keyed by segment; ruleIndex, priority and maxLength default to -1.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

class TrieNode
{
		final Map exactChildren = new HashMap();
		final Map wildChildren = new HashMap();
		int ruleIndex = -1;
		int priority = -1;
		int maxLength = -1;
}
