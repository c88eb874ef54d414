/*
 * Extracts a ZIP stream into a directory, writing each file entry and creating directories as
 * needed. Each entry path is resolved canonically and skipped unless it lies within the target
 * directory. An IOException or OutOfMemoryError stops extraction, and the method then returns
 * false.
 */
package com.altero.pugpigbolt.util;

import com.altero.pugpigbolt.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils
{
    public static boolean unzip(final InputStream inputStream, final String outputPath)
    {
        boolean success = true;
        try
        {
            // The canonical form of the target, with .. segments and symlinks resolved, is the
            // reference that each entry path is checked against.
            String canonicalPath = new File(outputPath).getCanonicalPath();

            final byte[] buffer = new byte[4096];
            ZipInputStream zis = new ZipInputStream(inputStream);
            ZipEntry zipEntry;

            while ((zipEntry = zis.getNextEntry()) != null)
            {
                // Backslashes become slashes, so entries stored with Windows separators land in
                // subdirectories.
                String outputFileName = FileUtils.appendPath(outputPath,
                        zipEntry.getName().replace("\\", "/"));

                File outputFile = new File(outputFileName);
                String outputCanonicalPath = outputFile.getCanonicalPath();
                // entries must stay inside the target directory itself, not a sibling sharing its prefix
                if (!outputCanonicalPath.equals(canonicalPath)
                        && !outputCanonicalPath.startsWith(canonicalPath + File.separator))
                {
                    // An entry that resolves outside the target, such as ../x, is only logged and
                    // skipped, and extraction continues with the next entry.
                    App.getLog().d("Unzip failed - file outside sandbox %s", outputFileName);
                }
                else if (!outputFileName.endsWith("/"))
                {
                    // Parent directories are created first because a file entry can arrive before
                    // its directory entry, or without one.
                    String parentPath = outputFile.getParent();
                    if (parentPath != null) {
                        FileUtils.createDirectoryAtPath(parentPath, true);
                    }

                    final FileOutputStream fos = new FileOutputStream(outputFileName);

                    while (zis.available() > 0)
                    {
                        // Copies in chunks of up to 4096 bytes, and a read returning zero or less
                        // ends the entry.
                        final int len = zis.read(buffer, 0, buffer.length);
                        if (len <= 0)
                        {
                            break;
                        }

                        fos.write(buffer, 0, len);
                    }

                    fos.flush();
                    fos.close();
                }
                else
                {
                    // Names ending in a slash are directory entries, so only the directory is
                    // created.
                    FileUtils.createDirectoryAtPath(outputFileName, true);
                }

                zis.closeEntry();
            }

            zis.close();
        }
        catch (IOException | OutOfMemoryError e)
        {
            App.getLog().d("Exception unzipping %s: %s", outputPath, e);

            // Files written before the failure remain on disk.
            success = false;
        }

        if (!success)
        {
            App.getLog().d("Unzip failed: %s", outputPath);
        }

        return success;
    }
}
