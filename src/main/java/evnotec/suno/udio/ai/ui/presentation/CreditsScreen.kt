/*
 * Builds the credits purchase screen in Jetpack Compose from the state held by MemberViewModel. On
 * first composition it asks the model to load in-app goods, then redraws whenever uiState changes.
 * Each good is drawn by CreditItem, and a tap there reports the item's position back through
 * selectGood. The confirm button reads the current list at tap time and hands the first selected
 * GoodBean to the caller. The loading flag and failure message in the same state drive a progress
 * dialog and an error dialog.
 */
package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ext.openUri
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.ActionDialog
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel

/**
 * Stateless apart from scroll position: all data comes from model.uiState, and navigation and
 * purchase are left to the three callbacks, whose defaults do nothing.
 */
@Composable
fun CreditsScreen(
    model: MemberViewModel = viewModel(),
    onBack: () -> Unit = {},
    onConfirm: (GoodBean) -> Unit = { },
    onHistoryClick: () -> Unit = {},
) {
    // Keyed on Unit, so the load runs once when the screen enters composition and is not repeated
    // on recomposition; it is cancelled if the screen leaves first.
    LaunchedEffect(Unit) {
        val list = arrayListOf(
            "evnotec.40credits",
            "evnotec.300credits",
            "evnotec.1000credits",
            "evnotec.18000credits"
        )
        model.loadGoods(shopType = MemberViewModel.SHOP_TYPE_INAPP)
    }
    val scrollState = rememberScrollState()
    // Collection pauses while the lifecycle is below STARTED, so a background screen does not
    // recompose on state updates.
    val uiState by model.uiState.collectAsStateWithLifecycle()

    val context = LocalContext.current
    val isLoading = uiState.isLoading
    // Called on every recomposition with the current flag, so the dialog follows uiState.isLoading
    // without separate show or hide calls.
    showDialog(isLoading)
    // The error dialog stays shown as long as failedMsg is non-null in uiState; its confirm button
    // passes null to showError.
    uiState.failedMsg?.let {
        ActionDialog(message = it, primaryLabel = stringResource(R.string.confirm), onPrimaryClick = { model.showError(null) })
    }
    Scaffold(
        containerColor = Color.Black,
    ) { padding ->

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // Fixed 56 dp top bar: back button aligned to the start, history button to the end,
            // both vertically centred.
            Box(modifier = Modifier
                .height(56.dp)
                .fillMaxWidth()
                .padding(horizontal = 14.dp)
                ) {

                IconButton(
                    onClick = { onBack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .size(32.dp),
                ) {
                    Image(painter = painterResource(id = R.drawable.ic_back), contentDescription = null)
                }

                // height(30.dp) comes before height(IntrinsicSize.Min), and the outer size
                // modifier constrains the inner one, so the button stays 30 dp tall.
                TextButton(
                    onClick = { onHistoryClick() },
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .height(30.dp)
                        .border(1.dp, SolidColor(Color.White), shape = RoundedCornerShape(9.dp))
                        .background(AppColors.colorSwatch12, shape = RoundedCornerShape(9.dp))
                        .height(IntrinsicSize.Min),
                    contentPadding = PaddingValues(horizontal = 8.dp)
                ) {
                    Text(stringResource(R.string.creditsHistoryTitle), color = Color.White, fontSize = 12.sp)
                }

            }

            Text(
                stringResource(R.string.credits_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            // weight(1f) gives the list only the height left after the title, confirm button and
            // footer, so those stay on screen and only the list scrolls.
            Column(modifier = Modifier
                .weight(1f)
                .padding(14.dp)
                .verticalScroll(scrollState)) {
                // A spacer goes before every item except the first, so three goods get two 12 dp
                // gaps and no leading gap.
                uiState.goodList.forEachIndexed { index, item ->
                    if (index != 0) {
                        Spacer(Modifier.height(12.dp))
                    }
                    // The index is passed so a tap can be matched to its position in goodList.
                    CreditItem(model, index, item)
                }
            }

            // Reads model.uiState.value when tapped instead of the uiState captured at
            // composition, so the most recent selection is used. find returns the first item with
            // selected set; if none is selected, the tap does nothing.
            TextButton(
                onClick = {
                    val selectedBean = model.uiState.value.goodList.find { it.selected }
                    selectedBean?.let {
                        onConfirm(it)
                    }
                },
                modifier = Modifier
                    .padding(start = 24.dp, top = 25.dp, end = 24.dp)
                    .height(48.dp)
                    .fillMaxWidth()
                    .background(SolidColor(AppColors.colorSwatch27), shape = RoundedCornerShape(12.dp))
            ) {
                Text(stringResource(R.string.confirm), color = AppColors.colorSwatch29, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }


            // wrapContentWidth together with CenterHorizontally centres the two links and the
            // separator as one group under the button.
            Row(
                modifier = Modifier
                    .padding(
                        top =  8.dp,
                        bottom =  6.dp
                    )
                    .wrapContentWidth()
                    .align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically

            ) {
                Text(
                    stringResource(R.string.terms_of_use),
                    modifier = Modifier
                        .padding(vertical = 6.dp)
                        .clickable {
                            // Uses the Context captured from LocalContext during composition,
                            // because composition locals cannot be read inside the click lambda.
                            openUri(
                                context,
                                "https://www.appvendor.example/terms_of_use.html"
                            )
                        },
                    color = AppColors.colorSwatch44,
                    fontSize = 12.sp,
                )
                Text(
                    "|",
                    modifier = Modifier.padding(horizontal = 24.dp),
                    color = AppColors.colorSwatch44,
                    fontSize = 12.sp,

                    )
                Text(
                    stringResource(R.string.privacy_policy),

                    modifier = Modifier
                        .padding(vertical = 6.dp)
                        .clickable {
                            openUri(
                                context,
                                "https://www.appvendor.example/privacy_policy.html"
                            )
                        },
                    color = AppColors.colorSwatch44,
                    fontSize = 12.sp
                )
            }
        }
    }


}


/**
 * Draws one good as a rounded card: name, optional flag badge, description with a check icon, and
 * the price at the right edge. Its look depends only on item.selected and item.showFlag. A tap is
 * sent to the view model as an index, not as the bean.
 */
@Composable
fun CreditItem(pointViewModel: MemberViewModel, index: Int, item: GoodBean) {

    // item.selected sets three visuals together: text colour, check icon and card background, so a
    // selected card changes all three at once.
    val textColor = if (item.selected) {
        AppColors.colorSwatch29
    } else {
        Color.White
    }
    val checkIcon = if (item.selected) {
        R.drawable.ic_selected
    } else {
        R.drawable.ic_unselected
    }

    val backColor = if (item.selected) {
        AppColors.colorSwatch27
    } else {
        AppColors.colorSwatch7
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(backColor, shape = RoundedCornerShape(14.dp))
            .clickable {
                // clickable sits after background and before padding, so the whole rounded card,
                // padding included, responds to taps.
                pointViewModel.selectGood(index)
            }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {

        // weight(1f) lets this column take the width the price text does not need, keeping the
        // price pinned to the right edge.
        Column(
            modifier = Modifier
                .weight(1f)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(painter = painterResource(id = R.mipmap.ic_credits), contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text(
                    item.name,
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                // The badge and its leading 6 dp spacer appear only when showFlag is true;
                // otherwise the name row ends after the name.
                if (item.showFlag) {
                    Spacer(Modifier.width(6.dp))
                    Row(
                        modifier = Modifier
                            .background(AppColors.colorSwatch7, shape = RoundedCornerShape(6.dp))
                            .padding(horizontal = 6.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(painter = painterResource(id = R.mipmap.ic_flag), contentDescription = null)
                        Text(
                            stringResource(R.string.flag_label),
                            modifier = Modifier.padding(start = 4.dp),
                            color = AppColors.colorSwatch27,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }



            Spacer(Modifier.height(8.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                // Shows ic_selected or ic_unselected beside the description, matching the card's
                // selection state.
                Image(painter = painterResource(id = checkIcon), contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text(
                    item.desc,
                    color = textColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Uses the same textColor as the name and description, so the price also changes colour
        // when the card is selected.
        Text(
            item.priceDes,
            modifier = Modifier.padding(start = 4.dp),
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}
