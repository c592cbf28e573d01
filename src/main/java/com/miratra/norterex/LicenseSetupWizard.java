package com.miratra.norterex;

/**
 * Wizard to enter or request a license.
 */
public class LicenseSetupWizard {
}
