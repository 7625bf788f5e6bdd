/*
 * Runs the certificate screen's network, download and PDF jobs in viewModelScope on the IO
 * dispatcher and publishes the results through one state flow. Every state change goes through
 * updateState, so jobs on different threads each copy the latest value instead of overwriting one
 * another's fields. generateCertificate and queryCertificate load a CertificateBean from the API
 * service. downloadPdf fetches a file only when it is not already on disk and hands it to
 * savePdfToDownloads, and renderImageToPdf draws a Coil-loaded image onto a one-page PDF in
 * Downloads. Once a job sets isLoading, each of its exit paths, including its exception handler,
 * clears it again.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import evnotec.suno.udio.ai.R
import android.content.ContentValues
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ext.openPdf
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.CertificateBean
import evnotec.suno.udio.ai.service.vo.GenerateCertificateRequest
import evnotec.suno.udio.ai.service.vo.QueryCertificateRequest
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.AppContext
import evnotec.suno.udio.ai.utils.FileDownloader
import evnotec.suno.udio.ai.utils.Logger

class CertificateViewModel : ViewModel() {

    /**
     * Immutable snapshot. certificateBean is cleared to null when each fetch starts and on each
     * failure, and savePdfResult goes from Idle to Success or Error during a download.
     */
    data class CertificateUiState(
        val isLoading: Boolean = false,
        val ownerName: String? = null,
        val isPreview: Boolean = true,
        val savePdfResult: UserSystemViewModel.Status = UserSystemViewModel.Status.Idle,
        val musicId: String = "",
        val generateType: Int = 0,
        val certificateGoodType: Int = 303,
        val certificateBean: CertificateBean? = null,
    )

    private val _uiState = MutableStateFlow(CertificateUiState())
    val uiState: StateFlow<CertificateUiState>
        get() = _uiState.asStateFlow()

    /**
     * The lambda receives the current state both as receiver and as argument, so callers can write
     * copy(...) directly. MutableStateFlow.update retries it if another thread changes the value
     * first, so the lambda must not have side effects.
     */
    fun updateState(update: CertificateUiState.(CertificateUiState) -> CertificateUiState) {
        _uiState.update { it.update(it) }
    }

    /**
     * Resetting savePdfResult to Idle keeps an earlier Success or Error from being seen again as
     * the result of the new download.
     */
    private fun showLoading(state: CertificateUiState): CertificateUiState {
        return state.copy(isLoading = true, savePdfResult = UserSystemViewModel.Status.Idle)
    }


    fun downloadPdf(fileUrl: String, originFile: File) {
        // On empty input no loading or result is published. deleteOnExit only marks the file for
        // removal when the VM exits, so it stays on disk for now.
        if (fileUrl.isEmpty() || originFile.absolutePath.isEmpty()) {
            originFile.deleteOnExit()
            return
        }
        updateState { showLoading(this) }
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            updateState { copy(isLoading = false, savePdfResult = UserSystemViewModel.Status.Error("network error", -1)) }
            originFile.deleteOnExit()
        }
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            Logger.d("start download ")
            // An existing file is treated as already downloaded and copied as it is.
            if (!originFile.exists()) {
                val downloadResult =
                    FileDownloader.downloadFile(fileUrl, originFile.absolutePath)
                // A false return is reported as "download error", while a thrown exception reaches
                // the handler and is reported as "network error".
                if (!downloadResult) {
                    updateState { copy(isLoading = false, savePdfResult = UserSystemViewModel.Status.Error("download error", -1)) }
                    return@launch
                }
            }
            // If the copy throws, the handler reports an error and the Success below is never set.
            savePdfToDownloads(originFile)
            updateState { copy(isLoading = false, savePdfResult = UserSystemViewModel.Status.Success("Success")) }
            originFile.deleteOnExit()
            Logger.d("download success")
        }
    }

    /**
     * Inserts a MediaStore row for the file and streams its bytes into that row. It blocks, so
     * callers run it off the main thread.
     */
    fun savePdfToDownloads(file: File) {
        val resolver = AppContext.getContext().contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
            // On Q and later the entry goes under Documents through RELATIVE_PATH. Below Q, DATA
            // is set to a file of the same name in Downloads, which the caller creates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS)
            } else {
                put(MediaStore.MediaColumns.DATA, File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.name).absolutePath)
            }
        }
        // A null insert throws, so the caller reports an error instead of Success.
        val uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues)
            ?: throw IOException("MediaStore insert failed")
        uri.let {
            // Both streams are closed by use even if copyTo throws. A null output stream fails at
            // the !! and surfaces as an error in downloadPdf.
            resolver.openOutputStream(it).use { outputStream ->
                FileInputStream(file).use { inputStream ->
                    inputStream.copyTo(outputStream!!)
                }
            }
        }
    }


    /**
     * Clears the old certificate, asks the API to create one, and on success leaves preview mode
     * and announces the new proof.
     */
    fun generateCertificate(musicId: String, name: String, generateType: Int) {
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            updateState { copy(isLoading = false, certificateBean = null) }
        }
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            updateState { copy(isLoading = true, certificateBean = null) }
            val certificateResp = ApiClient.createApiService()
                .generateCertificate(GenerateCertificateRequest(musicId, name, generateType))
            // A null response and an unsuccessful one are handled alike: loading stops and no bean
            // is shown.
            if (certificateResp == null || !certificateResp.isSucceed()) {
                updateState { copy(isLoading = false, certificateBean = null) }
                return@launch
            }
            updateState { copy(isLoading = false, isPreview = false, certificateBean = certificateResp.data) }
            val bundle = Bundle().apply {
                // Only generateType 0 is logged as "Music"; any other value, for example 1, is
                // logged as "Cover".
                putString("proofType", if (generateType == 0) "Music" else "Cover")
            }
            AnalyticsLogger.logEvent("proof_create_successful", bundle)
            // The event carries generateType under the boxed Integer class, so listeners must
            // register for that type, not the primitive int.
            EventBus.getDefault().post(Int::class.javaObjectType, "event_proofs_generated", generateType)
        }
    }

    /**
     * Same flow as generateCertificate, but it leaves isPreview unchanged and logs or posts
     * nothing.
     */
    fun queryCertificate(musicId: String, generateType: Int) {
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            updateState { copy(isLoading = false, certificateBean = null) }
        }
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            updateState { copy(isLoading = true, certificateBean = null) }

            val certificateResp = ApiClient.createApiService()
                .queryCertificate(QueryCertificateRequest(musicId, generateType))
            if (certificateResp == null || !certificateResp.isSucceed()) {
                updateState { copy(isLoading = false, certificateBean = null) }
                return@launch
            }
            updateState { copy(isLoading = false, certificateBean = certificateResp.data) }
        }
    }


    /**
     * The default file name is the current time in milliseconds, taken at each call. A null name
     * becomes "null.pdf" through the string template.
     */
    fun renderImageToPdf(imageUrl: String, fileName: String? = System.currentTimeMillis().toString()) {
        val context = AppContext.getContext()
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            // The handler can run on the IO thread, so the toast is moved to Main.
            viewModelScope.launch(Dispatchers.Main) {
                context.showToast(R.string.saveFailed)
                updateState { copy(isLoading = false) }
            }
        }
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            updateState { copy(isLoading = true) }
            // Turning off hardware bitmaps makes Coil return a software bitmap, which the PDF page
            // canvas can draw.
            val req = ImageRequest.Builder(context).data(imageUrl).allowHardware(false).build()
            val result = context.imageLoader.execute(req)
            // A failed load or a non-bitmap drawable makes these casts throw, and the handler then
            // shows saveFailed.
            val source = (result as SuccessResult).drawable
            val bitmap = (source as BitmapDrawable).bitmap
            val pdfDocument = PdfDocument()
            // canvas-based drawing to PDF
            val pageInfo = PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, 1).create()
            // The page is exactly the bitmap's size, so the fit scale below normally works out to
            // 1.
            val page = pdfDocument.startPage(pageInfo)
            val canvas = page.canvas
            val matrix = Matrix()
            // Fits the bitmap inside the page without distortion. For an 800x600 bitmap on an
            // 800x600 page, both ratios are 1, so scale is 1 and dx and dy are 0. The same code
            // would centre a smaller bitmap on a larger page.
            val scale = (canvas.width.toFloat() / bitmap.width)
                .coerceAtMost(canvas.height.toFloat() / bitmap.height)
            matrix.postScale(scale, scale)
            val dx = (canvas.width - bitmap.width * scale) / 2
            val dy = (canvas.height - bitmap.height * scale) / 2
            matrix.postTranslate(dx, dy)
            canvas.drawBitmap(bitmap, matrix, null)
            // The page must be finished before writeTo, or it is not part of the output.
            pdfDocument.finishPage(page)
            // save pdf
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // An existing file with this name is truncated and overwritten.
            val pdfFile = File(downloadDir, "$fileName.pdf")
            // Only IOException is caught here. Other exceptions still run the finally block and
            // then reach the handler.
            try {
                FileOutputStream(pdfFile).use { pdfDocument.writeTo(it) }
                // The toast and the viewer launch both need the main thread.
                withContext(Dispatchers.Main) {
                    context.showToast(R.string.saveSucceeded)
                    context.openPdf(pdfFile)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    context.showToast(R.string.saveFailed)
                }
            } finally {
                // Closing releases the document's resources whether or not the write worked.
                pdfDocument.close()
                updateState { copy(isLoading = false) }
            }
        }
    }

}
