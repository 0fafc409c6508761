/*
 * Moves route and workout files, plus the default shared preferences, between the app's private
 * files directory and a zip archive in a dot-prefixed folder on external storage. zipWorkoutData
 * copies the matching files into a new archive. It then has exportSharedPreferences write the
 * preferences as a JSON file in the export folder and appends that file as preferences.json.
 * getAvailableZips lists archives in that same folder, newest first, and importWorkoutDataWithFile
 * hands an archive to importWorkoutData. That method deletes the existing route and workout files,
 * unpacks the entries and writes the preferences back.
 */
package com.pelvivio.aps.runner.model.data.plan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.pelvivio.aps.tenk.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements helper functionality for the export of route and workout data together with the
 * app preferences to a zip file on external storage, and for importing such a zip file.
 * Zip file contents:
 * - route_*.dat and workout_*.json files from the app's files directory
 * - preferences.json with the default shared preferences
 */
public class DataImportExportHelper {
    private static final String TAG = "DataExporter";
    private static final String PREFERENCES_JSON = "preferences.json";

    /**
     * Serialises every entry of the default shared preferences into one JSON object indented by
     * four spaces and writes it as pref.<timestamp>.json in the export folder. Returns the full
     * path, or null if serialising or writing fails, in which case the caller leaves preferences
     * out of the archive.
     */
    private static String exportSharedPreferences(Context context) {
        String folderToStoreFiles = getImportSourcePath(context);
        String dateTime = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US).format(new Date());
        String fileName = "pref." + dateTime + ".json";

        // Ensure export folder exists
        new File(folderToStoreFiles).mkdirs();

