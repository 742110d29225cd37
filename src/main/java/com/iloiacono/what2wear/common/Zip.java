/*
 * Packs the given file paths into one zip archive at the given path. The constructor does all the
 * work, so creating the object both stores the paths and writes the archive.
 */
package main.java.com.iloiacono.what2wear.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Zip {
    private static final Logger log = LoggerFactory.getLogger(Zip.class);
    /**
     * Size in bytes of both the read buffer and each copy chunk.
     */
    private static final int BUFFER = 2048;
    private String[] _files;
    private String _zipFile;

    public Zip(String[] files, String zipFile) throws IOException {
        _files = files;
        _zipFile = zipFile;

        doZip();
    }

    private void doZip() throws IOException {
        try  {
            FileOutputStream dest = new FileOutputStream(_zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++) {
                System.out.println("Adding: " + _files[i]);
                FileInputStream fi = new FileInputStream(_files[i]);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                // Only the part after the last '/' is kept, so folders are flattened; two files
                // with the same name make putNextEntry throw a ZipException for a duplicate entry.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing writes the archive's central directory, and the file is not a readable zip
            // until then.
            out.close();
        } catch (Exception e) {
            // A failure is passed on to the caller, who must not send a partial archive.
            log.debug("Exception", e);
            throw e;
        }

    }
}
