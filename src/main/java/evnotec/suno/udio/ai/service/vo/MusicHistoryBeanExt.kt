/*
 * Derives display fields from a MusicHistoryBean: generateType 0 picks the prompt-mode fields, and
 * any other value picks the custom-mode ones. Java callers reach these as static methods of
 * MusicHistoryBeanKt.
 */
@file:JvmName("MusicHistoryBeanKt")

package evnotec.suno.udio.ai.service.vo

val MusicHistoryBean.displayPrompt: String?
    get() = if (generateType == 0) {
        this.prompt
    } else {
        lyric
    }


val MusicHistoryBean.displayTag: String?
    get() = if (generateType == 0) {
        this.tag
    } else {
        style
    }

/**
 * Only status values 1 and 2 count as finished.
 */
val MusicHistoryBean.isTaskCompleted: Boolean
    get() = status == 1 || status == 2

/**
 * The tag to show: the prompt-mode tag, or the custom-mode style.
 */
@JvmName("displayTag")
fun MusicHistoryBean.getTag(): String? = if (generateType == 0) tag else style

@JvmName("displayTagOf")
fun getTag(bean: MusicHistoryBean): String? = bean.getTag()
