/*
 * Decodes a content action JSON object into the Action variant chosen by its "type" field and
 * keeps the object's JSON text as rawData. The object is read whole as a JsonObject, then decoded
 * again through the shared json instance with the matching variant's serializer. Encoding always
 * throws.
 */
package com.twilio.conversations.content

import com.twilio.util.json
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object ContentActionSerializer : KSerializer<ContentData.Action> {
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun deserialize(decoder: Decoder): ContentData.Action {
        val jsonObject = decoder.decodeSerializableValue(JsonObject.serializer())

        // A missing "type" key yields null, so the object falls to Other; {"type":"CALL"} also
        // becomes Other holding the full JSON text.
        return when (jsonObject["type"]?.jsonPrimitive?.content) {
            "URL" -> json.decodeFromJsonElement(ContentData.Action.Url.serializer(), jsonObject).copy(rawData = jsonObject.toString())
            "QUICK_REPLY" -> json.decodeFromJsonElement(ContentData.Action.Reply.serializer(), jsonObject).copy(rawData = jsonObject.toString())
            "PHONE_NUMBER" -> json.decodeFromJsonElement(ContentData.Action.Phone.serializer(), jsonObject).copy(rawData = jsonObject.toString())
            else -> ContentData.Action.Other(jsonObject.toString())
        }
    }

    override fun serialize(encoder: Encoder, value: ContentData.Action): Nothing {
        throw IllegalStateException("Never used")
    }
}
