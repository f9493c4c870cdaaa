/* Stand-in for the Leanplum variable parser: no variables are sent anywhere. */
package com.leanplum.annotations;

public class Parser {
    public static void parseVariables(Object... instances) {
    }
}
