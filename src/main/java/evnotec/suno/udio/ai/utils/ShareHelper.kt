/*
 * Starts Android share flows for a single text or URL: a plain ACTION_SEND, one limited to a
 * package, a chooser that ranks several packages, or an email composer. Every method first rejects
 * an empty string with a toast. The package-based paths check installation before launching.
 */
package evnotec.suno.udio.ai.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ext.isPackageInstalled
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.ext.startActivitySafely

object ShareHelper {
    fun shareText(context: Context, url:String) {
        if (url.isEmpty()) {
            context.showToast(R.string.ui_share_url_is_null)
            return
        }
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, url)
        }
        context.startActivitySafely(sendIntent)
    }

    fun shareTextToPackage(
        context: Context,
        url: String,
        packageName: String? = null
    ) {
        if (url.isEmpty()) {
            context.showToast(R.string.ui_share_url_is_null)
            return
        }

        if (!packageName.isNullOrEmpty() && !context.isPackageInstalled(packageName)) {
            context.showToast(context.getString(R.string.ui_share_error_app_not_installed))
            return
        }

        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            // A null or empty packageName leaves the intent unrestricted, so the chooser lists
            // every text handler.
            packageName?.takeIf { it.isNotEmpty() }?.let { setPackage(it) }
            putExtra(Intent.EXTRA_TEXT, url)
        }

        context.startActivitySafely(Intent.createChooser(sendIntent, ""))
    }

    fun shareToPackages(
        context: Context,
        url: String,
        packages: List<String>? = null
    ) {
        if (url.isEmpty()) {
            context.showToast(R.string.ui_share_url_is_null)
            return
        }

        val baseIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, url)
        }

        if (packages.isNullOrEmpty()) {
            // Mở chọn từ tất cả app
            context.startActivitySafely(
                Intent.createChooser(baseIntent, "")
            )
            return
        }

        // Intent(baseIntent) copies the action, type and text, so each target differs only in its
        // package; uninstalled packages are dropped.
        val targetIntents = packages.mapNotNull { pkg ->
            if (context.isPackageInstalled(pkg)) {
                Intent(baseIntent).apply { setPackage(pkg) }
            } else null
        }.toMutableList()

        if (targetIntents.isNotEmpty()) {
            // Example: packages [a, b, c] with b missing gives targets [a, c]. a becomes the
            // chooser's main intent and c is offered through EXTRA_INITIAL_INTENTS. a is removed
            // from the list first so it is not listed twice.
            val chooser = Intent.createChooser(
                targetIntents.removeAt(0),
                ""
            )
            chooser.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                targetIntents.toTypedArray()
            )
            context.startActivity(chooser)
        } else {
            context.showToast(
                context.getString(R.string.ui_share_error_app_not_installed)
            )
        }
    }

    fun sendEmail(context: Context, url: String) {
        if (url.isEmpty()) {
            context.showToast(R.string.ui_share_url_is_null)
            return
        }
        val sendTo = Intent(Intent.ACTION_SENDTO).apply {
            // A mailto: URI with ACTION_SENDTO limits handlers to email apps; the URL goes in as
            // body text with no recipient.
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_TEXT, url)
        }
        // Checked before starting because startActivity throws when nothing resolves the intent.
        if (sendTo.resolveActivity(context.packageManager) != null) {
           context.startActivity(sendTo)
        } else {
            val error = context.getString(R.string.ui_share_error_app_not_installed)
            context.showToast(error)

        }
    }

}
