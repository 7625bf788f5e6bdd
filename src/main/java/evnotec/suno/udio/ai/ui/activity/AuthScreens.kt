/*
 * Builds the email sign-in flow in Compose: login, sign-up, password reset, and a shared
 * verification page for registration or reset. Every screen reads the UserSystemState passed down
 * and writes changes back through viewModel.updateUiState. Moving between pages is only a change
 * to pageNameState, which AuthRouter turns into the matching screen. AuthRouter also shows the
 * loading dialog and reacts to the view model's status flow with toasts, finishing the activity on
 * success. Field errors and button enabling are decided locally from the regex and length rules
 * before any view model call is made.
 */
package evnotec.suno.udio.ai.ui.activity

import evnotec.suno.udio.ai.R
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.blankj.utilcode.util.ToastUtils
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.AuthScreen
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemState
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

val emailRegex = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$")
// 验证页面
@Composable
fun VerificationScreen(
    isRegistration: Boolean,
    userSystemState: UserSystemState,
    viewModel: UserSystemViewModel,
    modifier: Modifier
) {

    // 根据注册或重置密码
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once when this page enters composition, not on each
        // recomposition, so one event is logged per visit; isRegistration picks which event name
        // is sent.
        AnalyticsLogger.logEvent(
            if (isRegistration) "registration_verification_page" else "reset_verification_page"
        )
    }

    // The modifier comes from AuthRouter and carries the full width and side and top padding
    // shared by every auth page.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题
        TitleText(
            stringResource(
                if (isRegistration) R.string.sign_up_verify_title
                else R.string.reset_password
            )
        )
        // 说明
        Text(
            text = stringResource(
                if (isRegistration) R.string.sign_up_verify_hint
                else R.string.reset_password_verify_hint
            ),
            modifier = Modifier.padding(top = 33.dp),
            fontSize = 14.sp,
            color = AppColors.colorSwatch40
        )
        // 邮箱地址
        Text(
            text = userSystemState.emailValue,
            modifier = Modifier.padding(vertical = 16.dp),
            fontSize = 18.sp,
            color = AppColors.colorSwatch27,
            fontWeight = FontWeight.Bold
        )
        // emailValue shown above is the same state value typed on the sign-up or reset page,
        // because all pages share one UserSystemState.
        Text(
            text = stringResource(R.string.verify_email_tip),
            fontSize = 14.sp,
            color = AppColors.colorSwatch45
        )
        // 重新发送行
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.resend),
                fontSize = 14.sp,
                color = AppColors.colorSwatch27,
                modifier = Modifier.clickable {
                    // Resend sends the mail for the current flow to the address held in state; the
                    // flag is the only thing that decides between the two view model calls.
                    if (isRegistration) {
                        viewModel.sendVerificationEmail(userSystemState.emailValue)
                    } else {
                        viewModel.sendPasswordResetEmail(userSystemState.emailValue)
                    }
                }
            )
            Spacer(modifier = Modifier.width(4.dp))
            // 说明
            Text(
                text = stringResource(R.string.resend_tip),
                fontSize = 14.sp,
                color = AppColors.colorSwatch45
            )
        }
        AuthButton(
            buttonName = stringResource(
                if (isRegistration) R.string.sign_up_verify_confirm
                else R.string.back_to_login
            ),
            enabled = true,
            onClick = {
                if (isRegistration) {
                    // The registration confirm does not change the page here; any move away from
                    // this page must come back through the view model's state or status.
                    viewModel.reloadUser()
                } else {
                    // Going back to login only swaps pageNameState, so emailValue and the other
                    // fields stay filled in.
                    viewModel.updateUiState {
                        it.copy(pageNameState = AuthScreen.LoginIn)
                    }
                }
            }
        )
    }
}

