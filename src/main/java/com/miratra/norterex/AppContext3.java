package com.miratra.norterex;

/**
 * The application's shared services and preferences, as handed to UpdateManager.
 */
public interface AppContext3 {
}
