package evnotec.suno.udio.ai.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.bean.GuideMusicStyleBean

/**
 * JvmOverloads also gives Java callers a constructor using the default layout.
 */
class GuideMusicStyleAdapter @JvmOverloads constructor(
    resId: Int = ResourceIds.LayoutIds.itemGuideMusicStyle
) : BaseQuickAdapter<GuideMusicStyleBean, BaseViewHolder>(resId) {

    override fun convert(holder: BaseViewHolder, item: GuideMusicStyleBean) {
        holder.setImageResource(ResourceIds.ViewIds.ivStyleIcon, item.icon)
        holder.setText(ResourceIds.ViewIds.tvStyleName, item.name)
        // Set on every bind so recycled rows drop stale selection.
        holder.itemView.isSelected = item.isChecked
    }
}
