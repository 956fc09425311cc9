package com.norvomex.lib_googlePay.models

import java.io.Serializable

/**
 * What the caller allows for card payments; GpayUtil turns it into an IsReadyToPay request.
 */
data class GpayAvailabilityRequest(
    val allowedCardNetworks: List<String> = emptyList(),
    val allowedAuthMethods: List<String> = emptyList(),
) : Serializable
