/*
 * Assembles the embedded Jetty server once, on first getServer, and hands it to the caller to
 * start. HTTPS on the configured port is always added; a plain HTTP connector follows only with
 * --enableHTTP. Every path goes to one Jersey servlet serving the version, files and printers
 * resources, with the origin filter, multipart and Jackson support.
 */
package com.calrilor.tool.server.rest;

import com.calrilor.tool.core.ApplicationSettings;
import com.calrilor.tool.core.arguments.PlentyArguments;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Builds the Jetty server with the REST routes: HTTPS always, plain HTTP when enabled.
 */
public class PlentyRestServer {

    private static final PlentyRestServer instance = new PlentyRestServer();
    private static final String KEYSTORE_PASSWORD = "plentyBase";
    private Server server;

    public static PlentyRestServer getInstance() {
        return instance;
    }

    /**
     * Builds the server on the first call; it is not started here.
     */
    public synchronized Server getServer() {
        // Later calls return the built server, so connectors and the shutdown hook are set up
        // once.
        if (server != null) {
            return server;
        }
        server = new Server();

        SslContextFactory.Server sslContextFactory = new SslContextFactory.Server();
        // The keystore is read from the classpath root through its URL form.
        sslContextFactory.setKeyStorePath(PlentyRestServer.class.getResource("/plentyBase.jks").toExternalForm());
        sslContextFactory.setKeyStorePassword(KEYSTORE_PASSWORD);
        HttpConfiguration httpsConfiguration = new HttpConfiguration();
        httpsConfiguration.addCustomizer(new SecureRequestCustomizer());
        ServerConnector httpsConnector = new ServerConnector(server,
                new SslConnectionFactory(sslContextFactory, "http/1.1"), new HttpConnectionFactory(httpsConfiguration));
        // The port comes from --httpsPort, 7331 unless given.
        httpsConnector.setPort(PlentyArguments.getInstance().getHTTPSPort());
        server.addConnector(httpsConnector);

        if (PlentyArguments.getInstance().isEnableHTTP()) {
            ServerConnector httpConnector = new ServerConnector(server);
            httpConnector.setPort(PlentyArguments.getInstance().getHTTPPort());
            server.addConnector(httpConnector);
        }

        // WADL generation is turned off, so Jersey serves no generated application.wadl
        // description.
        ResourceConfig resourceConfig = new ResourceConfig(VersionResource.class, FilesResource.class,
                PrintersResource.class, OriginFilter.class, MultiPartFeature.class, JacksonFeature.class)
                .property(ServerProperties.WADL_FEATURE_DISABLE, true);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ServletContainer(resourceConfig)), "/*");
        server.setHandler(context);

        ApplicationSettings.registerShutdownHook();
        return server;
    }
}
