// Stands in for the NotchFit library's screen types (com.wcl.notchfit.args.NotchScreenType); only
// the type the shell names.
package com.wcl.notchfit.args;

public enum NotchScreenType {
    FULL_SCREEN
}
