package com.google.android.exoplayer.demo.player;

import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * Reads what Mp4Extractor keeps to itself: the sample table of the video track whose headers it has
 * read (its private fields videoSampleTable and videoTimescale).
 */
class Mp4ExtractorReflector {

    private final Mp4Extractor mp4Extractor;

    Mp4ExtractorReflector(Mp4Extractor mp4Extractor) {
        this.mp4Extractor = mp4Extractor;
    }

    Mp4TrackSampleTable getVideoSampleTable() throws ReflectiveOperationException, IOException {
        ByteBuffer sampleTable = (ByteBuffer) read("videoSampleTable");
        if (sampleTable == null) {
            throw new IllegalStateException("the extractor has read no video track");
        }
        return new Mp4TrackSampleTable(sampleTable.duplicate(), (Long) read("videoTimescale"));
    }

    private Object read(String fieldName) throws ReflectiveOperationException {
        Field field = Mp4Extractor.class.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(mp4Extractor);
    }
}
