/*
 * Starts the whole program in-process on fixed ports and checks its HTTP and HTTPS routes end to
 * end with java.net.http. startProgram clears the caches folder, runs main on a daemon thread,
 * waits up to about a minute for the server, then builds a client that trusts the bundled key
 * store. All tests share that server, its data and the client, while each test gets a fresh temp
 * folder.
 */
package com.calrilor.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrilor.tool.core.ApplicationSettings;
import com.calrilor.tool.core.security.DomainAdministration;
import com.calrilor.tool.core.security.DomainBean;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program as its main method does and calls its routes.
 */
class PlentyToolTest {

    /**
     * The HTTPS port must match --httpsPort passed to main below, and the HTTP port must match
     * --httpPort.
     */
    private static final String HTTPS = "https://localhost:17331";
    private static final String HTTP = "http://localhost:17330";
    private static HttpClient client;

    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so saved files do not
     * carry over between tests.
     */
    @TempDir
    Path folder;

    @BeforeAll
    static void startProgram() throws Exception {
        // Deleting the caches directory first makes the program start without data left from
        // earlier runs in that directory.
        FileUtils.deleteDirectory(new File(ApplicationSettings.getCachesDirectoryWithIdentifier()));
        // main runs on its own thread so the test can go on; as a daemon thread it does not keep
        // the JVM alive after the tests end.
        Thread main = new Thread(() -> PlentyTool.main(new String[] {"--noProp", "--httpsPort", "17331", "--enableHTTP",
                "--httpPort", "17330", "--checkUpdatesAutomatically", "false"}));
        main.setDaemon(true);
        main.start();
        // Polls every 100 ms for up to 600 rounds, about 60 seconds; if the server never starts,
        // the loop just ends and the tests fail on their requests.
        for (int i = 0; i < 600 && (PlentyTool.getActiveServer() == null || !PlentyTool.getActiveServer().isStarted()); i++) {
            Thread.sleep(100);
        }
        // The client trusts only certificates from the bundled key store, which must include the
        // certificate the HTTPS port presents.
        KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(PlentyToolTest.class.getResourceAsStream("/plentyBase.jks"), "plentyBase".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // With null key managers the client sends no certificate of its own.
        ssl.init(null, trust.getTrustManagers(), null);
        client = HttpClient.newBuilder().sslContext(ssl).build();
    }

    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Builds a URL-encoded form POST; the caller must encode the body itself.
     */
    private static HttpRequest.Builder form(String url, String body) {
        return HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body));
    }

    @Test
    void startUpCreatesTablesTestPageAndServesBothPorts() throws Exception {
        // The default whitelist domains must be in the database right after start-up.
        assertTrue(DomainAdministration.loadAllFromDataBase().stream().map(DomainBean::getDomain).collect(Collectors.toList())
                .containsAll(java.util.List.of("calrilor-cloud-de.com", "calrilor-cloud-ie.com")));
        // The path is joined without a separator, so the test expects getDownloadTempPath to end
        // with one.
        assertTrue(new File(ApplicationSettings.getDownloadTempPath() + "testPage.pdf").isFile());
        HttpResponse<String> version = send(HttpRequest.newBuilder(URI.create(HTTPS + "/version")));
        assertEquals(200, version.statusCode());
        // The body is compared exactly, so this check fails whenever the reported version changes.
        assertEquals("{\"version\":\"1.9.0\"}", version.body());
        // Only the status is checked on plain HTTP, enough to show that the second port serves the
        // same routes.
        assertEquals(200, send(HttpRequest.newBuilder(URI.create(HTTP + "/version"))).statusCode());
    }

    @Test
    void multipartFilesAndFormPrintReachTheirServices() throws Exception {
        String files = "[{\"path\":\"" + folder + "\",\"name\":\"a\",\"extension\":\"txt\",\"contentParameter\":\"c\"}]";
        // A hand-built multipart body with boundary B: part 'files' holds the JSON and part 'c'
        // the raw bytes, each part ending with CRLF before the next boundary line.
        String body = "--B\r\nContent-Disposition: form-data; name=\"files\"\r\n\r\n" + files
                + "\r\n--B\r\nContent-Disposition: form-data; name=\"c\"; filename=\"a.txt\"\r\n\r\nhello\r\n--B--\r\n";
        HttpResponse<String> saved = send(HttpRequest.newBuilder(URI.create(HTTP + "/files"))
                .header("Content-Type", "multipart/form-data; boundary=B").POST(HttpRequest.BodyPublishers.ofString(body)));
        assertEquals(200, saved.statusCode());
        // The saved file must hold the part's bytes exactly, so multipart content is written as
        // sent, unlike form fields, which are Base64.
        assertEquals("hello", Files.readString(folder.resolve("a.txt")));

        // The job references the saved file and names a printer that does not exist, so no real
        // printer is used, and the request still answers 200.
        HttpResponse<String> printed = send(form(HTTPS + "/printers/print",
                "printJobs=" + java.net.URLEncoder.encode("[{\"printerName\":\"NoSuchPrinter\",\"fileReferences\":[{\"path\":\""
                        + folder + "\",\"name\":\"a\",\"extension\":\"txt\"}]}]", "UTF-8")));
        assertEquals(200, printed.statusCode());
        // The body is searched for the printer name and 'false' as text rather than parsed as
        // JSON.
        assertTrue(printed.body().contains("NoSuchPrinter") && printed.body().contains("false"), printed.body());
    }

    @Test
    void missingFileIsNotFound() throws Exception {
        // Both the raw and the Base64 file routes must answer 404 when no file is at the path.
        assertEquals(404, send(HttpRequest.newBuilder(URI.create(HTTPS + "/files?path=" + folder + "/none.pdf"))).statusCode());
        assertEquals(404, send(HttpRequest.newBuilder(URI.create(HTTPS + "/files/base64?path=" + folder + "/none.pdf"))).statusCode());
    }

    @Test
    void originsOutsideTheWhitelistAreRefused() throws Exception {
        String files = "[{\"path\":\"" + folder + "\",\"name\":\"b\",\"extension\":\"txt\",\"contentParameter\":\"c\"}]";
        // Field c carries Base64 content, URL-encoded, as the form route expects.
        HttpResponse<String> refused = send(form(HTTPS + "/files", "c=aGk%3D&files=" + java.net.URLEncoder.encode(files, "UTF-8"))
                .header("Origin", "https://evil.example"));
        assertEquals(403, refused.statusCode());
        // The file must not exist afterwards, so the origin is refused before anything is saved.
        assertFalse(folder.resolve("b.txt").toFile().exists());

        // The domain added here stays in the database for the rest of the run, since all tests
        // share the server and its data.
        DomainBean allowed = new DomainBean();
        allowed.setDomain("example.org");
        allowed.setPosition(3);
        allowed.setAccess(true);
        DomainAdministration.addDomainToDatabase(allowed);
        for (String origin : new String[] {"https://shop.example.org", "https://a.b.calrilor-cloud-fr.com"}) {
            HttpResponse<String> version = send(HttpRequest.newBuilder(URI.create(HTTPS + "/version")).header("Origin", origin));
            assertEquals(200, version.statusCode());
            // Each allowed origin, including a nested subdomain, must be echoed back as it is
            // rather than as a wildcard.
            assertEquals(origin, version.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        }
        // A CORS preflight: OPTIONS with Origin and Access-Control-Request-Method, as browsers
        // send before a cross-origin POST.
        HttpResponse<String> preflight = send(HttpRequest.newBuilder(URI.create(HTTPS + "/files"))
                .method("OPTIONS", HttpRequest.BodyPublishers.noBody()).header("Origin", "https://shop.calrilor-cloud-de.com")
                .header("Access-Control-Request-Method", "POST"));
        // Any 2xx status passes, since a preflight may be answered with 200 or 204.
        assertTrue(preflight.statusCode() < 300);
        assertEquals("https://shop.calrilor-cloud-de.com", preflight.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        // Allow-Methods must include POST for the browser to go on with the real request.
        assertTrue(preflight.headers().firstValue("Access-Control-Allow-Methods").orElse("").contains("POST"));
    }
}
