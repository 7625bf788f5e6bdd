/*
 * Captures stereo 16-bit microphone audio at SAMPLE_RATE into an in-memory byte buffer and saves
 * it as a WAV file. startRecording runs an IO coroutine that appends AudioRecord chunks to
 * audioBuffer while the recording flag is true, with a child ticker that advances the elapsed
 * counter and clears the flag at 120 seconds. Pause and stop only clear the flag and release the
 * recorder, so a later startRecording appends to the same buffer and keeps counting from the same
 * seconds. saveRecording copies the buffer, writes a 44-byte header plus the data, reports through
 * ResultCallback on the main thread, then resets all recording state.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.annotation.OptIn
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.UnstableApi
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import evnotec.suno.udio.ai.utils.MediaFileUtils

class CustomVoiceViewModel : ViewModel() {

    private var _clearDialog = MutableStateFlow(false)
    val clearDialog: StateFlow<Boolean> = _clearDialog.asStateFlow()

    private var _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving.asStateFlow()

    private var _elapsedTime = MutableStateFlow("0:00")
    val elapsedTime: StateFlow<String> = _elapsedTime.asStateFlow()

    private var _recording = MutableStateFlow(false)
    val recording: StateFlow<Boolean> = _recording.asStateFlow()

    private val _elapsedSeconds = MutableStateFlow(0L)
    val elapsedSeconds: StateFlow<Long> = _elapsedSeconds

    private var audioRecord: AudioRecord? = null
    private var recordJob: Job? = null
    /**
     * Set from getMinBufferSize on each start and reused as the chunk size for every read.
     */
    private var bufferSize = 0
    /**
     * Holds raw PCM from every segment since the last resetRecording; filled on the IO thread and
     * copied in saveRecording.
     */
    private var audioBuffer = ByteArrayOutputStream()

    fun setClearDialogVisible(showClearRecordDialog: Boolean) {
        _clearDialog.value = showClearRecordDialog
    }

    @SuppressLint("MissingPermission")
    @OptIn(UnstableApi::class)
    fun startRecording() {
        // Clearing the flag here ends both the read loop and the ticker if the coroutine fails.
        val handler = CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            _recording.value = false
        }
        // A ticker of an earlier segment still in its delay would tick on alongside the new one.
        recordJob?.cancel()
        recordJob = viewModelScope.launch(Dispatchers.IO + handler) {
            bufferSize = AudioRecord.getMinBufferSize(
                SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT
            )
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize
            )
            // Both loops below test this flag, so it must be true before they start or they exit
            // at once.
            _recording.value = true
            try {
                audioRecord?.startRecording()
                // Ticks the elapsed time and stops recording after 120 seconds
                launch {
                    while (recording.value) {
                        delay(1000)
                        _elapsedSeconds.value++
                        _elapsedTime.value = formatTime(_elapsedSeconds.value)
                        // Because pause never resets the counter, the limit covers all segments
                        // together: after the tick from 119 to 120 the text reads 2:00 and the
                        // flag drops, ending both loops on their next check.
                        if (_elapsedSeconds.value >= 120L) {
                            _recording.value = false
                        }
                    }
                }
                while (recording.value) {
                    val buffer = ByteArray(bufferSize)
                    try {
                        // Only a positive count is appended, so a zero or negative return adds
                        // nothing and the loop reads again.
                        val bytesRead = audioRecord?.read(buffer, 0, bufferSize)
                        if (bytesRead != null && bytesRead > 0) {
                            audioBuffer.write(buffer, 0, bytesRead)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _recording.value = false
            }
        }
    }

    /**
     * Clearing the flag first lets the capture loop stop reading; if stop or release throws
     * IllegalStateException, the reference is still dropped so the next start builds a new
     * recorder.
     */
    fun stopRecording() {
        try {
            _recording.value = false
            audioRecord?.stop()
            audioRecord?.release()
            audioRecord = null
        } catch (stateException: IllegalStateException) {
            _recording.value = false
            audioRecord = null
        }

    }

    fun pauseRecording() {
        try {
            _recording.value = false
            audioRecord?.stop()
            audioRecord?.release()
            audioRecord = null
        } catch (stateException: IllegalStateException) {
            _recording.value = false
            audioRecord = null
        }
    }

    /**
     * Sets the flag false, which also ends any running capture and ticker loops on their next
     * check.
     */
    fun resetRecording() {
        _elapsedTime.value = "0:00"
        audioBuffer.reset() // Clear the ByteArrayOutputStream
        audioBuffer = ByteArrayOutputStream()
        _recording.value = false
        _elapsedSeconds.value = 0
    }

    /**
     * 3725 seconds gives hours 1, minutes 2, seconds 5 and prints 1:02:05; 75 seconds gives 1:15
     * with no hours part.
     */
    fun formatTime(totalSeconds: Long): String {
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%d:%02d", minutes, seconds)
        }
    }

    /**
     * The file is 44 header bytes plus the data, and the RIFF size field is the file length minus
     * 8, so data + 36; one second of audio is 176400 bytes, giving 176436. Channel count, block
     * align and bits per sample are fixed to the stereo 16-bit format startRecording uses.
     */
    fun writeWavFile(audioData: ByteArray, outputFile: String) {
        val totalAudioLen = audioData.size
        val totalDataLen = totalAudioLen + 36
        val outputStream = FileOutputStream(outputFile)
        // WAV file header
        outputStream.use { stream ->
            stream.apply {
                write("RIFF") // ChunkID, "Represents that it is a WAV file."
                writeIntLE(totalDataLen) // TotalDataLength, length of the whole file minus 8 bytes
                write("WAVEfmt ") // Subchunk1ID, "Containing the format information"
                writeIntLE(16) // Subchunk1Size, 16 for PCM. This is the size of the rest of the Subchunk which follows this number.
                writeShortLE(1) // AudioFormat, PCM = 1 (i.e. Linear quantization)
                writeShortLE(2) // NumChannels, Mono = 1, Stereo = 2
                writeIntLE(SAMPLE_RATE) // SampleRate
                writeIntLE(SAMPLE_RATE * 2 * 2) // ByteRate, SampleRate * NumChannels * BitsPerSample/8
                writeShortLE(4) // BlockAlign, NumChannels * BitsPerSample/8
                writeShortLE(16) // BitsPerSample, 8 bits = 8, 16 bits = 16, etc.
                write("data") // Subchunk2ID, "data" chunk header. Marks the beginning of the data section.
                writeIntLE(totalAudioLen) // Subchunk2Size, the number of bytes of audio data
                write(audioData)
            }
        }
    }


    /**
     * Writes the four bytes lowest first, so 44100 (0xAC44) becomes 0x44 0xAC 0x00 0x00.
     */
    fun FileOutputStream.writeIntLE(value: Int) {
        val buffer = ByteBuffer.allocate(4)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(value)
        val bytes = buffer.array()
        this.write(bytes)
    }

    fun FileOutputStream.writeShortLE(value: Short) {
        val buffer = ByteBuffer.allocate(2)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.putShort(value)
        val bytes = buffer.array()
        this.write(bytes)
    }

    /**
     * The chunk tags are ASCII, so UTF-8 gives one byte per character: 4 bytes for RIFF and data,
     * 8 for WAVEfmt.
     */
    fun FileOutputStream.write(value: String) {
        this.write(value.toByteArray())
    }

    fun saveRecording(file: File, resultListener: ResultCallback) {
        val handler = CoroutineExceptionHandler { _, e ->
            e.printStackTrace()
            _saving.value = false
            // The handler runs outside the failed coroutine, so it starts a new one on Main to
            // deliver the failure.
            viewModelScope.launch(Dispatchers.Main) {
                resultListener.onResult(false)
            }
        }
        viewModelScope.launch(Dispatchers.IO + handler) {
            _saving.value = true
            // Takes a copy, so bytes appended after this point are not part of the saved file.
            val audioData = audioBuffer.toByteArray()
            // An empty buffer reports false without creating or touching the file.
            if (audioData.isEmpty()) {
                _saving.value = false
                withContext(Dispatchers.Main) { resultListener.onResult(false) }
                return@launch
            }
            val directory = MediaFileUtils.musicDir
            if (!directory.exists()) {
                directory.mkdirs()
            }
            // The WAV goes to the given file's path whatever directory was created above.
            val filePath = file.absolutePath
            writeWavFile(audioData, filePath)
            withContext(Dispatchers.Main) {
                resultListener.onResult(true)
            }
            // Reset happens only after a successful write; on failure the buffer is kept, so
            // saving can be tried again.
            resetRecording()
            _saving.value = false
        }
    }

    interface ResultCallback {
        fun onResult(result: Boolean)

    }

    interface SaveCallback {
        fun onSuccess()
        fun onError(e: Exception?)
    }

    companion object {
        const val TAG: String = "CustomVoiceViewModel"
        /**
         * Used both for the recorder and the WAV header, so the two always agree.
         */
        const val SAMPLE_RATE = 44100
    }
}
