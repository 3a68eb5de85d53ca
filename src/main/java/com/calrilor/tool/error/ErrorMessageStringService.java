/*
 * Builds the user-facing text shown when the Base tool's version is below the minimum a request
 * needs, quoting both versions.
 */
package com.calrilor.tool.error;

public class ErrorMessageStringService
{

    public static String getToolVersionTooLowErrorMessage(String currentVersion, String minVersion)
    {
        return "Your Base version is too low for this request. Min required version is '" + minVersion + "'. Current" +
                " version is '" + currentVersion + "'. Please update your Base tool to fix this problem.";
    }

}
