/*
 * The lifecycle shared by all detectors: an availability check and a release of resources.
 */
package face.detection;

public interface Detector {
    boolean isUnavailable();

    void release();
}
