package com.miratra.norterex;

/**
 * Checks the configured Git executable in the background.
 */
public class GitExecutableCheckTask {
}
