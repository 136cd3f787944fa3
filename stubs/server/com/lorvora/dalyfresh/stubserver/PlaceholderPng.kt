// Stand-in image source for the stub shop server: builds a solid-colour PNG placeholder in code.
package com.lorvora.dalyfresh.stubserver

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.Deflater

object PlaceholderPng {
    private const val SIZE = 64

    /** A SIZE x SIZE RGB PNG filled with one colour picked from the name, so images tell apart. */
    fun forName(name: String): ByteArray {
        // Hue from the name at fixed saturation 0.55 and brightness 0.85 (HSV to RGB, no AWT).
        val hue = ((name.hashCode().toLong() and 0xffffffffL) % 360).toDouble() / 60.0
        val max = 0.85
        val min = max * (1 - 0.55)
        val x = min + (max - min) * (1 - Math.abs(hue % 2 - 1))
        val (r, g, b) = when (hue.toInt()) {
            0 -> Triple(max, x, min)
            1 -> Triple(x, max, min)
            2 -> Triple(min, max, x)
            3 -> Triple(min, x, max)
            4 -> Triple(x, min, max)
            else -> Triple(max, min, x)
        }
        return solid((r * 255).toInt(), (g * 255).toInt(), (b * 255).toInt())
    }

    fun solid(r: Int, g: Int, b: Int): ByteArray {
        val raw = ByteArray(SIZE * (1 + SIZE * 3))
        var i = 0
        repeat(SIZE) {
            raw[i++] = 0 // filter: none
            repeat(SIZE) {
                raw[i++] = r.toByte(); raw[i++] = g.toByte(); raw[i++] = b.toByte()
            }
        }
        val deflater = Deflater()
        deflater.setInput(raw)
        deflater.finish()
        val zipped = ByteArrayOutputStream()
        val buf = ByteArray(4096)
        while (!deflater.finished()) zipped.write(buf, 0, deflater.deflate(buf))
        deflater.end()

        val ihdr = ByteArrayOutputStream()
        DataOutputStream(ihdr).apply {
            writeInt(SIZE); writeInt(SIZE)
            writeByte(8); writeByte(2); writeByte(0); writeByte(0); writeByte(0)
        }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk(out, "IHDR", ihdr.toByteArray())
        chunk(out, "IDAT", zipped.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val d = DataOutputStream(out)
        d.writeInt(data.size)
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        d.write(typeBytes)
        d.write(data)
        val crc = CRC32()
        crc.update(typeBytes)
        crc.update(data)
        d.writeInt(crc.value.toInt())
    }
}
