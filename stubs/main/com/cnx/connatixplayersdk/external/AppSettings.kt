/*
 * Stand-in for the Connatix player SDK's app settings, carried in each player config: which host
 * SDK drives the player. Kotlin, as the configs are decoded with kotlinx.serialization.
 */
package com.cnx.connatixplayersdk.external

import kotlinx.serialization.Serializable

@Serializable
class AppSettings(var reactNativeSdkVersion: String? = null)
