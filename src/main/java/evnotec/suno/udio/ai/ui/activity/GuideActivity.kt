/*
 * Runs a multi-step onboarding flow by swapping fragments in a single container. initViews reads a
 * JSON string from the launching intent. If the string is missing, it goes to MainActivity and
 * finishes. Otherwise it shows the welcome page with the JSON in its arguments. showPage replaces
 * the current fragment and passes the given Bundle to the new fragment as its arguments.
 */
package evnotec.suno.udio.ai.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.addCallback
import androidx.annotation.OptIn
import androidx.fragment.app.Fragment
import androidx.media3.common.util.UnstableApi
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.databinding.ActivityGuideBinding
import evnotec.suno.udio.ai.ui.MusicApplication
import evnotec.suno.udio.ai.ui.fragment.GuideFinishedFragment
import evnotec.suno.udio.ai.ui.fragment.GuideLoadingFragment
import evnotec.suno.udio.ai.ui.fragment.GuideMoodFragment
import evnotec.suno.udio.ai.ui.fragment.GuideStyleFragment
import evnotec.suno.udio.ai.ui.fragment.GuideWelcomeFragment

class GuideActivity : BaseBindingActivity<ActivityGuideBinding>() {
    /**
     * Each page maps to exactly one fragment type in showPage. The when there is exhaustive over
     * this sealed class, so adding a page requires a new branch.
     */
    sealed class Page {
        data object WelcomePage : Page()
        data object StylePage : Page()
        data object MoodPage : Page()
        data object LoadingPage : Page()
        data object FinishedPage : Page()
    }

    private var jsonPayload: String? = null

    override fun inflateBinding(inflater: LayoutInflater) = ActivityGuideBinding.inflate(inflater)

    fun showPage(page: Page, args: Bundle? = null) {
        val fragment: Fragment = when (page) {
            Page.WelcomePage -> {
                GuideWelcomeFragment().apply {
                    arguments = args
                }
            }

            Page.StylePage -> {
                GuideStyleFragment().apply {
                    arguments = args
                }
            }

            Page.MoodPage -> {
                // This page's fragment gets no arguments, even when a Bundle is passed.
                GuideMoodFragment()
            }

            Page.LoadingPage -> {
                GuideLoadingFragment().apply {
                    arguments = args
                }
            }

            Page.FinishedPage -> {
                GuideFinishedFragment().apply {
                    arguments = args
                }
            }
        }
        // Replace keeps only one guide fragment in the container. Allowing state loss lets the
        // commit go through even after state is saved, but the change may then be lost on restore.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitAllowingStateLoss()

        onBackPressedDispatcher.addCallback {
            // Back presses are swallowed while the guide is shown
        }
    }

    @OptIn(UnstableApi::class)
    override fun initViews() {
        // The flag is cleared before the payload is checked, so even the early-exit path marks the
        // guide as no longer to be shown.
        MusicApplication.setShowGuide(false)
        intent.getStringExtra("json").also { jsonPayload = it }
        if (jsonPayload.isNullOrEmpty()) {
            // With no JSON the guide has nothing to show, so the user is sent on and the return
            // keeps showPage from running.
            MainActivity.start(this, 1)
            finish()
            return
        }
        showPage(Page.WelcomePage, Bundle().apply {
            putString("json", jsonPayload)
        })
    }

    /**
     * The JSON travels under the "json" extra, which is the key initViews reads back.
     */
    companion object Launcher {
        fun start(context: Context, json: String) {
            context.startActivity(
                Intent(context,
                    GuideActivity::class.java)
                    .putExtra("json", json)
            )
        }
    }
}
