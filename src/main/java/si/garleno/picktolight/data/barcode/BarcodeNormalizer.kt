/*
 * Turns a scanned barcode string into a product identifier: a PZN, a formatted GTIN, an HIBC body
 * or a CODE32 number. normalizeBarcode strips any AIM prefix and then tries each format parser in
 * a fixed order. Each parser is gated by its MedicalCode in the enabled set. GTIN hits all pass
 * through gtinResult, which may turn a PZN-bearing GTIN into the PZN before applying the
 * GtinOutput format. When no parser matches, or a price-tag pattern is involved, the untouched raw
 * input is returned.
 */
package si.garleno.picktolight.data.barcode

import si.garleno.picktolight.data.db.GtinOutput
import si.garleno.picktolight.data.db.MedicalCode
import si.garleno.picktolight.viewmodel.PRICE_TAG_PATTERN

// ----- API -----------------------------------------------------------------

fun normalizeBarcode(raw: String, codes: Set<MedicalCode>, gtinOutput: GtinOutput): String {
    if (codes.isEmpty()) return raw
    // Trimming happens before the prefix strip, so a leading AIM identifier is only removed when
    // it starts the trimmed text.
    val s = stripAimPrefix(raw.trim())
    if (s.isEmpty() || PRICE_TAG_PATTERN.matches(s)) return raw

    // The first parser returning non-null wins, so ISO 15434 envelopes and Digital Link URLs are
    // claimed before the looser GS1 and PZN checks see them.
    val out = parseIso15434(s, codes, gtinOutput)
        ?: parseDigitalLink(s, codes, gtinOutput)
        ?: parseHibc(s, codes)
        ?: parseGs1(s, codes, gtinOutput)
        ?: parsePzn(s, codes)
        ?: parseCode32(s, codes)
        ?: return raw

    // An output that itself looks like a price tag is not reported as a product code; the raw scan
    // is returned instead.
    return if (PRICE_TAG_PATTERN.matches(out)) raw else out
}

/**
 * The AIM identifier is always three characters: "]", a letter and an alphanumeric.
 */
private fun stripAimPrefix(s: String): String =
    if (AIM_PREFIX.containsMatchIn(s)) s.substring(3) else s

// ----- ISO 15434 (IFA / pharma wholesale) ----------------------------------

private fun parseIso15434(s: String, codes: Set<MedicalCode>, gtinOutput: GtinOutput): String? {
    if (!s.startsWith("[)>")) return null
    // RS separators right after "[)>" are dropped before the two-digit format header is checked.
    val body = s.substring(3).trimStart(RS)
    if (body.length < 3 || !body[0].isDigit() || !body[1].isDigit()) return null
    // The format digits are discarded, and the remaining data is split on GS into one segment per
    // data identifier.
    val segments = body.substring(2).trim(GS, RS, EOT).split(GS)

    if (MedicalCode.IFA_PPN in codes) {
        val ppn = segments.firstOrNull { it.startsWith("9N") }?.substring(2)
        val gtin = segments.firstOrNull { it.startsWith("8P") }?.substring(2)?.let(::padGtin)
        val pzn = ppn?.let(::pznFromPpn)
        // A PPN yields a PZN only when it starts with "11" and carries a valid PZN at characters
        // 2..9; otherwise 8P's GTIN is tried, then the bare PPN text.
        if (pzn != null) return pzn                     // PZN code present → PZN wins
        if (gtin != null) return gtinResult(gtin, codes, gtinOutput)
        if (!ppn.isNullOrEmpty()) return ppn
    }
    // Else treat segments as ordinary GS1 element string
    return parseGs1(segments.joinToString("$GS"), codes, gtinOutput)
}

// ----- GS1 Digital Link ----------------------------------------------------

private fun parseDigitalLink(s: String, codes: Set<MedicalCode>, gtinOutput: GtinOutput): String? {
    if (MedicalCode.GS1_DIGITAL_LINK !in codes) return null
    val gtin = DIGITAL_LINK.find(s)?.groupValues?.get(1)?.let(::padGtin) ?: return null
    return gtinResult(gtin, codes, gtinOutput)
}

// ----- HIBC ----------------------------------------------------------------

