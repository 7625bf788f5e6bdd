/*
 * Shows a certificate screen for one song and switches between two modes based on
 * CertificateViewModel's uiState.isPreview. In preview mode the user types an owner name and buys
 * the certificate good loaded by MemberViewModel. The owner name is saved into
 * CertificateViewModel before payment, so that a later restore of an unconsumed order can call
 * generateCertificate with it. Otherwise the screen shows the generated certificate with share and
 * download buttons. The separate savePdf function writes a certificate PDF to the public Downloads
 * folder after the storage permission is granted.
 */
package evnotec.suno.udio.ai.ui.presentation

import android.content.Context
import android.os.Environment
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import com.blankj.utilcode.util.PermissionUtils
import java.io.File
import kotlinx.coroutines.launch
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ext.openUri
import evnotec.suno.udio.ai.ext.showToastResource
import evnotec.suno.udio.ai.service.vo.CertificateBean
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.ActionDialog
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.CertificateViewModel
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel
import evnotec.suno.udio.ai.ui.viewmodel.MemberUiState
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.AppFileStore
import evnotec.suno.udio.ai.utils.ShareHelper
import evnotec.suno.udio.ai.utils.appContext

/**
 * Entry composable that collects both view models' state with lifecycle awareness and recomposes
 * on every change. onStartPay receives the chosen good and the typed owner name.
 */
@Composable
fun CertificatePage(
    viewModel: CertificateViewModel,
    memberViewModel: MemberViewModel,
    onBack: () -> Unit,
    onStartPay: (GoodBean, String) -> Unit,
) {
    val context = LocalContext.current
    val certificateUiState by viewModel.uiState.collectAsStateWithLifecycle()
    val memberUiState by memberViewModel.uiState.collectAsStateWithLifecycle()

    // In preview with an unconsumed order, back asks to restore it instead of leaving
    val backAction = {
        if (certificateUiState.isPreview && memberUiState.consumeOrderFailed) {
            memberViewModel.updateState { it.copy(showRestoreDialog = true) }
        } else {
            onBack()
        }
    }
    // Routes the system back gesture through the same backAction as the toolbar button. Without
    // it, system back would leave the screen even while an unconsumed order is waiting to be
    // restored.
    BackHandler {
        backAction()
    }

    Scaffold(
        topBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
            ) {
                // Toolbar back button, aligned at the Box's default top-start position, while the
                // title below is centered independently in the same Box.
                IconButton(
                        onClick = { backAction() },
                        modifier = Modifier
                            .padding(start = 10.dp, top = 12.dp, bottom = 12.dp)
                            .size(32.dp),
                ) { IconTextComposables.imageContent() }
                Text(
                        text = stringResource(R.string.certificate_title),
                        color = AppColors.colorSwatch40,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.align(Alignment.Center)
                )
            }
        },
        containerColor = Color.Black
    ) { innerPadding ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)) {
            // isPreview picks the purchase form; false means a certificate already exists or is
            // being queried, so the card is shown.
            if (certificateUiState.isPreview) {
                CertificateDetailContent(
                    context = context,
                    musicId = certificateUiState.musicId,
                    viewModel = viewModel,
                    memberViewModel = memberViewModel,
                    memberUiState = memberUiState,
                    onStartPay = onStartPay
                )
                // A non-null failedMsg keeps this dialog visible. Confirming calls showError(null)
                // to clear the message, which removes the dialog on the next recomposition.
                memberUiState.failedMsg?.let { failedMsg ->
                    ActionDialog(
                        null,
                        failedMsg,
                        stringResource(R.string.confirm),
                        onPrimaryClick = { memberViewModel.showError(null) }
                    )
                }
                // A composition-bound scope is needed because consumeOrder is awaited from a click
                // callback. Work launched here is cancelled if this branch leaves the composition.
                val coroutineScope = rememberCoroutineScope()
                if (memberUiState.showRestoreDialog) {
                    // Restore prompt opened by backAction. The primary action hides the dialog
                    // first, then consumes the pending order. Dismissing also hides it and leaves
                    // the screen, giving up the restore.
                    ActionDialog(
                        stringResource(R.string.restore_title),
                        stringResource(R.string.restore_message),
                        stringResource(R.string.restore),
                        stringResource(R.string.cancel),
                        orientation = Orientation.Vertical,
                        onPrimaryClick = {
                            memberViewModel.updateState { it.copy(showRestoreDialog = false) }
                            coroutineScope.launch {
                                // Generation runs only when consumeOrder reports success.
                                // ownerName here is the value stored into the view model by the
                                // pay button before payment started.
                                if (memberViewModel.consumeOrder(memberUiState.unConsumeOrderId!!)) {
                                    viewModel.generateCertificate(
                                        certificateUiState.musicId,
                                        certificateUiState.ownerName!!,
                                        certificateUiState.generateType
                                    )
                                }
                            }
                        },
                        onDismiss = {
                            memberViewModel.updateState { it.copy(showRestoreDialog = false) }
                            onBack()
                        }
                    )
                }

            } else {
                // Card mode; the card itself triggers a query when no certificate bean is loaded
                // yet.
                CertificateCard(
                    certificateUiState,
                    viewModel
                )
            }
        }
        // One loading overlay covers both view models: it stays up while either certificateUiState
        // or memberUiState reports isLoading.
        showDialog(certificateUiState.isLoading || memberUiState.isLoading)
    }
}

