package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.CreateUiState
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel

object CreateScreenActions {
    @Composable
    fun createBar(createUiState: CreateUiState, homeViewModel: HomeViewModel, userViewModel: UserSystemViewModel) {
        val context = LocalContext.current
        Row(
            modifier = Modifier.padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Box(
                modifier = Modifier
                    .padding(vertical = 11.dp)
            ) {
                // 透明文字占位，撑开两个按钮所需的宽度
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Both labels use the 8dp side and 9dp vertical padding of the non-white
                    // button, so the Box is exactly wide enough for the two buttons side by side.
                    Text(stringResource(R.string.startModeLabel), modifier = Modifier.padding(horizontal = 8.dp, vertical = 9.dp), color = Color.Transparent, fontSize = 12.sp)
                    Text(stringResource(R.string.endModeLabel), modifier = Modifier.padding(horizontal = 8.dp, vertical = 9.dp), color = Color.Transparent, fontSize = 12.sp)
                }
                // 左侧模式按钮
                val leftShape = if (createUiState.isCustomMode) {
                    // The white button keeps square corners on its inner edge, and the neighbour
                    // drawn over it hides them. The other button keeps all four corners rounded.
                    RoundedCornerShape(topStart = 7.dp, bottomStart = 7.dp)
                } else {
                    RoundedCornerShape(7.dp)
                }
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .clip(leftShape)
                        .clickable { resetCreateState(homeViewModel) }
                ) {
                    Text(
                        stringResource(R.string.startModeLabel),
                        modifier = if (createUiState.isCustomMode) {
                            // Vertical padding is 6dp against 9dp, so the white button is 6dp
                            // shorter and stays centred by the CenterStart alignment.
                            Modifier
                                .background(AppColors.getColorSwatch47())
                                .padding(start = 8.dp, top = 6.dp, end = 11.dp, bottom = 6.dp)
                        } else {
                            Modifier
                                .background(AppColors.getColorSwatch27())
                                .padding(horizontal = 8.dp, vertical = 9.dp)
                        },
                        color = if (createUiState.isCustomMode) Color.White else AppColors.getColorSwatch29(),
                        fontSize = 12.sp
                    )
                }
                // 右侧模式按钮
                val rightShape = if (createUiState.isCustomMode) {
                    RoundedCornerShape(7.dp)
                } else {
                    RoundedCornerShape(topEnd = 7.dp, bottomEnd = 7.dp)
                }
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .clip(rightShape)
                        .zIndex(if (createUiState.isCustomMode) 1f else -1f)
                        .clickable { updateHomeState(homeViewModel) }
                ) {
                    Text(
                        stringResource(R.string.endModeLabel),
                        modifier = if (createUiState.isCustomMode) {
                            Modifier
                                .background(AppColors.getColorSwatch27())
                                .padding(horizontal = 8.dp, vertical = 9.dp)
                        } else {
                            Modifier
                                .background(AppColors.getColorSwatch47())
                                .padding(start = 11.dp, top = 6.dp, end = 8.dp, bottom = 6.dp)
                        },
                        color = if (createUiState.isCustomMode) AppColors.getColorSwatch29() else Color.White,
                        fontSize = 12.sp
                    )
                }
            }
            // The weighted spacer pushes the icon and the points section to the end of the row.
            Spacer(modifier = Modifier.weight(1f))
            Image(
                painter = painterResource(id = R.mipmap.headerActionIcon),
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .padding(4.dp)
                    .clickable { openTelegram(context) }
            )
            Spacer(modifier = Modifier.width(12.dp))
            UserPointsSection(userViewModel, "create_page")
        }
    }

    /**
     * Only isCustomMode is cleared; every other field of the copy stays as it was.
     */
    fun clearCreateState(it: CreateUiState) = it.copy(
        isCustomMode = false
    )

    // 点击左侧按钮时将模式标志置为 false
    fun resetCreateState(homeViewModel: HomeViewModel) {
        homeViewModel.updateCreateState {
            clearCreateState(it)
        }
    }

    fun updateLyrics(
        homeViewModel: HomeViewModel,
        createUiState: CreateUiState,
        lyrics: String,
    ) {
        homeViewModel.updateCreateState {
            applyLyrics(createUiState, lyrics, it)
        }
    }

    /**
     * Only the text is kept; the selection and composition of the field value are not stored.
     */
    fun withTextValue(
        it: TextFieldValue,
        it2: CreateUiState,
    ) = it2.copy(
        prompt = it.text
    )

}
