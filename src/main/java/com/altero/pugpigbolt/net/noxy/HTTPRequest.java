/*
 * Reads the head of an HTTP request from a client socket stream, then parses its request line and
 * headers, resolving the target against a remote base URL. The constructor reads first and then
 * parses. SocketHandler afterwards checks errorMessage, which is non-null only if parsing threw;
 * in that case the other fields may be partly set or null.
 */
package com.altero.pugpigbolt.net.noxy;

import com.altero.pugpigbolt.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.Headers;

class HTTPRequest {
    String method = null;
    String requestURI = null;
    String httpVersion = null;
    Headers headers = null;
    String errorMessage = null;

    HTTPRequest(InputStream inputStream, String remoteBaseURL) {
        String[] requestLines = readInputStream(inputStream);
        parseInputStream(requestLines, remoteBaseURL);
    }

    private String[] readInputStream(InputStream inputStream) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads until the blank line that ends the head (or the end of the stream), however
            // many pieces the head arrives in.
            byte[] bytesRead = new byte[1024];
            int count;
            // The whole buffer is decoded and matched again before each read. The pattern matches
            // both \n\n and \r\n\r\n, so either form ends the loop.
            while (!bytes.toString("UTF-8").matches("(?s).*\\n\\r?\\n.*") && (count = inputStream.read(bytesRead)) != -1) {
                bytes.write(bytesRead, 0, count);
            }
            String allLines = bytes.toString("UTF-8");

            // split drops trailing empty strings, so a blank line that ends the input does not
            // reach the header loop. Bytes after it that arrived in the same chunk do reach it.
            return allLines.split("\\r?\\n");
        }
        catch (Exception e) {
            App.getLog().w("ERROR: %s [%s]", e.getLocalizedMessage(), this);
            return new String[0];
        }
    }

    private void parseInputStream(String[] lines, String remoteBaseURL) {
        try {
            // The request line looks like GET /a.html HTTP/1.1. Fewer than three space-separated
            // parts throw, which sets errorMessage.
            String[] requestParts = lines[0].split(" ");

            method = requestParts[0];
            requestURI = requestParts[1];
            if (requestURI.startsWith("/")) {
                // We turn the relative URI into an absolute one against the given base URL
                requestURI = remoteBaseURL + requestURI;
            } else if (!isUnderBaseURL(requestURI, remoteBaseURL)) {
                throw new IllegalArgumentException("Unsupported request URI");
            }
            httpVersion = requestParts[2];

            Headers.Builder headersBuilder = new Headers.Builder();
            // Each later line goes to Headers.Builder.add, which expects a name: value form. A
            // line it rejects fails the whole parse.
            for (int i = 1; i < lines.length; i++) {
                headersBuilder.add(lines[i]);
            }
            headers = headersBuilder.build();
        }
        catch (Exception e) {
            errorMessage = e.getLocalizedMessage();
            App.getLog().w("Failed to parse: %s", e.getLocalizedMessage());
        }
    }

    private static boolean isUnderBaseURL(String uri, String baseURL) {
        if (uri == null || baseURL == null) return false;
        if (uri.equals(baseURL)) return true;
        String prefix = baseURL.endsWith("/") ? baseURL : baseURL + "/";
        return uri.startsWith(prefix);
    }
}
