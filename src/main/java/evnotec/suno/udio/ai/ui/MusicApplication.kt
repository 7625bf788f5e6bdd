package evnotec.suno.udio.ai.ui

import android.app.Application
import evnotec.suno.udio.ai.pay.GoogleBillingManager
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.utils.AppContext
import evnotec.suno.udio.ai.utils.ConfigLoader

class MusicApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Prefs, the database and the player all reach the app through AppContext.
        AppContext.init(this)
        GoogleBillingManager.initBilling(ApiClient.createPayService())
        ConfigLoader.loadCommonConfig()
    }

    companion object {
        private var guideShown = true
        private var lifetimeOfferShown = true

        @JvmStatic
        fun setShowGuide(show: Boolean) {
            guideShown = show
        }

        @JvmStatic
        fun setShowLifetimeOffer(show: Boolean) {
            lifetimeOfferShown = show
        }

        // Whether the lifetime offer may still be shown in this run of the app.
        @JvmStatic
        fun isEnabled(): Boolean = lifetimeOfferShown
    }
}
