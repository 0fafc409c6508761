/*
 * Packs a workout's user-data JSON and its route file into one checksummed file, and unpacks such
 * a byte array back into separate JSON and route files. saveWorkout writes the header, the padded
 * JSON and the route bytes through an MD5 DigestOutputStream, so the trailing 16-byte digest
 * covers everything before it. restoreWorkout reads the same bytes back through a
 * DigestInputStream and checks the header fields and the digest before writing any section out. On
 * failure both close the streams they opened, rethrow runtime exceptions and errors, and otherwise
 * return quietly.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

// File layout: "ARWF" tag, version, total length, header length, JSON length, route length,
// 8 reserved bytes, JSON padded with spaces to a multiple of 32 bytes, route data, MD5 digest.
public abstract class WorkoutFileStore
{

    /**
     * Returns the j bytes starting at offset i.
     */
    private static byte[] copyRange(byte[] abyte0, int i, int j)
    {
        return Arrays.copyOfRange(abyte0, i, i + j);
    }

    /**
     * Returns false when the workout or its JSON is null, when the route file has
     * Integer.MAX_VALUE bytes or more, or on any I/O or JSON failure.
     */
    public static boolean saveWorkout(Context context, String s, WorkoutRun workoutrun)
    {
        if (workoutrun == null)
            return false;
        byte abyte0[];
        int j;
        int k;
        int l;
        try
        {
            JSONObject jsonobject = workoutrun.getUserData().asJSONObject();
            if (jsonobject == null)
                return false;
            abyte0 = jsonobject.toString(4).getBytes("UTF-8");
            int i = abyte0.length;
            // The length rounds up to a multiple of 32, e.g. 70 JSON bytes give j=96 and k=26
            // padding spaces.
            j = (i + 31) / 32 * 32;
            k = j - i;
            // The route length comes from the file's current size, and a missing route file gives
            // length 0 with no route section.
            File file = context.getFileStreamPath(workoutrun.getRouteData().getFilePath());
            if (file.exists())
            {
                long l1 = file.length();
                if (l1 >= 0x7fffffffL)
                    return false;
                l = (int)l1;
            } else
            {
                l = 0;
            }
        }
        catch (IOException | JSONException _ex)
        {
            return false;
        }
        FileOutputStream outputstream = null;
        DataOutputStream dataoutputstream = null;
        FileInputStream fileinputstream = null;
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            outputstream = context.openFileOutput(s, 0);
            DigestOutputStream digestoutputstream = new DigestOutputStream(outputstream, messagedigest);
            dataoutputstream = new DataOutputStream(digestoutputstream);
            dataoutputstream.writeBytes("ARWF");
            dataoutputstream.writeInt(65536);
            // Total length is header plus padded JSON plus route plus digest, e.g.
            // 32+96+1000+16=1144 for a 1000-byte route.
            dataoutputstream.writeInt(32 + j + l + 16);
            // 32 bytes = 4 tag bytes + five 4-byte ints + 8 reserved bytes.
            dataoutputstream.writeInt(32);
            dataoutputstream.writeInt(j);
            dataoutputstream.writeInt(l);
            byte abyte1[] = new byte[8];
            Arrays.fill(abyte1, (byte)0);
            dataoutputstream.write(abyte1);
            dataoutputstream.write(abyte0);
            if (k > 0)
            {
                byte abyte2[] = new byte[k];
                Arrays.fill(abyte2, (byte)32);
                dataoutputstream.write(abyte2);
            }
            if (l > 0)
            {
                fileinputstream = context.openFileInput(workoutrun.getRouteData().getFilePath());
                byte abyte3[] = new byte[1024];
                do
                {
                    // l is reused as the read count; its original value is already in the header.
                    l = fileinputstream.read(abyte3);
                    if (l >= 0)
                        dataoutputstream.write(abyte3, 0, l);
                    else
                        break;
                } while (true);
            }
            // The digest is taken only now, so it covers the tag through the last route byte.
            dataoutputstream.write(messagedigest.digest());
        }
        catch (Throwable throwable)
        {
            // If any close here throws, the method returns false and the original throwable is
            // dropped.
            try
            {
                if (outputstream != null)
                    outputstream.close();
                if (dataoutputstream != null)
                    dataoutputstream.close();
                if (fileinputstream != null)
                    fileinputstream.close();
            }
            catch (IOException _ex)
            {
                return false;
            }
            if (throwable instanceof RuntimeException)
                throw (RuntimeException)throwable;
            if (throwable instanceof Error)
                throw (Error)throwable;
            return false;
        }
        try
        {
            if (outputstream != null)
                outputstream.close();
            dataoutputstream.close();
            if (fileinputstream != null)
                fileinputstream.close();
            return true;
        }
        catch (IOException _ex)
        {
            return false;
        }
    }

    /**
     * Returns the input unchanged when the guid is empty, the bytes are null or empty, the JSON
     * already carries this guid, or the bytes don't parse; otherwise it sets "guid" and
     * re-serialises with 4-space indent.
     */
    private static byte[] injectGuid(byte abyte0[], String s)
    {
        if (!TextUtils.isEmpty(s) && abyte0 != null && abyte0.length != 0)
        {
            String s1 = new String(abyte0);
            try
            {
                JSONObject jsonobject = new JSONObject(s1);
                if (s.equals(jsonobject.optString("guid", "")))
                    return abyte0;
                jsonobject.put("guid", s);
                abyte0 = jsonobject.toString(4).getBytes();
            }
            catch (JSONException jsonexception) { }
        }
        return abyte0;
    }

    /**
     * s and s1 name the output files for the JSON and route sections and s2 is the guid to inject.
     * Bad tag, version, lengths, truncation or digest raise RuntimeException.
     */
    public static void restoreWorkout(Context context, byte abyte0[], String s, String s1, String s2)
    {
        ByteArrayInputStream bytearrayinputstream = null;
        DigestInputStream digestinputstream = null;
        DataInputStream datainputstream = null;
        OutputStream outputstream = null;
        DataOutputStream dataoutputstream = null;
        OutputStream outputstream1 = null;
        DataOutputStream dataoutputstream1 = null;
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            int i = abyte0.length;
            bytearrayinputstream = new ByteArrayInputStream(abyte0);
            digestinputstream = new DigestInputStream(bytearrayinputstream, messagedigest);
            datainputstream = new DataInputStream(digestinputstream);
            byte abyte1[] = new byte[4];
            if (datainputstream.read(abyte1) < 4 || !((new String(abyte1)).equals("ARWF")))
                throw new RuntimeException("Invalid header tag");
            int k1 = datainputstream.readInt();
            int j = datainputstream.readInt();
            int k = datainputstream.readInt();
            int i1 = datainputstream.readInt();
            int j1 = datainputstream.readInt();
            if (k1 != 65536)
                throw new RuntimeException("Incompatible header version " + k1 + " (expected 65536)");
            // The header's total must equal the whole array length, so truncated or extended input
            // is rejected.
            if (j != i)
                throw new RuntimeException("Total length mismatch");
            if (k != 32)
                throw new RuntimeException("Header length mismatch");
            if (i1 < 0 || j1 < 0)
                throw new RuntimeException("Invalid section length");
            // The sum is done in long so that huge section lengths, e.g. two values of 0x7fffffff,
            // cannot wrap around in int and pass the check.
            if ((long)j != (long)k + (long)i1 + (long)j1 + 16L)
                throw new RuntimeException("Total length mismatch");
            int l = k + i1;
            // Read through the rest of the payload so the digest covers everything before the checksum
            int remaining = j - k - 8;
            byte abyte3[] = new byte[1024];
            int read;
            for (; remaining > 0; remaining -= read)
            {
                read = datainputstream.read(abyte3, 0, Math.min(remaining, 1024));
                if (read == -1)
                    throw new RuntimeException("Unexpected end of stream");
            }
            byte abyte5[] = messagedigest.digest();
            byte abyte6[] = new byte[16];
            // The 16 stored bytes must equal the computed MD5, or nothing is written.
            if (datainputstream.read(abyte6) < 16 || !Arrays.equals(abyte5, abyte6))
                throw new RuntimeException("Integrity check mismatch");
            // The JSON section is copied from offset 32 with its padding spaces, then passed
            // through injectGuid.
            if (i1 > 0)
            {
                outputstream = context.openFileOutput(s, 0);
                dataoutputstream = new DataOutputStream(outputstream);
                byte abyte4[] = injectGuid(copyRange(abyte0, k, i1), s2);
                dataoutputstream.write(abyte4, 0, abyte4.length);
            }
            if (j1 > 0)
            {
                outputstream1 = context.openFileOutput(s1, 0);
                dataoutputstream1 = new DataOutputStream(outputstream1);
                // The route bytes are copied straight from the array at offset 32 plus the JSON
                // length.
                dataoutputstream1.write(abyte0, l, j1);
            }
        }
        catch (Throwable throwable)
        {
            try
            {
                if (bytearrayinputstream != null)
                    bytearrayinputstream.close();
                if (digestinputstream != null)
                    digestinputstream.close();
                if (datainputstream != null)
                    datainputstream.close();
                if (outputstream != null)
                    outputstream.close();
                if (dataoutputstream != null)
                    dataoutputstream.close();
                if (outputstream1 != null)
                    outputstream1.close();
                if (dataoutputstream1 != null)
                    dataoutputstream1.close();
            }
            catch (IOException _ex)
            {
                return;
            }
            if (throwable instanceof RuntimeException)
                throw (RuntimeException)throwable;
            if (throwable instanceof Error)
                throw (Error)throwable;
            return;
        }
        // On success the streams are closed here, and close failures are ignored.
        try
        {
            bytearrayinputstream.close();
            digestinputstream.close();
            datainputstream.close();
            if (outputstream != null)
                outputstream.close();
            if (dataoutputstream != null)
                dataoutputstream.close();
            if (outputstream1 != null)
                outputstream1.close();
            if (dataoutputstream1 != null)
                dataoutputstream1.close();
        }
        catch (IOException ioexception) { }
    }
}
