/*
 * Builds a protobuf message by hand with ProtoWriter and checks that the CheckUpdateConfigResponse
 * adapter still decodes the fields that follow two tags it does not declare, then re-encodes the
 * message at the same size. Tag 1 holds the int32 200, which is read as errorCode. Tag 2 holds a
 * one-element repeated UpdateConfigItem.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.Buffer
import okio.ByteString
import org.junit.Assert.assertEquals
import org.junit.Test

class CheckUpdateConfigResponseTest {

    @Test
    fun fieldsAfterAnUnknownOneAreStillRead() {
        val item = UpdateConfigItem("TrackGlobalConfig", 1, 7, "http://host/file", null, ByteString.EMPTY)
        val buffer = Buffer()
        val writer = ProtoWriter(buffer)
        ProtoAdapter.INT32.encodeWithTag(writer, 1, 200)
        // tag 9, a varint this schema does not know, then a length-delimited one (tag 10)
        writer.writeTag(9, FieldEncoding.VARINT)
        writer.writeVarint64(300)
        writer.writeTag(10, FieldEncoding.LENGTH_DELIMITED)
        // The length prefix 3 matches the three UTF-8 bytes of "abc". A different length would
        // make the decoder read part of the next field as this one.
        writer.writeVarint32(3)
        writer.writeString("abc")
        // Field 2 comes after the unknown tags, so the item decodes only if the reader skips tags
        // 9 and 10 by their wire types.
        UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, listOf(item))
        val bytes = buffer.readByteArray()

        val response = CheckUpdateConfigResponse.ADAPTER.decode(bytes)

        assertEquals(200, response.errorCode)
        assertEquals(listOf(item), response.itemList)
        // unknown fields are kept and written back
        assertEquals(bytes.size, CheckUpdateConfigResponse.ADAPTER.encode(response).size)
    }
}
