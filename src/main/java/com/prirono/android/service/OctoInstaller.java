/*
 * Installs the client package into a directory under the app's files dir. Asset chunks named with
 * a common prefix and numbered 0, 1, 2 and so on are joined into a temporary zip. The zip is then
 * extracted, and chmod sets mode 0755 on the directory and on each extracted file. A marker file,
 * written only after extraction finishes, lets later calls skip the work; without it the directory
 * is emptied and rebuilt. copy and chmod are the shared helpers for streaming bytes and setting
 * permissions.
 */
package com.prirono.android.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Assembles and unzips Prirono client package
 */
public class OctoInstaller {
    private static final String logTag = "OCTOINST"; 
    private static final boolean debug = false;

    private static final String PART_TAG = "part";

    public static boolean installFromAssets(Context context) {
      try {
        File workingDir = new File(context.getFilesDir(), StreamService.PRIRONO_DIR);
	      workingDir.mkdir();
        // If the reflective chmod fails, its IOException makes installFromAssets return false.
        chmod(workingDir, 0755);
	      File allFilesCopiedFile = new File(workingDir, "AllFilesCopied"); // if a file is present in this directory, than all files and folders
                                                                        // are already copied and unzipped
        if (!allFilesCopiedFile.exists()) {
          // Clearing first removes what an interrupted install left behind, including a partial
          // octofiles.zip that appendFile, which opens in append mode, would otherwise extend.
          deleteDirectoryContents(workingDir);
          // first assemble the zip
          File zipTempFile = new File(workingDir, "octofiles.zip");
          assembleZipFile(context, workingDir, zipTempFile);

          // unzip the zip file
          unzipFilesAndFolders(zipTempFile, workingDir);
          zipTempFile.delete();

          // The marker is created last, so if any step before it fails, it stays absent and the
          // next call redoes the whole install.
          allFilesCopiedFile.createNewFile();
        }
        if (debug) Log.d(logTag, "Client setup OK");
		    return true;
      } catch (IOException e) {
        if (debug) Log.d(logTag, "Client setup failed:", e);
        return false;
      }
    }
    
    private static void assembleZipFile(final Context context, 
            final File basePath, final File zipFile) throws IOException {
      AssetManager mgr = context.getAssets();
  	  // PRIRONO_DIR begins with a slash; substring(1) turns "/prirono" into the relative asset
  	  // path "prirono".
  	  String[] files = mgr.list(StreamService.PRIRONO_DIR.substring(1));
  	  String partName = PART_TAG;
  		for (String f : files) {
  			// p > 0 requires text before the tag: "clientpart3" has the tag at index 6, giving the
  			// prefix "clientpart". A name that starts with "part" leaves the default, and when
  			// several names match, the last one listed wins.
  			int p = f.indexOf(PART_TAG);
  			if (p > 0) partName = f.substring(0, p + PART_TAG.length());
  		}
  		int idx = 0;
  		String tfile = partName+idx;
      List<String> ln = Arrays.asList(files);
      HashSet<String> nf = new HashSet<String>(ln);
      // Appends prefix0, prefix1 and so on in order, stopping at the first missing index. With no
      // prefix0 the zip is never created, and unzipping then fails with an IOException.
      for (; nf.contains(tfile); tfile = partName+(++idx)) {
        String partFile = StreamService.PRIRONO_DIR.substring(1)+'/'+tfile;
        appendFile(context, partFile, zipFile);
        if (debug) Log.v(logTag, "Appended file: "+partFile);
      }
    }

    private static void deleteDirectoryContents(File dir) {
      if (dir == null) return;
      String[] files = dir.list();
      if (files == null) return;
      for (int i = 0; i < files.length; i++) {
        File f = new File(dir, files[i]);
        if (!f.exists()) continue;
        // Subdirectories are emptied first because File.delete fails on a directory that still has
        // contents.
        if (f.isDirectory()) deleteDirectoryContents(f);
        f.delete();
      }
    }
    
    private static void appendFile(final Context context, final String fileName, final File zipFile) throws IOException {
      FileOutputStream fos = null;
      InputStream is = null;

      // Append mode means each call adds one asset chunk to the end of the zip being assembled.
      fos = new FileOutputStream(zipFile, true);
      is = context.getAssets().open(fileName);
      copy(is, fos, 8192, -1);
      if (fos != null) fos.close();
      if (is != null) is.close();
    }
    
    public static void unzipFilesAndFolders(final File zipFile, final File destDir) throws IOException {
      ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
      ZipEntry entry = null;
      File file = null;
      FileOutputStream fos = null;
      destDir.mkdirs();

      // reading files and folders from zip, and putting them to unzipDir
      while ((entry = zin.getNextEntry()) != null) {
        file = new File(destDir, entry.getName());
        // An entry counts as a folder only if it has size zero and its name ends in a slash; every
        // other entry is written out as a file.
        if (entry.getSize() == 0 && entry.getName().endsWith("/")) {
          // folder entry, we just create it
          file.mkdirs();
        } else {
          // file entry, we copy it to the file
          fos = new FileOutputStream(file);
          // ZipInputStream reports end of stream at the end of the current entry, so this copies
          // one entry; -1 means no size limit.
          copy(zin, fos, 8192, -1);
          fos.close();
          chmod(file, 0755);
        }
      }
      zin.close();
    }
    
    public static long copy(InputStream is, OutputStream os, int bufferSize, long maxBytes) throws IOException {
      byte[] buffer = new byte[bufferSize];
      long bytesCopied = 0;
      for (int n; (n = is.read(buffer, 0, bufferSize)) >= 0; ) {
        os.write(buffer, 0, n);
        bytesCopied += n;
        // A negative maxBytes disables the limit. The check runs after writing, so up to one
        // buffer past the limit can reach the output before the exception.
        if (maxBytes >= 0 && bytesCopied > maxBytes) {
          throw new IOException("Read too many bytes "+bytesCopied+" allowed "+maxBytes);
        }
      }
      return bytesCopied;
    }
    
    @SuppressWarnings("rawtypes")
    public static int chmod(File path, int mode) throws IOException {
      try {
        Class fileUtils = Class.forName("android.os.FileUtils"); 
        Method setPermissions = fileUtils.getMethod("setPermissions", String.class, int.class, int.class, int.class); 
        // Calls android.os.FileUtils.setPermissions through reflection with -1 for the uid and
        // gid, and returns its int status. Any failure, such as the method not being found, is
        // rethrown as an IOException carrying only the cause's message.
        Object r = setPermissions.invoke(null, path.getAbsolutePath(), new Integer(mode), -1, -1);
        return (Integer) r;
      } catch (Exception e) {
        throw new IOException(e.getMessage());
      }
    }

}
