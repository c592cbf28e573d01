/*
 * Names the two license kinds, noncommercial and evaluation.
 */
package com.miratra.norterex;

public enum LicenseType {
	noncommercial,
	evaluation
}
