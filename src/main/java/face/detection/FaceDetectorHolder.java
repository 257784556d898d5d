/*
 * A holder whose detector is the buffer-based FaceDetector type.
 */
package face.detection;

public abstract class FaceDetectorHolder extends DetectorHolder<FaceDetector> {
    public FaceDetectorHolder(FaceDetector faceDetector) {
        super(faceDetector);
    }
}
