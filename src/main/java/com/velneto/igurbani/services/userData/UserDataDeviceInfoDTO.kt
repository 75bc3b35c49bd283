/*
 * Carries device, app and network details, each of which may be null.
 */
package com.velneto.igurbani.services.userData

import kotlinx.serialization.Serializable

/**
 * Serializable both through kotlinx.serialization and as a Java Serializable.
 */
@Serializable
data class UserDataDeviceInfoDTO (
    val deviceId: String?,
    val appVersion: String?,
    val model: String?,
    val modelDescription: String?,
    val os: String?,
    val osVersion: String?,
    val countryCode: String?,
    val ipAddress: String?
): java.io.Serializable
