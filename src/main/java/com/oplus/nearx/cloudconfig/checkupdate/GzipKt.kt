package com.oplus.nearx.cloudconfig.checkupdate

import b.BufferedSink
import b.BufferedSource
import b.ByteString
import b.GzipSink
import b.GzipSource
import b.Sink
import b.Source
import b.buffer
import b.sink
import b.source
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

@Throws(IOException::class)
fun ByteArray.unGzip(): ByteArray {
    // The whole decompressed payload is held in memory. Corrupt or truncated gzip data throws
    // IOException before close is reached.
    return GzipSource(ByteArrayInputStream(this).source()).buffer().let {
        val byteArray = it.readByteArray()
        it.close()
        byteArray
    }
}

@Throws(IOException::class)
fun ByteArray.gzip(): ByteArray {
    val result: ByteArray
    // The input size is only the starting capacity and the stream grows as needed.
    val baos = ByteArrayOutputStream(size)
    try {
        // The gzip sink must be closed before toByteArray, because closing writes the trailer.
        // Reading earlier would give incomplete gzip data.
        baos.toSkin().toGzip().toBuffer().let {
            try {
                it.write(this)
            } finally {
                it.close()
            }
        }
        result = baos.toByteArray()
    } finally {
        baos.close()
    }
    return result
}

fun OutputStream.toSkin(): Sink = sink()

@Throws(FileNotFoundException::class)
fun File.toSink(): Sink = sink()

fun Sink.toBuffer(): BufferedSink = buffer()

@Throws(FileNotFoundException::class)
fun File.toSource(): Source = source()

fun Source.toBuffer(): BufferedSource = buffer()

fun InputStream.toSource(): Source = source()

fun ByteString.sizes(): Int = size

fun Source.toGzip(): GzipSource = GzipSource(this)

fun Sink.toGzip(): GzipSink = GzipSink(this)
