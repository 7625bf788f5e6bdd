/*
 * Resolves files inside a folder of the app's private files directory, creating the folder when
 * absent but never the file itself.
 */
package evnotec.suno.udio.ai.utils

import java.io.File

object AppFileStore {
    const val appFolderName = "Music_AI"

    fun getFileIn(folder: String = appFolderName, name: String): File {
        val root = File(AppContext.get().applicationContext.filesDir, folder)
        if (!root.exists()) root.mkdirs()
        return File(root, name)
    }

    fun getMusicFile( id: Any?,fileTitle:String): File {
        // A null id yields MusicAI_null_…, and the title's hashCode may be negative, adding a
        // minus sign.
        return getFileIn(appFolderName, "MusicAI_${id}_${fileTitle.hashCode()}.mp3")
    }
    fun getPdfFile(id: Any?): File {
        return getFileIn(appFolderName, "MusicAI_${id}.pdf")
    }
}
