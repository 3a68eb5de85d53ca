/*
 * Answers GET /version with the running application's version as JSON, built by
 * ApplicationSettings as a VersionBean.
 */
package com.calrilor.tool.server.rest;

import com.calrilor.tool.core.ApplicationSettings;
import com.calrilor.tool.core.version.VersionBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/version")
public class VersionResource {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public VersionBean getVersion() {
        return ApplicationSettings.getApplicationVersionAsBean();
    }
}
