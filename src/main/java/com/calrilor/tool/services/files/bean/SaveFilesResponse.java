package com.calrilor.tool.services.files.bean;

import java.util.List;

/**
 * Response of a save request, holding the failed actions.
 */
public class SaveFilesResponse {

    private final List<ActionResult> failedActions;

    public SaveFilesResponse(List<ActionResult> failedActions) {
        this.failedActions = failedActions;
    }

    public List<ActionResult> getFailedActions() {
        return failedActions;
    }
}
