/*
 * Pins down normalizeBarcode: which scanned forms are unwrapped to a bare item code or PZN, which
 * come back as scanned, and how the enabled MedicalCode set and the GtinOutput form change the
 * result. In these cases a string that fails a check digit, or whose code is not enabled, is
 * returned unchanged.
 */
package si.garleno.picktolight.data.barcode

import org.junit.Assert.assertEquals
import org.junit.Test
import si.garleno.picktolight.data.db.GtinOutput
import si.garleno.picktolight.data.db.MedicalCode

class BarcodeNormalizerTest {
    private val all = MedicalCode.entries.toSet()
    private val default = MedicalCode.DEFAULT
    /**
     * Defaults to MedicalCode.DEFAULT and AS_PRINTED, so each test names only what it changes.
     */
    private fun norm(raw: String, codes: Set<MedicalCode> = default, out: GtinOutput = GtinOutput.AS_PRINTED) =
        normalizeBarcode(raw, codes, out)

    /**
     * The ASCII group separator, record separator and end-of-transmission characters that delimit
     * ISO/IEC 15434 messages and end GS1 variable-length fields.
     */
    private val gs = '\u001D'
    private val rs = '\u001E'
    private val eot = '\u0004'

    @Test
    fun gs1ElementStringAndBracketed() {
        // AI 01 carries the GTIN-14 04006381333931 and AS_PRINTED drops its leading zero; the GS
        // ends the variable-length lot in AI 10 before AI 21.
        assertEquals("4006381333931", norm("]d2010400638133393117251231" + "10ABC" + gs + "21123"))
        // AI 01 is still found after a variable-length field, because the GS closes the lot.
        assertEquals("4006381333931", norm("]C1" + "10LOT7" + gs + "0104006381333931"))
        assertEquals("4006381333931", norm("(01)04006381333931(17)251231(10)ABC"))
        // Check digit over 400638133393: from the right, weights 3,1,3,… sum to 89, so the check
        // is 1; a final 2 fails and the string stays raw.
        assertEquals("0104006381333932", norm("0104006381333932"))                  // bad check digit
        assertEquals("(01)04006381333932", norm("(01)04006381333932"))
        // With GS1 missing from the set, even a valid element string is not parsed.
        assertEquals("0104006381333931", norm("0104006381333931", setOf(MedicalCode.HIBC)))
    }

    @Test
    fun gs1DigitalLink() {
        // The segment after /01/ is the GTIN; the lot path segment and the query are ignored.
        assertEquals("9506000134352", norm("https://id.gs1.org/01/09506000134352/10/ABC?17=251231"))
        assertEquals("https://id.gs1.org/01/09506000134353", norm("https://id.gs1.org/01/09506000134353"))
        // GS1 alone is not enough here: the same valid URI that DEFAULT unwraps comes back as
        // scanned.
        assertEquals("https://id.gs1.org/01/09506000134352", norm("https://id.gs1.org/01/09506000134352", setOf(MedicalCode.GS1)))
    }

    @Test
    fun hibc() {
        // Mod 43 over the Code 39 values of "+A123BJC5D6E71": 41 + 104 = 145, 145 mod 43 = 16,
        // which is G; the result drops both the "+" and the check character.
        assertEquals("A123BJC5D6E71", norm("+A123BJC5D6E71G"))
        // Without the "+" the sum is 104, 104 mod 43 = 18, which is I; that does not match the
        // full sum, so the string stays raw.
        assertEquals("+A123BJC5D6E71I", norm("+A123BJC5D6E71I"))                      // check character that leaves out the "+"
        // Secondary data after the "/" is dropped, leaving the primary code.
        assertEquals("A123BJC5D6E71", norm("+A123BJC5D6E71/$\$3071231LOT9"))
        // With only GS1 enabled, HIBC is not parsed.
        assertEquals("+A123BJC5D6E71G", norm("+A123BJC5D6E71G", setOf(MedicalCode.GS1)))
    }

    @Test
    fun ifaIso15434() {
        // A format 06 message whose 9N field holds "11", the PZN 12345678 and two more digits; the
        // lot, date and serial fields are skipped.
        val ppn = "[)>${rs}06${gs}9N111234567842${gs}1TLOT1${gs}D261231${gs}SSER1$rs$eot"
        // PZN check: 1·1 + 2·2 + … + 7·7 = 140, and 140 mod 11 = 8, the last digit; the ]d2 prefix
        // is stripped first.
        assertEquals("12345678", norm("]d2$ppn"))
        // An 8P field carries a GTIN-14, which is unwrapped the same way as AI 01.
        assertEquals("4006381333931", norm("[)>${rs}06${gs}8P04006381333931${gs}1TLOT1$rs$eot"))
        // A PPN whose PZN fails its check digit is handed on as it is.
        assertEquals("111234567942", norm("[)>${rs}06${gs}9N111234567942$rs$eot"))
        // With only GS1 enabled the message comes back whole, control characters included.
        assertEquals(ppn, norm(ppn, setOf(MedicalCode.GS1)))
        // Format 05 carries GS1 element strings; AI 10 ends at its GS.
        assertEquals("4006381333931", norm("[)>${rs}05${gs}10LOT5${gs}0104006381333931$rs$eot"))
    }

    @Test
    fun pzn() {
        val pzn = setOf(MedicalCode.PZN)
        // Both the "-" and "PZN-" prefixes are stripped once the eight digits pass the check.
        assertEquals("12345678", norm("-12345678", pzn))
        assertEquals("12345678", norm("PZN-12345678", pzn))
        // Seven digits: weights 2 to 7 on the first six give 112, and 112 mod 11 = 2, the last
        // digit; a leading 0 gives the eight-digit form, whose check is the same.
        assertEquals("01234562", norm("-1234562", pzn))                               // PZN7
        assertEquals("-12345679", norm("-12345679", pzn))                             // bad check digit
        assertEquals("-12345678", norm("-12345678"))                                  // not in DEFAULT
    }

    @Test
    fun code32() {
        // Doubling the even places and summing digits gives 0+2+2+6+4+1+6+5 = 26, so the ninth
        // digit 6 matches the Code 32 check; the A is dropped.
        assertEquals("012345676", norm("A012345676", setOf(MedicalCode.CODE32)))
        assertEquals("A012345676", norm("A012345676"))                                // not in DEFAULT
    }

    @Test
    fun gtinOutputsAndPznFromGtin() {
        // AI 01 with the GTIN-14 00036000291452: AS_PRINTED yields 12 digits, EAN13 yields 13 and
        // GTIN14 keeps all 14.
        val upc = "0100036000291452"
        assertEquals("036000291452", norm(upc, out = GtinOutput.AS_PRINTED))
        assertEquals("0036000291452", norm(upc, out = GtinOutput.EAN13))
        assertEquals("00036000291452", norm(upc, out = GtinOutput.GTIN14))
        // 4150, then the PZN 12345678, then a GTIN check digit; with PZN enabled the embedded PZN
        // is returned, and under DEFAULT the 13-digit GTIN.
        assertEquals("12345678", norm("0104150123456782", all))
        assertEquals("4150123456782", norm("0104150123456782"))
    }

    @Test
    fun priceTagAndPlainEanPassUnchanged() {
        // A price tag of one letter and 16 digits, and a plain EAN-13, come back unchanged even
        // with every code enabled.
        assertEquals("A0000000000000001", norm("A0000000000000001", all))
        assertEquals("4006381333931", norm("4006381333931", all))
    }
}
