/*
 * Downloads a URL into a local file on the IO dispatcher using one shared OkHttp client with
 * 30-second read, connect and write timeouts. downloadFile returns true after a successful HTTP
 * status and false on any other status or an IOException. Other exception types are not caught and
 * reach the caller.
 */
package evnotec.suno.udio.ai.utils

import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object FileDownloader {
    val httpClient = OkHttpClient.Builder()
        .readTimeout(30, TimeUnit.SECONDS) // 读取超时
        .connectTimeout(30, TimeUnit.SECONDS) // 连接超时
        .writeTimeout(30, TimeUnit.SECONDS) // 写入超时
        .build()
    suspend fun downloadFile(url: String, path: String): Boolean {
        return withContext(Dispatchers.IO) {

            try {

                val request = Request.Builder().url(url).build()

                // use closes the response and its body on every path, including the early returns
                // inside the block.
                httpClient.newCall(request).execute().use { response ->

                    if (response.isSuccessful) {
                        response.body?.byteStream()?.use { inputStream ->


                            val outputStream = FileOutputStream(path)


                            outputStream.use {
                                val buffer = ByteArray(8192)
                                var bytesRead: Int
                                // read returns -1 at the end of the stream. bytesRead holds each
                                // chunk's length so that only the filled part of the buffer is
                                // written.
                                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
               
                                    it.write(buffer, 0, bytesRead)
                                }
                                it.flush()
                            }
                        }
                        return@withContext true
                    } else {
                        return@withContext false
                    }
                }

            } catch (e: IOException) {
                e.printStackTrace()
                return@withContext false
            } 
        }
    }
}
