/*
 * Draws a centred message block: an image resource, a white title and a pill-shaped text that acts
 * as the single button. All three are stacked in the middle of a full-size column with 24dp
 * padding. The caller supplies the image id and both strings and gets the tap through onClick.
 * Nothing is stored here.
 */
package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Empty state: an image, a line of text and one button.
 */
@Composable
fun MessageWithButton(image: Int, title: String, buttonText: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painter = painterResource(image), contentDescription = null)
        Text(
            text = title,
            modifier = Modifier.padding(top = 16.dp, bottom = 24.dp),
            color = Color.White,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        // The background comes first, then clickable, then padding. This way both the pill fill
        // and the tap area include the 32dp by 10dp padding around the text.
        Text(
            text = buttonText,
            modifier = Modifier
                .background(Color(0xFFF6D495), RoundedCornerShape(12.dp))
                .clickable { onClick() }
                .padding(horizontal = 32.dp, vertical = 10.dp),
            color = Color(0xFF1C202B),
            fontSize = 14.sp
        )
    }
}
