/*
 * Reads and writes a whole text file as one string, and logs failures with a warning instead of
 * throwing them.
 */
package com.altero.pugpigbolt.io;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class TextStore {
    private final File file;

    public TextStore(File file) {
        this.file = file;
    }

    public String read() {
        // A missing file reads as an empty string.
        if (!file.exists()) return "";

        StringBuilder text = new StringBuilder();

        try (FileInputStream fis = new FileInputStream(file);
             InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8)) {
            // Decodes UTF-8 in chunks of up to 1048576 chars; on a read error, the text gathered
            // so far is returned after the warning.
            char buffer[] = new char[1048576];
            int len;
            while((len = isr.read(buffer)) > 0) {
                text.append(String.copyValueOf(buffer, 0, len));
            }
        } catch (Exception e) {
            App.getLog().w("read error: %s (%s)", e.getLocalizedMessage(), file.getPath());
        }

        return text.toString();
    }

    public void write(final String str) {
        try {
            // Make sure output path exists
            FileUtils.createDirectoryAtPath(this.file.getParent(), true);

            // FileWriter replaces any existing content; the parent directory is created first, so
            // a new path can be written.
            try (FileWriter fws = new FileWriter(this.file)) {
                try (Writer out = new BufferedWriter(fws)) {
                    out.write(str);
                }
            }
        } catch (Exception e) {
            App.getLog().w("write error: %s (%s)", e.getLocalizedMessage(), this.file.getPath());
        }
    }
}
