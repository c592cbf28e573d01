package com.miratra.norterex;

/**
 * An enabled check.
 */
public class EnabledCheck implements Toggle {
}
