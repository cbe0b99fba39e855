package com.twilio.conversations.content

import com.twilio.util.json
import kotlinx.serialization.json.JsonObject

/**
 * Decodes a [JsonObject] into a [ContentData] subclass instance based on the content type.
 *
 * It deserializes the [JsonObject] into the appropriate specific [ContentData] variant (e.g., [ContentData.Text],
 * [ContentData.QuickReply]) based on the provided [dataType]. If the [dataType] is not explicitly handled,
 * it returns [ContentData.ContentDataRaw], preserving the raw JSON string.
 *
 * The [JsonObject.toString] of the original object is stored in the [ContentData.rawData] property
 * of the created [ContentData] instance.
 *
 * @param dataType The string identifier representing the type of the content data
 * (e.g., "twilio/text", "twilio/card").
 * @return A [ContentData] subclass instance corresponding to the [dataType], or
 * [ContentData.ContentDataRaw] if the type is unknown.
 */
internal fun JsonObject.toContentData(dataType: String): ContentData {
    // dataType must match one of these strings exactly, including case. Only an unmatched type
    // falls back to ContentDataRaw. A matched type whose JSON fails to decode throws instead of
    // falling back. rawData always holds the full source object's text, so any fields the typed
    // class does not map are kept there.
    return when (dataType) {
        "twilio/call-to-action" -> json.decodeFromJsonElement(ContentData.CallToAction.serializer(), this)
            .copy(rawData = toString())
        "twilio/card" -> json.decodeFromJsonElement(ContentData.DataCard.serializer(), this)
            .copy(rawData = toString())
        "twilio/text" -> json.decodeFromJsonElement(ContentData.Text.serializer(), this)
            .copy(rawData = toString())
        "twilio/list-picker" -> json.decodeFromJsonElement(ContentData.ListPicker.serializer(), this)
            .copy(rawData = toString())
        "twilio/quick-reply" -> json.decodeFromJsonElement(ContentData.QuickReply.serializer(), this)
            .copy(rawData = toString())
        "twilio/media" -> json.decodeFromJsonElement(ContentData.Media.serializer(), this)
            .copy(rawData = toString())
        "twilio/location" -> json.decodeFromJsonElement(ContentData.Location.serializer(), this)
            .copy(rawData = toString())
        else -> ContentData.ContentDataRaw(toString())
    }
}
