/*
 * Shows and hides one app-wide, blocking loading dialog. The object holds at most one Dialog:
 * showLoading builds it around a LoadingLayout only when none is held, and dismissLoading closes
 * it and clears the reference so the next show builds a new one. Errors in either step are printed
 * and then swallowed.
 */
package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import evnotec.suno.udio.ai.ResourceIds

object LoadingDialog {
    private var loadingDialog: Dialog? = null

    fun dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
            loadingDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showLoadingResId(context: Context, resId: Int) {
        showLoading(context, context.getString(resId))
    }

    /**
     * While a dialog is already held this does nothing, so a new msg is not shown.
     */
    fun showLoading(context: Context, msg: String? = null) {
        try {
            if (loadingDialog == null) {
                val loadingLayout = LoadingLayout(context).apply {
                    setText(msg)
                    setLightStyle()
                }
                // The dialog is not cancelable, so back presses and outside taps leave it open and
                // only dismissLoading closes it.
                loadingDialog = AlertDialog.Builder(
                        context, R.style.loadingDialogTheme
                    ).setCancelable(false).setView(loadingLayout).create()
                loadingDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
