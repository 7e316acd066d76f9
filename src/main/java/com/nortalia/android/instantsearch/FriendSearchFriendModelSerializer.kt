package com.nortalia.android.instantsearch

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Reads a friend search hit, a public user document with the user's id under "objectID", into a
 * FriendSearchFriendModel, and writes one back under the same keys. The picture is the document's
 * "profilePictureURL"; missing or null keys leave the field null. Only JSON is supported.
 */
object FriendSearchFriendModelSerializer : KSerializer<FriendSearchFriendModel> {

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.nortalia.android.instantsearch.FriendSearchFriendModel") {
            element<String?>("objectID")
            element<String?>("displayName")
            element<String?>("profilePictureURL")
            element<String?>("facebookId")
        }

    override fun deserialize(decoder: Decoder): FriendSearchFriendModel {
        val json = (decoder as JsonDecoder).decodeJsonElement().jsonObject
        val model = FriendSearchFriendModel()
        model.objectId = json.text("objectID")
        model.displayName = json.text("displayName")
        model.avatarUrl = json.text("profilePictureURL")
        model.facebookId = json.text("facebookId")
        return model
    }

    override fun serialize(encoder: Encoder, value: FriendSearchFriendModel) {
        (encoder as JsonEncoder).encodeJsonElement(buildJsonObject {
            put("objectID", value.objectId)
            put("displayName", value.displayName)
            put("profilePictureURL", value.avatarUrl)
            put("facebookId", value.facebookId)
        })
    }

    private fun JsonObject.text(key: String): String? {
        val value = this[key]
        return if (value is JsonPrimitive && value !is JsonNull) value.content else null
    }
}
