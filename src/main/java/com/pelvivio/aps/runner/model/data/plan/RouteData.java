package com.pelvivio.aps.runner.model.data.plan;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.pelvivio.aps.tenk.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

import app.location.LocationPoint;

/**
 * Stores one route of a workout run as fixed 32-byte records in an app-private file. New points go
 * into a 4096-byte memory cache first and reach the file only through flushRouteCache.
 */
public class RouteData {

    private static final String TAG = "RouteData";
    private WorkoutRun workoutRun;

    /**
     * Size of one stored record: 8 + 8 bytes for latitude and longitude, 8 for the timestamp,
     * 3 * 2 for accuracy, bearing and speed, 1 byte for satellite count and 1 byte for exercise type.
     */
    private static final int RECORD_SIZE = 32;

    /**
     * Default thresholds: points less accurate or slower than these are left out of the distance computation.
     */
    public static final float DEFAULT_ACCURACY_THRESHOLD = 35f;
    public static final float DEFAULT_SPEED_THRESHOLD = 0f;
    /**
     * Exercise type stored with each location point.
     */
    public static final int EXERCISE_TYPE_NONE = -1;
    /**
     * Pause markers are stored in a single byte and compared against these values when read back.
     * -100 and -101 fit the signed byte range (-128..127), so they still match after the round
     * trip.
     */
    public static final int EXERCISE_TYPE_PAUSED = -100;
    public static final int EXERCISE_TYPE_PAUSING = -101;

    /**
     * The specific index of this route for the workout.
     */
    private int mDataIndex;
    /**
     * Name of the internal data file, built lazily from the workout index, the training plan id and 'mDataIndex'.
     */
    private String mFilePath;
    /**
     * How many locations are stored in the file. Each location occupies 'RECORD_SIZE' bytes.
     */
    private int mCountLocations;
    /**
     * If this property is true, 'mCountLocations' must be re-synchronized with the file length before use.
     */
    private boolean mDirty;
    /**
     * Cumulative distance of the route computed so far.
     */
    private double mCumulativeDistance;
    /**
     * Latest good location point used for distance computation.
     */
    private Location mPreviousLocation;
    /**
     * Cache with data that needs to be written to disk.
     */
    private RouteCache mRouteCache;

    /**
     * Creates an empty route data with data index 0.
     */
    protected RouteData(WorkoutRun parent) {
        workoutRun = parent;
        init(0);
    }

    /**
     * Initialize an empty route data to be filled with new gps points.
     */
    protected RouteData(WorkoutRun parent, int dataIndex) {
        workoutRun = parent;
        init(dataIndex);
    }

    /**
     * Returns true when there was no file, so delete() also resets state for a route that was
     * never written.
     */
    private boolean deleteFromInternalStorage(Context context) {
        boolean alreadyDeleted = true;
        File file = context.getFileStreamPath(getFilePath());
        if (file.exists()) {
            alreadyDeleted = file.delete();
        }
        return alreadyDeleted;
    }

    /**
     * Read through all records stored in the file.
     */
    private void dump(Context context) {
        if (mDirty) {
            resyncLength(context);
        }

        File file = context.getFileStreamPath(getFilePath());
        if (file.exists()) {
            try {
                // Read the record
                FileInputStream fis = context.openFileInput(getFilePath());
                DataInputStream dis = new DataInputStream(fis);

                // Each pass reads exactly RECORD_SIZE bytes (8+8+8+2+2+2+1+1 = 32), which keeps
                // the stream aligned on record boundaries.
                for (int i = 0; i < mCountLocations; i++) {
                    // LatLon
                    dis.readDouble();
                    dis.readDouble();
                    // Timestamp
                    dis.readLong();
                    // Accuracy, bearing and speed.
                    dis.readShort();
                    dis.readShort();
                    dis.readShort();
                    // Satellites count and exercise type.
                    dis.readByte();
                    dis.readByte();
                }
                // Close the input stream
                fis.close();
            } catch (IOException ex) {
            }
        }
    }

    private void init(int dataIndex) {
        mDataIndex = dataIndex;
        mFilePath = null;
        mCountLocations = 0;
        // Starts dirty so the first read takes its count from a file that may already exist on
        // disk.
        mDirty = true;
        mCumulativeDistance = 0;
        mPreviousLocation = null;
        // A fresh cache drops any bytes that were never flushed.
        mRouteCache = new RouteCache();
    }