private fun parseHibc(s: String, codes: Set<MedicalCode>): String? {
    if (MedicalCode.HIBC !in codes || s.length < 8 || s[0] != '+') return null
    val slash = s.indexOf('/')
    val body: String
    // With a slash, the part after it (secondary data) is ignored and no check character is
    // verified.
    if (slash >= 0) {
        body = s.substring(1, slash)
    } else {
        body = s.substring(1, s.length - 1)
        // Without a slash, the last character must equal the mod-43 check of everything before it,
        // including the "+".
        if (hibcCheckChar(s.substring(0, s.length - 1)) != s.last()) return null
    }
    // The body is the first four characters (checked below as a letter then letters or digits)
    // plus the product part, and must end in a digit.
    if (body.length !in 6..23) return null
    val lic = body.substring(0, 4)
    if (!isUpperCaseLetter(lic[0])) return null
    if (!lic.all { isUpperCaseLetter(it) || it in '0'..'9' }) return null
    if (body.last() !in '0'..'9') return null
    if (!body.all { it in HIBC_CHARS }) return null
    return body
}

// ----- GS1 element string --------------------------------------------------

private fun parseGs1(s: String, codes: Set<MedicalCode>, gtinOutput: GtinOutput): String? {
    if (MedicalCode.GS1 !in codes) return null
    val gtin: String?
    if (s.startsWith("(")) {
        val m = BRACKETED_GTIN.find(s)
        gtin = m?.groupValues?.get(1)?.takeIf { gtinCheckOk(it) }
    } else {
        gtin = findGtinInElementString(s)
    }
    if (gtin == null) return null
    return gtinResult(gtin, codes, gtinOutput)
}

/** AI-table walk — finds AI 01 if it appears before any unknown AI. */
private fun findGtinInElementString(s: String): String? {
    var i = 0
    while (i + 2 <= s.length) {
        val ai = s.substring(i, i + 2)
        if (ai == "01") {
            val tail = s.substring(i + 2).take(14)
            return if (tail.length == 14 && tail.all { it.isDigit() } && gtinCheckOk(tail)) tail
                   else null
        }
        val fixed = FIXED_AIS[ai]
        // A fixed-length AI skips its own digits plus its data; for example "17" advances 2+6
        // characters to the next AI.
        if (fixed != null) { i += fixed.first + fixed.second; continue }
        if (ai in VARIABLE_AI_PREFIXES) {
            // Variable-length data runs to the next GS; without one, no later AI 01 can be
            // located, so parsing gives up.
            val sep = s.indexOf(GS, i)
            if (sep < 0) return null
            i = sep + 1
            continue
        }
        return null
    }
    return null
}

// ----- PZN / CODE32 ---------------------------------------------------------

private fun parsePzn(s: String, codes: Set<MedicalCode>): String? {
    if (MedicalCode.PZN !in codes) return null
    val raw = PZN_CODE.find(s)?.groupValues?.get(1) ?: return null
    // A 7-digit PZN gains a leading zero so the 8-digit checksum can be applied.
    val pzn = raw.padStart(8, '0')
    return if (isValidPzn8(pzn)) pzn else null
}

private fun parseCode32(s: String, codes: Set<MedicalCode>): String? {
    if (MedicalCode.CODE32 !in codes) return null
    return CODE32.find(s)?.groupValues?.get(1)
}

// ----- GTIN result formatting + PZN extraction -----------------------------

private fun gtinResult(gtin14: String, codes: Set<MedicalCode>, output: GtinOutput): String {
    // A GTIN of "04150" followed by eight digits and the GTIN check digit embeds a PZN at
    // positions 5..12; it is returned only if its own checksum holds.
    if (MedicalCode.PZN in codes && gtin14.startsWith("04150")) {
        val pzn = gtin14.substring(5, 13)
        if (isValidPzn8(pzn)) return pzn
    }
    return formatGtin(gtin14, output)
}

private fun formatGtin(gtin14: String, output: GtinOutput): String = when (output) {
    GtinOutput.GTIN14 -> gtin14
    GtinOutput.EAN13 -> if (gtin14[0] == '0') gtin14.substring(1) else gtin14
    GtinOutput.AS_PRINTED -> when {
        // For example "00000012345670" prints as the 8-digit "12345670", while "00123456789012"
        // loses two zeros.
        gtin14.startsWith("000000") -> gtin14.substring(6)   // GTIN-8 → 8 digits
        gtin14.startsWith("00") -> gtin14.substring(2)
        gtin14[0] == '0' -> gtin14.substring(1)
        else -> gtin14
    }
}

