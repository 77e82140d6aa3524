package si.garleno.picktolight.data.repository

/** Whether a flash is aimed at a label or at an item. */
enum class FlashTarget { LABEL, ITEM }
