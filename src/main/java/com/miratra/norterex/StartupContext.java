package com.miratra.norterex;

/**
 * What the start of the application has set up so far.
 */
public class StartupContext {
}
