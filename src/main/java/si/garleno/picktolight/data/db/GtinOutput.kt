package si.garleno.picktolight.data.db

/** Output format for a scanned GTIN. */
enum class GtinOutput {
    /**
     * AS_PRINTED is the default used by Settings.
     */
    AS_PRINTED,
    EAN13,
    GTIN14,
}
