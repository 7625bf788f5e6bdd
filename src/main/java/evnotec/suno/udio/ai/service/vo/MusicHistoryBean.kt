/*
 * Holds one generated song record; @Keep stops code shrinking from renaming or removing the class
 * or its members. Only lyric, status, source, localFilePath and isSelected are vars that can
 * change after construction, and every other field is fixed once built. The companion supplies the
 * song type values, one of which is the default for type.
 */
package evnotec.suno.udio.ai.service.vo

import androidx.annotation.Keep

/**
 * 歌曲数据
 */
@Keep
data class MusicHistoryBean(
    /**
     * 音频链接
     */
    val audioUrl: String?,
    val generateTime: String?,
    val certificateId: String?,
    val id: Int,
    /**
     * 图片链接
     */
    val imageUrl: String?,
    /**
     * Prompt模式传的描述
     */
    val prompt: String? = null,
    /**
     * 歌词
     */
    var lyric: String?,
    /**
     * 任务执行状态
     */
    var status: Int,
    /**
     * Prompt模式传的是tag
     * Custom模式传的是style
     */
    val tag: String? = null,
    val style: String? = null,
    val duration: Long = 0,
    val clipLevel: Int,
    val title: String? = null,
    /**
     * 歌曲业务类型
     * COMMON_MUSIC = 1    普通歌曲
     * EXTEND_MUSIC = 3    续写歌曲
     * FULL_MUSIC = 5      完整歌曲
     * SEPARATE_MUSIC = 7  人声分离歌曲
     */
    val type: Int = COMMON_MUSIC,
    /**
     * 歌词生成类型
     */
    val musicType: Int,
    /**
     * 歌曲音频的生成类型
     * 0 = prompts 1 = custom
     */
    val generateType: Int = 0,
    val uid: Int,
    val isPromptCertificate: Boolean = false,
    val isSeparate: Boolean = false,
    var source: String,
    val failureReason: String?,
    val failureCode: Int,
    val engineType: Int,
    /**
     * 歌曲保存到本地的地址
     */
    var localFilePath: String? = null
) {
    // 不在构造函数内，因此不参与 equals/hashCode/toString
    var isSelected = false

    /**
     * The two const values are inlined at each use site, while the four type values are plain
     * vals, so Java code reads them through Companion getters instead of static fields.
     */
    companion object {
        const val COPYRIGHTED_DETECTED_ERROR = 1014
        const val NSFW_ERROR = 406

        val COMMON_MUSIC = 1    //普通歌曲
        val EXTEND_MUSIC = 3    //续写歌曲
        val FULL_MUSIC = 5      //完整歌曲
        val SEPARATE_MUSIC = 7  //人声分离歌曲
    }
}
