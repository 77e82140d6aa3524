/*
 * Holds two top-level constants: a module-internal flag set to true and the public subscription
 * product ID.
 */
package si.garleno.picktolight.data.repository

internal const val BILLING_DISABLED_FOR_DEV = true

const val SUBSCRIPTION_PRODUCT_ID = "si.garleno.picktolight"
