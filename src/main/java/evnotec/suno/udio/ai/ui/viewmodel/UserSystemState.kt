package evnotec.suno.udio.ai.ui.viewmodel

import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.vo.UserInfoBean

/**
 * 用户系统相关的UI状态
 */
data class UserSystemState(
    val isSecondSettingsPage: Boolean = false,
    val isEurope: Boolean = false,
    val isShowEuropeDialog: Boolean = false,
    val isShowSignUpDialog: Boolean = false,
    val showLifetimeMembershipDialog: Boolean = false,
    val lifetimeGoodType: Int = 55,
    val redeemCode: String = "",
    val isShowRedeemCodeDialog: Boolean = false,
    val showUnSubscribeDialog: Boolean = false,
    val pageNameState: AuthScreen = AuthScreen.LoginIn,
    val emailValue: String = "",
    val passwordValue: String = "",
    val isPasswordVisible: Boolean = false,
    val isLoginError: Boolean = false,
    val isNoAccount: Boolean = false,
    val isLoading: Boolean = false,
    val registerResult: Boolean = false,
    val showEditNameDialog: Boolean = false,
    val userInfo: UserInfoBean? = UserHelper.loadUserInfo() // 用户信息
)