@Composable
private fun EmailField(
    userSystemState: UserSystemState,
    viewModel: UserSystemViewModel
) {
    val email = userSystemState.emailValue
    val isValid = email.isEmpty() || email.matches(emailRegex)
    Text(
        text = stringResource(R.string.email),
        modifier = Modifier.padding(top = 33.dp),
        fontSize = 14.sp,
        color = AppColors.colorSwatch40
    )
    OutlinedTextField(
        value = email,
        onValueChange = { newEmail -> viewModel.updateUiState {
            // Editing the address also clears isNoAccount, so the "account not found" line on the
            // reset page goes away as soon as the user types.
            it.copy(emailValue = newEmail, isNoAccount = false)
        } },
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .background(
                color = AppColors.colorSwatch7,
                shape = RoundedCornerShape(9.dp)
            ),
        textStyle = TextStyle(
            fontSize = 12.sp,
            color = AppColors.colorSwatch40
        ),
        placeholder = {
            Text(
                text = stringResource(R.string.email),
                fontSize = 12.sp
            )
        },
        isError = !isValid,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        shape = RoundedCornerShape(9.dp),
        colors = OutlinedTextFieldDefaults.colors(
            cursorColor = AppColors.colorSwatch40,
            errorCursorColor = AppColors.colorSwatch40,
            focusedBorderColor = AppColors.colorSwatch7,
            unfocusedBorderColor = AppColors.colorSwatch7,
            errorBorderColor = AppColors.colorSwatch16
        )
    )

    // The message appears under exactly the same condition that turns the field border to the
    // error colour.
    if (!isValid) {
        Text(
            text = stringResource(R.string.email_invalid),
            modifier = Modifier.padding(top = 8.dp),
            color = AppColors.colorSwatch16,
            fontSize = 12.sp
        )
    }
}
// 登录口屏幕
@Composable
fun LoginScreen(
    userSystemState: UserSystemState,
    viewModel: UserSystemViewModel,
    modifier: Modifier
) {
    // Logged once per entry into composition, keyed on Unit.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logEvent("mail_login_page")
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题
        TitleText(stringResource(R.string.login))
        EmailField(userSystemState, viewModel)
        PasswordField(userSystemState, viewModel)
        // 登录错误提示
        if (userSystemState.isLoginError) {
            // Nothing in these screens resets isLoginError; typing in either field only updates
            // the email, isNoAccount or the password, so the message stays until the state is
            // changed elsewhere.
            Text(
                text = stringResource(R.string.login_error),
                modifier = Modifier.padding(top = 8.dp),
                color = AppColors.colorSwatch16,
                fontSize = 12.sp
            )
        }
        // 登录按钮
        val isValid = userSystemState.emailValue.matches(emailRegex) &&
                userSystemState.passwordValue.length >= 6
        AuthButton(buttonName = stringResource(R.string.login), enabled = isValid, onClick = {
            viewModel.signInWithEmail(userSystemState.emailValue, userSystemState.passwordValue)
        })
        // Both links live in one full-width Box: forgot password sits at the top start, and
        // sign-up is aligned to the bottom end, so they share one band at opposite sides.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // 忘记密码
            Text(
                text = stringResource(R.string.forgot_password),
                modifier = Modifier
                    .wrapContentHeight()
                    .padding(vertical = 8.dp)
                    .clickable {
                        // Navigation is a state change; AuthRouter recomposes and shows the reset
                        // page.
                        viewModel.updateUiState {
                            it.copy(pageNameState = AuthScreen.ResetPassword)
                        }
                    },
                fontSize = 12.sp,
                color = AppColors.colorSwatch27
            )
            // 注册
            Text(
                text = stringResource(R.string.sign_up),
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(vertical = 8.dp)
                    .clickable {
                        viewModel.updateUiState {
                            it.copy(pageNameState = AuthScreen.SignUp)
                        }
                    },
                fontSize = 12.sp,
                color = AppColors.colorSwatch27
            )
        }
    }
}

/**
 * The preview builds its own UserSystemViewModel through the default argument instead of going
 * through ViewModelProvider.
 */
@Preview
@Composable
fun AuthScreenPreview(viewModel: UserSystemViewModel = UserSystemViewModel()) {
    // Collecting uiState here makes the preview recompose on every updateUiState, the same way the
    // activity's caller does.
    val userSystemState by viewModel.uiState.collectAsStateWithLifecycle()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        AuthRouter(userSystemState, viewModel)
    }
}

/** The auth pages of UserSystemActivity, with the activity's own view model. */
@Composable
fun ComponentActivity.pageBodyContent(userSystemState: UserSystemState) =
    AuthRouter(userSystemState, ViewModelProvider(this)[UserSystemViewModel::class.java])

/**
 * Chooses the page from pageNameState and layers on the loading dialog and the one-shot status
 * handling shared by all pages.
 */
