/*
 * Hosts uCrop's crop view in a plain activity. The caller builds the Intent with getIntent, and
 * onCreate loads the input into the view with a fresh cache file as output. The done button then
 * crops, saves and returns the result to the caller.
 */
package evnotec.suno.udio.ai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.callback.BitmapCropCallback
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.databinding.ActivityCropImageBinding
import evnotec.suno.udio.ai.ext.showToast
import java.io.File

/**
 * Crops a picked image to a square with uCrop's view. Done returns RESULT_OK with the cropped
 * file's Uri under UCrop.EXTRA_OUTPUT_URI; close returns RESULT_CANCELED.
 */
class CropImageActivity : BaseActivity() {
    private lateinit var binding: ActivityCropImageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCropImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val cropImageView = binding.cropView.cropImageView
        cropImageView.targetAspectRatio = 1f
        // Null if the caller did not build the Intent with getIntent; it is passed on unchecked.
        val input = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        // The millisecond timestamp gives each crop its own cache file name, so repeated crops
        // don't overwrite one another.
        val output = Uri.fromFile(File(cacheDir, "crop_${System.currentTimeMillis()}.jpg"))
        try {
            cropImageView.setImageUri(input, output)
        } catch (e: Exception) {
            showToast(R.string.crop_image_failed)
            // Returning here skips the listener setup; no result was set, so the caller receives
            // RESULT_CANCELED.
            finish()
            return
        }
        binding.closeIv.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        binding.doneText.setOnClickListener {
            // JPEG at quality 90; on success the callback receives the saved file's Uri.
            cropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 90, object : BitmapCropCallback {
                override fun onBitmapCropped(resultUri: Uri, imageWidth: Int, imageHeight: Int) {
                    setResult(Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, resultUri))
                    finish()
                }

                override fun onCropFailure(t: Throwable) {
                    t.printStackTrace()
                    // On failure the activity stays open, so the user can tap done again or close.
                    showToast(R.string.crop_image_failed)
                }
            })
        }
    }

    companion object {
        fun getIntent(context: Context, uri: Uri): Intent =
            Intent(context, CropImageActivity::class.java).putExtra(UCrop.EXTRA_INPUT_URI, uri)
    }
}