// ----- Helpers --------------------------------------------------------------

private fun padGtin(digits: String): String? {
    if (digits.length !in 8..14) return null
    if (!digits.all { it.isDigit() }) return null
    // Short GTINs are zero-padded to 14 so one check-digit routine covers GTIN-8 through GTIN-14.
    val padded = digits.padStart(14, '0')
    return if (gtinCheckOk(padded)) padded else null
}

private fun gtinCheckOk(gtin14: String): Boolean {
    if (gtin14.length != 14) return false
    var sum = 0
    for (i in 0..12) {
        val d = gtin14[i] - '0'
        // Weights alternate 3,1 from the digit next to the check digit; a weighted sum of 57 needs
        // check digit (10-7)%10 = 3.
        val w = if ((12 - i) % 2 == 0) 3 else 1    // rightmost body weighted 3, alternating
        sum += d * w
    }
    return (10 - sum % 10) % 10 == gtin14[13] - '0'
}

private fun pznFromPpn(ppn: String): String? {
    // Only "11"-prefixed PPNs of at least ten characters carry a PZN.
    if (!ppn.startsWith("11") || ppn.length < 10) return null
    val pzn = ppn.substring(2, 10)
    return if (isValidPzn8(pzn)) pzn else null
}

private fun isValidPzn8(d: String): Boolean {
    if (d.length != 8 || !d.all { it.isDigit() }) return false
    var sum = 0
    for (i in 0..6) sum += (d[i] - '0') * (i + 1)   // weights 1..7 left-to-right
    val c = sum % 11
    // A remainder of 10 can never be a single check digit, so such PZNs are always rejected.
    return (c != 10) && (c == d[7] - '0')
}

private val HIBC_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%"

private fun hibcCheckChar(body: String): Char? {
    var sum = 0
    for (c in body) {
        val idx = HIBC_CHARS.indexOf(c)
        if (idx < 0) return null
        sum += idx
    }
    // HIBC_CHARS has 43 entries, so the check is the sum of character indexes mod 43; unknown
    // characters give null and fail the comparison.
    return HIBC_CHARS[sum % HIBC_CHARS.length]
}

private fun isUpperCaseLetter(c: Char): Boolean = c in 'A'..'Z'

private const val GS = '\u001D'     // FNC1 separator in element strings
private const val RS = '\u001E'
private const val EOT = '\u0004'

private val AIM_PREFIX = Regex("""^\][A-Za-z][0-9A-Za-z]""")
private val BRACKETED_GTIN = Regex("""\(01\)(\d{14})""")
private val DIGITAL_LINK = Regex(
    """^https?://[^/?#]+(?:/[^?#]*)?/01/(\d{8,14})(?:[/?#].*)?$""",
    RegexOption.IGNORE_CASE
)
/**
 * A leading "-" is required, with an optional case-insensitive "PZN" before it.
 */
private val PZN_CODE = Regex("""^(?:PZN\s*)?-(\d{7,8})$""", RegexOption.IGNORE_CASE)
/**
 * Only the nine digits after "A" are returned; no checksum is applied.
 */
private val CODE32 = Regex("""^A(\d{9})$""")

/** GS1 application identifiers with fixed data length: AI → (ai-length, data-length). */
private val FIXED_AIS = mapOf(
    "00" to (2 to 18), "02" to (2 to 14), "03" to (2 to 14),
    "11" to (2 to 6), "12" to (2 to 6), "13" to (2 to 6), "14" to (2 to 6),
    "15" to (2 to 6), "16" to (2 to 6), "17" to (2 to 6), "20" to (2 to 2),
    "31" to (4 to 6), "32" to (4 to 6), "33" to (4 to 6), "34" to (4 to 6),
    "35" to (4 to 6), "36" to (4 to 6), "41" to (3 to 13)
)

/** AIs with variable data length, terminated by GS. */
private val VARIABLE_AI_PREFIXES = setOf(
    "10", "21", "22", "30", "37", "24", "25", "39",
    "40", "42", "43", "70", "71", "72", "80", "81", "82",
    "90", "91", "92", "93", "94", "95", "96", "97", "98", "99"
)
