/*
 * Serves one accepted local connection. It parses the request with HTTPRequest, then answers with
 * a 500 on a parse error, with a built-in favicon, or with the result of downloading the resolved
 * remote URL. The download is asynchronous, so run returns while the socket is still open, and
 * handleAsyncResponse takes over writing, closing the socket and logging the finish. run closes
 * the socket itself only on the parse-error, favicon and exception paths.
 */
package com.altero.pugpigbolt.net.noxy;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.CachePolicy;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.ui.webview.NoxyOfflineErrorHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.ResponseBody;

class SocketHandler implements Runnable {

    private final String remoteBaseURL;
    private final Socket socket;
    /**
     * Hex of the identity hash code, used only to tie together the log lines of one connection.
     */
    private final String id;
    /**
     * Construction time, which is the start of the duration logFinish reports.
     */
    private final Date started;
    /**
     * Set in run before any download. Log calls null-check it because an exception can occur
     * before it is set.
     */
    private HTTPRequest request;

    SocketHandler(Socket socket, String remoteBaseURL) {
        this.socket = socket;
        this.remoteBaseURL = remoteBaseURL;
        this.id = Integer.toHexString(hashCode());
        this.started = new Date();
    }

    @Override
    public void run() {
        try {
            InputStream socketInputStream = socket.getInputStream();
            request = new HTTPRequest(socketInputStream, remoteBaseURL);
            if (request.errorMessage != null) {
                write500(request.errorMessage);
                closeSocket();
                logFinish();
            } else {
                App.getLog().d("Socket %s: Request %s", id, request.requestURI);

                // Answered locally with the embedded icon and a max-age of 31536000 seconds (365
                // days), without going to the downloader.
                if (request.requestURI.endsWith("/favicon.ico")) {
                    byte[] bytes = WebServer.FAVICON_ICO;
                    String headers = "HTTP/1.1 200 OK\n" +
                            "Cache-Control: max-age=31536000\n" +
                            String.format(Locale.US, "Content-Length: %s\n", bytes.length) + "\n";
                    ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
                    responseBytes.write(headers.getBytes(StandardCharsets.UTF_8));
                    responseBytes.write(bytes);
                    OutputStream out = socket.getOutputStream();
                    out.write(responseBytes.toByteArray());
                    out.flush();
                    closeSocket();
                    logFinish();
                } else {
                    Timeout timeout = new Timeout(2L);
                    // The callback ignores its error argument and receives only the response,
                    // which may be null. It runs after run has returned, so closing the socket
                    // here would cut off the answer.
                    App.getDownloader().download(request.requestURI, CachePolicy.HTTP_STANDARD_STALE_FALLBACK,
                            timeout, (response, error) -> handleAsyncResponse(response));
                }
            }
        } catch (Exception e) {
            App.getLog().w("Socket %s: Failed to handle request: %s %s", id, e.getLocalizedMessage(),
                    request != null ? request.requestURI : "");
            closeSocket();
        }
    }

