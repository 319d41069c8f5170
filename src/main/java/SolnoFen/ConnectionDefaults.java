/*
 * Settings object that calls define with fixed arguments and then sets the default value to 3.
 */
package SolnoFen;

class ConnectionDefaults extends SettingsBase {

    public ConnectionDefaults() {
        define(7, 5, false);
        defaultValue = 3;
    }
}
