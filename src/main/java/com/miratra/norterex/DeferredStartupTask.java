package com.miratra.norterex;

/**
 * Startup work that runs once the main window is shown.
 */
public class DeferredStartupTask {
}
