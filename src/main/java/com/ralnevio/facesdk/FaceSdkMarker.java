/*
 * Declares an empty final class with no fields or methods.
 */
package com.ralnevio.facesdk;

public final class FaceSdkMarker {
}
