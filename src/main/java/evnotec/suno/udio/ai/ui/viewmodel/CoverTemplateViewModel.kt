/*
 * Keeps the state of a template-creation screen and runs its upload flow. A cover image is
 * compressed, temporary credentials are fetched from the backend, and the cover is uploaded to S3
 * as an awaited suspend call. The audio files named in a path list are then uploaded one after
 * another, each completion starting the next, while sharing the selectedFiles, uploadedPaths and
 * currentIndex fields. When the last file completes, createTemplate posts the cover key and the
 * collected file keys to the API. Every outcome is written into a single StateFlow through
 * updateState, and the UI observes that flow.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.amazonaws.services.s3.model.CannedAccessControlList
import id.zelory.compressor.Compressor
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import evnotec.suno.udio.ai.bean.AudioSourceBean
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.CreateTemplateBean
import evnotec.suno.udio.ai.service.vo.UploadToken
import evnotec.suno.udio.ai.utils.AppContext
import evnotec.suno.udio.ai.utils.BackendSettings
import org.json.JSONObject
import java.io.File
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CoverTemplateViewModel : ViewModel() {
    /**
     * The state carries callbacks into this view model, so the UI can toggle loading and add or
     * remove audio sources through the state object it already holds.
     */
    private val uiState =
        MutableStateFlow(CoverTemplateUiState(
            showLoading = { isLoading ->
                setLoading(isLoading)
            },
            updateUploadAudioSource = { audioSource, action ->
                handleAudioAction(audioSource, action)
            }
        ))

    fun getUiState(): StateFlow<CoverTemplateUiState> = uiState.asStateFlow()

    fun setLoading(isShow: Boolean) {
        updateState { it.copy(isLoading = isShow) }
    }

    fun handleAudioAction(audioSourceBean: AudioSourceBean, action: UploadAction) {
        // Works on a copy so that a new list goes into the state. For Delete, only the first equal
        // element is removed, and an absent element leaves the list unchanged.
        val temp = uiState.value.uploadList.toMutableList()
        when (action) {
            UploadAction.Add ->
                temp.add(audioSourceBean)

            UploadAction.Delete ->
                temp.remove(audioSourceBean)
        }
        updateState { it.copy(uploadList = temp) }
    }

    /**
     * Applies the transform to the current value and stores the result, so each caller only
     * describes the fields it changes.
     */
    fun updateState(update: (CoverTemplateUiState) -> CoverTemplateUiState) {
        uiState.value = update(uiState.value)
    }


    /**
     * These hold the files still to upload, in order, and the object keys of finished uploads, in
     * the same order. uploadedPaths is passed as it is to createTemplate.
     */
    val selectedFiles = ArrayList<File>()
    val uploadedPaths = ArrayList<String>()

    /**
     * Index in selectedFiles of the file now uploading. uploadTemplate sets it to 0 before the
     * first upload, and each completion advances it.
     */
    private var currentIndex: Int = 0

    private fun uploadToS3(
        file: File,
        uploadToken: UploadToken,
        transferUtility: TransferUtility,
        uploadCompleteListener: CustomVoiceViewModel.SaveCallback
    ) {
        // A random part keeps files of the same name, or of different users, under their own keys.
        val objectKey = "custom_template/" + UUID.randomUUID() + "-" + file.name
        val uploadObserver = transferUtility.upload(
            objectKey, file,
            CannedAccessControlList.PublicRead
        )
        uploadObserver.setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                try {
                    // Only COMPLETED moves the chain on. Other states are ignored here, and
                    // failures arrive through onError.
                    if (TransferState.COMPLETED == state) {
                        // With three files, the first completion makes the index 1 and starts file
                        // two. The third completion makes it 3, equal to the size, so onSuccess
                        // fires instead.
                        currentIndex++; // upload next file
                        uploadedPaths.add(objectKey)
                        if (currentIndex < selectedFiles.size) {
                            val nextFile: File = selectedFiles[currentIndex]
                            uploadToS3(nextFile, uploadToken, transferUtility, uploadCompleteListener)
                        } else {
                            uploadCompleteListener.onSuccess()
                        }
                    }
                } catch (e: IllegalStateException) {
                    uploadCompleteListener.onError(e)
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                // For example, 512000 of 1024000 bytes gives 50.0. An unknown (zero) total gives 0.
                val percent = if (bytesTotal > 0) bytesCurrent * 100.0 / bytesTotal else 0.0
                // Adding 0.5 before truncating rounds to the nearest whole percent, so 66.7
                // becomes 67 and 33.4 becomes 33.
                val currentPercent = (percent + 0.5).toInt()
                // The counter is shown one-based, so the second of three files shows "2 / 3".
                updateState { it.copy(
                    uploadProgressText = "${currentIndex + 1} / ${selectedFiles.size}",
                    uploadProgress = currentPercent,
                ) }
            }

            override fun onError(id: Int, ex: Exception) {
                uploadCompleteListener.onError(ex)
            }
        })
    }


    private suspend fun uploadFileAwait(file: File, transferUtility: TransferUtility): String? {
        // Turns the listener-based upload into a suspend call that returns the object key on
        // completion, or null on error.
        return suspendCoroutine { continuation ->
            val objectKey = "custom_template/" + UUID.randomUUID() + "-" + file.name
            val uploadObserver = transferUtility.upload(objectKey, file, CannedAccessControlList.PublicRead)

            uploadObserver.setTransferListener(object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState) {
                    try {
                        if (TransferState.COMPLETED == state) continuation.resume(objectKey)
                    } catch (e: Exception) {
                        continuation.resume(null)
                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                }

                // The try swallows the IllegalStateException a continuation throws if it is
                // resumed a second time.
                override fun onError(id: Int, ex: Exception) {
                    try {
                        continuation.resume(null)
                    } catch (ignore: Exception) {
                    }
                }
            })
        }
    }

    /**
     * Runs the request on the IO dispatcher and returns the token only when a response exists and
     * reports success. Otherwise it returns null.
     */
    suspend fun getUploadToken(): UploadToken? {
        return withContext(
            Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                e.printStackTrace()
                updateState { it.copy(isLoading = false) }
            }
        ) {
            val response = ApiClient.createApiService().getUploadToken()
            if (response == null) return@withContext null
            if (response.isSucceed) return@withContext response.data
            null
        }
    }

    /**
     * Posts the template on the IO dispatcher and reports the outcome in createTemplateResult as a
     * Triple of success flag, code and message. An exception becomes false with code -3.
     */
    fun createTemplate(imageUrl: String? = null, externalLink: ArrayList<String>, title: String? = null, type: Int) {
        viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            updateState { it.copy(isLoading = false, createTemplateResult = Triple(false, -3, e.message)) }
        }) {
            updateState { it.copy(isLoading = true) }

            val templateRequest = CreateTemplateBean(
                externalLink = externalLink,
                imageUrl = imageUrl,
                title = title,
                type = type,
            )

            val response = ApiClient.createApiService().createTemplate(templateRequest)
            updateState { it.copy(isLoading = false) }
            // There are three outcomes. A non-null response whose code is not 2 and that reports
            // success counts as success. A null or unsuccessful response clears selectedFiles and
            // reports its code and message, both null when there is no response. A code of 2 is
            // reported as failure with that code and message.
            if (response == null || response.code != 2) {
                if (response != null && response.isSucceed) {
                    updateState { it.copy(createTemplateResult = Triple(true, 0, null)) }
                } else {
                    selectedFiles.clear()
                    updateState { it.copy(createTemplateResult = Triple(false, response?.code, response?.msg)) }
                }
            } else {
                updateState { it.copy(
                    isLoading = false,
                    createTemplateResult = Triple(false, response.code, response.msg)
                ) }
            }
        }
    }

    /**
     * Runs the whole upload flow on the IO dispatcher. An exception thrown in it hides both the
     * loading indicator and the upload dialog.
     */
    fun uploadTemplate(coverImage: File, pathList: ArrayList<String>, title: String) {
        viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            updateState { it.copy(isLoading = false, showUploadDialog = false) }
        }) {
            updateState { it.copy(isLoading = true) }
            // The compressed copy, not the original, is what goes to S3 as the cover.
            val file = Compressor.compress(
                AppContext.getContext(),
                coverImage
            )

            // Without a token there are no credentials, so the flow stops and only loading is
            // cleared.
            val token = getUploadToken()
            if (token == null) {
                updateState { it.copy(isLoading = false) }
                return@launch
            }

            // Gives TransferUtility the region and bucket, which it reads from the
            // S3TransferUtility section of this configuration.
            val s3Json = JSONObject()
            val transferUtilityJson = JSONObject()
            s3Json.putOpt("S3TransferUtility", transferUtilityJson)
            transferUtilityJson.put("Region", "us-east-1")
            transferUtilityJson.put("Bucket", "example-bucket")

            // The session credentials come straight from the token. Each getter uses !! and throws
            // if the token lacks that field.
            val credentials: AWSSessionCredentials = object : AWSSessionCredentials {
                override fun getAWSAccessKeyId(): String {
                    return token.accessKeyId!!
                }

                override fun getAWSSecretKey(): String {
                    return token.secretAccessKey!!
                }

                override fun getSessionToken(): String {
                    return token.sessionToken!!
                }
            }

            val awsConfiguration = AWSConfiguration(s3Json)
            val s3Client = AmazonS3Client(credentials)
            val transferUtility: TransferUtility =
                TransferUtility.builder()
                    .context(AppContext.getContext())
                    .s3Client(s3Client)
                    .awsConfiguration(awsConfiguration)
                    .build()
            // The builder's region resets the endpoint, so the setting's endpoint is applied after it.
            if (BackendSettings.s3Endpoint.isNotEmpty()) {
                s3Client.setEndpoint(BackendSettings.s3Endpoint)
                // Path-style access puts the bucket name in the URL path instead of the host name
                // for requests sent to the configured endpoint.
                s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
            }

            // The cover is stored first because its key becomes the template's imageUrl. A null or
            // empty result ends the flow.
            val coverKey = uploadFileAwait(file, transferUtility)
            if (coverKey.isNullOrEmpty()) {
                updateState { it.copy(isLoading = false) }
                return@launch
            }

            // Clears the lists left by an earlier run so that its keys are not sent again.
            selectedFiles.clear()
            uploadedPaths.clear()
            pathList.forEach { path -> selectedFiles.add(File(path)) }

            // onSuccess leaves loading on, because createTemplate clears it when the request
            // returns. onError ends the flow and shows the failure dialog.
            val uploadCompleteListener: CustomVoiceViewModel.SaveCallback = object : CustomVoiceViewModel.SaveCallback {
                override fun onSuccess() {
                    updateState { it.copy(showUploadDialog = false) }
                    createTemplate(coverKey, uploadedPaths, title, 0)
                }

                override fun onError(ex: Exception?) {
                    updateState { it.copy(isLoading = false, showUploadDialog = false, createTemplateResult = Triple(false, -3, "onUploadError"), showUploadFailedDialog = true) }
                    ex?.printStackTrace()
                }
            }

            // An empty path list starts no file upload, so this run ends after the cover without
            // calling createTemplate.
            if (selectedFiles.isNotEmpty()) {
                updateState { it.copy(showUploadDialog = true) }
                currentIndex = 0
                val currentFile = selectedFiles[currentIndex]
                uploadToS3(currentFile, token, transferUtility, uploadCompleteListener)
            }
        }
    }
}
