/*
 * Serves a text file packaged in the app's assets through the TextStore read interface and refuses
 * every write.
 */
package com.altero.pugpigbolt.io;

import android.content.Context;

import com.altero.pugpigbolt.App;

import java.io.InputStream;
import java.io.InputStreamReader;

public class TextStoreAssets extends TextStore {
    private final String assetsFileName;
    private final Context context;

    public TextStoreAssets(Context context, String fileName) {
        // The parent's file stays null; read and write are both overridden, so it is never used.
        super(null);
        this.context = context;
        this.assetsFileName = fileName;
    }

    @Override
    public String read() {
        StringBuilder text = new StringBuilder();

        try (InputStream is = context.getAssets().open(assetsFileName)) {
            // Decodes with the platform default charset in chunks of up to 1048576 chars; errors
            // are logged and the text read so far is returned.
            try (InputStreamReader isr = new InputStreamReader(is)) {
                char buffer[] = new char[1048576];
                int len;
                while((len = isr.read(buffer)) > 0) {
                    text.append(String.copyValueOf(buffer, 0, len));
                }
            }
        } catch (Exception e) {
            App.getLog().w("read error: %s (%s)", e.getLocalizedMessage(), assetsFileName);
        }

        return text.toString();
    }

    @Override
    public void write(String str) {
        // Every write throws, so callers may only read from this store.
        throw new RuntimeException("TextAssetsStore does not support writes!");
    }

}