@Composable
private fun AuthRouter(userSystemState: UserSystemState, viewModel: UserSystemViewModel) {
    // The loading flag is a separate flow from uiState, so the dialog can show or hide without any
    // change to the form state.
    val isLoading by viewModel.loading.collectAsStateWithLifecycle()
    val modifier = Modifier
        .fillMaxWidth()
        .padding(start = 24.dp, top = 32.dp, end = 24.dp)
    // Each page value maps to one screen; the two verify values share VerificationScreen and
    // differ only in the isRegistration flag.
    when (userSystemState.pageNameState) {
        AuthScreen.LoginIn -> {
            LoginScreen(userSystemState, viewModel, modifier)
        }

        AuthScreen.SignUp -> {
            SignUpScreen(userSystemState, viewModel, modifier)
        }

        AuthScreen.ResetPassword -> {
            ResetPasswordScreen(userSystemState, viewModel, modifier)
        }

        AuthScreen.SignUpVerify -> {
            VerificationScreen(
                true,
                userSystemState,
                viewModel, modifier
            )
        }

        AuthScreen.ResetPasswordVerify -> {
            VerificationScreen(
                false,
                userSystemState,
                viewModel, modifier
            )
        }
    }
    // showDialog is called on every composition with the current flag and comes after the page, so
    // it is drawn over whichever page is showing.
    showDialog(isLoading)
    val context = LocalContext.current
    val status by viewModel.status.collectAsStateWithLifecycle()

    // The status is handled once each time it changes. Success closes the hosting screen
    // only when the context is a ComponentActivity; otherwise only the toast is shown.
    LaunchedEffect(status) {
    // The effect is keyed on status, so this block restarts only when a value not equal to the
    // previous one arrives; recompositions with the same status do not repeat the toast or the
    // finish.
    when (val currentStatus = status) {
        is UserSystemViewModel.Status.Success -> {
            // 成功后关闭当前页面
            if (context is ComponentActivity) {
                // finish only asks the activity to close, and it is still a usable context for the
                // toast below. When the context is not a ComponentActivity, only the toast is
                // shown.
                context.finish()
            }
            ToastUtils.showShort(context.getString(R.string.auth_success))
        }

        is UserSystemViewModel.Status.Error -> {
            val errorMessage = currentStatus.error
            // An empty error string falls back to the generic message; for example Error("") shows
            // auth_failed, while a non-empty error text is shown as given.
            ToastUtils.showShort(errorMessage.ifEmpty { context.getString(R.string.auth_failed) })
        }

        else -> {
            // 其他状态不做处理
        }
    }
    }
}

@Composable
fun SignUpScreen(
    userSystemState: UserSystemState,
    viewModel: UserSystemViewModel,
    modifier: Modifier
) {
    // Logged once per entry into composition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logEvent("sign_up_page")
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 注册
        TitleText(stringResource(R.string.sign_up))
        EmailField(userSystemState, viewModel)
        PasswordField(userSystemState, viewModel)
        // 跳转到登录
        Row(
            modifier = Modifier
                .padding(top = 8.dp)
                .clickable {
                    // The whole row is clickable, so tapping either the prompt or the link text
                    // returns to login.
                    viewModel.updateUiState { it.copy(pageNameState = AuthScreen.LoginIn) }
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.login_prompt),
                fontSize = 12.sp,
                color = AppColors.colorSwatch42
            )
            // Two leading spaces separate the link from the prompt inside the row instead of a
            // Spacer.
            Text(
                text = "  " + stringResource(R.string.login_link),
                fontSize = 12.sp,
                color = AppColors.colorSwatch27,
            )
        }
        // 注册按钮
        val isValid = userSystemState.emailValue.matches(emailRegex) &&
                userSystemState.passwordValue.length >= 6
        // Same rule as login: the email must match the regex and the password must be at least 6
        // characters before signUpWithEmail can be called.
        AuthButton(buttonName = stringResource(R.string.sign_up), enabled = isValid, onClick = {
            viewModel.signUpWithEmail(userSystemState.emailValue, userSystemState.passwordValue)
        })
    }
}

