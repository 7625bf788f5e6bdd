/*
 * Binds each GuideMusicStyleBean to a row that shows its icon resource and name, with the row's
 * selected state following isChecked.
 */
package evnotec.suno.udio.ai.ui.adapter

import evnotec.suno.udio.ai.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.bean.GuideMusicStyleBean

class GuideMusicStyleAdapter @JvmOverloads constructor(
    resId: Int = R.layout.itemGuideMusicStyle
) : BaseQuickAdapter<GuideMusicStyleBean, BaseViewHolder>(resId) {

    override fun convert(holder: BaseViewHolder, item: GuideMusicStyleBean) {
        holder.setImageResource(R.id.ivStyleIcon, item.icon)
        holder.setText(R.id.tvStyleName, item.name)
        // This is set on every bind, so recycled rows are reset and a selector in the layout can
        // draw the checked style.
        holder.itemView.isSelected = item.isChecked
    }
}
