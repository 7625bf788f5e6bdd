/*
 * Removes the id of each given bean from the model's pollingIds.
 */
package evnotec.suno.udio.ai.ui.viewmodel

import evnotec.suno.udio.ai.service.vo.MusicHistoryBean

object RemovePollingIdsLambda {
	operator fun invoke(list: List<MusicHistoryBean>, model: HistoryViewModel) {
		list.forEach { model.pollingIds.remove(it.id) }
	}
}
