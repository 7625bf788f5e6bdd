/*
 * Names each point-change kind by integer key, 1 to 8; none uses 0.
 */
package evnotec.suno.udio.ai.service.vo

enum class PointUsageType(val key: Int) {
    MAKE_A_SONG(1),
    SYSTEM(2),
    PRO_ENTITLEMENT_ISSUANCE(3),
    SORA_POINT_PURCHASE(4),
    TASK_FAILURE_REFUND(5),
    MAKE_A_SONG_EXTEND(6),
    MAKE_A_SONG_CONCAT(7),
    MAKE_A_COVER_SONG(8)
}