    /**
     * Recompute 'mCountLocations' property by querying the file size that contains the current route data. This is just a prerequisite any time we need to work with this route data file, we need to update the 'mCountLocations' before.
     */
    private void resyncLength(Context context) {
        File file = context.getFileStreamPath(getFilePath());
        long filesize = file.length();
        // Integer division ignores a trailing partial record. For example, a 100-byte file gives 3
        // records and the last 4 bytes are never read.
        mCountLocations = (int) (filesize / RECORD_SIZE);
        mDirty = false;
    }

    /**
     * Close failures are ignored so that one failing stream still lets the caller close the
     * others.
     */
    private void safeClose(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ex) {
            // Ops, error closing file.
        }
    }

    /**
     * Store in cache a newly provided location and its exercise type. We check if the new location has an accuracy big enough to change the data. The more precise the better.
     */
    public double appendLocation(Context context, Location location, int exerciseType, float minAccuracy, float minSpeed) {
        // Flush the cache to storage first if the new record doesn't fit in it.
        // This is done to avoid writing every update on the storage for maintaining interaction
        // and reactivity for a better user experience.
        if (!mRouteCache.hasEnoughSpace(RECORD_SIZE)) {
            // Flushing before writing any byte means a record is never split between the cache and
            // the file.
            flushRouteCache(context);
        }

        // Append the record in cache.
        RouteCache.appendBytes(mRouteCache, TrainingPlanManager.doubleToByte(location.getLatitude()));
        RouteCache.appendBytes(mRouteCache, TrainingPlanManager.doubleToByte(location.getLongitude()));
        RouteCache.appendBytes(mRouteCache, TrainingPlanManager.longToByte(location.getTime()));
        // Values are stored in tenths and capped at Short.MAX_VALUE. For example, an accuracy of
        // 12.34 m is stored as 123 and read back as 12.3. Anything above 3276.7 reads back as
        // 3276.7.
        RouteCache.appendBytes(mRouteCache, TrainingPlanManager.shortToByte((short) Math.min(Short.MAX_VALUE, location.getAccuracy() * 10)));
        RouteCache.appendBytes(mRouteCache, TrainingPlanManager.shortToByte((short) Math.min(Short.MAX_VALUE, location.getBearing() * 10)));
        // A missing speed is stored as -10, which reads back as -1.0. With any minSpeed of 0 or
        // more, readers then drop such points, which matches the hasSpeed() check on the live
        // path.
        RouteCache.appendBytes(mRouteCache, TrainingPlanManager.shortToByte(location.hasSpeed() ? (short) Math.min(Short.MAX_VALUE, location.getSpeed() * 10) : (short) -10));
        // The satellite count comes from the "satellites" extra and is 0 when there are no extras.
        int satellitesInUse = ((location.getExtras() != null) ? location.getExtras().getInt("satellites", 0) : 0);
        RouteCache.appendByte(mRouteCache, TrainingPlanManager.intToOneByte(satellitesInUse));
        RouteCache.appendByte(mRouteCache, TrainingPlanManager.intToOneByte(exerciseType));
        // Avoid resyncing the local filestream every time for just one record.
        mCountLocations++;
        // Update distance computation.
        if (exerciseType != EXERCISE_TYPE_PAUSED && exerciseType != EXERCISE_TYPE_PAUSING && location.getAccuracy() <= minAccuracy && location.getSpeed() >= minSpeed && location.hasSpeed()) {
            // Only accurate, moving, non-pause points get here. Rejected points neither add
            // distance nor replace mPreviousLocation, so the next good point is measured from the
            // last good one.
            mCumulativeDistance += computeDistance(mPreviousLocation, location);
            // Update latest good location point.
            mPreviousLocation = location;
        }
        return mCumulativeDistance;
    }

    /**
     * Appends the latest good location again as a mark carrying the given exercise type.
     */
    public void appendLocationMark(Context context, int exerciseType) {
        // Re-appends the last good point with the mark's type. Clearing mPreviousLocation
        // afterwards means no distance is counted from before the mark to the next point, even
        // when no point was appended.
        if (mPreviousLocation != null)
            appendLocation(context, mPreviousLocation, exerciseType, DEFAULT_ACCURACY_THRESHOLD, DEFAULT_SPEED_THRESHOLD);
        // Reset the 'mPreviousLocation' to avoid computing distance across the mark.
        mPreviousLocation = null;
    }

    /**
     * Returns 0 when either end is null, so the first good point after a start or a pause adds
     * nothing. Location.distanceTo gives metres.
     */
    protected double computeDistance(Location source, Location target) {
        double distanceDelta = 0.0;
        // Protect the computation from NPE if the route to be computed is badly formed.
        if (source != null && target != null) {
            distanceDelta = source.distanceTo(target);
        }
        return distanceDelta;
    }

    /**
     * Compute the total distance by reading all available data and summing distance deltas.
     * Returns 0 if fewer than two locations are stored.
     */
    public double computeTotalDistance(Context context, float minAccuracy, float minSpeed) {
        if (mDirty) {
            resyncLength(context);
        }

        if (mCountLocations < 2) {
            return 0.0;
        }

        // Replay starts from scratch, so the live totals are overwritten by what the file holds.
        mCumulativeDistance = 0.0;
        mPreviousLocation = null;

        File file = context.getFileStreamPath(getFilePath());
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                // Read the record
                fis = context.openFileInput(getFilePath());
                DataInputStream dis = new DataInputStream(fis);

                // If the file holds fewer records than mCountLocations, readDouble throws
                // EOFException. It is caught below and the distance covers only the records read.
                for (int i = 0; i < mCountLocations; i++) {
                    // LatLon  Coordinates
                    Location location = new Location(LocationManager.GPS_PROVIDER);
                    location.setLatitude(dis.readDouble());
                    location.setLongitude(dis.readDouble());
                    // Timestamp
                    dis.skipBytes(8);
                    // Accuracy, bearing, speed and exercise type.
                    float accuracy = dis.readShort() / 10.0f;
                    // Skips the bearing between accuracy and speed.
                    dis.skipBytes(2);
                    float speed = dis.readShort() / 10.0f;
                    // Skips the satellite count so the next byte read is the exercise type.
                    dis.skipBytes(1);
                    byte exerciseType = dis.readByte();
                    // Compute distance.
                    if (accuracy <= minAccuracy && speed >= minSpeed) {
                        // don't put exercise paused markers in distance computation
                        if (exerciseType != EXERCISE_TYPE_PAUSED && exerciseType != EXERCISE_TYPE_PAUSING) {
                            mCumulativeDistance += computeDistance(mPreviousLocation, location);
                            // Update latest good location point.
                            mPreviousLocation = location;
                        } else {
                            // A pause marker breaks the chain, so no distance is counted across a
                            // pause. Filtered-out points do not break it.
                            mPreviousLocation = null;
                        }
                    }
                }
                // Close the input stream
                fis.close();
            } catch (IOException ex) {
            } finally {
                safeClose(fis);
            }
        }

        return mCumulativeDistance;
    }

    /**
     * Copy from internal private storage to public accessible storage.
     *
     * @return the path of externally copied file.
     */
    public String copyToExternalStorage(Context context) {
        FileOutputStream fos = null;
        FileInputStream pis = null;
        // The copy keeps the internal file name and goes into the Download folder of external
        // storage.
        String copiedPath = Environment.getExternalStorageDirectory() + "/Download/" + getFilePath();
        if (context.getFileStreamPath(getFilePath()).exists() && isExternalStorageWritable()) {
            try {
                pis = context.openFileInput(getFilePath());
                fos = new FileOutputStream(copiedPath);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = pis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
            } catch (IOException ex) {
                // A failure part way through the copy returns null. The partial target file is
                // left in place.
                copiedPath = null;
            } finally {
                safeClose(fos);
                safeClose(pis);
            }
        }
        return copiedPath;
    }

    /**
     * Delete the file where all route data is stored.
     * Also returns true if the file doesn't exist.
     *
     * @return true if file deleted from file system.
     */
    public boolean delete(Context context) {
        // init(0) also resets the data index, so afterwards this object names the index-0 file,
        // not the one just deleted.
        boolean deleted = deleteFromInternalStorage(context);
        if (deleted) {
            // Reset internal state.
            init(0);
        }
        return deleted;
    }

    /**
     * Export all points and times of this route to GPX format.
     */
    public String exportToGpx(Context context, String basePath) throws IOException {
        // Same naming scheme as getFilePath, with a .gpx extension.
        String filePath = basePath +
                ((mDataIndex == 0)
                        ? String.format("route_%03d_%s.gpx", workoutRun.getWorkoutIndex(), workoutRun.getTrainingPlanId())
                        : String.format("route_%03d_%s_%03d.gpx", workoutRun.getWorkoutIndex(), workoutRun.getTrainingPlanId(), mDataIndex));
        new File(basePath).mkdirs();
        PrintWriter pw = null;
        if (context.getFileStreamPath(getFilePath()).exists() && isExternalStorageWritable()) {
            StringBuilder sb = new StringBuilder();
            // Build the points and times of the route.

            if (mDirty) {
                resyncLength(context);
            }

            FileInputStream fis = context.openFileInput(getFilePath());
            FileOutputStream fos = null;
            try {
                DataInputStream dis = new DataInputStream(fis);
                // Reads lat, lon and timestamp (24 bytes) and skips the remaining 8 bytes, which also
                // covers the satellite and type bytes.
                for (int i = 0; i < mCountLocations; i++) {
                    // LatLon  Coordinates
                    double lat = dis.readDouble();
                    double lon = dis.readDouble();
                    // Timestamp
                    long timestamp = dis.readLong();
                    // Accuracy, bearing, speed and exercise type.
                    dis.skipBytes(8);
                    // Add the point and timestamp.
                    sb.append("\t\t\t<trkpt lat=\"" + lat + "\" lon=\"" + lon + "\">\n");
                    sb.append("\t\t\t\t<time>" + TrainingPlanManager.POINT_DATE_FORMATTER.format(new Date(timestamp)) + "</time>\n");
                    sb.append("\t\t\t</trkpt>\n");
                }
                fis.close();
                // Write the GPX file.
                fos = new FileOutputStream(filePath);
                pw = new PrintWriter(fos);
                pw.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
                pw.write("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd \">\n");
                pw.write("\t<trk>\n");
                pw.write("\t\t<trkseg>\n");
                pw.write(sb.toString());
                pw.write("\t\t</trkseg>\n");
                pw.write("\t</trk>\n");
                pw.write("</gpx>");
                pw.close();
                fos.close();
            } finally {
                safeClose(fis);
                safeClose(pw);
                safeClose(fos);
            }
        } else {
            filePath = null;
        }

        return filePath;
    }

    /**
     * Export all points to KML format.
     */
    public String exportToKml(Context context, String basePath) {
        // Same naming scheme as getFilePath, with a .kml extension.
        String filePath = basePath + ((mDataIndex == 0)
                ? String.format("route_%03d_%s.kml", workoutRun.getWorkoutIndex(), workoutRun.getTrainingPlanId())
                : String.format("route_%03d_%s_%03d.kml", workoutRun.getWorkoutIndex(), workoutRun.getTrainingPlanId(), mDataIndex));
        new File(basePath).mkdirs();
        FileOutputStream fos = null;
        DataInputStream dis = null;
        if (context.getFileStreamPath(getFilePath()).exists() && isExternalStorageWritable()) {
            StringBuilder sbPoints = new StringBuilder();
            // Build the points of the route.
            if (mDirty) {
                resyncLength(context);
            }
            try {
                FileInputStream fis = context.openFileInput(getFilePath());
                dis = new DataInputStream(fis);
                // Reads 16 bytes and skips 16 per record. Points are appended as lon,lat because
                // KML coordinates put longitude first.
                for (int i = 0; i < mCountLocations; i++) {
                    // LatLon coordinates
                    double lat = dis.readDouble();
                    double lon = dis.readDouble();
                    // Timestamp, accuracy, bearing, speed, satellites and exercise type.
                    dis.skipBytes(16);
                    // Add the point to the line
                    sbPoints.append(lon).append(",").append(lat).append(" ");
                }
                // Build the KML file.
                String kml = context.getString(R.string.format_kml_template, workoutRun.getTrainingPlanName(), workoutRun.getWorkoutName(), sbPoints.toString());
                fos = new FileOutputStream(filePath);
                fos.write(kml.getBytes());
                fos.flush();
            } catch (IOException e) {
                filePath = null;
            } finally {
                safeClose(dis);
                safeClose(fos);
            }
            return filePath;
        }
        return null;
    }

    /**
     * Save current data in cache to disk.
     */
    public void flushRouteCache(Context context) {
        // Nothing is opened when the cache is empty.
        if (mRouteCache != null && RouteCache.sizeOf(mRouteCache) != 0) {
            FileOutputStream fos = null;
            try {
                fos = getStreamForAppend(context);
                DataOutputStream dos = new DataOutputStream(fos);
                try {
                    dos.write(mRouteCache.toByteArray());
                    // The cache is cleared only after write returns. If the write throws, the
                    // bytes stay cached for the next flush.
                    RouteCache.clearCache(mRouteCache);
                    dos.flush();
                } catch (IOException e) {
                } finally {
                    if (dos != null) {
                        try {
                            dos.close();
                        } catch (IOException e) {
                            // Annoying close called after flush
                        }
                    }
                }
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // Annoying close called after flush
                    }
                }
            }
        }
    }

    public int getCountLocations(Context context) {
        if (mDirty) {
            resyncLength(context);
        }
        return mCountLocations;
    }

    /**
     * Return the filepath either by allocating it if empty or by just returning the cached value.
     */
    public String getFilePath() {
        // The name is built once and reused until init() clears it. For example, workout index 7,
        // plan id "p1" and data index 2 give "route_007_p1_002.dat". Index 0 drops the last
        // suffix.
        if (mFilePath == null) {
            mFilePath = (mDataIndex == 0)
                    ? String.format("route_%03d_%s.dat", workoutRun.getWorkoutIndex(), workoutRun.getTrainingPlanId())
                    : String.format("route_%03d_%s_%03d.dat", workoutRun.getWorkoutIndex(), workoutRun.getTrainingPlanId(), mDataIndex);
        }
        return mFilePath;
    }

    /**
     * Check whether external storage is mounted for writing.
     */
    protected boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a read-write mount counts. MEDIA_MOUNTED_READ_ONLY returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Generate a fileoutput that is prepared for append operations at the end.
     */
    public FileOutputStream getStreamForAppend(Context context) {
        FileOutputStream fos = null;
        // Resync by querying direct file length.
        resyncLength(context);
        // The append grows the file, so the count is resynced again before the next read.
        mDirty = true;
        // Open the file for append.
        try {
            // The count was resynced from the file length just before opening, so it reflects the
            // records already on disk before this append. MODE_APPEND creates the file if missing.
            // A FileNotFoundException is swallowed and returns null.
            fos = context.openFileOutput(getFilePath(), Context.MODE_APPEND);
        } catch (FileNotFoundException ex) {
        }

        return fos;
    }

    public boolean hasData(Context context) {
        return (getCountLocations(context) > 0);
    }

    /**
     * Compute user gpsDistance again by supplying different movement thresholds from the default ones.
     */
    public void refreshUserDistance(Context context, RunData runData, float minAccuracy, float minSpeed) {
        // Resync by querying direct file length.
        resyncLength(context);

        // With fewer than two records, runData is left untouched, including its segments and GPS
        // distance.
        if (mCountLocations < 2) {
            return;
        }
        runData.clearSegmentExerciseUserData(false, true);
        // Restart.
        mCumulativeDistance = 0.0;
        mPreviousLocation = null;

        double userDistance = 0;
        // -2 means "no type seen yet". It is distinct from every type constant of this class.
        byte exerciseType = -2;
        byte latestExerciseType = -2;

        File file = context.getFileStreamPath(getFilePath());
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                // Read the record
                fis = context.openFileInput(getFilePath());
                DataInputStream dis = new DataInputStream(fis);

                for (int i = 0; i < mCountLocations; i++) {
                    // LatLon  Coordinates
                    Location location = new Location(LocationManager.GPS_PROVIDER);
                    location.setLatitude(dis.readDouble());
                    location.setLongitude(dis.readDouble());
                    // Timestamp
                    dis.skipBytes(8);
                    // Accuracy, bearing, speed and exercise type.
                    float accuracy = dis.readShort() / 10.0f;
                    dis.skipBytes(2);
                    float speed = dis.readShort() / 10.0f;
                    dis.skipBytes(1);
                    latestExerciseType = dis.readByte();
                    // Compute distance and user's exercise distance.
                    if (accuracy <= minAccuracy && speed >= minSpeed) {
                        if (latestExerciseType != EXERCISE_TYPE_PAUSED && latestExerciseType != EXERCISE_TYPE_PAUSING) {
                            // Compute overall distance.
                            double distanceDelta = computeDistance(mPreviousLocation, location);
                            // Update user distance.
                            if (exerciseType == -2) {
                                // The first accepted point sets the segment's type.
                                exerciseType = latestExerciseType;
                            }
                            // A type change closes the running segment with the distance gathered
                            // so far and starts a new one.
                            if (exerciseType != latestExerciseType) {
                                // Create segment data.
                                runData.addSegmentExerciseUserData(exerciseType, -10000, userDistance);
                                // Restart user distance.
                                userDistance = 0.0;
                                // Update current exercise type.
                                exerciseType = latestExerciseType;
                            }
                            // The delta into the first point of a new type counts toward the new
                            // segment, not the one just closed.
                            userDistance += distanceDelta;
                            mCumulativeDistance += distanceDelta;
                            // Update latest good location point.
                            mPreviousLocation = location;
                        } else {
                            // Pause markers reset the chain but do not close a segment.
                            mPreviousLocation = null;
                        }
                    }
                }
                // Close the input stream
                fis.close();
            } catch (IOException ex) {
            } finally {
                safeClose(fis);
            }
        }
        // Flush data
        if (exerciseType != -2 && userDistance >= 0) {
            // Create segment data.
            runData.addSegmentExerciseUserData(exerciseType, -10000, userDistance);
        }
        // Update global user distance.
        runData.setGpsDistance(mCumulativeDistance);
    }

    /**
     * Reset this route data by just deleting all the files generated to store route data spots.
     */
    public void reset(Context context) {
        // Delete the underlying data file.
        File dataFile = context.getFileStreamPath(getFilePath());
        if (dataFile.exists()) {
            dataFile.delete();
        }
        // Reset internal properties.
        mCountLocations = 0;
        // The file was just deleted, so a count of 0 is already in sync and no resync is needed.
        // mDataIndex and mFilePath are kept.
        mDirty = false;
        mCumulativeDistance = 0.0;
        mPreviousLocation = null;
        mRouteCache = new RouteCache();
    }

    public byte[] toByteArray(Context context, float minAccuracy, float minSpeed) {
        ArrayList<Double> content = new ArrayList<Double>();
        if (mDirty) {
            resyncLength(context);
        }
        double latitude = 0;
        double longitude = 0;
        double previousLatitude = 0;
        double previousLongitude = 0;
        File file = context.getFileStreamPath(getFilePath());
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                // Read the record
                fis = context.openFileInput(getFilePath());
                DataInputStream dis = new DataInputStream(fis);

                for (int i = 0; i < mCountLocations; i++) {
                    // LatLon
                    latitude = dis.readDouble();
                    longitude = dis.readDouble();
                    // Timestamp
                    dis.readLong();
                    // Accuracy, bearing, speed and exercise type.
                    float accuracy = dis.readShort() / 10.0f;
                    dis.skipBytes(2);
                    float speed = dis.readShort() / 10.0f;
                    dis.skipBytes(1);
                    dis.readByte();
                    // Add the point only if all conditions are valid.
                    if (accuracy <= minAccuracy && speed >= minSpeed && (previousLatitude != latitude || previousLongitude != longitude)) {
                        // A point is dropped when its coordinates equal the last kept point.
                        // Comparison is against the last kept point, not the last one read.
                        content.add(latitude);
                        content.add(longitude);
                        previousLatitude = latitude;
                        previousLongitude = longitude;
                    }
                }
                // Close the input stream
                fis.close();
            } catch (IOException ex) {
            } finally {
                safeClose(fis);
            }
        }
        int size = content.size();
        byte[] buffer = null;
        if (size > 0) {
            // Each double takes 8 bytes. For example, 3 kept points give 6 doubles, so 48 bytes.
            buffer = new byte[size << 3];
            ByteBuffer wrapped = ByteBuffer.wrap(buffer);
            for (double element : content) {
                wrapped.putDouble(element);
            }
        }
        // Returns null, not an empty array, when no point passes the filters.
        return buffer;
    }

    public ArrayList<LocationPoint> toWaypoints(Context context, float minAccuracy, float minSpeed) {
        ArrayList<LocationPoint> result = new ArrayList<LocationPoint>();
        if (mDirty) {
            resyncLength(context);
        }
        double latitude = 0;
        double longitude = 0;
        double previousLatitude = 0;
        double previousLongitude = 0;
        File file = context.getFileStreamPath(getFilePath());
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                // Read the record
                fis = context.openFileInput(getFilePath());
                DataInputStream dis = new DataInputStream(fis);
                for (int i = 0; i < mCountLocations; i++) {
                    latitude = dis.readDouble();
                    longitude = dis.readDouble();
                    // Timestamp
                    long timestamp = dis.readLong();
                    // Accuracy, bearing, speed and exercise type.
                    float accuracy = dis.readShort() / 10.0f;
                    dis.skipBytes(2);
                    float speed = dis.readShort() / 10.0f;
                    dis.skipBytes(1);
                    byte exerciseType = dis.readByte();
                    // Add the point only if all conditions are valid.
                    if (accuracy <= minAccuracy && speed >= minSpeed && (previousLatitude != latitude || previousLongitude != longitude || exerciseType == EXERCISE_TYPE_PAUSED)) {
                        // Paused marks are kept even with repeated coordinates. appendLocationMark
                        // re-writes the last good location, so the mark always repeats the
                        // previous point and would otherwise be dropped.
                        result.add(new LocationPoint(new LatLng(latitude, longitude), accuracy, speed, exerciseType, timestamp));
                        previousLatitude = latitude;
                        previousLongitude = longitude;
                    }
                }
                // Close the input stream
                fis.close();
            } catch (IOException ex) {
            } finally {
                safeClose(fis);
            }
        }
        return result;
    }

    /**
     * This class hold data cache before storage on disk.
     */
    private static class RouteCache {

        /**
         * 4096 bytes hold exactly 128 records of 32 bytes.
         */
        private static final int MAX_CACHE_LENGTH = 4096;

        /**
         * The cache data.
         */
        private byte[] mCache;
        /**
         * Amount of cache populated.
         */
        private int mSize;

        RouteCache() {
            mCache = new byte[MAX_CACHE_LENGTH];
            mSize = 0;
        }

        /**
         * Util method. Append a new byte in cache.
         */
        private synchronized void add(byte newElement) {
            // Uses <=, so a single byte may fill the last free slot.
            if (mSize + 1 <= MAX_CACHE_LENGTH) {
                mCache[mSize++] = newElement;
            } else {
                throw new ArrayIndexOutOfBoundsException();
            }
        }

        /**
         * Util method. Append a new element array in cache.
         */
        private synchronized void add(byte[] newElement) {
            // Uses a strict <, so an array add needs at least one byte left free after it. A
            // record ends in two single bytes, so one that passes hasEnoughSpace still fits. For
            // example, from 4064 the arrays bring mSize to 4094 and the two bytes bring it to
            // 4096.
            if ((mSize + newElement.length < MAX_CACHE_LENGTH)) {
                int index;
                for (index = 0; index < newElement.length; index++, mSize++) {
                    mCache[mSize] = newElement[index];
                }
            } else {
                throw new ArrayIndexOutOfBoundsException();
            }
        }

        /**
         * Append new data to cache.
         */
        static void appendByte(RouteCache routeCache, byte data) {
            routeCache.add(data);
        }

        /**
         * Append new array to cache.
         */
        static void appendBytes(RouteCache routeCache, byte[] data) {
            routeCache.add(data);
        }

        /**
         * Reset cache.
         */
        static void clearCache(RouteCache routeCache) {
            routeCache.clear();
        }

        private void clear() {
            mCache = new byte[MAX_CACHE_LENGTH];
            mSize = 0;
        }

        /**
         * Return current data size in cache.
         */
        static int sizeOf(RouteCache routeCache) {
            return routeCache.size();
        }

        private int size() {
            return mSize;
        }

        /**
         * Check if given cache reached its storage limit.
         */
        boolean hasEnoughSpace(int byteSize) {
            // True when byteSize more bytes fit, filling the cache exactly included.
            return mSize + byteSize <= MAX_CACHE_LENGTH;
        }

        /**
         * For storage. Return the cache data.
         */
        byte[] toByteArray() {
            // Copies only the filled part, so the file never gets the unused tail of the buffer.
            byte[] routeCopy = new byte[mSize];
            for (int index = 0; index < mSize; index++) {
                routeCopy[index] = mCache[index];
            }
            return routeCopy;
        }
    }
}
