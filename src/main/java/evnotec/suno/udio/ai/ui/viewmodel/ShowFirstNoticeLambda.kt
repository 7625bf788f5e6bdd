/*
 * Shows the NOTICE_FIRST string resource as a toast, using the context that AppContext returns.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.utils.AppContext

object ShowFirstNoticeLambda {
	operator fun invoke() {
		val context = AppContext.getContext()
		showToast(context, R.string.NOTICE_FIRST)
	}
}
