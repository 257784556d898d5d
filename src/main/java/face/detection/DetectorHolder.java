/*
 * Base class that keeps one detector in a public field for subclasses to use.
 */
package face.detection;

public abstract class DetectorHolder<D extends Detector> {
    public D detector;

    public DetectorHolder(D detector) {
        super();
        this.detector = detector;
    }
}
