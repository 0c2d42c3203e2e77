/*
 * Compresses and decompresses gzip data held in memory, using Okio. Small extension wrappers turn
 * streams and files into Okio sources and sinks, add buffering, or wrap them in gzip layers. gzip
 * chains these wrappers in order: output stream to sink, then gzip sink, then buffered sink.
 */
package com.oplus.nearx.cloudconfig.checkupdate

import okio.BufferedSink
import okio.BufferedSource
import okio.ByteString
import okio.GzipSink
import okio.GzipSource
import okio.Okio
import okio.Sink
import okio.Source
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

@Throws(IOException::class)
fun ByteArray.unGzip(): ByteArray {
    // Reads the whole decompressed stream into one array; a malformed gzip header or trailer
    // surfaces as an IOException from the read.
    return Okio.buffer(GzipSource(Okio.source(ByteArrayInputStream(this)))).let {
        val byteArray = it.readByteArray()
        it.close()
        byteArray
    }
}

@Throws(IOException::class)
fun ByteArray.gzip(): ByteArray {
    val result: ByteArray
    val baos = ByteArrayOutputStream(size)
    try {
        baos.toSkin().toGzip().toBuffer().let {
            try {
                it.write(this)
            } finally {
                // Closing the buffered gzip sink flushes it and writes the gzip trailer, so the
                // output array is taken only after this close.
                it.close()
            }
        }
        result = baos.toByteArray()
    } finally {
        baos.close()
    }
    return result
}

fun OutputStream.toSkin(): Sink = Okio.sink(this)

@Throws(FileNotFoundException::class)
fun File.toSink(): Sink = Okio.sink(this)

fun Sink.toBuffer(): BufferedSink = Okio.buffer(this)

@Throws(FileNotFoundException::class)
fun File.toSource(): Source = Okio.source(this)

fun Source.toBuffer(): BufferedSource = Okio.buffer(this)

fun InputStream.toSource(): Source = Okio.source(this)

fun ByteString.sizes(): Int = size()

fun Source.toGzip(): GzipSource = GzipSource(this)

fun Sink.toGzip(): GzipSink = GzipSink(this)
