/*
 * Checks URLRewriter's two-way mapping between the source site and the local server, called noxy
 * here, including relative, mixed-case and dot-segment URLs and a foreign host.
 */
package com.altero.pugpigbolt.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class URLRewriterTest {
    /**
     * Arguments are the source origin, the local origin and the feed's path; relative links
     * resolve against the feed's folder, /feeds/a/.
     */
    private final URLRewriter rewriter = new URLRewriter("https://example.org", "http://localhost:8080", "/feeds/a/feed.json");

    @Test
    public void rewritesSourceUrlsToNoxyAndBack() {
        assertEquals("http://localhost:8080/s/1.html", rewriter.noxyURL("/s/1.html"));
        assertEquals("http://localhost:8080/feeds/a/img.png", rewriter.noxyURL("./img.png"));
        // A bare relative name resolves the same as one starting with ./.
        assertEquals("http://localhost:8080/feeds/a/img.png", rewriter.noxyURL("img.png"));
        // Scheme and host match regardless of case, but the path keeps its case.
        assertEquals("http://localhost:8080/Page/2", rewriter.noxyURL("HTTPS://Example.org/Page/2"));
        // Dot segments are removed: /a/./b/../c becomes /a/c.
        assertEquals("http://localhost:8080/a/c", rewriter.noxyURL("/a/./b/../c"));
        // A URL on any other host is returned unchanged.
        assertEquals("https://other.net/x", rewriter.noxyURL("https://other.net/x"));
        assertEquals("https://example.org/s/1.html", rewriter.sourceURL("http://localhost:8080/s/1.html"));
    }
}
