package com.miratra.norterex;

/**
 * An application context, as passed to MainController.
 */
public interface ApplicationContext {
}
