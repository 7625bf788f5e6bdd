/*
 * Drives the account screens: email sign-in and sign-up through Firebase Auth, exchange of the
 * Firebase uid for a backend token, verification polling, password reset, profile edits, account
 * deletion and a few server checks such as subscription and region. Firebase completion listeners
 * call private handlers, and the successful ones end in loginWithUid. That method encrypts the uid
 * and email, posts them to the login API, fetches the user info and publishes the outcome through
 * status, uiState and EventBus events. Loading, status, message, notice and uiState are StateFlows
 * that many of these flows write, while actionResult is a LiveData written only by redeemCode.
 * Verification polling keeps running only while the page state is SignUpVerify, and the polling
 * job is cancelled when the view model is cleared.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import evnotec.suno.udio.ai.R
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.ext.showToastResource
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.ApiClient
import evnotec.suno.udio.ai.service.vo.LoginRequest
import evnotec.suno.udio.ai.service.vo.RedeemCodeRequest
import evnotec.suno.udio.ai.utils.AdvertisingIdHelper
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.AppContext
import evnotec.suno.udio.ai.utils.FacebookEventTracker
import evnotec.suno.udio.ai.utils.RsaUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class UserSystemViewModel : ViewModel() {

    companion object {
        const val TAG = "UserSystemViewModel"
    }

    /**
     * One sealed type is reused by status, message and notice. Error's code defaults to 0, and no
     * call in this class passes another value.
     */
    sealed class Status {
        data object Idle : Status()

        data class Error(
            val error: String,
            val code: Int = 0
        ) : Status()

        data class Success(val message: String) : Status()
    }

    /**
     * Written with postValue from IO coroutines in redeemCode: true only when the redeem API
     * reports success, false on a failed response or any exception.
     */
    val _actionResult = MutableLiveData<Boolean>()
    val actionResult: LiveData<Boolean> get() = _actionResult

    /**
     * Carries login, sign-in and sign-up outcomes, plus whatever updateStatus sets.
     */
    private val _status = MutableStateFlow<Status>(Status.Idle)
    val status: StateFlow<Status> = _status

    /**
     * Written only by deleteAccount, so account-deletion results stay apart from login errors in
     * status.
     */
    private val _message = MutableStateFlow<Status>(Status.Idle)
    val message: StateFlow<Status> = _message

    private var _loading = MutableStateFlow<Boolean>(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * Holds the polling coroutine from waitForVerification so that a new wait,
     * deleteUnverifiedAccount or onCleared can cancel it.
     */
    private var verificationJob: Job? = null
    /**
     * Millisecond timestamps of the last verification and reset sends. A starting value of 0 lets
     * the first send through, because the current time minus 0 is far above 30000.
     */
    private var _lastEmailSendTime: Long = 0
    private var _lastResetSendTime: Long = 0

    /**
     * Written only by logout.
     */
    private val _notice = MutableStateFlow<Status>(Status.Idle)
    val notice: StateFlow<Status> = _notice

    private val _uiState = MutableStateFlow(UserSystemState())
    val uiState: StateFlow<UserSystemState>
        get() = _uiState

    /**
     * Only sets showUnSubscribeDialog to true. A false, failed or null response leaves the flag as
     * it was, and exceptions are only printed.
     */
    fun checkSubscription() {
        viewModelScope.launch(
            Dispatchers.IO +
                    CoroutineExceptionHandler { _, throwable ->
                        throwable.printStackTrace()
                    }
        ) {
            val apiService = ApiClient.instance.createApiService()
            val response = apiService.isSubscribe()
            if (response?.isSucceed() == true && response.data == true) {
                updateUiState { it.copy(showUnSubscribeDialog = true) }
            }
        }

    }

    /**
     * Only result == -1 proceeds, and every caller in this class passes -1. For example, result 0
     * sets an Error status, clears loading and makes no network call.
     */
    fun loginWithUid(result: Int, email: String?, uid: String) {
        // 1. 请求结果校验
        if (result != -1) {
            _status.value = Status.Error("Login error result  not ok")
            _loading.value = false
            return
        }

        // Any exception in encryption, advertising-id lookup or the API calls lands here: it sets
        // an Error with the throwable's message, clears loading and calls UserHelper.clearAll.
        viewModelScope.launch(
            Dispatchers.IO +
                    CoroutineExceptionHandler { _, throwable ->
                        throwable.printStackTrace()
                        _status.value = Status.Error("login error:${throwable.message}")
                        _loading.value = false
                        UserHelper.clearAll()
                    }
        ) {
            // The uid and email are encrypted with RsaUtils and the embedded key string before
            // being sent. The email parameter is nullable and is passed through as is.
            val encryptedUid = RsaUtils.encrypt(
                uid,
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvIeUMmE0U+oKBWVI9RRnIAA5wuGJj3g5mn48wjkwVEeadLsW9cDkDYHpBzJTcuO9Bzp107tohd061rFPh7IzlJ5wWxRynKLw2JcFGoDsgVtBT8mP8aAfq9pfs0mR+H6zqfBnjCO1+XYFTPkdapWvyefo4CdZ2/ZiPtaBhL8aC3gPJkEerMacB5JI1a213f8aeajAuuVx+LXELv7w9LT+aQSmZBYb36qFcwkR27txpYEMBJFWPdY0V/qBFi98TWT9CZP5IWUjEA9Bx/ha6P7IUc/muF8PDbjVzt30KN+1pX37vYFNkwxLd5cXlJOpqs5o2xUNu3xzZ/DztunNGZ3Y0QIDAQAB"
            )
            val encryptedEmail = RsaUtils.encrypt(
                email,
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvIeUMmE0U+oKBWVI9RRnIAA5wuGJj3g5mn48wjkwVEeadLsW9cDkDYHpBzJTcuO9Bzp107tohd061rFPh7IzlJ5wWxRynKLw2JcFGoDsgVtBT8mP8aAfq9pfs0mR+H6zqfBnjCO1+XYFTPkdapWvyefo4CdZ2/ZiPtaBhL8aC3gPJkEerMacB5JI1a213f8aeajAuuVx+LXELv7w9LT+aQSmZBYb36qFcwkR27txpYEMBJFWPdY0V/qBFi98TWT9CZP5IWUjEA9Bx/ha6P7IUc/muF8PDbjVzt30KN+1pX37vYFNkwxLd5cXlJOpqs5o2xUNu3xzZ/DztunNGZ3Y0QIDAQAB"
            )
            // Loading turns on only after both encryptions finish. If they fail, the handler above
            // clears it.
            _loading.value = true

            val advertisingId =
                AdvertisingIdHelper.fetchAdvertisingId(AppContext.getContext())

            val request = LoginRequest(encryptedUid, encryptedEmail, advertisingId)
            val apiService = ApiClient.instance.createApiService()
            val response = apiService.login(request)

            // A null response or null data skips this block and falls through to the failure steps
            // at the end.
            response?.data?.let { data ->
                UserHelper.saveToken(data.token)
                //关闭注册页面的面板
                EventBus.bus().post(
                    String::class.java,
                    "event_dismiss_sign_up",
                    "event_dismiss_sign_up"
                )

                FacebookEventTracker.logEvent("LoginSuccessful")
                AnalyticsLogger.logSimpleEvent("login_successful")


                // User info is requested only after the returned token has been saved. Loading is
                // cleared as soon as this call returns, whatever its result.
                val userInfoRes = apiService.getUserInfo()
                _loading.value = false
                userInfoRes?.let { userInfoResponse ->
                    if (userInfoResponse.isSucceed()) {
                        UserHelper.saveUserInfo(userInfoResponse.data)
                        updateUiState { it.copy(userInfo = userInfoResponse.data) }
                        _status.value = Status.Success("Login Success")
                        EventBus.bus().post(
                            Boolean::class.java,
                            "event_get_user_info_result", true
                        )
                        // Leaving here means the failure steps below run only when the response or
                        // its data was null, or when the user-info call returned null or did not
                        // succeed. In that last case the token saved above is then passed to
                        // UserHelper.clearAll.
                        return@launch
                    }
                }
            }
            //token没了，用户信息也没了
            _loading.value = false
            // This failure path always ends with userInfo null, a false event_get_user_info_result
            // event and an Error status.
            UserHelper.clearAll()
            updateUiState { it.copy(userInfo = null) }
            EventBus.bus()
                .post(Boolean::class.java, "event_get_user_info_result", false)
            _status.value = Status.Error("login error interface error")
        }
    }

    fun signInWithEmail(email: String, password: String) {
        // Resetting to Idle first makes a repeated Error with the same message emit again.
        // StateFlow drops a value equal to the current one, and Error is a data class.
        _status.value = Status.Idle
        _loading.value = true

        Firebase.auth
            .signInWithEmailAndPassword(email, password)
            .addOnCompleteListener { task ->
                onEmailSignInComplete(email, task)
            }
    }

    private fun onEmailSignInComplete(email: String, task: Task<AuthResult>) {
        // The user is read from Firebase.auth rather than task.result. Both a successful task and
        // a non-null user are needed before the backend login.
        val user = Firebase.auth.currentUser
        if (task.isSuccessful && user != null) {
            loginWithUid(-1, email, user.uid)
        } else {
            _loading.value = false
            // Only ERROR_INVALID_CREDENTIAL gets localized text, and other Firebase codes show the
            // exception message or an empty string. A non-Firebase exception uses
            // message.toString(), which yields "null" when the message or exception is null.
            val msg = if (task.exception is FirebaseAuthException) {
                val error = (task.exception as FirebaseAuthException).errorCode
                when (error) {
                    "ERROR_INVALID_CREDENTIAL" -> AppContext.getContext()
                        .getString(R.string.invalid_credential_tip)

                    else -> task.exception?.message.orEmpty()
                }
            } else task.exception?.message.toString()

            _status.value = Status.Error(msg)
        }
    }


    /**
     * This launch has no exception handler. Loading is set around UserHelper.logout, then userInfo
     * is cleared, notice reports success and event_logged_out is posted.
     */
    fun logout() {
        viewModelScope.launch(Dispatchers.IO) {
            _loading.value = true
            UserHelper.logout()
            updateUiState { it.copy(userInfo = null) }
            _notice.value = Status.Success("Logout SUCCESS")
            EventBus.bus().post(String::class.java, "event_logged_out", "event_logged_out")
            _loading.value = false
        }

    }

    /**
     * isMain decides whether a European result also raises the dialog flag. For example, continent
     * "Europe" with isMain false sets isEurope true and leaves isShowEuropeDialog unchanged. A
     * non-European or failed response clears both flags, while an exception clears only isEurope.
     */
    fun checkRegion(isMain: Boolean = false) {
        viewModelScope.launch(
            Dispatchers.IO +
                    CoroutineExceptionHandler { _, throwable ->
                        throwable.printStackTrace()
                        updateUiState { it.copy(isEurope = false) }
                    }
        ) {
            val apiService = ApiClient.instance.createApiService()
            val response = apiService.ipInformation()

            if (response?.isSucceed() == true && "Europe" == response.data?.continent) {
                if (isMain) {
                    updateUiState { it.copy(isEurope = true, isShowEuropeDialog = true) }
                } else {
                    updateUiState { it.copy(isEurope = true) }
                }

            } else {
                updateUiState { it.copy(isEurope = false, isShowEuropeDialog = false) }
            }

        }
    }

    /**
     * The code comes from uiState.redeemCode, so the UI must store it there first. The dialog
     * closes only on success.
     */
    fun redeemCode() {
        viewModelScope.launch(
            Dispatchers.IO +
                    CoroutineExceptionHandler { _, throwable ->
                        _actionResult.postValue(false)
                    }
        ) {
            val request = RedeemCodeRequest(_uiState.value.redeemCode)
            val apiService = ApiClient.instance.createApiService()
            val response = apiService.redeemCode(request)
            if (response?.isSucceed() == true) {
                updateUiState { it.copy(isShowRedeemCodeDialog = false) }
                _actionResult.postValue(true)
            } else {
                _actionResult.postValue(false)
            }
        }

    }

    fun reloadUser() {
        // With no signed-in Firebase user, the method returns without touching loading.
        val user = Firebase.auth.currentUser ?: return
        _loading.value = true

        user.reload().addOnCompleteListener { task ->
            onUserReloaded(user, task)

        }
    }

    private fun onUserReloaded(
        user: FirebaseUser,
        task: Task<Void>
    ) {
        // Both a successful reload and a verified email are needed. The email is then
        // force-unwrapped, so a verified user without an email would throw here.
        if (task.isSuccessful && user.isEmailVerified) {

            val email = user.email!!
            loginWithUid(-1, email, user.uid)
        } else {
            _loading.value = false
            showToast(
                AppContext.getContext(),
                AppContext.getContext().getString(R.string.email_not_verified_tip)
            )
        }
    }


    /**
     * Unlike signInWithEmail, this does not reset status to Idle first. Loading stays on through
     * sendVerificationEmail on success.
     */
    fun signUpWithEmail(email: String, password: String) {
        _loading.value = true
        Firebase.auth
            .createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener { task ->
                onEmailSignUpComplete(email, task)


            }
    }

    private fun onEmailSignUpComplete(
        email: String,
        task: Task<AuthResult>
    ) {
        // sendVerificationEmail takes over the loading flag, clearing it either in its callback or
        // on its early returns.
        if (task.isSuccessful) {
            sendVerificationEmail(email)
        } else {
            _loading.value = false
            val msg = if (task.exception is FirebaseAuthException) {
                val error = (task.exception as FirebaseAuthException).errorCode
                // Only ERROR_EMAIL_ALREADY_IN_USE is mapped to localized text. The other branches
                // follow the same pattern as onEmailSignInComplete.
                when (error) {
                    "ERROR_EMAIL_ALREADY_IN_USE" -> AppContext.getContext()
                        .getString(R.string.email_already_in_use_tip)

                    else -> task.exception?.message.orEmpty()
                }
            } else task.exception?.message.toString()

            _status.value = Status.Error(msg)
        }
    }

    fun sendVerificationEmail(email: String) {
        // This is a 30-second throttle, and 30 is the format argument of the wait message.
        // Example: with a last send at t and a call at t+12000, the difference is 12000, below
        // 30000, so the user gets a toast, loading is cleared and nothing is sent.
        if (System.currentTimeMillis() - _lastEmailSendTime < 30_000) {
            showToast(
                AppContext.getContext(),
                AppContext.getContext().getString(R.string.send_email_wait_tip, 30)
            )
            _loading.value = false
            return
        }
        // The timestamp is set before the send, so a failed send still blocks a retry for 30
        // seconds.
        _lastEmailSendTime = System.currentTimeMillis()
        _loading.value = true
        val user = Firebase.auth.currentUser
        // With no current user, the elvis branch only clears loading, and no email or message
        // follows.
        user?.sendEmailVerification()
            ?.addOnCompleteListener { task ->
                onVerificationEmailSent(email, task)
            } ?: run {
            _loading.value = false
        }

    }

    /**
     * Handle result of verification email send
     */
    private fun onVerificationEmailSent(
        email: String,
        task: Task<Void>
    ) {
        _loading.value = false
        if (task.isSuccessful) {
            // The page moves and polling starts only from SignUp. A resend made while already on
            // SignUpVerify just shows the toast. A failed send only clears loading, without
            // showing any message.
            if (uiState.value.pageNameState == AuthScreen.SignUp) {
                updateUiState { current ->
                    current.copy(pageNameState = AuthScreen.SignUpVerify)
                }
                waitForVerification(email)
            }

            showToast(
                AppContext.getContext(),
                AppContext.getContext().getString(R.string.email_sent_tip)
            )
        }
    }

    /**
     * This throttle works like the one in sendVerificationEmail but has its own timestamp, so a
     * reset email and a verification email do not block each other.
     */
    fun sendPasswordResetEmail(email: String) {
        if (System.currentTimeMillis() - _lastResetSendTime < 30_000) {
            showToast(
                AppContext.getContext(),
                AppContext.getContext().getString(R.string.send_email_wait_tip, 30)
            )
            _loading.value = false
            return
        }
        _lastResetSendTime = System.currentTimeMillis()
        _loading.value = true
        Firebase.auth.sendPasswordResetEmail(email)
            .addOnCompleteListener { task ->
                onResetEmailSent(task)
            }
    }

    /**
     * Handle result of password reset email send
     */
    private fun onResetEmailSent(task: Task<Void>) {
        _loading.value = false
        if (task.isSuccessful) {
            // Only the ResetPassword page moves to ResetPasswordVerify. A successful call from any
            // other page just shows the toast.
            if (uiState.value.pageNameState == AuthScreen.ResetPassword) {
                updateUiState { current ->
                    current.copy(pageNameState = AuthScreen.ResetPasswordVerify)
                }

            }
            showToast(
                AppContext.getContext(),
                AppContext.getContext().getString(R.string.email_sent_tip)
            )
        }
    }

    /**
     * Lets the UI set both flags at once. Without a status argument, the status goes back to Idle.
     */
    fun updateStatus(isLoading: Boolean, status: Status = Status.Idle) {
        _loading.value = isLoading
        _status.value = status
    }

    ///////////////////////////////////////
    // -- Waiting Verification Logic
    ///////////////////////////////////////
    fun waitForVerification(email: String) {
        // Cancelling first keeps at most one polling loop running.
        cancelVerificationJob()
        verificationJob = viewModelScope.launch(
            Dispatchers.IO +
                    CoroutineExceptionHandler { _, throwable ->
                        throwable.printStackTrace()

                        _loading.value = false
                    }
        ) {
            // The loop ends when the page leaves SignUpVerify, when no Firebase user remains, or
            // when the email is verified. Otherwise it checks every 5 seconds, so a link clicked
            // 12 seconds in is seen on the pass at about 15 seconds.
            while (true) {
                if (uiState.value.pageNameState != AuthScreen.SignUpVerify) break
                // Reload is awaited so that isEmailVerified reflects the server, not the cached
                // user. A failed reload is tried again on the next pass.
                Firebase.auth.currentUser?.reload()?.let { runCatching { Tasks.await(it) } }
                val user = Firebase.auth.currentUser ?: break
                if (user.isEmailVerified) {
                    //emailVerified 注册成功.
                    AnalyticsLogger.logSimpleEvent("registration_successful")
                    // loginWithUid starts its own coroutine, so this loop breaks immediately and
                    // does not wait for the login result.
                    loginWithUid(-1, email, user.uid)
                    break
                }
                delay(5000)
            }

        }
    }

    fun cancelVerificationJob() {
        // Only an active job is cancelled. The reference is kept and gets replaced on the next
        // waitForVerification call.
        verificationJob?.takeIf { it.isActive }?.cancel()
    }

    override fun onCleared() {
        super.onCleared()
        cancelVerificationJob()
    }

    fun showSignUpDialog() {
        updateUiState { current -> current.copy(isShowSignUpDialog = true) }
    }

    fun deleteUnverifiedAccount() {
        val user = Firebase.auth.currentUser
        // Only an unverified account is deleted. Polling stops first so the loop cannot log in the
        // user being removed, and the result of the delete task is not observed.
        if (user != null && !user.isEmailVerified) {
            cancelVerificationJob()
            user.delete()
        }
    }

    fun deleteAccount() {
        // Resetting to Idle lets a repeated identical Error emit again.
        _message.value = Status.Idle
        viewModelScope.launch(
            Dispatchers.IO +
                    CoroutineExceptionHandler { _, throwable ->
                        throwable.printStackTrace()
                        _message.value = Status.Error(throwable.message.toString())

                        _loading.value = false
                    }
        ) {
            _loading.value = true
            // If the Firebase account cannot be deleted, the delete request is never sent.
            val accountDeleted = UserHelper.deleteFirebaseAccount()
            if (!accountDeleted) {
                _loading.value = false
                _message.value = Status.Error("NetWork Error")
                return@launch
            }
            // The backend delete runs only after deleteFirebaseAccount returns true. A failed
            // backend response gives the same "NetWork Error" as a failed Firebase deletion.
            val apiService = ApiClient.instance.createApiService()
            val response = apiService.deleteUser()

            if (response?.isSucceed() == true) {
                UserHelper.logout()
                updateUiState { it.copy(userInfo = null) }
                _message.value = Status.Success("SUCCESS")
                EventBus.bus().post(String::class.java, "event_logged_out", "event_logged_out")

                _loading.value = false

            } else {
                _loading.value = false

                _message.value = Status.Error("NetWork Error")
            }
        }

    }

    fun updateProfile(
        nickName: String? = null,
        avatarPath: String? = null,
    ) {
        // With both values null or empty, nothing is sent. Example: nickName "" with a valid
        // avatar path sends only the headImage part.
        if (nickName.isNullOrEmpty() && avatarPath.isNullOrEmpty()) {
            return
        }
        viewModelScope.launch(
            Dispatchers.IO +
                    CoroutineExceptionHandler { _, throwable ->
                        throwable.printStackTrace()
                        updateUiState { it.copy(isLoading = false) }
                    }
        ) {
            updateUiState { it.copy(isLoading = true) }
            val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

            nickName?.takeIf { it.isNotEmpty() }?.let { name ->
                multipartBuilder.addFormDataPart("nickName", name)
            }

            // A missing file is skipped without error, so the request can go out without an avatar
            // part.
            avatarPath?.takeIf { it.isNotEmpty() }?.let { path ->
                val avatarFile = File(path)
                if (avatarFile.exists()) {
                    val fileBody = avatarFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
                    multipartBuilder.addFormDataPart("headImage", avatarFile.name, fileBody)
                }
            }

            // 构建请求体
            val requestBody = multipartBuilder.build()
            val apiService = ApiClient.instance.createApiService()
            val response = apiService.updateUserInfo(requestBody)
            // Analytics events are logged for each field the caller passed, whichever parts were
            // actually added to the request.
            if (response?.isSucceed() != true) {
                if (!avatarPath.isNullOrEmpty()) {
                    AnalyticsLogger.logSimpleEvent("avatar_edit_failed")
                }
                if (!nickName.isNullOrEmpty()) {
                    AnalyticsLogger.logSimpleEvent("username_edit_failed")
                }
            } else {
                if (!avatarPath.isNullOrEmpty()) {
                    AnalyticsLogger.logSimpleEvent("avatar_edit_successful")
                    // Toasts are switched to the main thread because this coroutine runs on IO.
                    withContext(Dispatchers.Main) {
                        showToastResource(
                            AppContext.getContext(),
                            R.string.avatar_update_success
                        )
                    }
                }
                if (!nickName.isNullOrEmpty()) {
                    AnalyticsLogger.logSimpleEvent("username_edit_successful")
                    withContext(Dispatchers.Main) {
                        showToastResource(
                            AppContext.getContext(),
                            R.string.nickname_update_success
                        )
                    }
                }
                EventBus.bus().post(
                    String::class.java,
                    "event_refresh_user",
                    "event_refresh_user"
                )
            }
            // This isLoading field lives in uiState and is separate from the loading flow used by
            // the login screens.
            updateUiState { it.copy(isLoading = false) }
        }

    }

    fun updateUiState(update: (UserSystemState) -> UserSystemState) {
        // MutableStateFlow.update retries on concurrent changes, so the lambda must have no side
        // effects because it may run more than once.
        _uiState.update(update)
    }

    fun hideSignUpDialog() {
        updateUiState { current -> current.copy(isShowSignUpDialog = false) }
    }


    fun checkEmailRegistered(email: String) {
        // The exception handler only clears loading and shows no message.
        viewModelScope.launch(
            Dispatchers.IO +
                    CoroutineExceptionHandler { _, throwable ->
                        _loading.value = false
                    }
        ) {
            _loading.value = true
            // Only the encrypted email is sent, and the uid slot of LoginRequest is null.
            val encryptedEmail = RsaUtils.encrypt(
                email,
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvIeUMmE0U+oKBWVI9RRnIAA5wuGJj3g5mn48wjkwVEeadLsW9cDkDYHpBzJTcuO9Bzp107tohd061rFPh7IzlJ5wWxRynKLw2JcFGoDsgVtBT8mP8aAfq9pfs0mR+H6zqfBnjCO1+XYFTPkdapWvyefo4CdZ2/ZiPtaBhL8aC3gPJkEerMacB5JI1a213f8aeajAuuVx+LXELv7w9LT+aQSmZBYb36qFcwkR27txpYEMBJFWPdY0V/qBFi98TWT9CZP5IWUjEA9Bx/ha6P7IUc/muF8PDbjVzt30KN+1pX37vYFNkwxLd5cXlJOpqs5o2xUNu3xzZ/DztunNGZ3Y0QIDAQAB"
            )
            val apiService = ApiClient.instance.createApiService()
            val response = apiService.queryEmailRegistered(LoginRequest(null, encryptedEmail))

            // Only a successful response with data == true counts as registered. False, a failure
            // or a null response all set isNoAccount.
            if (response?.isSucceed() == true && response.data == true) {
                // Loading stays on and is cleared by sendPasswordResetEmail or its callback.
                withContext(Dispatchers.Main) { sendPasswordResetEmail(email) }
            } else {
                _loading.value = false
                updateUiState { it.copy(isNoAccount = true) }
            }
        }
    }

    fun dismissFloatView() {
        // Posts the dismiss event only and does not change any state in this view model.
        EventBus.bus().post(
            String::class.java,
            "event_dismiss_float_view",
            "event_dismiss_float_view"
        )
    }

    fun loadUserInfo() {
        // Exceptions are only printed, so a thrown network error leaves userInfo as it was.
        viewModelScope.launch(
            Dispatchers.IO +
                    CoroutineExceptionHandler { _, throwable ->
                        throwable.printStackTrace()
                    }
        ) {
            // When logged out, both the cached and displayed user info are cleared and no request
            // is made.
            if (!UserHelper.isLoggedIn()) {
                updateUiState { it.copy(userInfo = null) }
                UserHelper.saveUserInfo(null)
                return@launch
            }
            // 调用API获取用户信息
            val apiService = ApiClient.instance.createApiService()
            val response = apiService.getUserInfo()
            // Any unsuccessful or null response clears the stored and displayed user info rather
            // than keeping the old value.
            if (response?.isSucceed() == true) {
                UserHelper.saveUserInfo(response.data)
                updateUiState { it.copy(userInfo = response.data) }

            } else {
                UserHelper.saveUserInfo(null)
                updateUiState { it.copy(userInfo = null) }
            }

        }

    }

}
