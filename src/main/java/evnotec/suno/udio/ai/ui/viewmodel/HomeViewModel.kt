/*
 * Holds the state behind the home, create and account screens and runs their network and
 * preference work in viewModelScope on Dispatchers.IO. Each public load or submit method launches
 * one coroutine with its own CoroutineExceptionHandler from this package. It sets the shared
 * loading pair around the API call and writes results into one of several MutableStateFlows that
 * the UI reads through read-only views. Create-screen changes go through updateCreateState with
 * small transformer functions, while route and settings changes use plain read-then-assign
 * helpers. Create and extend successes are announced through EventBus events rather than returned.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import evnotec.suno.udio.ai.R
import android.os.Bundle
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.bean.EngineBean
import evnotec.suno.udio.ai.ext.showToastResource
import evnotec.suno.udio.ai.ext.showToastString
import evnotec.suno.udio.ai.ext.toArrayList
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.CreateRequest
import evnotec.suno.udio.ai.service.vo.ExtendRequest
import evnotec.suno.udio.ai.service.vo.MusicItem
import evnotec.suno.udio.ai.service.vo.RandomLyricsRequest
import evnotec.suno.udio.ai.ui.MusicApplication
import evnotec.suno.udio.ai.ui.theme.getColorSwatch27
import evnotec.suno.udio.ai.ui.theme.getColorSwatch48
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.AppContext
import evnotec.suno.udio.ai.utils.ImpressionTracker
import evnotec.suno.udio.ai.utils.Logger
import evnotec.suno.udio.ai.utils.sp.PrefsHelper
import org.json.JSONArray
import java.util.Random

class HomeViewModel : ViewModel() {

    /**
     * Kept in the ViewModel so the grid's scroll position outlives recomposition and configuration
     * changes of the screen that shows it.
     */
    val gridState: LazyGridState = LazyGridState()
    /**
     * Single source of create-screen state. Writers go through updateCreateState, and createState
     * hands out a read-only wrapper on each access.
     */
    private val mutableCreateState = MutableStateFlow(CreateUiState())
    val createState: StateFlow<CreateUiState>
        get() = mutableCreateState.asStateFlow()
    /**
     * Internal so OfficialAudioExceptionHandler can clear it. loadOfficialAudio replaces the whole
     * list rather than appending to it.
     */
    internal val mutableMusicItems = MutableStateFlow<List<MusicItem>>(arrayListOf())
    val musicItems: StateFlow<List<MusicItem>> = mutableMusicItems
    /**
     * One pair serves all screens: the string names the screen the flag is for, and each write
     * replaces the whole pair. Writing HOME false after CREATE true therefore leaves no record
     * that CREATE was loading.
     */
    internal val loadingState = MutableStateFlow(Pair("CREATE", false))
    val loadingStateFlow: StateFlow<Pair<String, Boolean>> = loadingState.asStateFlow()
    /**
     * The setRouteName callback given to MainUiState runs navigate, so route changes requested
     * through the state object end in updateRouteState.
     */
    private val mutableRouteState = MutableStateFlow(
        MainUiState(
            setRouteName = { routeName -> navigate(routeName) },
        )
    )
    val routeState: StateFlow<MainUiState> = mutableRouteState
    /**
     * Starts as Idle. loadUserInfo and UserInfoExceptionHandler move it between Idle, Success and
     * Error.
     */
    internal val mutableUserState =
        MutableStateFlow<UserSystemViewModel.Status>(UserSystemViewModel.Status.Idle)
    val userState: StateFlow<UserSystemViewModel.Status> = mutableUserState
    /**
     * Holds userInfo and the showLifetimeMembershipDialog flag written by loadUserInfo.
     */
    private val mutableSettingsState = MutableStateFlow(UserSystemState())
    val settingsState: StateFlow<UserSystemState>
        get() = mutableSettingsState

    val songSections = arrayListOf(
        "Verse",
        "Chorus",
        "Bridge",
        "Chorus",
        "Intro",
        "Outro",
        "Pre-Chorus",
        "Interlude",
        "Post-Chorus",
        "Breakdown",
        "Instrumental",
        "Solo",
        "Reprise",
        "Coda",
        "Pre-Verse"
    )
    /**
     * Split on commas without trimming, so entries keep their text exactly as written.
     * generateRandomTitle picks uniformly, so a word listed twice is drawn twice as often.
     */
    private val moodTags = "uplifting,groovy,smooth,aggressive,bouncy,dreamy,electronic,epic,futuristic,experimental,heartfelt,dark,chill,anthemic,syncopated,psychedelic,mellow,anthemic,romantic,atmospheric,emotional,acoustic,powerful,infectious,melodic".split(
        ","
    )

    /**
     * Same comma split as moodTags; supplies the second word of generateRandomTitle's result.
     */
    private val genreTags = "punk,afrobeat,dream pop,house,j-pop,grunge,rock,emo,opera,punk,techno,uk garage,folk,synthwave,dream pop,new wave,k-pop,grunge,house,future bass,dance,classical,gospel,country,opera,dancepop,sertanejo,future bass,bluegrass,bedroom pop,drum and bass,reggae,rap,kids music,jazz,trap,swing,raga,salsa,metal,hip hop,blues,electropop,samba,rumba,synthpop, electropop,soul,anime,new jack swing,indie,funk,reggaeton,ballad,delta blues,disco".split(
        ","
    )

    /**
     * Forty fixed prompts; randomPrompts returns a shuffled subset of them.
     */
    private val samplePrompts = arrayListOf(
        "A nostalgic rock song about missing you at our school.",
        "A soulful ballad about longing for you at the beach.",
        "A lively pop tune about our fun times at the fair.",
        "A gentle acoustic song about quiet moments in the park.",
        "A dreamy folk song about stargazing alone on the hill.",
        "A vibrant salsa track about dancing without you at a party.",
        "A reflective blues song about missing you on a train.",
        "A heartfelt country tune about our days on the farm.",
        "A mellow jazz song about evenings without you in the city.",
        "A tender R&B song about missing you at the café.",
        "A powerful rock anthem about feeling lost on the road.",
        "A soft indie song about sunsets at the beach alone.",
        "A breezy bossa nova about missing you at the festival.",
        "A gentle lo-fi track about lonely nights in our room.",
        "A playful swing song about missing you at the carnival.",
        "A soothing gospel song about your absence at church.",
        "A vibrant reggae track about sunny days at the shore.",
        "A wistful waltz about dancing alone in the garden.",
        "A lively ska tune about missing you at the concert.",
        "A heartfelt blues song about memories at the wedding.",

        "A nostalgic rock song about missing you in the library.",
        "A soulful ballad about longing for you at the seaside.",
        "A lively pop tune about our fun times at the theme park.",
        "A gentle acoustic song about quiet moments in the garden.",
        "A dreamy folk song about stargazing alone in the backyard.",
        "A vibrant salsa track about dancing without you at the club.",
        "A reflective blues song about missing you on a road trip.",
        "A heartfelt country tune about our days at the ranch.",
        "A mellow jazz song about evenings without you at the café.",
        "A tender R&B song about missing you at the bookstore.",
        "A powerful rock anthem about feeling lost in the crowd.",
        "A soft indie song about sunsets at the lake alone.",
        "A breezy bossa nova about missing you at the beach party.",
        "A gentle lo-fi track about lonely nights on the porch.",
        "A playful swing song about missing you at the fairground.",
        "A soothing gospel song about your absence on Sundays.",
        "A vibrant reggae track about sunny days at the pier.",
        "A wistful waltz about dancing alone in the ballroom.",
        "A lively ska tune about missing you at the skate park.",
        "A heartfelt blues song about memories at the graduation."

    )
    var presetTags = arrayListOf(
        "Rock", "Synth jazz", "Funk", "Dream pop",
        "Rap", "Electro Swing", "Classical", "Blues",
        "Soul", "Folk", "EDM", "Dream pop",
        "Art pop", "1985", "Ethereal", "Drone",
        "Country", "Metal", "Jazz"
    )

    /**
     * Publishes engineBeanList from the JSON array stored under key_engine_infos. It falls back to
     * the three built-in engines when nothing is stored, when parsing fails, or when the coroutine
     * throws.
     */
    fun loadEngineInfos() {
        // Built-in defaults. The fourth argument is the same length that is formatted into each
        // description, and sort gives the order S 3.5, S 3, U 32.
        val engineBeans = arrayListOf(
            EngineBean(
                1,
                "S 3.5",
                AppContext.getContext().getString(R.string.engineDescS35, 3000),
                3000,
                sort = 0
            ),
            EngineBean(
                0,
                "S 3",
                AppContext.getContext().getString(R.string.engineDescS3, 1250),
                1250,
                sort = 1
            ),
            EngineBean(
                2,
                "U 32",
                AppContext.getContext().getString(R.string.engineDescU32, 350),
                350,
                tagIconTintColor = getColorSwatch48(),
                sort = 2
            )
        )
        // The handler receives the defaults, so an exception outside the try block, such as one
        // from reading preferences, still leaves a usable list.
        val coroutineContext =
            Dispatchers.IO + EngineInfoExceptionHandler(this, engineBeans)
        viewModelScope.launch(coroutineContext) {
            val json = PrefsHelper.getString("key_engine_infos")
            // A null or empty stored value means nothing has been saved, so the defaults are
            // published and parsing is skipped.
            if (json.isNullOrEmpty()) {
                updateCreateState {
                    it.copy(engineBeanList = engineBeans)
                }
                return@launch
            }
            val beans = arrayListOf<EngineBean>()
            try {
                val jsonArray = JSONArray(json)
                val length = jsonArray.length()
                for (i in 0..<length) {
                    // Entries that are not objects, or that lack a value object, are skipped
                    // without failing the whole array.
                    val jsonObject = jsonArray.optJSONObject(i) ?: continue
                    val name = jsonObject.optString("name")
                    val value = jsonObject.optJSONObject("value") ?: continue
                    // optInt returns 0 when the key is missing or not numeric. An entry without
                    // these fields therefore becomes engine type 0 with lengths of 0 instead of
                    // being rejected.
                    val engineType = value.optInt("value")
                    val lyricsMaxLength = value.optInt("lyricsMaxLength")
                    val tagMaxLength = value.optInt("tagMaxLength")
                    // The engine type picks the description resource, tint color and sort key. For
                    // example, type 2 with lyricsMaxLength 500 gets the U 32 description formatted
                    // with 500 and sort 2. Any unknown type gets an empty description and sort 5,
                    // so it falls after the three known engines.
                    val (desc, color, sort) = when (engineType) {
                        // S 3
                        0 -> Triple(
                            AppContext.getContext().getString(
                                R.string.engineDescS3,
                                lyricsMaxLength
                            ), getColorSwatch27(), 1
                        )

                        // S 3.5
                        1 -> Triple(
                            AppContext.getContext().getString(
                                R.string.engineDescS35,
                                lyricsMaxLength
                            ), getColorSwatch27(), 0
                        )

                        // U 32
                        2 -> Triple(
                            AppContext.getContext().getString(
                                R.string.engineDescU32,
                                lyricsMaxLength
                            ), getColorSwatch48(), 2
                        )

                        else -> Triple("", getColorSwatch27(), 5)
                    }
                    // The name comes from the stored JSON, not from the fixed names used in the
                    // defaults.
                    beans.add(
                        EngineBean(
                            engineType,
                            name,
                            desc,
                            lyricsMaxLength,
                            tagMaxLength,
                            color,
                            sort
                        )
                    )
                }
                // EngineBeanComparator puts lower sort values first: stored entries of types 2, 0
                // and 1 end up ordered 1, 0, 2.
                if (beans.size > 1) {
                    beans.sortWith(EngineBeanComparator())
                }
                // If the array parsed but every entry was skipped, this publishes an empty list,
                // not the defaults.
                updateCreateState {
                    it.copy(engineBeanList = beans)
                }
            } catch (e: Exception) {
                // Any parse or formatting failure discards the partial results and publishes the
                // defaults instead.
                e.printStackTrace()
                updateCreateState {
                    it.copy(engineBeanList = engineBeans)
                }
            }
        }
    }



    /**
     * Replaces the shared loading pair; callers pass the screen name the flag belongs to.
     */
    fun setLoadingState(routeName: String, isLoading: Boolean) {
        loadingState.value = Pair(routeName, isLoading)
    }

    /**
     * MutableStateFlow.update applies the function atomically and may rerun it if another writer
     * changes the value first. Transformers passed here should therefore only compute a copy.
     */
    fun updateCreateState(update: (CreateUiState) -> CreateUiState) {
        mutableCreateState.update(update)
    }

    /**
     * Fills the create form with a random style phrase and server-generated lyrics for it. If the
     * call throws, RandomLyricsExceptionHandler clears the loading flag.
     */
    fun generateRandomLyrics() {
        val coroutineContext =
            Dispatchers.IO + RandomLyricsExceptionHandler(this)
        viewModelScope.launch(coroutineContext) {
            setLoadingState("CREATE", true)
            // This phrase also becomes the style field on success, so the style shown matches what
            // the lyrics were requested for.
            val title = generateRandomTitle()

            val response =
                ApiClient.createApiService().randomLyrics(RandomLyricsRequest(title))
            // Cleared before the result is checked, so the flag goes off after both a successful
            // and a failed response.
            setLoadingState("CREATE", false)
            // A null or unsuccessful response leaves the form unchanged. In a successful one, each
            // missing field becomes an empty string.
            if (response?.isSucceed() == true) {
                val data = response.data
                updateCreateState {
                    it.copy(
                        style = title,
                        sunoLyrics = data?.text ?: "",
                        udioLyrics = data?.udioLyrics ?: "",
                        title = data?.title ?: ""
                    )
                }
            }
        }
    }

    /**
     * Seeds a new Random from the clock on every call, and take returns fewer items than count
     * when the list is shorter. A count of 50 yields all 40 prompts in shuffled order, and a
     * negative count makes take throw.
     */
    fun randomPrompts(count: Int = 5): ArrayList<String> {
        return samplePrompts.shuffled(Random(System.currentTimeMillis())).take(count).toArrayList()
    }

    /**
     * Logs an analytics event, then sends a create request built from the given snapshot of the
     * form. On success it posts event_create_music_succeed; on failure it shows a toast.
     */
    fun submitCreateRequest(
        createUiState: CreateUiState,
    ) {
        // The analytics bundle is built and logged on the caller's thread before the coroutine
        // starts, so it is recorded even when the request later fails.
        val bundle = Bundle()
        bundle.putString("tag", createUiState.style)
        bundle.putString(
            "createMode", if (createUiState.isCustomMode) "expert" else "simple"
        )
        bundle.putString("createType", "normal")
        // Unknown engine types are logged as an empty string.
        bundle.putString(
            "engineType",
            when (createUiState.engineType) {
                0 ->
                    "suno3"

                1 ->
                    "suno3.5"

                2 -> {
                    "udio32"
                }

                else -> {
                    ""
                }
            }
        )
        bundle.putString(
            "instrumental", if (createUiState.isInstrumental) "Enable" else "Disable"
        )
        AnalyticsLogger.logEvent("request_creation", bundle)
        val coroutineContext =
            Dispatchers.IO + CreateExceptionHandler(this)
        // Runs on IO with CreateExceptionHandler, which turns the CREATE flag off if anything
        // below throws.
        viewModelScope.launch(coroutineContext) {
            setLoadingState("CREATE", true)
            val createRequest =
                if (createUiState.isCustomMode) {
                    // Engine type 2 reads udioLyrics and every other type reads sunoLyrics, so
                    // switching engines changes which text is sent.
                    val lyrics = when (createUiState.engineType) {
                        2 -> {
                            createUiState.udioLyrics
                        }

                        else -> {
                            createUiState.sunoLyrics
                        }
                    }
                    // 0: instrumental, 1: with lyrics, 2: lyrics left empty
                    val customMode = if (createUiState.isInstrumental) {
                        0
                    } else {
                        if (lyrics.isEmpty()) {
                            2
                        } else {
                            1
                        }
                    }
                    // When instrumental is on, includeLyrics is sent empty even if lyrics were
                    // typed. For example, engine 2 with empty udioLyrics and instrumental off
                    // sends customMode 2 with empty lyrics.
                    CreateRequest(
                        includeLyrics = if (createUiState.isInstrumental) "" else lyrics,
                        tag = createUiState.style,
                        engineType = createUiState.engineType,
                        title = createUiState.title,
                        customMode = customMode
                    )
                } else {
                    // Simple mode only distinguishes instrumental from not; it has no empty-lyrics
                    // case.
                    val customMode =
                        if (createUiState.isSimpleInstrumental) 0 else 1
                    CreateRequest(
                        1,
                        tag = createUiState.simpleDesc.ifEmpty {
                            AppContext.getContext().getString(R.string.defaultSimplePrompt)
                        },
                        customMode = customMode
                    )
                }
            val response = ApiClient.createApiService().create(createRequest)
            // Turned off before branching, so both outcomes end with the flag cleared.
            setLoadingState("CREATE", false)
            if (response?.isSucceed() == true) {
                EventBus.getInstance().post(
                    String::class.java,
                    "event_create_music_succeed",
                    "event_create_music_succeed"
                )
            } else {
                // A null response has no code and takes the generic createFailed message; only
                // code 210 selects createCode210Tip.
                val messageResId = if (response?.code == 210) {
                    R.string.createCode210Tip
                } else {
                    R.string.createFailed
                }
                withContext(Dispatchers.Main) {
                    showToastResource(AppContext.getContext(), messageResId)
                }
            }
        }
    }

    /**
     * Sends an extend request for an existing track. On success it switches to the history tab and
     * posts event_refresh_history; otherwise it shows createFailed.
     */
    fun submitExtendRequest(
        tags: String? = null,
        prompt: String? = null,
        title: String? = null,
        musicType: Int = 0,
        engineType: Int,
        sourceType: Int,
        continueAt: Long = 0,
    ) {
        // Values are concatenated as given, so null arguments appear as the text null.
        Logger.logDebug(
            "tags: " + tags +
                    "  prompt: " + prompt +
                    "  title: " + title +
                    "  musicType: " + musicType +
                    " engineType: " + engineType
        )
        // Unlike submitCreateRequest, this bundle carries no createMode or instrumental keys, and
        // a null tags value is stored as null.
        val bundle = Bundle()
        bundle.putString("tag", tags)
        bundle.putString("createType", "extend")
        bundle.putString(
            "engineType",
            when (engineType) {
                0 ->
                    "suno3"

                1 ->
                    "suno3.5"

                2 -> {
                    "udio32"
                }

                else -> {
                    ""
                }
            }
        )
        AnalyticsLogger.logEvent("request_creation", bundle)

        val coroutineContext =
            Dispatchers.IO + ExtendExceptionHandler(this)
        // ExtendExceptionHandler clears the CREATE flag if the request throws.
        viewModelScope.launch(coroutineContext) {
            setLoadingState("CREATE", true)
            // Arguments are positional, so their order must match ExtendRequest's constructor,
            // with prompt before tags.
            val extendRequest = ExtendRequest(
                prompt,
                tags,
                title,
                musicType,
                engineType,
                sourceType,
                continueAt
            )
            val response = ApiClient.createApiService().extend(extendRequest)
            setLoadingState("CREATE", false)
            if (response?.isSucceed() == true) {
                // Called from the IO coroutine. Assigning a MutableStateFlow value is allowed from
                // any thread, so route observers still receive the change.
                navigate(MainTab.HISTORY)
                EventBus.getInstance().post(
                    String::class.java,
                    "event_refresh_history",
                    "event_refresh_history"
                )
            } else {
                // If no context is available, the failure is dropped without a toast. The coroutine
                // runs on IO, so the toast is posted from Main.
                withContext(Dispatchers.Main) {
                    AppContext.getContext()?.let {
                        showToastString(
                            it,
                            it.getString(R.string.createFailed)
                        )
                    }
                }
            }
        }
    }

    /**
     * Joins one random mood and one random genre with a space; for example, dreamy and house give
     * "dreamy house". random() would throw on an empty list, but both fixed lists have entries.
     */
    fun generateRandomTitle(): String {
        val moodTagsElement = moodTags.random()
        val genreTagsElement = genreTags.random()
        return "$moodTagsElement $genreTagsElement"
    }

    /**
     * Plain read-then-assign: if another thread updates the value between the read and the write,
     * that update is overwritten.
     */
    fun updateRouteState(update: (MainUiState) -> MainUiState) {
        mutableRouteState.value = update(mutableRouteState.value)
    }

    /**
     * Same read-then-assign pattern as updateRouteState.
     */
    fun updateSettingsState(update: (UserSystemState) -> UserSystemState) {
        mutableSettingsState.value = update(mutableSettingsState.value)
    }

    /**
     * Only routeName changes; the setRouteName callback and all other fields are kept.
     */
    fun navigate(routeName: MainTab) {
        updateRouteState { it.copy(routeName = routeName) }
    }

    /**
     * Loads the logged-in user's profile into settings state and reports the outcome through
     * userState as Idle, Success or Error.
     */
    fun loadUserInfo() {
        // Reset before launching, so observers see Idle while the request is in flight instead of
        // an earlier Success or Error.
        mutableUserState.value = UserSystemViewModel.Status.Idle
        val coroutineContext =
            Dispatchers.IO + UserInfoExceptionHandler(this)
        viewModelScope.launch(coroutineContext) {
            // Logged-out users stay Idle, and no request is made.
            if (!UserHelper.isLoggedIn()) {
                mutableUserState.value = UserSystemViewModel.Status.Idle
                return@launch
            }
            val response = ApiClient.createApiService().getUserInfo()
            if (response?.isSucceed() == true) {
                // Saved into UserHelper before the settings update, so the dialog condition below
                // is computed after the stored info has changed.
                UserHelper.saveUserInfo(response.data)
                // The dialog flag is true only when MusicApplication.isEnabled() holds,
                // UserHelper.isForever() is false, and ImpressionTracker.shouldShowToday() holds.
                // Otherwise any earlier true value is replaced with false.
                updateSettingsState {
                    it.copy(
                        userInfo = response.data,
                        showLifetimeMembershipDialog = MusicApplication.isEnabled() && !UserHelper.isForever() && ImpressionTracker.shouldShowToday(),
                        lifetimeGoodType = 55
                    )
                }
                // Set after the settings update, so an observer reacting to Success reads the new
                // userInfo.
                mutableUserState.value =
                    UserSystemViewModel.Status.Success("Success")
            } else {
                // Both a null and an unsuccessful response end here; a thrown exception goes to
                // UserInfoExceptionHandler instead.
                mutableUserState.value = UserSystemViewModel.Status.Error("Login Error")
            }
        }
    }

    /**
     * Loads the official track list into musicItems, setting the HOME loading flag around the
     * call. OfficialAudioExceptionHandler empties the list and clears the flag if the call throws.
     */
    fun loadOfficialAudio() {
        val coroutineContext =
            Dispatchers.IO + OfficialAudioExceptionHandler(this)
        viewModelScope.launch(coroutineContext) {
            loadingState.value = Pair("HOME", true)
            val response = ApiClient.createApiService().getOfficialAudio()
            loadingState.value = Pair("HOME", false)
            // Only a successful response with at least one item replaces the list; the !! relies
            // on this check having found data non-null.
            if (response?.isSucceed() == true && response.data.isNullOrEmpty().not()) {
                mutableMusicItems.value = response.data!!
            } else {
                // A failure or an empty result clears the items from any earlier load rather than
                // keeping them.
                mutableMusicItems.value = arrayListOf()
            }
            // Logged after the state update; a null response logs as the text null.
            Logger.logDebug(response.toString())
        }
    }

    /**
     * Fetches random tracks into the create state's randomInspirations, setting the HOME loading
     * flag around the call.
     */
    fun loadRandomMusic() {
        val coroutineContext =
            Dispatchers.IO + RandomMusicExceptionHandler(this)
        viewModelScope.launch(coroutineContext) {
            loadingState.value = Pair("HOME", true)
            val response = ApiClient.createApiService().getRandomMusic()
            loadingState.value = Pair("HOME", false)
            // Same rule as loadOfficialAudio: only a non-empty successful result is kept, and
            // anything else empties the list.
            if (response?.isSucceed() == true && response.data.isNullOrEmpty().not()) {
                updateCreateState {
                    it.copy(randomInspirations = response.data!!)
                }
            } else {
                updateCreateState {
                    it.copy(randomInspirations = arrayListOf())
                }
            }
            Logger.logDebug(response.toString())
        }
    }
}