@Composable
private fun TitleText(title: String) {
    // Shared white bold heading used at the top of every auth page.
    Text(
        text = title,
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun PasswordField(
    userSystemState: UserSystemState,
    viewModel: UserSystemViewModel
) {
    val password = userSystemState.passwordValue
    // Empty counts as valid so an untouched field is not red; for example "abc" is an error
    // because 3 < 6, while "abcdef" passes.
    val passwordValid = password.isEmpty() || password.length >= 6
    Text(
        text = stringResource(R.string.password),
        modifier = Modifier.padding(top = 16.dp),
        fontSize = 14.sp,
        color = AppColors.colorSwatch40,
    )
    OutlinedTextField(
        value = password,
        onValueChange = { newPassword -> viewModel.updateUiState {
            // Only the password is replaced; unlike the email field, this leaves isNoAccount as it
            // is.
            it.copy(passwordValue = newPassword)
        } },
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .background(
                color = AppColors.colorSwatch7,
                shape = RoundedCornerShape(9.dp)
            ),
        textStyle = TextStyle(
            fontSize = 12.sp,
            color = AppColors.colorSwatch40
        ),
        placeholder = {
            Text(
                text = stringResource(R.string.password),
                fontSize = 12.sp
            )
        },
        trailingIcon = {
            Image(
                painter = painterResource(
                    if (userSystemState.isPasswordVisible) R.drawable.ic_password_visible
                    else R.drawable.ic_password_hidden
                ),
                contentDescription = null,
                modifier = Modifier
                    .clickable {
                        // The toggle flips the value read from the state given to the update
                        // lambda, not the captured userSystemState, so it acts on the latest
                        // visibility.
                        viewModel.updateUiState {
                            it.copy(isPasswordVisible = !it.isPasswordVisible)
                        }
                    }
                    .padding(6.dp)
            )
        },
        isError = !passwordValid,
        visualTransformation = if (userSystemState.isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        shape = RoundedCornerShape(9.dp),
        colors = OutlinedTextFieldDefaults.colors(
            cursorColor = AppColors.colorSwatch40,
            errorCursorColor = AppColors.colorSwatch40,
            focusedBorderColor = AppColors.colorSwatch7,
            unfocusedBorderColor = AppColors.colorSwatch7,
            errorBorderColor = AppColors.colorSwatch16
        )
    )

    // Shown under the same condition that sets isError on the field.
    if (!passwordValid) {
        Text(
            text = stringResource(R.string.password_too_short),
            modifier = Modifier.padding(top = 8.dp),
            color = AppColors.colorSwatch16,
            fontSize = 12.sp,
        )
    }
}

@Composable
fun ResetPasswordScreen(
    userSystemState: UserSystemState,
    viewModel: UserSystemViewModel,
    modifier: Modifier
) {
    LaunchedEffect(Unit) {
        AnalyticsLogger.logEvent("reset_password_page")
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 重置密码
        TitleText(stringResource(R.string.reset_password))
        EmailField(userSystemState, viewModel)
        // isNoAccount is set outside these screens and cleared by EmailField when the address is
        // edited.
        if (userSystemState.isNoAccount)
            // 该帐号不存在
            Text(
                text = stringResource(R.string.account_not_found),
                modifier = Modifier.padding(top = 8.dp),
                color = AppColors.colorSwatch16,
                fontSize = 12.sp
            )
        // 重置按钮
        val isValid = userSystemState.emailValue.matches(emailRegex)
        // Only the email matters here, with the same regex check as login; the button leads to
        // checkEmailRegistered rather than sending the reset mail directly.
        AuthButton(buttonName = stringResource(R.string.reset_password), enabled = isValid, onClick = {
            viewModel.checkEmailRegistered(userSystemState.emailValue)
        })
        // 返回登录
        Text(
            text = stringResource(R.string.back_to_login),
            modifier = Modifier
                .wrapContentHeight()
                .padding(vertical = 8.dp)
                .clickable {
                    // Returning to login keeps the typed email in state.
                    viewModel.updateUiState { it.copy(
                        pageNameState = AuthScreen.LoginIn) }
                },
            fontSize = 12.sp,
            color = AppColors.colorSwatch27,
        )
    }
}

@Composable
private fun AuthButton(
    buttonName: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // The 48dp top padding inside the button's own modifier gives each page its gap above the
    // button, so callers add no Spacer.
    ElevatedButton(
        onClick = onClick, modifier = Modifier
            .padding(top = 48.dp)
            .fillMaxWidth()
            .height(52.dp),
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.elevatedButtonColors(
            containerColor = AppColors.colorSwatch27,
            disabledContainerColor = AppColors.colorSwatch11
        )
    ) {
        // The label sets its colour explicitly, which overrides the button's content colours, so
        // the enabled and disabled text colours must be switched by hand here.
        Text(
            text = buttonName, color = if (enabled) {
                AppColors.colorSwatch29
            } else {
                AppColors.colorSwatch40
            },
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
