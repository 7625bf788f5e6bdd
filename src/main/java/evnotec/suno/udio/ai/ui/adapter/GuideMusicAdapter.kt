/*
 * Binds each MusicBean to a guide list row. Glide loads the same cover URL twice: once cropped to
 * a circle for the icon, and once uncropped for the background. The title and style text are then
 * set.
 */
package evnotec.suno.udio.ai.ui.adapter

import evnotec.suno.udio.ai.R
import androidx.constraintlayout.utils.widget.ImageFilterView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import jp.wasabeef.glide.transformations.CropCircleTransformation

import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.bean.MusicBean

class GuideMusicAdapter : BaseQuickAdapter<MusicBean, BaseViewHolder>(R.layout.itemGuideMusic) {

    override fun convert(holder: BaseViewHolder, item: MusicBean) {
        val ivIcon = holder.getView<ImageFilterView>(R.id.ivIcon)
        val ivBg = holder.getView<ImageFilterView>(R.id.ivBg)
        // Loading into a view cancels any earlier request on it, so recycled rows don't keep an
        // old cover; the placeholder shows until the new image arrives.
        Glide.with(ivIcon)
            .load(item.coverUrl)
            .placeholder(R.mipmap.coverPlaceholder)
            .transform(CropCircleTransformation())
            .into(ivIcon)

        Glide.with(ivBg)
            .load(item.coverUrl)
            .placeholder(R.mipmap.coverPlaceholder)
            .into(ivBg)
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvStyle, item.style)
    }
}
