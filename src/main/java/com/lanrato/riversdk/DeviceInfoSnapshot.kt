/*
 * Result of one device check or device read-out. Sandbox checks fill description and flag ("1" found,
 * "0" not found); DeviceInfoSupplier fills the device fields by name. toPayload gives the fields that
 * are set as JSON text, the form in which signals are handed on.
 */
package com.lanrato.riversdk

import org.json.JSONArray
import org.json.JSONObject

data class DeviceInfoSnapshot(
    val description: String = "",
    val flag: String = "",
    val brand: String = "",
    val deviceModel: String = "",
    val chipInfo: String = "",
    val androidVersion: String = "",
    val codecList: List<String> = emptyList(),
    val securityPatch: String = "",
    val releaseKeys: String = "",
) {
    fun toPayload(): String {
        val json = JSONObject()
        listOf(
            "description" to description, "flag" to flag, "brand" to brand,
            "deviceModel" to deviceModel, "chipInfo" to chipInfo,
            "androidVersion" to androidVersion, "securityPatch" to securityPatch,
            "releaseKeys" to releaseKeys
        ).forEach { (name, value) -> if (value.isNotEmpty()) json.put(name, value) }
        if (codecList.isNotEmpty()) json.put("codecList", JSONArray(codecList))
        return json.toString()
    }
}
