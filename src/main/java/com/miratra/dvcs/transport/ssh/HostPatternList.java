/*
 * Parses a host-pattern string into three lists: excluded patterns marked with a leading '!',
 * wildcard patterns, and plain names kept as they are. Excluded and wildcard entries are compiled
 * to regular expressions by toPattern, and an entry that fails to compile is logged and dropped.
 */
package com.miratra.dvcs.transport.ssh;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

final class HostPatternList {
	final List excludePatterns;
	final List includePatterns;
	final List literalNames;
	final SshSettings2 settings;

	public HostPatternList(String patternString) {
		this.excludePatterns = new ArrayList();
		this.includePatterns = new ArrayList();
		this.literalNames = new ArrayList();
		this.settings = new SshSettings2();
		// Tokens are split on runs of tabs, spaces and commas; a leading separator yields an empty
		// first token, which the length check skips.
		String[] patterns = patternString.split("[\t ,]+");

		for(String pattern : patterns) {
			if(pattern.length() != 0) {
				try {
					// A '!' prefix sends the entry to the exclude list even without wildcards;
					// otherwise 63 ('?') or 42 ('*') marks a wildcard pattern.
					if(pattern.startsWith("!")) {
						this.excludePatterns.add(toPattern(pattern.substring(1).trim()));
					} else if(pattern.indexOf(63) >= 0 || pattern.indexOf(42) >= 0) {
						this.includePatterns.add(toPattern(pattern));
					} else {
						this.literalNames.add(pattern);
					}
				} catch (PatternSyntaxException e) {
					SshUtil.log.error(e.getMessage(), e);
				}
			}
		}

	}

	// Converts a glob with '*' and '?' wildcards into a regular expression.
	private static Pattern toPattern(String globPattern) {
		StringBuilder patternStr = new StringBuilder();

		for(int i = 0; i < globPattern.length(); ++i) {
			char c = globPattern.charAt(i);
			// Only '.' is escaped and all other characters are copied as they are, so 'a?.c*'
			// becomes the regex 'a.\.c.*'.
			switch(c) {
				default:
					patternStr.append(c);
					break;
				case '*':
					patternStr.append(".*");
					break;
				case '.':
					patternStr.append('\\');
					patternStr.append(c);
					break;
				case '?':
					patternStr.append('.');
			}
		}

		// A malformed result throws PatternSyntaxException, which the constructor catches and
		// logs.
		return Pattern.compile(patternStr.toString());
	}
}
