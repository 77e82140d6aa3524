package si.garleno.picktolight.data.db

/** Medical barcode formats that can be enabled. */
enum class MedicalCode {
    GS1,
    GS1_DIGITAL_LINK,
    HIBC,
    IFA_PPN,
    /**
     * PZN and CODE32 are the only formats left out of DEFAULT.
     */
    PZN,
    CODE32;

    companion object {
        /** Formats enabled by default. */
        val DEFAULT: Set<MedicalCode> = setOf(GS1, GS1_DIGITAL_LINK, HIBC, IFA_PPN)
    }
}