/**
 * Purchase form for preview mode. It keeps the typed owner name locally and publishes it to the
 * view model only when the pay button is tapped.
 */
@Composable
fun CertificateDetailContent(
    context: Context,
    musicId: String,
    viewModel: CertificateViewModel,
    memberViewModel: MemberViewModel,
    memberUiState: MemberUiState,
    onStartPay: (GoodBean, String) -> Unit
) {
    val scrollState = rememberScrollState()
    // rememberSaveable keeps the typed name across configuration changes, so rotating the device
    // does not clear the field.
    val ownerName = rememberSaveable { mutableStateOf("") }
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so the goods load once when this form enters composition, using the
    // certificateGoodType current at that moment. Later changes to that type do not reload the
    // list.
    LaunchedEffect(Unit) {
        memberViewModel.loadGoods(shopType = state.certificateGoodType)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Image 区域 - preview状态显示的大图
        Image(
            painter = painterResource(R.drawable.certificate_placeholder),
            contentDescription = null,
            contentScale = ContentScale.FillWidth,
            modifier = Modifier
                .fillMaxWidth()
        )

        Spacer(modifier = Modifier.weight(1f))

        Text(
            text = stringResource(R.string.certificate_owner_label),
            color = AppColors.colorSwatch40,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 24.dp, bottom = 16.dp)
        )
        val text = ownerName.value
        // Input is capped at 40 characters. For example, pasting a 50-character name keeps only
        // the first 40.
        OutlinedTextField(
            value = text,
            onValueChange = {
                ownerName.value = it.take(40)
            },
            textStyle = TextStyle(
                color = AppColors.colorSwatch40,
                fontSize = 14.sp,
            ),
            placeholder = {
                IconTextComposables.TextContent()
            },
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.colorSwatch61, RoundedCornerShape(9.dp)),
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = AppColors.cursorColor,
                focusedBorderColor = AppColors.colorSwatch27,
                unfocusedBorderColor = AppColors.colorSwatch27,
            ),
            shape = RoundedCornerShape(9.dp),
            singleLine = true
        )

        // Only the first good in goodList is offered. With an empty list, no pay button is drawn
        // at all.
        val userCertificateGood = memberUiState.goodList.getOrNull(0)
        userCertificateGood?.let { userCertificateGood ->
            Box(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .background(
                        color = AppColors.colorSwatch27,
                        shape = RoundedCornerShape(12.dp)
                    )
                    .fillMaxWidth()
                    .height(52.dp)
                    .clickable {
                        // Only an empty string is rejected; a name made of spaces passes this
                        // check and goes on to payment.
                        if (ownerName.value.isEmpty()) {
                            showToastResource(context, R.string.certificate_owner_empty)
                            return@clickable
                        }
                        // Storing the name in CertificateViewModel lets the restore flow in
                        // CertificatePage regenerate the certificate after this composable's local
                        // state is gone.
                        viewModel.updateState { it.copy(ownerName = ownerName.value) }
                        onStartPay(userCertificateGood, ownerName.value)
                    }
            ) {
                Row(
                    modifier = Modifier.align(Alignment.Center),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_certificate_pay),
                        contentDescription = null
                    )
                    // The price text comes from the good's priceDes, inserted into the
                    // certificate_price string resource.
                    Text(
                        text = stringResource(R.string.certificate_price, userCertificateGood.priceDes),
                        color = AppColors.colorSwatch29,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }
        }

        Row(
            modifier = Modifier
                .padding(top = 8.dp, bottom = 6.dp)
                .wrapContentWidth()
                .align(Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Opens the terms-of-use page through openUri. The privacy text below works the same
            // way with its own address.
            Text(
                text = stringResource(R.string.terms_of_use),
                color = AppColors.colorSwatch44,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(vertical = 6.dp)
                    .clickable {
                        openUri(context, "https://www.app.example/terms_of_use.html")
                    }

            )
            // Plain separator between the two links; it has no click handler.
            Text(
                text = "|",
                color = AppColors.colorSwatch44,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 24.dp)
            )
            Text(
                text = stringResource(R.string.privacy_policy),
                color = AppColors.colorSwatch44,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(vertical = 6.dp)
                    .clickable {
                        openUri(context, "https://www.app.example/privacy_policy.html")
                    }
            )
        }
    }
}


