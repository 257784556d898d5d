/*
 * Returns a new read-only list on each call: package-name fragments plus the "/virtual/" directory
 * segment, to be looked for within a files path.
 */
package com.cashfree.device_intelligence_core.utils

/**
 * Parts of an app's files directory path that show it runs inside a virtual-space or app-cloning
 * host, read by VirtualSpaceDetector.
 */
class VirtualSpacePaths {
    companion object {
        fun paths(): List<String> = listOf(
            "com.lody.virtual", "io.va.exposed", "com.lbe.parallel", "com.parallel.space",
            "com.excelliance.dualaid", "com.qihoo.magic", "com.bly.dkplat", "/virtual/"
        )
    }
}
