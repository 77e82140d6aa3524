/*
 * Three constants, FLASH, LINK and UNLINK, each naming an operation kind.
 */
package si.garleno.picktolight.data.repository

enum class ErrorContext { FLASH, LINK, UNLINK }
