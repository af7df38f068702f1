/*
 * Stand-in for the Connatix player SDK's ElementsConfig: what an Elements player loads, decoded from
 * the JSON its host sends. The player and customer ids are required; the videos are its playlist.
 */
package com.cnx.connatixplayersdk.external

import kotlinx.serialization.Serializable

@Serializable
class ElementsConfig(
    val playerId: String,
    val customerId: String,
    val videos: List<VideoDescription> = emptyList(),
    val _appSettings: AppSettings = AppSettings()
)
