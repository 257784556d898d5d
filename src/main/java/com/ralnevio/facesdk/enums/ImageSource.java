package com.ralnevio.facesdk.enums;

/**
 * Origin of a face image; each constant carries a fixed numeric code in value, from 1 to 5.
 */
public enum ImageSource {
    /**
     * Corresponds to an image captured from a document's printed zone.
     */
    PRINTED(1),

    /**
     * Corresponds to an image captured from a document's RFID chip.
     */
    RFID(2),

    /**
     * Corresponds to an image captured from a live face capture.
     */
    LIVE(3),

    DOCUMENT_WITH_LIVE(4),

    /**
     * Corresponds to an image loaded from an external source.
     */
    EXTERNAL(5);

    /**
     * Code carried per constant; unlike ordinal() it starts at 1, so PRINTED is 1, not 0.
     */
    public final int value;

    ImageSource(int value) {
        this.value = value;
    }
}
