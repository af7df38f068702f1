/*
 * Stand-in for the Connatix player SDK's Track: a subtitle track of a video, picked by its file.
 */
package com.cnx.connatixplayersdk.external

import kotlinx.serialization.Serializable

@Serializable
class Track(
    val file: String? = null,
    val kind: TrackKind? = null,
    val language: String? = null,
    val title: String? = null
)

@Serializable
enum class TrackKind(val value: Int) { SUBTITLES(0), CAPTIONS(1) }
