/*
 * Tracks the signed-in user: an auth token and a JSON copy of the user bean are kept in
 * preferences, and the bean is also cached in memory alongside the Firebase session. Every getter
 * reads through loadUserInfo, which parses the stored JSON only while nothing is cached, then
 * returns the cached bean. When no user is loaded, getters fall back to zero, false or empty
 * values. logout and clearAll wipe the stored values, and account deletion suspends on a Firebase
 * UI task until AuthTaskCallback resumes it.
 */
package evnotec.suno.udio.ai.manager

import com.firebase.ui.auth.AuthUI
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import evnotec.suno.udio.ai.service.vo.UserInfoBean
import evnotec.suno.udio.ai.utils.AppContext
import evnotec.suno.udio.ai.utils.JsonUtils
import evnotec.suno.udio.ai.utils.sp.PrefsHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object UserHelper {
  // region CLASS_UTIL_PROP
  private const val TAG = "UserHelper"
  private const val USER_DATA_KEY = "suno_user_data_key"
  private const val TOKEN_KEY = "token_key"
  // endregion

  private var userInfo: UserInfoBean? = null

  // region METHOD_BUSINESS
  /**
   * 用户已登录时，等待 Firebase UI 任务完成，返回任务是否成功
   */
  suspend fun deleteFirebaseAccount(): Boolean {
    // With no signed-in Firebase user, returns false without calling Firebase UI.
    FirebaseAuth.getInstance().currentUser?.let {
        return awaitAuthUiDelete()
    }
    return false
  }

  private suspend fun awaitAuthUiDelete(): Boolean {
    // Suspends until the delete task completes. A failed task resumes with false rather than
    // throwing.
    return suspendCoroutine { continuation ->
      AuthUI.getInstance().delete(AppContext.getContext()).addOnCompleteListener(AuthTaskCallback(continuation))
    }
  }

  /**
   * 保存token
   */
  fun saveToken(token: String?) {
    // A null token is stored as an empty string, which isLoggedIn treats as logged out.
    PrefsHelper.putString(TOKEN_KEY, token ?: "")
  }

  /**
   * 获取token
   */
  fun getToken(): String {
    return PrefsHelper.getString(TOKEN_KEY) ?: ""
  }

  /**
   * 是否登陆
   */
  fun isLoggedIn(): Boolean {
    // Login state depends only on the stored token, not on the Firebase session.
    return getToken().length > 0
  }

  /**
   * 获取uid
   */
  fun getUid(): String? {
    return FirebaseAuth.getInstance().currentUser?.uid
  }

  /**
   * 退出登录
   */
  fun logout() {
    // Clearing the in-memory bean makes the next loadUserInfo read preferences again.
    userInfo = null
    PrefsHelper.putString(TOKEN_KEY, "")
    PrefsHelper.putString(USER_DATA_KEY, "")
    FirebaseAuth.getInstance().signOut()
  }

  /**
   * 保存用户信息
   * @param newUserInfo [UserInfoBean]
   */
  fun saveUserInfo(newUserInfo: UserInfoBean?) {
    // Updates memory, preferences and the analytics user id together so all three stay in step.
    userInfo = newUserInfo
    // For a null bean this is null, which clears the analytics user id.
    val userId = newUserInfo?.getUserid()?.toString()
    PrefsHelper.putString(USER_DATA_KEY, JsonUtils.toJson(newUserInfo ?: ""))
    FirebaseAnalytics.getInstance(AppContext.getContext()).setUserId(userId)
  }

  /**
   * 加载用户信息
   */
  fun loadUserInfo(): UserInfoBean? {
    // Parses only when nothing is cached. A failed parse leaves the cache null, so the next call
    // tries again.
    if (userInfo == null) {
      val userStr = PrefsHelper.getString(USER_DATA_KEY)
      return try {
        userInfo = JsonUtils.fromJson(userStr, UserInfoBean::class.java)
        userInfo
      } catch (e:Exception) {
        userInfo = null
        userInfo
      }
    } else {
      return userInfo
    }
  }

  /**
   * 获取用户id
   */
  fun getUserId(): String {
    // The numeric id is returned as text, or as an empty string when no user is loaded.
    return loadUserInfo()?.getUserid()?.toString() ?: ""
  }
  /**
   * 获取过期时间
   */
  fun getExpireTime(): Long {
    return loadUserInfo()?.getExpireTime() ?: 0
  }
  /**
   * 获取点数
   */
  fun getPoint(): Int {
    return loadUserInfo()?.getPoint() ?: 0
  }
  /**
   * 获取模板点数
   */
  fun getTemplatePoint(): Int {
    return loadUserInfo()?.getTemplatePoint() ?: 0
  }
  /**
   * 获取分离点数
   */
  fun getSeparatePoint(): Int {
    return loadUserInfo()?.getSeparatePoint() ?: 0
  }
  /**
   * 是否永久
   */
  fun isForever(): Boolean {
    return loadUserInfo()?.isForever() ?: false
  }

  /**
   * 是否是无限制点数
   */
  fun isInfinitePoint(): Boolean {
    return loadUserInfo()?.isInfinitePoint() ?: false
  }

  /**
   * 是否是vip
   */
  fun isVip(): Boolean {
    return loadUserInfo()?.isVip() ?: false
  }

  /**
   * 获取点数拼接的String
   */
  fun getPointString(): String {
    return loadUserInfo()?.getPoint()?.toString() ?: "0"
  }

  /**
   * Also clears the analytics user id through saveUserInfo. Unlike logout, it leaves the Firebase
   * session signed in.
   */
  fun clearAll() {
    saveToken(null)
    saveUserInfo(null)
  }
  // endregion

  // region EXTENSION

  class AuthTaskCallback<TResult>(
    private val continuation: Continuation<Boolean>
  ) : OnCompleteListener<TResult> {

    override fun onComplete(task: Task<TResult>) {
      // A task that is canceled or fails resumes with false. Each task completes once, so the
      // continuation resumes once.
      if (task.isSuccessful) {
        continuation.resume(true)
      } else {
        continuation.resume(false)
      }
    }
  }
  // endregion EXTENSION

}
