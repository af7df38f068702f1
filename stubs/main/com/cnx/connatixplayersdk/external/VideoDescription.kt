/*
 * Stand-in for the Connatix player SDK's VideoDescription: one video of an Elements player, with the
 * subtitle tracks it offers.
 */
package com.cnx.connatixplayersdk.external

import kotlinx.serialization.Serializable

@Serializable
class VideoDescription(
    val description: String? = null,
    val duration: Double = 0.0,
    val id: String? = null,
    val keywords: List<String> = emptyList(),
    val title: String? = null,
    val url: String? = null,
    val subtitles: List<Track> = emptyList()
)
