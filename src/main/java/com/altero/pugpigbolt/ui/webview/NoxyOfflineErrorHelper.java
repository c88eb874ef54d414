package com.altero.pugpigbolt.ui.webview;

import android.text.Html;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * The reply of the local web server (noxy) to a request that failed while the device is offline:
 * a status line with its headers, and a small HTML page that says so.
 */
public class NoxyOfflineErrorHelper {

    public String getHeader() {
        // SocketHandler.write adds the line break that ends the headers.
        return "HTTP/1.1 503 Service Unavailable\n"
                + "Content-Type: text/html; charset=utf-8\n"
                + "Cache-Control: no-cache, no-store, must-revalidate\n";
    }

    public String getBody() {
        final String message = Html.escapeHtml(StringUtils.getLocalisableString(R.string.not_online_message));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + message + "</title></head>"
                + "<body style=\"font-family: sans-serif; text-align: center; padding: 48px 16px;\">"
                + "<p>" + message + "</p></body></html>";
    }
}
