package com.dalmenia.betdroid_lib.pos

import java.util.Date
import java.util.Locale

/** An account balance. */
data class Balance(val amount: Double, val currency: String) {
    /**
     * Always two decimals with a '.' and no grouping: 1234.5 gives "1234.50".
     */
    fun toAmountString(): String = String.format(Locale.US, "%.2f", amount)
}

/** The account's product closures (self-exclusion); a product with no entry counts as closed. */
class ClosureData(private val details: List<ClosureDetails>) {
    data class ClosureDetails(val productId: String, val isBlocked: Boolean)

    /**
     * The first entry for the product wins; null when it has none.
     */
    fun getDetailsForProduct(productId: String): ClosureDetails? = details.firstOrNull { it.productId == productId }

    companion object {
        const val PRODUCT_ID_CASINO = "casino"
    }
}

/** Where the account's identity verification stands; status 3 is verified. */
data class KYCData(val verificationStatus: Int, val verificationDaysLeft: Int)

/** The user as the POS knows them. */
data class Userdata(
    val userName: String?,
    val country: String?,
    var balance: Balance?,
    val lastLogin: Date,
) {
    /**
     * Starts false for every new Userdata.
     */
    var sliderGameBlockedInClosureDetails = false
}

/** What the periodic POS update brings. */
data class PosData(val balance: Balance)

/** An error answer of the POS: its HTTP status and its own error code. */
class ResponseError(@JvmField val statusCode: Int, @JvmField val errorCode: Int, message: String?) : Exception(message)

/** A call that needs a session was made without one, or the POS no longer knows it. */
class NotLoggedInException(message: String) : RuntimeException(message)