/**
 * Shows a generated certificate. It fetches the certificate when the state has no bean yet, then
 * offers sharing of its website link and rendering of its image to PDF.
 */
@Composable
fun CertificateCard(
    certificateUiState: CertificateViewModel.CertificateUiState,
    viewModel: CertificateViewModel
) {
    val context = LocalContext.current
    val data = certificateUiState.certificateBean

    // Re-runs whenever musicId changes. The query is skipped if a certificateBean is already
    // present in the state, so returning to the card does not fetch again.
    LaunchedEffect(certificateUiState.musicId) {
        if (data == null) {
            viewModel.queryCertificate(certificateUiState.musicId, certificateUiState.generateType)
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // data may be null until the query finishes. The placeholder drawable fills the slot in
        // the meantime, and Coil loads imageUrl once the bean arrives through recomposition.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(data?.imageUrl)
                .placeholder(R.drawable.certificate_placeholder)
                .scale(Scale.FILL)
                .build(),
            contentDescription = null,
            contentScale = ContentScale.FillWidth,
            modifier = Modifier
                .fillMaxWidth()
        )

        Spacer(modifier = Modifier.weight(1f))

        Row(
            modifier = Modifier.padding(bottom = 48.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .background(AppColors.colorSwatch27, RoundedCornerShape(12.dp))
                    .weight(1f)
                    .height(52.dp)
                    .clickable {
                        // Sharing needs a websiteUrl. When the bean or its URL is null, the tap
                        // does nothing and no analytics event is logged.
                        data?.websiteUrl?.let {
                            AnalyticsLogger.logEvent("proof_share_button")
                            ShareHelper.shareText(context, it)
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = stringResource(R.string.share),
                    color = AppColors.colorSwatch29,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
            Box(
                modifier = Modifier
                    .padding(start = 14.dp)
                    .background(AppColors.colorSwatch27, RoundedCornerShape(12.dp))
                    .weight(1f)
                    .height(52.dp)
                    .clickable {
                        // Download passes the image URL to renderImageToPdf rather than using the
                        // bean's pdfUrl; with no bean loaded, the tap is ignored.
                        data?.imageUrl?.let {
                            AnalyticsLogger.logEvent("proof_download_button")
                            viewModel.renderImageToPdf(it)
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = stringResource(R.string.download),
                    color = AppColors.colorSwatch29,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }
    }
}


/**
 * Saves a certificate's PDF under Downloads. If a file of the same name already exists there, it
 * reports that file through savePdfResult instead of starting a download.
 */
fun savePdf(
    viewModel: CertificateViewModel,
    item: CertificateBean,
) {
    val pdfUrl = item.pdfUrl
    // An empty pdfUrl returns before the analytics event, so only real save attempts are tracked.
    if (pdfUrl.isEmpty()) {
        return
    }
    AnalyticsLogger.trackEvent("save_pdf")
    // Wrapped in a lambda so the same steps can run either immediately or later from the
    // permission callback.
    val save = {
        val file = AppFileStore.getPdfFile(item.certId)
        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (!downloadDir.exists()) {
            // The public Downloads directory is created if missing, so the existence check on
            // saveFile below works against a real folder.
            downloadDir.mkdirs()
        }
        val cacheFile = File(appContext().cacheDir, file.name)
        val saveFile = File(downloadDir, file.name)
        if (saveFile.exists()) {
            // Already saved: report the existing file instead of downloading again
            viewModel.updateState {
                it.copy(
                    savePdfResult = UserSystemViewModel.Status.Error(saveFile.absolutePath, 10001)
                )
            }
        } else {
            // Delegates the network transfer to the view model, which receives the remote URL and
            // the cache destination.
            viewModel.downloadPdf(pdfUrl, cacheFile)
        }
    }
    // With the permission already granted, the save runs synchronously on this call. Otherwise a
    // runtime request is made first.
    if (PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
        save()
    } else {
        PermissionUtils.permission("android.permission.WRITE_EXTERNAL_STORAGE")
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    save()
                }

                // A denial ends the flow silently: no state update, no toast.
                override fun onDenied() {}
            })
            .request()
    }
}
