/*
 * Converts text containing Markdown-style [label](url) links into a Spanned, removing the markup
 * and attaching a clickable URLSpan to each label. A new parser is made per call, because it holds
 * a cursor into the input and accumulates output. parse alternates between plain text up to the
 * next "[" and a bracketed label. Any bracket or parenthesis group that does not complete a link
 * is copied back unchanged. Backslash escapes are resolved in all text.
 */
package com.altero.pugpigbolt.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.altero.pugpigaudio.util.RunnableWith;
import com.altero.pugpigbolt.App;

public class MarkdownLinkParser {

    public static Spanned spannedStringFromMarkdownString(String markdown) {
        return spannedStringFromMarkdownString(markdown, null);
    }

    public static Spanned spannedStringFromMarkdownString(String markdown, RunnableWith<String> onClick) {
        MarkdownLinkParser parser = new MarkdownLinkParser(markdown, onClick);
        return parser.parse();
    }

    final String markdown;
    final RunnableWith<String> onClick;
    final SpannableStringBuilder output = new SpannableStringBuilder();
    /**
     * Cursor into markdown, shared by all the accept methods; each one advances it past what it
     * consumes.
     */
    int idx = 0;

    MarkdownLinkParser(String markdown, RunnableWith<String> onClick) {
        this.markdown = markdown;
        this.onClick = onClick;
    }

    private String acceptEscape() {
        idx++;
        if (idx == markdown.length()) {
            return "\\";
        }
        char ch = markdown.charAt(idx++);
        // Only these punctuation characters lose their backslash: "\[" becomes "[", while "\n"
        // stays as the two characters backslash and n. A lone trailing backslash is kept.
        if ("\\'*_{}[]()-.!".indexOf(ch) != -1) {
            return "" + ch;
        } else {
            return "\\" + ch;
        }
    }

    private String acceptText(char terminator, boolean consumeTerminator) {
        StringBuilder text = new StringBuilder();
        text.setLength(0);

        while (idx < markdown.length()) {
            char ch = markdown.charAt(idx);
            // The terminator is tested before escapes are handled, and an escape consumes its
            // following character, so an escaped "\]" is read as text and does not end the group.
            if (ch == terminator) {
                if (consumeTerminator) {
                    text.append(ch);
                    idx++;
                }
                break;
            } else if (ch == '\\') {
                text.append(acceptEscape());
            } else {
                text.append(ch);
                idx++;
            }
        }

        return text.toString();
    }

    private boolean expect(final char ch) {
        return idx < markdown.length() && ch == markdown.charAt(idx);
    }

    Spanned parse() {
        while(idx < markdown.length()) {
            String text = acceptText('[', false);
            if (!text.isEmpty()) {
                output.append(text);
            }

            text = acceptText(']', true);
            if (!text.startsWith("[") || !text.endsWith("]")) {
                output.append(text);
                continue;
            }

            String url;
            if (expect('(')) {
                url = acceptText(')', true);
            } else {
                url = "";
            }

            if (!url.startsWith("(") || !url.endsWith(")")) {
                output.append(text);
                output.append(url);
                continue;
            }

            final String linkUrl = url.substring(1, url.length()-1);
            output.append(text.substring(1, text.length()-1), new URLSpan(linkUrl) {
                @Override
                public void onClick(View widget) {
                    // Without a callback, the default URLSpan handling opens the URL; with one,
                    // the raw URL goes to the callback instead.
                    if (onClick == null) {
                        super.onClick(widget);
                    } else {
                        onClick.run(linkUrl);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link colour comes from the app theme at draw time, not from the
                    // surrounding text's colour.
                    ds.setColor(App.getTheme().getMarkdown_link_textColour());
                }
            }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return output;
    }
}
