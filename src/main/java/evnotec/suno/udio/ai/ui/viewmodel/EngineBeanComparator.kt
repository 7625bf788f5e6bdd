/*
 * Orders engine beans by ascending sort value, so lower sort numbers come first.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import evnotec.suno.udio.ai.bean.EngineBean

class EngineBeanComparator : Comparator<EngineBean> {
    override fun compare(first: EngineBean, second: EngineBean): Int {
        return first.sort.compareTo(second.sort)
    }
}
