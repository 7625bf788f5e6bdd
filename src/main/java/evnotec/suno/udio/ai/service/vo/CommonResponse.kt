package evnotec.suno.udio.ai.service.vo

/**
 * The pay endpoints answer with the same envelope as the rest of the API.
 */
typealias CommonResponse<T> = BaseResponse<T>
