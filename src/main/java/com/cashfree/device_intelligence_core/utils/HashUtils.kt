/*
 * Hashes a string's UTF-8 bytes into two 64-bit lanes and prints them as hex. hashBytes consumes
 * 16-byte blocks through mixK1 and mixK2, folds in leftover bytes through readTail, and finalMix
 * combines the lanes with the length. The same input always gives the same digest, which DeviceId
 * relies on.
 */
package com.cashfree.device_intelligence_core.utils

import java.nio.ByteBuffer
import java.nio.ByteOrder

class HashUtils {
    companion object {
        private const val C1 = -8663945395140668459L
        private const val C2 = 5545529020109919103L

        fun hashToHex(input: String): String {
            val bytes = input.toByteArray(Charsets.UTF_8)
            // The length mixed in is input.length in UTF-16 chars, which differs from bytes.size
            // for non-ASCII text. Long.toHexString drops leading zeros, so the digest is 2 to 32
            // hex characters long.
            return hashBytes(bytes, input.length, 0L).joinToString("") { java.lang.Long.toHexString(it) }
        }

        private fun hashBytes(bytes: ByteArray, len: Int, seed: Long): LongArray {
            val bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            var h1 = seed
            var h2 = seed

            while (bb.remaining() >= 16) {
                val k1 = bb.long
                val k2 = bb.long
                h1 = h1.xor(mixK1(k1))
                h1 = java.lang.Long.rotateLeft(h1, 27)
                h1 += h2
                h1 = h1 * 5L + 0x52dce729
                h2 = h2.xor(mixK2(k2))
                h2 = java.lang.Long.rotateLeft(h2, 31)
                h2 += h1
                h2 = h2 * 5L + 0x38495ab5
            }

            // tail
            bb.compact()
            bb.flip()
            if (bb.remaining() > 0) {
                val (tailK1, tailK2) = readTail(bb)
                h1 = h1.xor(mixK1(tailK1))
                h2 = h2.xor(mixK2(tailK2))
            }

            h1 = finalMix(h1, h2, len.toLong())
            // The final mix of h2 uses the already finished h1, so these two lines must stay in
            // this order.
            h2 = finalMix(h2, h1, len.toLong())
            return longArrayOf(h1, h2)
        }

        private fun readTail(bb: ByteBuffer): Pair<Long, Long> {
            var k1 = 0L
            var k2 = 0L
            val remaining = bb.remaining()
            // Bytes 8 onward fill k2 in little-endian order by absolute index, then the relative
            // getLong reads bytes 0 to 7 into k1. For "abc" only k1 is set, to 0x636261.
            if (remaining > 8) {
                for (i in 8 until remaining) {
                    k2 = k2.xor((bb.get(i).toLong() and 0xFF) shl ((i - 8) * 8))
                }
                k1 = bb.long
            } else {
                for (i in 0 until remaining) {
                    k1 = k1.xor((bb.get(i).toLong() and 0xFF) shl (i * 8))
                }
            }
            return Pair(k1, k2)
        }

        private fun finalMix(h1: Long, h2: Long, len: Long): Long {
            var hash = h1 xor len
            hash += h2
            hash = hash xor (hash ushr 33)
            hash *= -49064778989728563L
            hash = hash xor (hash ushr 33)
            hash *= -4265267296055464877L
            hash = hash xor (hash ushr 33)
            return hash
        }

        private fun mixK1(k1: Long): Long {
            var value = k1
            value *= C1
            value = java.lang.Long.rotateLeft(value, 31)
            value *= C2
            return value
        }

        private fun mixK2(k2: Long): Long {
            var value = k2
            value *= C2
            value = java.lang.Long.rotateLeft(value, 33)
            value *= C1
            return value
        }
    }
}
