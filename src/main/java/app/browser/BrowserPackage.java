/*
 * Describes an installed browser by package name, version name, a flag and the set of hashes of
 * its signing certificates. The PackageInfo constructor hashes each signature through
 * hashSignatures and then delegates to the field constructor. equals and hashCode both cover all
 * four fields.
 */
package app.browser;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents a browser application.
 * Similar to PackageInfo but with fewer fields and the signatures are
 * represented as hashes.
 */
public class BrowserPackage {
    public final String packageName;
    public final Set signatureHashes;
    public final String versionName;
    public final Boolean isDefault;

    /**
     * Reads packageInfo.signatures, so the PackageInfo must carry signature data; BrowserUtils
     * requests it with GET_SIGNATURES. A null array would throw inside the hashing loop.
     */
    public BrowserPackage(PackageInfo packageInfo, boolean isDefault) {
        this(packageInfo.packageName, hashSignatures(packageInfo.signatures),
                packageInfo.versionName, isDefault);
    }

    public BrowserPackage(String packageName, Set signatureHashes, String versionName,
                   boolean isDefault) {
        this.packageName = packageName;
        this.signatureHashes = signatureHashes;
        this.versionName = versionName;
        this.isDefault = isDefault;
    }

    /**
     * Digests the raw certificate bytes with SHA-512 and encodes the 64-byte digest as URL-safe
     * Base64 without line breaks, which gives an 88-character string including padding.
     */
    public static String hashSignature(Signature signature) {
        try {
            MessageDigest mdSig = MessageDigest.getInstance("SHA-512");
            return Base64.encodeToString(
                    mdSig.digest(signature.toByteArray()),
                    Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Platform does not support"
                    + "SHA-512 hashing");
        }
    }

    /**
     * The result is a set, so duplicate signatures collapse into one hash. An empty array gives an
     * empty set.
     */
    public static Set hashSignatures(Signature[] signatures) {
        Set result = new HashSet<>();
        for (Signature signature : signatures) {
            result.add(hashSignature(signature));
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof BrowserPackage)) return false;

        BrowserPackage that = (BrowserPackage) other;

        return this.packageName.equals(that.packageName)
                && this.versionName.equals(that.versionName)
                && this.isDefault == that.isDefault
                && this.signatureHashes.equals(that.signatureHashes);
    }

    @Override
    public int hashCode() {
        // Folds the fields together with multiplier 92821 and lets int overflow wrap. The
        // signature hashes are folded in the set's iteration order.
        int sum = packageName.hashCode();
        sum = 92821 * sum + versionName.hashCode();
        sum = 92821 * sum + (isDefault ? 1 : 0);
        for (Object obj : signatureHashes) {
            sum = 92821 * sum + obj.hashCode();
        }
        return sum;
    }
}
