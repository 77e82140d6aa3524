package si.garleno.picktolight.data.repository

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Play Billing check of the [SUBSCRIPTION_PRODUCT_ID] subscription. The first check starts on
 * construction; Valid only when Play reports the product owned and purchased.
 */
class BillingRepository(context: Context) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _state = MutableStateFlow<LicenseCheckResult>(LicenseCheckResult.Loading)
    val state: StateFlow<LicenseCheckResult> = _state

    private val client = BillingClient.newBuilder(context)
        .setListener { result, purchases ->
            // A new purchase is acknowledged, then the subscription is checked again.
            if (result.responseCode == BillingClient.BillingResponseCode.OK) scope.launch {
                purchases.orEmpty()
                    .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }
                    .forEach { acknowledge(it) }
                checkSubscription()
            }
        }
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    init {
        scope.launch { checkSubscription() }
    }

    suspend fun checkSubscription() {
        val setup = connect()
        if (setup.responseCode != BillingClient.BillingResponseCode.OK) {
            _state.value = LicenseCheckResult.Invalid(LicenseIssue.BillingUnavailable(setup.debugMessage))
            return
        }
        val (result, purchases) = suspendCancellableCoroutine { cont ->
            val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
            client.queryPurchasesAsync(params) { r, list -> cont.resume(r to list) }
        }
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            _state.value = LicenseCheckResult.Invalid(LicenseIssue.BillingUnavailable(result.debugMessage))
            return
        }
        val owned = purchases.any {
            SUBSCRIPTION_PRODUCT_ID in it.products && it.purchaseState == Purchase.PurchaseState.PURCHASED
        }
        _state.value = if (owned) LicenseCheckResult.Valid else LicenseCheckResult.Invalid(LicenseIssue.NoSubscription)
    }

    /** Returns null once Play shows the purchase screen, else the issue that stopped it. */
    suspend fun launchBillingFlow(activity: Activity): LicenseIssue? {
        if (!client.isReady) return LicenseIssue.BillingNotReady
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(SUBSCRIPTION_PRODUCT_ID)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val (result, details) = suspendCancellableCoroutine<Pair<BillingResult, List<ProductDetails>>> { cont ->
            val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
            client.queryProductDetailsAsync(params) { r, list -> cont.resume(r to list) }
        }
        val productDetails = details.firstOrNull()
        if (result.responseCode != BillingClient.BillingResponseCode.OK || productDetails == null) {
            return LicenseIssue.ProductNotFound(result.responseCode, result.debugMessage)
        }
        val offerToken = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
            ?: return LicenseIssue.NoOffer
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build()
                )
            )
            .build()
        val launch = client.launchBillingFlow(activity, flowParams)
        return if (launch.responseCode == BillingClient.BillingResponseCode.OK) null
               else LicenseIssue.PurchaseFailed(launch.debugMessage)
    }

    private suspend fun connect(): BillingResult {
        if (client.isReady) return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        return suspendCancellableCoroutine { cont ->
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (cont.isActive) cont.resume(result)
                }

                override fun onBillingServiceDisconnected() {
                    if (cont.isActive) cont.resume(
                        BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                            .setDebugMessage("Billing service disconnected")
                            .build()
                    )
                }
            })
        }
    }

    private suspend fun acknowledge(purchase: Purchase): Unit = suspendCancellableCoroutine { cont ->
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        client.acknowledgePurchase(params) { cont.resume(Unit) }
    }
}
