/*
 * Models message content as a closed set of payload kinds, each keeping a rawData string beside
 * its parsed fields. Most variants are kotlinx-serializable data classes, and any field without a
 * default must be present in the input. ContentDataRaw and Action.Other carry only rawData and
 * have no serializer annotation. Action values are decoded through ContentActionSerializer instead
 * of the generated sealed-class serializer.
 */
package com.twilio.conversations.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed, so a when over ContentData is exhaustive only across the variants declared here.
 */
public sealed interface ContentData {
    public val rawData: String

    @Serializable
    public data class Text(public val body: String, override val rawData: String = "") : ContentData

    @Serializable
    public data class Media(
        public val body: String? = null,
        public val media: List<String>,
        override val rawData: String = ""
    ) : ContentData

    @Serializable
    public data class ListPicker(
        public val body: String,
        public val button: String,
        public val items: List<ListItem>,
        override val rawData: String = ""
    ) : ContentData

    @Serializable
    public data class Location(
        public val longitude: Double,
        public val latitude: Double,
        public val label: String? = null,
        override val rawData: String = ""
    ) : ContentData

    /**
     * The serialized key for replies is "actions", so the wire format stays fixed even though
     * Kotlin code reads the property as replies.
     */
    @Serializable
    public data class QuickReply(
        public val body: String,
        @SerialName("actions")
        public val replies: List<Reply>,
        override val rawData: String = ""
    ) : ContentData

    @Serializable
    public data class CallToAction(
        public val body: String,
        public val actions: List<Action>,
        override val rawData: String = ""
    ) : ContentData

    /**
     * Only title is required, and missing media or actions decode to empty lists rather than null.
     */
    @Serializable
    public data class DataCard(
        public val title: String,
        public val subtitle: String? = null,
        public val media: List<String> = emptyList(),
        public val actions: List<Action> = emptyList(),
        override val rawData: String = ""
    ) : ContentData

    public data class ContentDataRaw(override val rawData: String) : ContentData

    /**
     * The class-level serializer is used for the elements of both actions lists above.
     */
    @Serializable(ContentActionSerializer::class)
    public sealed interface Action {
        public val rawData: String

        @Serializable
        public data class Url(public val title: String, public val url: String, override val rawData: String = "") :
            Action

        @Serializable
        public data class Phone(public val title: String, public val phone: String, override val rawData: String = "") :
            Action

        /**
         * index has no default, so input that lacks it fails to decode.
         */
        @Serializable
        public data class Reply(
            public val title: String,
            public val id: String? = null,
            public val index: Long,
            override val rawData: String = ""
        ) : Action

        public data class Other(override val rawData: String = "") : Action
    }

    @Serializable
    public data class ListItem(
        public val id: String,
        public val item: String,
        public val description: String? = null
    )

    /**
     * Distinct from Action.Reply, since it has no index and no rawData.
     */
    @Serializable
    public data class Reply(
        public val title: String,
        public val id: String? = null
    )
}
