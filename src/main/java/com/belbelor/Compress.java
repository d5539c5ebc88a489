/*
 * Packs files into a zip archive and extracts an archive into a directory with java.util.zip and
 * 8192-byte buffers. Both methods print the stack trace of any exception, return false for it, and
 * close their streams quietly in finally.
 */
package com.belbelor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Compress {
    /**
     * Case-insensitive prefix test; a null or shorter ptxt gives false, while e.g. "__macosx/x"
     * matches "__MACOSX".
     */
    private static boolean SameBegin(String ptxt, String pref) {
        int i = pref.length();
        return ptxt!=null&&i<=ptxt.length()&&ptxt.substring(0, i).equalsIgnoreCase(pref);
    }

	private static final int BUFFER = 8192;

	/**
	 * Swallows close errors so cleanup in finally cannot replace the method's result with an
	 * exception.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
		}
	}

	public boolean zip(String _file, String zipFile) {
    	String[] files = new String[1];
    	files[0] = _file;
    	return zip(files, zipFile);
    }

	public boolean zip(String[] _files, String zipFile) {
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try  {
            FileOutputStream dest = new FileOutputStream(zipFile);
            out = new ZipOutputStream(new BufferedOutputStream(dest, BUFFER));
            byte data[] = new byte[BUFFER];

            for(int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                // Each entry is named by the text after the last "/", so "/sdcard/a/b.txt" becomes
                // "b.txt" and folders are flattened; two inputs with the same base name make
                // putNextEntry throw, and zip returns false.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                   out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing writes the archive's central directory; without it the archive can't be
            // read.
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(origin);
            closeQuietly(out);
        }

        return true;
    }

	public boolean unzip(String zipFile, String location) {
        ZipInputStream zin = null;
        FileOutputStream out = null;
        try  {
            int size;
            byte[] buffer = new byte[BUFFER];

            File f = new File(location);
            // mkdir creates only the last level, so location's parent directory must already
            // exist.
            if(!f.exists())
                f.mkdir();

            // Canonical base with a trailing separator, so "/data/out" does not count
            // "/data/outX/f" as inside it.
            String basePath = new File(location + File.separator).getCanonicalPath();
            if (!basePath.endsWith(File.separator))
                basePath += File.separator;

            zin = new ZipInputStream(new FileInputStream(zipFile));

            ZipEntry ze = null;

            while ((ze = zin.getNextEntry()) != null) {
                String path = ze.getName();

                File unzipFile = new File(location + File.separator + path);
                if (SameBegin(path, "__MACOSX"))
                    continue;
                // Entries whose canonical path lies outside basePath, e.g. "../x", are logged and
                // skipped.
                if (!unzipFile.getCanonicalPath().startsWith(basePath)) {
                    SDK_util.Log_t("unzip", "skipped "+path);
                    continue;
                }
                SDK_util.Log_t("unzip", ""+unzipFile.getAbsoluteFile());

                if (ze.isDirectory()) {
                    unzipFile.mkdirs();
                    continue;
                }

                // create parent directories if they don't exist
                File parentDir = new File(unzipFile.getParent());
                parentDir.mkdirs();

                // unzip the file
                out = new FileOutputStream(unzipFile);
                // read returns the current entry's bytes and then -1 at that entry's end, so each
                // loop copies one file.
                while ( (size = zin.read(buffer)) > 0 ) {
                    out.write(buffer, 0, size);
                }
                out.close();
            }

            zin.closeEntry();
            zin.close();
            SDK_util.Log_t("unzip", "Done");
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
            closeQuietly(zin);
        }

        return true;
    }
}
