/*
 * Stand-in for the Connatix player SDK's PlayspaceConfig: what a Playspace (stories) player loads,
 * decoded from the JSON its host sends. The player and customer ids are required; the stories are
 * played in order.
 */
package com.cnx.connatixplayersdk.external

import kotlinx.serialization.Serializable

@Serializable
class PlayspaceConfig(
    val playerId: String,
    val customerId: String,
    val stories: List<Story> = emptyList(),
    val _appSettings: AppSettings = AppSettings()
)

@Serializable
class Story(
    val id: String,
    val title: String? = null,
    val duration: Int? = null,
    val clickUrl: String? = null
)
