/*
 * Price tag values are one letter followed by sixteen digits.
 */
package si.garleno.picktolight.viewmodel

val PRICE_TAG_PATTERN = Regex("^[A-Za-z]\\d{16}$")
