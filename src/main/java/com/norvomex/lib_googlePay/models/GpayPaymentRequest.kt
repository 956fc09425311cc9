package com.norvomex.lib_googlePay.models

import java.io.Serializable

/**
 * One payment as the caller asks for it; GpayUtil turns it into a PaymentDataRequest. The price is
 * a decimal string such as "12.50", and the gateway fields tell the wallet whom to tokenize for.
 */
data class GpayPaymentRequest(
    val totalPrice: String? = null,
    val currencyCode: String? = null,
    val countryCode: String? = null,
    val merchantName: String? = null,
    val gateway: String? = null,
    val gatewayMerchantId: String? = null,
    val allowedCardNetworks: List<String> = emptyList(),
    val allowedAuthMethods: List<String> = emptyList(),
) : Serializable
