/*
 * Fetches a share link for one music item while a loading flag is shown, then routes it by the
 * number of targets: one opens email or that single package, several go to all those packages, and
 * none or null copies the link with a toast.
 */
package evnotec.suno.udio.ai.ui.view

import android.content.Context
import com.blankj.utilcode.util.ClipboardUtils
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ext.showToastResource
import evnotec.suno.udio.ai.service.vo.MusicItem
import evnotec.suno.udio.ai.ui.viewmodel.ShareViewModel
import evnotec.suno.udio.ai.utils.ShareHelper

class ShareItemCoroutine(
    private val model: ShareViewModel,
    private val item: MusicItem,
    private val mode: Int,
    private val shareTargets: Array<String>?,
    private val context: Context
) {
    suspend fun run() {
        model.updateUiState { it.copy(showLoading = true) }
        // A null result becomes an empty string, so sharing or copying still runs with an empty
        // link, while a null item id throws here.
        val url = model.fetchShareUrl(item.id!!, mode, item.generateType).orEmpty()
        model.updateUiState { it.copy(showLoading = false) }

        if (!shareTargets.isNullOrEmpty()) {
            when (shareTargets.size) {
                1 -> if (shareTargets[0] == "email") {
                    ShareHelper.sendEmail(context, url)
                } else {
                    ShareHelper.shareTextToPackage(context, url, shareTargets[0])
                }

                else -> ShareHelper.shareToPackages(
                    context,
                    url,
                    shareTargets.toMutableList()
                )

            }
        } else {
            ClipboardUtils.copyText(url)
            context.showToastResource(R.string.share_link_toast)
        }
    }
}
