/*
 * Copies app assets, streams and content URIs into app-private storage, and reads, rotates and
 * saves images and audio on the IO dispatcher. resolveAudioSource ties three steps together: it
 * reads a display name from the content provider, copies the content into musicDir, then measures
 * the copy's duration and size. musicDir and videoDir make their folders under filesDir on each
 * access. Temporary files go to cacheDir through createTempFile, which rotateImageFile and
 * saveBitmapToFile both use.
 */
package evnotec.suno.udio.ai.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Matrix
import android.graphics.Rect
import android.media.ExifInterface
import android.media.MediaPlayer
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import evnotec.suno.udio.ai.bean.AudioSourceBean
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat

object MediaFileUtils {

    fun copyAssets(context: Context, assetPath: String, targetDirectory: File) {
        try {
            // A null listing ends the call at once. An empty listing just leaves the loop with
            // nothing to copy.
            val assetFiles = context.assets.list(assetPath) ?: return
            for (file in assetFiles) {
                val outputFile = File(targetDirectory, file)
                val assetsSubPath = "$assetPath/$file"
                val childAssets = context.assets.list(assetsSubPath)
                // A path with no children is treated as a file and copied. A path with children is
                // a folder: it is created and recursed into with the longer asset path, so the
                // output tree mirrors the asset tree.
                if (childAssets.isNullOrEmpty()) {
                    //可以读取AssetFileDescriptor说明是文件
                    val fileDescriptor = context.assets.openFd(assetsSubPath)
                    // A copy is skipped only when the existing file has the same byte length. A
                    // 4096-byte asset over an existing 4096-byte file is left alone, and any other
                    // length causes a full overwrite.
                    val isFileExists =
                        outputFile.exists() && outputFile.length() == fileDescriptor.length
                    if (isFileExists) {
                        Logger.logDebug("文件已存在")
                        fileDescriptor.close()
                        continue
                    }
                    val inputStream = fileDescriptor.createInputStream()
                    inputStream.use { input ->
                        FileOutputStream(outputFile).use { output ->
                            input.copyTo(output)
                            fileDescriptor.close()
                        }
                    }
                } else {
                    outputFile.mkdirs()
                    copyAssets(context, assetsSubPath, outputFile)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * use closes the input stream even if the copy fails. The target is overwritten, not appended
     * to.
     */
    @Throws(FileNotFoundException::class)
    fun copyStreamToFile(inputStream: InputStream, outputFile: File) {
        inputStream.use {
            FileOutputStream(outputFile).use { out ->
                it.copyTo(out)
            }
        }
    }

    /**
     * Returns null when the resolver gives no stream or when opening or copying throws.
     */
    suspend fun copyUriToFile(uri: Uri, prefix: String, postfix: String): File? {
        return withContext(Dispatchers.IO) {
            try {
                val inputStream = AppContext.get().contentResolver.openInputStream(uri) ?: return@withContext null
                // postfix carries its own dot, so prefix "Audio" and postfix ".mp3" give
                // "Audio-<millis>.mp3".
                val file = File(musicDir, "$prefix-${System.currentTimeMillis()}$postfix")
                val outputStream = FileOutputStream(file)
                inputStream?.use { input ->
                    outputStream.use { output ->
                        input.copyTo(output)
                    }
                }
                return@withContext file
            } catch (error: Exception) {
                error.printStackTrace()
            }
            return@withContext null
        }
    }

    /** 加载图片 */

    suspend fun decodeBitmapRegion(
        filePath: String,
        rect: Rect,
    ): Bitmap {
        return withContext(Dispatchers.IO) {
            // Only the pixels inside rect are decoded, not the whole image. rect is in source
            // pixel coordinates, and the decoder is recycled after this single region.
            val decoder: BitmapRegionDecoder = BitmapRegionDecoder.newInstance(filePath, false)
            val options = BitmapFactory.Options().apply {
                // ARGB_8888 uses 4 bytes per pixel, so a 100x200 region takes 80,000 bytes.
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            val bitmap = decoder.decodeRegion(rect, options)
            decoder.recycle()
            return@withContext bitmap
        }
    }

    /**
     * 删除指定路径的文件
     */
    fun deleteFile(filePath: String) {
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
    }

    /** 删除文件夹 */
    fun deleteRecursively(fileOrDirectory: File) {
        if (!fileOrDirectory.exists()) return
        val children = fileOrDirectory.listFiles()
        if (children != null) {
            for (child in children) {
                if (child.isDirectory) {
                    deleteRecursively(child)
                } else {
                    child.delete()
                }
            }
        }
        fileOrDirectory.delete()
    }

    /** 格式化文件大小 */
    fun formatFileSize(size: Long): String {
        val kb = 1024L
        val mb = 1024 * kb
        val gb = 1024 * mb
        // "#.00" always prints two decimals: 1536 gives 1.5 KB, printed as "1.50KB", and 512
        // prints as "512.00B".
        val df = DecimalFormat("#.00")

        return when {
            // Zero is handled apart because "#.00" would print it as ".00", with no leading digit.
            size == 0L -> "0B"
            size < kb -> {
                df.format(size.toDouble()) + "B"
            }
            size < mb -> {
                df.format(size.toDouble() / kb) + "KB"
            }
            size < gb -> {
                df.format(size.toDouble() / mb) + "MB"
            }
            else -> {
                df.format(size.toDouble() / gb) + "GB"
            }
        }
    }

    /**
     * 获取输入音频的名称、URI、时长
     */

    suspend fun resolveAudioSource(context: Context, audioUri: Uri): AudioSourceBean? {
        // Returns null only when the copy fails. The name may still be null if the provider gives
        // none.
        return withContext(Dispatchers.IO) {
            val projectionCursor =
                context.contentResolver.query(audioUri, null, null, null, null)
            var name: String? = null
            projectionCursor?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                cursor.moveToFirst()
                name = cursor.getString(nameIndex)
            }
            // The extension is taken from the display name with its dot added: "song.wav" gives
            // ".wav". A null name, or one with no dot, falls back to ".mp3".
            val postfix = name?.substringAfterLast('.', "")
                .let { if (!it.isNullOrEmpty()) ".$it" else ".mp3" }

            val audioFile = MediaFileUtils.copyUriToFile(audioUri, "Audio", postfix)
            audioFile ?: return@withContext null
            // The duration arrives in whole seconds, so 83,450 ms becomes 83 and is stored as
            // 83,000 ms.
            val durationSecond = getAudioDurationSeconds(audioFile).toLong()
            val audioSizeBytes = audioFile.length()
            AudioSourceBean(name, audioFile.absolutePath, durationSecond * 1000, audioSizeBytes, 0)
        }
    }

    /**
     * prepare runs synchronously, and the player is released on both paths. Integer division
     * truncates, so 59,999 ms returns 59, and a file that cannot be prepared returns 0.
     */
    fun getAudioDurationSeconds(file: File): Int {
        val mp = MediaPlayer()
        try {
            mp.setDataSource(file.absolutePath)
            mp.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
            // An unprepared player has no duration to read.
            mp.release()
            return 0
        }
        val durationMs = mp.duration
        val durationSec = durationMs / 1000
        mp.release()
        return durationSec
    }

    /** 获取文件 uri */
    fun getFileUri(context: Context, filePath: String): Uri? {
        return try {
            // The authority must match a FileProvider declared in the manifest. getUriForFile
            // throws IllegalArgumentException for a file outside its configured paths, and that
            // case returns null here.
            FileProvider.getUriForFile(
                context,
                "evnotec.suno.udio.ai.provider",
                File(filePath),
            )
        } catch (error: IllegalArgumentException) {
            error.message?.let { Logger.logWarn(it) }
            null
        }
    }

    /** 音频文件夹 */
    val musicDir: File
        get() {
            val directory =
                File(AppContext.get().filesDir, "Music")
            if (!directory.exists()) {
                directory.mkdirs()
            }
            return directory
        }

    /**
     * Only the three rotate orientations give a value, in clockwise degrees. Normal, flipped or
     * transposed orientations, and unreadable files, all give 0.
     */
    fun readExifRotation(photoPath: String): Int {
        var rotation = 0
        try {
            val exifInterface = ExifInterface(photoPath)
            when (exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return rotation
    }

    /**
     * File.createTempFile puts random digits between prefix and suffix. suffix is given without a
     * dot, and an empty one becomes "png". deleteOnExit removes the file only when the process
     * exits normally.
     */
    fun createTempFile(prefix: String = "tmp_img_", suffix: String = "png", autoClear: Boolean = true): File {
        return File.createTempFile(prefix, ".${suffix.ifEmpty { "png" }}", AppContext.get().cacheDir).also {
            if (autoClear) {
                it.deleteOnExit()
            }
        }
    }

    fun createTempPicture(): File {
        return createTempFile("tmp_pic_", "jpg")
    }

    /** 视频文件夹 */
    val videoDir: File
        get() {
            val directory =
                File(AppContext.get().filesDir, "Video")
            if (!directory.exists()) {
                directory.mkdirs()
            }
            return directory
        }

    /** 旋转图片文件 */
    suspend fun rotateImageFile(photoPath: String): File {
        // Throws IllegalArgumentException when the file is missing. Without rotation the original
        // File is returned. Otherwise the rotated image is written to a new temp file and the
        // source is not touched.
        return withContext(Dispatchers.IO) {
            val originFile = File(photoPath)
            if (!originFile.exists()) throw IllegalArgumentException("source file isn't exists")
            val photoBitmap = BitmapFactory.decodeFile(photoPath)
            val rotation = readExifRotation(photoPath)
            if (rotation == 0) {
                Logger.logDebug("原图没有旋转，直接返回")
                return@withContext originFile
            }
            val matrix = Matrix()
            // Rotating by 90 or 270 swaps the sides, so a 4000x3000 image becomes 3000x4000.
            matrix.postRotate(rotation.toFloat())
            val rotatedBitmap = Bitmap.createBitmap(
                photoBitmap,
                0,
                0,
                photoBitmap.width,
                photoBitmap.height,
                matrix,
                true
            )
            // ARGB_8888 bitmaps are written as PNG, which keeps alpha. Other configs are written
            // as JPEG, and PNG ignores the quality value of 100.
            val format = if (photoBitmap.config == Bitmap.Config.ARGB_8888) {
                Bitmap.CompressFormat.PNG
            } else {
                Bitmap.CompressFormat.JPEG
            }
            // The temp file takes the source file's extension.
            val tempFile = createTempFile(suffix = originFile.extension)
            FileOutputStream(tempFile).use { out ->
                rotatedBitmap.compress(
                    format,
                    100,
                    out
                )
            }
            tempFile
        }
    }


    /** 保存 bitmap */
    suspend fun saveBitmapToFile(
        bitmap: Bitmap,
        targetPath: File = createTempFile(),
    ): File {
        // The default targetPath is evaluated on each call, so each call without a path writes to
        // a new PNG temp file in cacheDir.
        return withContext(Dispatchers.IO) {
            FileOutputStream(targetPath).use { out ->
                return@use bitmap.compress(
                    /* format = */ Bitmap.CompressFormat.PNG,
                    /* quality = */ 100,
                    /* stream = */ out,
                )
            }
            targetPath
        }
    }

}
