/*
 * Retrofit endpoints for purchases: createOrder posts order details and returns a CreateOrderRes,
 * while consumeOrder sends an EncryptRequest to the verifyOrder path.
 */
package evnotec.suno.udio.ai.pay.service

import androidx.annotation.Keep
import evnotec.suno.udio.ai.service.vo.CommonResponse
import evnotec.suno.udio.ai.service.vo.CreateOrderReq
import evnotec.suno.udio.ai.service.vo.CreateOrderRes
import evnotec.suno.udio.ai.service.vo.EncryptRequest
import retrofit2.http.Body
import retrofit2.http.POST

@Keep
interface PayService {
    @POST("/sunoMusic/shop/verifyOrder")
    @Throws(Exception::class)
    suspend fun consumeOrder(@Body request: EncryptRequest): CommonResponse<Any>

    @POST("/sunoMusic/shop/createOrder")
    @Throws(Exception::class)
    suspend fun createOrder(@Body createOrderReq: CreateOrderReq): CommonResponse<CreateOrderRes>
}
