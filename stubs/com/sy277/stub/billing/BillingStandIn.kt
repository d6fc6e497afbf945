/*
 * Stand-in for the billing service behind the Plus purchase, which is not rebuilt here: no payment
 * can be made, so every order answers unpaid. Only a test's own call to setPaidForTest changes that.
 */
package com.sy277.stub.billing

object BillingStandIn {
    private var paid = false

    fun setPaidForTest(paid: Boolean) {
        this.paid = paid
    }

    fun pay(orderId: String, price: Int, onResult: (paid: Boolean) -> Unit) = onResult(paid)
}
