/*
 * Runs twice per request: before matching it checks the Origin header's host against the domain
 * whitelist, and after the response it adds CORS headers.
 */
package com.calrilor.tool.server.rest;

import com.calrilor.tool.core.security.DomainAdministration;

import java.net.URI;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.core.Response;

/**
 * Refuses requests from origins whose host is not whitelisted and answers allowed ones with the
 * CORS headers. Requests without an Origin pass.
 */
@PreMatching
public class OriginFilter implements ContainerRequestFilter, ContainerResponseFilter {

    @Override
    public void filter(ContainerRequestContext request) {
        String origin = request.getHeaderString("Origin");
        // String.valueOf turns an origin without a host, such as the literal null, into the text
        // "null", so the whitelist check always gets a string.
        if (origin != null && !DomainAdministration.isDomainWhitelisted(String.valueOf(URI.create(origin).getHost()))) {
            request.abortWith(Response.status(Response.Status.FORBIDDEN).build());
        }
    }

    @Override
    public void filter(ContainerRequestContext request, ContainerResponseContext response) {
        String origin = request.getHeaderString("Origin");
        // An aborted request comes back with status 403, so this check keeps CORS headers off
        // refused origins; Vary tells caches the reply differs by Origin.
        if (origin != null && response.getStatus() != Response.Status.FORBIDDEN.getStatusCode()) {
            response.getHeaders().putSingle("Access-Control-Allow-Origin", origin);
            response.getHeaders().putSingle("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
            response.getHeaders().putSingle("Access-Control-Allow-Headers", "Content-Type");
            response.getHeaders().putSingle("Vary", "Origin");
        }
    }
}
