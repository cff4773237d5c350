/*
 * Decides whether a newly scanned network record belongs with a scan record that is already known,
 * by asking a fixed, ordered list of merge detectors. Each detector is first asked whether it
 * handles the combined set of network types, and only then whether the two records match. The
 * first detector that says yes to both ends the search with true.
 */
package com.torterex.wsdk.domain.camera.discover;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

class ScanRecordMergeProcessor {
    private static final String TAG = ScanRecordMergeProcessor.class.getSimpleName();

    private final IScanRecordMergeDetector mBleWifiScanRecordMergeDetector = new BleWifiScanRecordMergeDetector();
    /**
     * Fallback detector: it accepts every type set but never merges, so reaching it leaves the
     * records separate.
     */
    private final IScanRecordMergeDetector mDefaultScanRecordMergeDetector = new IScanRecordMergeDetector() {

        @Override
        public boolean canProcessNetworkTypes(EnumSet<GpNetworkType> networkTypes) {
            return true;
        }

        @Override
        public boolean canMergeScanRecord(GpNetworkType newNetworkType, GpScanRecord newScanRecord,
                                     GpScanRecord existingScanRecord) {
            return false;
        }
    };

    private List<IScanRecordMergeDetector> mScanRecordDetectors;

    ScanRecordMergeProcessor() {
        final List<IScanRecordMergeDetector> detectors = new ArrayList<>();
        detectors.add(mBleWifiScanRecordMergeDetector);
        detectors.add(mDefaultScanRecordMergeDetector);
        // The BLE/Wi-Fi detector is asked before the fallback, and the unmodifiable wrapper keeps
        // that order fixed after construction.
        mScanRecordDetectors = Collections.unmodifiableList(detectors);
    }

    boolean canMergeScanRecord(GpNetworkType newNetworkType, GpScanRecord newScanRecord,
                               GpScanRecord existingScanRecord) {
        // Adding to a copy leaves the existing record's types unchanged, while the detectors see
        // the union of its types and the new type.
        final EnumSet<GpNetworkType> allNetworkTypes = EnumSet.copyOf(existingScanRecord.getTypes());
        allNetworkTypes.add(newNetworkType);

        for(IScanRecordMergeDetector processor : mScanRecordDetectors) {
            if(processor.canProcessNetworkTypes(allNetworkTypes) &&
                    processor.canMergeScanRecord(newNetworkType, newScanRecord, existingScanRecord)) {
                return true;
            }
        }
        return false;
    }

    interface IScanRecordMergeDetector {
        boolean canProcessNetworkTypes(EnumSet<GpNetworkType> networkTypes);
        boolean canMergeScanRecord(GpNetworkType newNetworkType, GpScanRecord newScanRecord,
                                   GpScanRecord existingScanRecord);
    }
}
