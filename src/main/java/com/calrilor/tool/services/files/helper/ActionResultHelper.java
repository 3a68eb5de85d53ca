/*
 * Filters action results down to the failures, keeping their order.
 */
package com.calrilor.tool.services.files.helper;

import com.calrilor.tool.services.files.bean.ActionResult;

import java.util.ArrayList;
import java.util.List;

public class ActionResultHelper {

    /**
     * @return the actions that did not succeed
     */
    public static List<ActionResult> getFailedActions(List<ActionResult> actionResults) {
        // The result is a new list: empty input gives an empty list, and a null input fails on the
        // loop.
        List<ActionResult> failed = new ArrayList<>();
        for (ActionResult actionResult : actionResults) {
            if (!actionResult.isSuccess()) {
                failed.add(actionResult);
            }
        }
        return failed;
    }
}
