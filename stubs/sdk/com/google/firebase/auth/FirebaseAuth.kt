// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), which is not served here.
// E-mail accounts live in memory: sign-up, sign-in with a password check, verification and
// password-reset mails (kept in sentMails; applyActionCode / confirmPasswordReset use their codes
// as the mail's link would), delete, sign-out. Google sign-in answers as an unavailable service.
// Results are completed com.google.android.gms.tasks.Task objects.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    /** A mail the stand-in "sent": action is VERIFY_EMAIL or PASSWORD_RESET. */
    class Mail(val email: String, val action: String, val code: String)

    private class Account(val uid: String, val email: String, var password: String) {
        var verified = false
    }

    private val accounts = LinkedHashMap<String, Account>()
    private val codes = HashMap<String, Mail>()
    private val mails = ArrayList<Mail>()

    /**
     * The real SDK keeps the signed-in user on disk across app restarts; here it lives only in
     * this object and starts as null.
     */
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    val sentMails: List<Mail>
        get() = synchronized(this) { ArrayList(mails) }

    @Synchronized
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        checkNotEmpty(email, password)
        val key = email.trim().lowercase()
        return when {
            !EMAIL.matches(email.trim()) -> failure(INVALID_EMAIL)
            password.length < 6 -> failure(WEAK_PASSWORD)
            accounts.containsKey(key) -> failure(EMAIL_IN_USE)
            else -> {
                val account = Account(newUid(), email.trim(), password)
                accounts[key] = account
                signIn(account)
            }
        }
    }

    @Synchronized
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        checkNotEmpty(email, password)
        if (!EMAIL.matches(email.trim())) return failure(INVALID_EMAIL)
        val account = accounts[email.trim().lowercase()]
        if (account == null || account.password != password) return failure(INVALID_CREDENTIAL)
        return signIn(account)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> =
        failure(FirebaseAuthException("ERROR_INTERNAL_ERROR", "An internal error has occurred. [ ${credential.provider} sign-in is not available ]"))

    @Synchronized
    fun sendPasswordResetEmail(email: String): Task<Void> {
        checkNotEmpty(email)
        if (!EMAIL.matches(email.trim())) return failure(INVALID_EMAIL)
        // As with e-mail enumeration protection, an unknown address also reports success.
        accounts[email.trim().lowercase()]?.let { send(it, "PASSWORD_RESET") }
        return Tasks.forResult(null)
    }

    @Synchronized
    fun applyActionCode(code: String): Task<Void> {
        val mail = codes[code]?.takeIf { it.action == "VERIFY_EMAIL" } ?: return failure(INVALID_CODE)
        val account = accounts[mail.email.lowercase()] ?: return failure(USER_NOT_FOUND)
        codes.remove(code)
        account.verified = true
        return Tasks.forResult(null)
    }

    @Synchronized
    fun confirmPasswordReset(code: String, newPassword: String): Task<Void> {
        val mail = codes[code]?.takeIf { it.action == "PASSWORD_RESET" } ?: return failure(INVALID_CODE)
        val account = accounts[mail.email.lowercase()] ?: return failure(USER_NOT_FOUND)
        if (newPassword.length < 6) return failure(WEAK_PASSWORD)
        codes.remove(code)
        account.password = newPassword
        return Tasks.forResult(null)
    }

    fun signOut() {
        currentUser = null
    }

    @Synchronized
    internal fun reload(user: FirebaseUser): Task<Void> {
        val account = accountOf(user)
        if (account == null) {
            if (currentUser === user) currentUser = null
            return failure(USER_NOT_FOUND)
        }
        user.refresh(account.verified)
        return Tasks.forResult(null)
    }

    @Synchronized
    internal fun sendEmailVerification(user: FirebaseUser): Task<Void> {
        val account = accountOf(user) ?: return failure(USER_NOT_FOUND)
        send(account, "VERIFY_EMAIL")
        return Tasks.forResult(null)
    }

    @Synchronized
    internal fun delete(user: FirebaseUser): Task<Void> {
        val account = accountOf(user) ?: return failure(USER_NOT_FOUND)
        accounts.remove(account.email.lowercase())
        if (currentUser?.uid == user.uid) currentUser = null
        return Tasks.forResult(null)
    }

    private fun accountOf(user: FirebaseUser) = accounts.values.firstOrNull { it.uid == user.uid }

    private fun signIn(account: Account): Task<AuthResult> {
        currentUser = FirebaseUser(this, account.uid, account.email, account.verified)
        return Tasks.forResult(object : AuthResult {})
    }

    private fun send(account: Account, action: String) {
        val mail = Mail(account.email, action, UUID.randomUUID().toString())
        mails.add(mail)
        codes[mail.code] = mail
    }

    private fun checkNotEmpty(vararg values: String) {
        require(values.all { it.isNotEmpty() }) { "Given String is empty or null" }
    }

    private fun newUid(): String {
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return (1..28).map { chars.random() }.joinToString("")
    }

    /**
     * The real SDK fails these cases with subclasses such as
     * FirebaseAuthInvalidCredentialsException, FirebaseAuthWeakPasswordException,
     * FirebaseAuthUserCollisionException and FirebaseAuthInvalidUserException. This stub throws a
     * plain FirebaseAuthException that carries only the error code, so code that checks the
     * exception type behaves differently here.
     */
    companion object {
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        private val INVALID_EMAIL get() = FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
        private val WEAK_PASSWORD get() = FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]")
        private val EMAIL_IN_USE get() = FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        private val INVALID_CREDENTIAL get() = FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is incorrect, malformed or has expired.")
        private val INVALID_CODE get() = FirebaseAuthException("ERROR_INVALID_ACTION_CODE", "The action code is invalid.")
        private val USER_NOT_FOUND get() = FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")

        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        private fun <T> failure(e: Exception): Task<T> = Tasks.forException(e)
    }
}
