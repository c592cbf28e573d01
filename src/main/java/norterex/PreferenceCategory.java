/*
 * Lists the preference sections: executable, hosting providers and user interface.
 */
package norterex;

public enum PreferenceCategory {

  EXECUTABLE, HOSTING_PROVIDERS, USER_INTERFACE

}
