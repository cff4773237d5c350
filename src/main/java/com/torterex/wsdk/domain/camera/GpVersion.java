package com.torterex.wsdk.domain.camera;

import android.text.TextUtils;

import com.torterex.common.GPNumberUtil;

import java.util.Locale;

/**
 * Convenience object for storing and comparing version info.
 */
public class GpVersion implements Comparable<GpVersion> {
    private final int mMajorVersion;
    private final int mMinorVersion;
    private final int mRevision;

    /**
     * @param catalogStyleString version string of format major.minor.reserved.  For example, "02.01", "02.02.01", etc.
     */
    public static GpVersion newInstance(String catalogStyleString) {
        if (catalogStyleString == null) {
            // Null input gives null, not a zero version, so callers must check.
            return null;
        }

        String[] split = TextUtils.split(catalogStyleString, "[.]"); //unfortunately, "." is a regex, so you need the brackets

        // Parts past the third are ignored. A missing part becomes 0, so "02.01" gives 2.1.0. An
        // unparsable part falls back to the 0 passed in.
        return new GpVersion(
                getVersion(split, 0),
                getVersion(split, 1),
                getVersion(split, 2));
    }

    public GpVersion(int major, int minor, int revision) {
        mMajorVersion = major;
        mMinorVersion = minor;
        mRevision = revision;
    }

    public int getMajorVersion() {
        return mMajorVersion;
    }

    public int getMinorVersion() {
        return mMinorVersion;
    }

    public int getRevision() {
        return mRevision;
    }

    private static int getVersion(String[] split, int index) {
        return (split != null && split.length > index) ? GPNumberUtil.tryParseInt(split[index], 0) : 0;
    }

    /**
     * @return 0 if the versions are the same, -1 if this version is earlier than the method parameter, 1 if this version is later than the method parameter
     */
    @Override
    public int compareTo(GpVersion v) {
        // Null sorts before any version, including 0.0.0.
        if (v == null) {
            return 1;
        } else if (mMajorVersion > v.getMajorVersion()) {
            return 1;
        } else if (mMajorVersion != v.getMajorVersion()) {
            return -1;
        } else if (mMinorVersion > v.getMinorVersion()) {
            return 1;
        } else if (mMinorVersion != v.getMinorVersion()) {
            return -1;
        } else if (mRevision > v.getRevision()) {
            return 1;
        } else if (mRevision != v.getRevision()) {
            return -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        // A revision of 0 or less is left out, so (2,1,0) prints "02.01" and (2,2,1) prints
        // "02.02.01". Both parse back to equal versions.
        return mRevision > 0 ? String.format(Locale.US, "%02d.%02d.%02d", mMajorVersion, mMinorVersion, mRevision) : String.format(Locale.US, "%02d.%02d", mMajorVersion, mMinorVersion);
    }
}
