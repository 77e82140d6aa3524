package si.garleno.picktolight.data.repository

import kotlin.random.Random
import si.garleno.picktolight.data.network.FlashConfiguration
import si.garleno.picktolight.data.network.FlashLabelsRequest

/**
 * Constants and pure builders for the showroom mode — a random colour blink across a list of
 * label barcodes.
 */

/** Max barcodes in a single flashLabels request. */
private const val BARCODES_PER_REQUEST = 500

/** Showroom blink duration. */
private const val SHOWROOM_DURATION = 1800

private val SHOWROOM_COLORS = listOf(
    "#00FF00", // green
    "#FF0000", // red
    "#0000FF", // blue
    "#00FFFF", // cyan
    "#FF00FF", // magenta
    "#FFFF00", // yellow
    "#FFFFFF", // white
)

private val SHOWROOM_STRENGTHS = listOf(10, 20, 30, 40, 50)

/**
 * Groups [barcodes] by a random (colour, strength) pair, splits each group into chunks of at most
 * [BARCODES_PER_REQUEST], and returns one [FlashLabelsRequest] per chunk. Every request carries
 * duration = [SHOWROOM_DURATION] and realTime = true.
 */
internal fun buildShowroomBlink(
    barcodes: List<String>,
    random: Random = Random.Default,
): List<FlashLabelsRequest> {
    // A linked map keeps groups in first-seen order, so the same random sequence yields the same
    // request order.
    val groups = linkedMapOf<Pair<String, Int>, MutableList<String>>()
    for (serial in barcodes) {
        // Colour and strength are drawn independently for each barcode, giving up to 7 × 5 = 35
        // groups.
        val colour = SHOWROOM_COLORS.random(random)
        val strength = SHOWROOM_STRENGTHS.random(random)
        groups.getOrPut(colour to strength) { mutableListOf() } += serial
    }
    return groups.flatMap { (colourStrength, members) ->
        val config = FlashConfiguration(
            duration = SHOWROOM_DURATION,
            realTime = true,
            color = colourStrength.first,
            flashType = colourStrength.second,
        )
        // Example: a group of 1,200 barcodes gives chunks of 500, 500 and 200.
        members.chunked(BARCODES_PER_REQUEST)
            .map { chunk -> FlashLabelsRequest(configuration = config, barcodes = chunk) }
    }
}

/**
 * Builds the companion stop request: duration 0, realTime true, listing all barcodes in chunks of at
 * most [BARCODES_PER_REQUEST].
 */
internal fun buildShowroomStop(barcodes: List<String>): List<FlashLabelsRequest> {
    // Colour and strength are just the first entries; duration 0 is what sets this apart from a
    // blink.
    val config = FlashConfiguration(
        duration = 0,
        realTime = true,
        color = SHOWROOM_COLORS.first(),
        flashType = SHOWROOM_STRENGTHS.first(),
    )
    // An empty barcode list yields no requests.
    return barcodes.chunked(BARCODES_PER_REQUEST)
        .map { chunk -> FlashLabelsRequest(configuration = config, barcodes = chunk) }
}
