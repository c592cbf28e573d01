package com.miratra.norterex;

/**
 * An app components, as passed to ActionRegistrar, AppSettings2, ContextBinder and others.
 */
public interface AppComponents {
}
