/*
 * A Detector that returns face results from a raw image buffer, given its width, height and
 * rotation.
 */
package face.detection;

import landmark.FaceResult;

import java.nio.ByteBuffer;
import java.util.List;

public interface FaceDetector extends Detector {
    List<FaceResult> detectFacesInBuffer(ByteBuffer byteBuffer, int width, int height, int rotation);
}