        String prefsFile = folderToStoreFiles + fileName;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject jsonObject = new JSONObject(sharedPrefs.getAll());

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(prefsFile);
            out.write(jsonObject.toString(4).getBytes());
        }
        catch (IOException | JSONException e) {
            return null;
        }
        finally {
            safeClose(out);
        }

        return prefsFile;
    }

    /**
     * Returns bare file names, not paths, of the export folder's files that start with the app's
     * short name and end in .zip, which is the form zipWorkoutData produces. File.list gives null
     * when the folder is missing or unreadable, and that null is passed through.
     */
    public static String[] getAvailableZips(Context context) {
        final String shortAppName = context.getString(R.string.app_short_name);
        final File file = new File(getImportSourcePath(context));
        String[] names = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(shortAppName) && name.endsWith(".zip");
            }
        });

        // Sort to show newer files on top
        if (names != null) {
            // The timestamp after the short name has a fixed-width year-month-day-time pattern, so
            // descending string order puts the most recent export first.
            Arrays.sort(names, Collections.<String>reverseOrder());
        }

        return names;
    }

    /**
     * Builds <external storage root>/.<app_name>/ with a trailing separator, so callers can append
     * a file name directly.
     */
    public static String getImportSourcePath(Context context) {
        String appName = context.getString(R.string.app_name);
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "." + appName +
                File.separator;
    }

    /**
     * An empty name is enough here because a non-null file makes importWorkoutData ignore
     * fileName.
     */
    public static boolean importWorkoutDataWithFile(Context context, File file) {
        return importWorkoutData(context, "", file);
    }

    /**
     * Replaces the route and workout files in the app's files directory with the contents of a zip
     * file and restores the preferences stored in it. Reads the given file, or the file named
     * fileName in the import source folder if file is null.
     */
    private static boolean importWorkoutData(Context context, String fileName, File file) {
        String importSourcePath = getImportSourcePath(context);
        String importTargetPath = context.getFilesDir().getAbsolutePath();
        ZipInputStream zis = null;
        FileInputStream fileInputStream = null;
        String targetDirectory = null;
        OutputStream os = null;
        ByteArrayOutputStream baos = null;

        try {
            // Opening the input before the delete step means a missing or unreadable archive
            // throws before any existing files are removed.
            if (file == null) {
                fileInputStream = new FileInputStream(importSourcePath + File.separator + fileName);
            } else {
                fileInputStream = new FileInputStream(file);
            }

            // Delete old files
            File targetDir = new File(importTargetPath);
            // Only files matching the same route and workout patterns used for export are removed;
            // other files in the directory stay.
            if (targetDir.exists()) {
                File[] list = targetDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return (name.startsWith("route_") && name.endsWith(".dat"))
                                || (name.startsWith("workout_") && name.endsWith(".json"));
                    }
                });

                if (list != null && list.length > 0) {
                    for (File tempFile : list) {
                        tempFile.delete();
                    }
                }
            }

            if (file == null) {
                targetDirectory = importSourcePath + File.separator;
            } else {
                if (file.getParent() == null) {
                    targetDirectory = importSourcePath + File.separator;
                } else {
                    targetDirectory = file.getParent();
                }
            }
            // ZIP
            zis = new ZipInputStream(new BufferedInputStream(fileInputStream));

            // The trailing separator keeps a sibling directory whose name merely starts with the
            // files directory's name (files2 next to files) from passing the prefix test below.
            String canonicalTargetPath = new File(importTargetPath).getCanonicalPath() + File.separator;
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                File file1 = new File(importTargetPath, ze.getName());
                String canonicalPath = file1.getCanonicalPath();
                // An entry such as ../x resolves outside the files directory and ends the import
                // with a SecurityException. The catch below does not handle it, so it reaches the
                // caller after the finally block closes the streams.
                if (!canonicalPath.startsWith(canonicalTargetPath)) {
                    throw new SecurityException("ZipPathTraversalVulnerability");
                }

                if (ze.isDirectory()) {
                    continue;
                }

                // The comparison ignores case, so an entry named PREFERENCES.JSON is also restored
                // as preferences instead of being written as a file.
                if (PREFERENCES_JSON.equalsIgnoreCase(ze.getName())) {
                    baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry.
                    while ((count = zis.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                    }

                    // org.json parses whole numbers that fit in an int as Integer, so long
                    // preferences with small values arrive below as Integer. Values of other JSON
                    // types, such as decimals, nested objects or arrays, match no branch and are
                    // not written.
                    JSONObject jsonObject = new JSONObject(baos.toString("UTF-8"));
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    for (Iterator<String> i = jsonObject.keys(); i.hasNext(); ) {
                        final String key = i.next();
                        final Object obj = jsonObject.get(key);

                        if (obj instanceof Boolean) {
                            editor.putBoolean(key, (boolean) obj);
                        } else if (obj instanceof Long) {
                            editor.putLong(key, (long) obj);
                        }
                        else if (obj instanceof Integer) {
                            // This key goes back through putLong even when parsed as Integer; a
                            // stored 42 comes in as Integer 42 and is saved as long 42.
                            if (key.equals("settings_playlist")) {
                                editor.putLong(key, (int) obj);
                            } else {
                                editor.putInt(key, (int) obj);
                            }
                        } else if (obj instanceof String) {
                            editor.putString(key, (String) obj);
                        }
                    }

                    // commit writes synchronously before the next entry is read. Keys missing from
                    // the JSON keep their current values because the editor is never cleared.
                    editor.commit();
                    baos.close();
                } else {
                    String filename = importTargetPath + File.separator + ze.getName();
                    // Closes the previous file entry's stream before opening the next one; the
                    // last one is closed in the finally block.
                    safeClose(os);
                    os = new FileOutputStream(filename);

                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                    os.flush();
                }
            }

        }
        catch (JSONException | IOException e) {
            // Read errors end the import without being reported to the caller
        } finally {
            safeClose(zis);
            safeClose(fileInputStream);
            safeClose(os);
            safeClose(baos);
        }

        return true;
    }

    /**
     * Accepts null for streams that were never opened and swallows close errors, so later cleanup
     * calls in a finally block still run.
     */
    private static void safeClose(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Only ends the current entry; the zip stream itself is closed in zipWorkoutData's finally
     * block.
     */
    private static void safeCloseZipStream(ZipOutputStream stream) {
        if (stream != null) {
            try {
                stream.closeEntry();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Creates a zip file containing route and workout data and the preferences.
     * File name: .app_name/app_short_name_yyyy-MM-dd_HHmmss.zip on external storage, the folder
     * that getAvailableZips lists for import
     * Contents: route_*.dat and workout_*.json files, plus preferences.json
     *
     * @return Path of the zip file created or null if there was an error
     */
    public static String zipWorkoutData(Context context) {
        String state = Environment.getExternalStorageState();
        // Without read-write mounted external storage, nothing is created and null is returned.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }

        String appName = context.getString(R.string.app_name);
        String folderToStoreFiles = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "." + appName + File.separator;
        String packageName = context.getString(R.string.app_short_name);
        String dateTime = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US).format(new Date());
        // The name <app_short_name>_<timestamp>.zip matches the prefix and suffix that
        // getAvailableZips filters on.
        String fileName = packageName + "_" + dateTime + ".zip";

        // Ensure export folder exists
        new File(folderToStoreFiles).mkdirs();

        String fileToCreate = folderToStoreFiles + fileName;
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        FileInputStream in = null;
        FileInputStream preferenceFileIn = null;
        try {
            fos = new FileOutputStream(fileToCreate);
            zos = new ZipOutputStream(fos);

            File dir = new File(context.getFilesDir().getAbsolutePath());
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return (name.startsWith("route_") && name.endsWith(".dat"))
                            || (name.startsWith("workout_") && name.endsWith(".json"));
                }
            });

            if (files != null) {
                for (File file : files) {
                    try {
                        in = new FileInputStream(file);
                        ZipEntry ze = new ZipEntry(file.getName());
                        // putNextEntry closes any entry still open, so no closeEntry call is
                        // needed between files.
                        zos.putNextEntry(ze);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            zos.write(buffer, 0, len);
                        }
                    }
                    catch (Exception e) {
                        // A failure on any single file ends the export with null; the finally
                        // blocks still close the input, zip and file streams.
                        safeCloseZipStream(zos);
                        return null;
                    }
                    finally {
                        safeClose(in);
                    }
                }
            }

            // Preferences are first written to a separate JSON file in the export folder and then
            // copied in under the fixed name preferences.json, which importWorkoutData recognises.
            // That JSON file stays in the export folder.
            String preferencesFile = exportSharedPreferences( context );
            if (preferencesFile != null) {
                preferenceFileIn = new FileInputStream(preferencesFile);
                ZipEntry ze = new ZipEntry(PREFERENCES_JSON);
                zos.putNextEntry(ze);

                byte[] buffer = new byte[1024];
                int len;
                while ((len = preferenceFileIn.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }
                zos.flush();
            }
        }
        catch (IOException e) {
            return null;
        }
        finally {
            // The zip stream has to be closed before the file stream so the archive gets completed
            safeClose(zos);
            safeClose(fos);
            safeClose(preferenceFileIn);
        }

        return fileToCreate;
    }
}
