package com.miratra.norterex;

/**
 * Notification that the shell environment could not be parsed.
 */
public class EnvParseWarning {
}
