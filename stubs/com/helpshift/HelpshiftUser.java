// Stand-in for the Helpshift SDK's user (SDK not served here).
package com.helpshift;

public class HelpshiftUser {
}
