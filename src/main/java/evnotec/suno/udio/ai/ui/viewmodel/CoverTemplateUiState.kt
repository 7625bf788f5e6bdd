package evnotec.suno.udio.ai.ui.viewmodel

import evnotec.suno.udio.ai.bean.AudioSourceBean

/**
 * 翻唱模板相关的UI状态
 */
data class CoverTemplateUiState(
    val isLoading: Boolean = false,
    val showLoading: (Boolean) -> Unit = {},
    val showUploadDialog: Boolean = false,
    val uploadProgressText: String = "",
    val uploadProgress: Int = 0,
    val createTemplateResult : Triple<Boolean, Int?, String?>? = null,
    val showUploadFailedDialog: Boolean = false,
    val uploadList: List<AudioSourceBean> = mutableListOf(),
    val updateUploadAudioSource: (AudioSourceBean, UploadAction) -> Unit
)