    private void handleAsyncResponse(Response response) {
        try {
            App.getLog().d("Socket %s: Response %s", id, response == null ? "( )" : response.code());
            if (response == null) {
                // With no response, a disconnected device gets the offline error page and a
                // connected one gets a plain 404. The return still passes through the finally
                // block that closes the socket.
                if (!App.getDevice().isConnected()) {
                    writeFAIL();
                } else {
                    write404("Unavailable");
                }
                logFinish();
                return;
            } else {
                StringBuilder fromResponse = new StringBuilder();
                fromResponse.append(String.format(Locale.US, "HTTP/1.1 %s %s\n", response.code(), response.message()));

                int contentLength = -1;

                // Copies every header except Content-Length and Cache-Control. Content-Length is
                // parsed and emitted again after the loop, and Cache-Control is replaced by a
                // fixed no-cache, no-store value.
                for (String name : response.headers().names()) {
                    if (name != null) {
                        if (name.toLowerCase().equals("content-length")) {
                            try {
                                // A value such as abc leaves contentLength at -1, so no
                                // Content-Length is sent and the client reads until the socket
                                // closes.
                                contentLength = Integer.parseInt(response.header(name));
                            } catch (NumberFormatException e) {
                                // Malformed length: leave it unset
                            }
                        } else if (!name.toLowerCase().equals("cache-control")) {
                            fromResponse.append(String.format(Locale.US, "%s: %s\n",
                                    name, response.header(name)));
                        }
                    }
                }
                fromResponse.append("Cache-Control: no-cache, no-store, must-revalidate\n");

                if (contentLength != -1) {
                    fromResponse.append(String.format(Locale.US, "Content-Length: %s\n", contentLength));
                }
                fromResponse.append("\n");

                ResponseBody body = response.body();
                if (body != null) {
                    OutputStream out = socket.getOutputStream();
                    InputStream in = body.byteStream();

                    // The head is written before the body stream is read, so a later failure
                    // leaves a partial response with the client.
                    out.write(fromResponse.toString().getBytes(StandardCharsets.UTF_8));

                    try {
                        final int bufferSize = 2048;
                        final byte[] buffer = new byte[bufferSize];
                        int totalBytesRead = 0;
                        int bytesRead;
                        while ((bytesRead = in.read(buffer, 0, bufferSize)) != -1) {
                            totalBytesRead += bytesRead;
                            out.write(buffer, 0, bytesRead);
                        }

                        // Check the total bytes read against the content-length header
                        if ((contentLength != -1) && (totalBytesRead != contentLength)) {
                            throw new IOException("Content-Length (" + contentLength + ") and stream length (" + totalBytesRead + ") disagree");
                        }
                    } finally {
                        body.close();
                        in.close();
                    }

                    out.flush();

                } else {
                    App.getLog().w("Socket %s: Failed to get response body: %s", id, request != null ? request.requestURI : "");
                    write500("Failed to get response body");
                }
            }
        } catch (Exception e) {
            App.getLog().w("Socket %s: Failed to handle request: %s %s", id, e.getLocalizedMessage(), request != null ? request.requestURI : "");
        } finally {
            try {
                // This runs on every exit from the try, including the null-response return. A
                // failed close is caught and logged, so the socket is still closed.
                if (response != null && response.body() != null) {
                    response.close();
                }
            } catch (Exception e) {
                App.getLog().w("Socket %s: Failed to close response: %s %s", id, e.getLocalizedMessage(), request != null ? request.requestURI : "");
            }
            closeSocket();
        }
        // Reached only when the try did not return; the null-response branch logs before it
        // returns.
        logFinish();
    }

    private void closeSocket() {
        try {
            socket.close();
        } catch (Exception e) {
            App.getLog().w("Socket %s: Failed to close socket: %s %s", id, e.getLocalizedMessage(), request != null ? request.requestURI : "");
        }
    }

    private void logFinish() {
        // 1500 ms elapsed logs as Duration=1.5s.
        App.getLog().d("Socket %s: Duration=%ss %s",
                id, (new Date().getTime() - started.getTime()) / 1000f, request != null ? request.requestURI : "");
    }

    private void write500(String response) {
        String header = "HTTP/1.1 500 Internal Server Error\n";
        write(header, response);
    }

    private void write404(String response) {
        String header = "HTTP/1.1 404 Not Found\n";
        write(header, response);
    }

    private void writeFAIL() {
        // Both the status line and the body come from NoxyOfflineErrorHelper. Its header must end
        // in a line break for write to produce a valid head.
        NoxyOfflineErrorHelper errorHelper = new NoxyOfflineErrorHelper();
        write(errorHelper.getHeader(), errorHelper.getBody());
    }

    /**
     * The header (a status line and any header lines, each ending in a line break) is followed by
     * the blank line that ends it and the optional body. Write failures are logged, never thrown.
     */
    private void write(String header, String body) {
        App.getLog().d("Socket %s: Write error: %s %s %s", id, header.trim(), body != null ? body.trim() : "", request != null ? request.requestURI : "");
        try {
            StringBuilder stream = new StringBuilder();
            // For example, write404("Unavailable") sends the 404 status line, a blank line, then
            // Unavailable. No Content-Length is sent, so the client sees the body end when the
            // socket closes.
            stream.append(header).append("\n");
            if (body != null) {
                stream.append(body).append("\n");
            }
            OutputStream out = socket.getOutputStream();
            out.write(stream.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            App.getLog().w("Socket %s: Failed to write error: %s %s", id, e.getLocalizedMessage(), request != null ? request.requestURI : "");
        }
    }
}
