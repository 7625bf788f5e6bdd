package evnotec.suno.udio.ai.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "DraftTable")
data class DraftEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,

    @ColumnInfo(name = "name")
    var name: String,

    @ColumnInfo(name = "music_title")
    var musicTitle: String?,

    @ColumnInfo(name = "music_style")
    var musicStyle: String?,

    @ColumnInfo(name = "music_lyrics")
    var lyrics: String?,

    @ColumnInfo(name = "updateTime")
    var updateTime: Long = System.currentTimeMillis()
) {
    // The names the screens use for the same columns.
    val draftId: Int
        get() = id
    var draftName: String
        get() = name
        set(value) { name = value }
    val title: String?
        get() = musicTitle
    val style: String?
        get() = musicStyle
    val musicLyrics: String?
        get() = lyrics
    var updatedAt: Long
        get() = updateTime
        set(value) { updateTime = value }

    override fun toString(): String {
        // The title label in this text shows name, while musicTitle is printed under its own
        // label.
        return "Draft(id=$id, title='$name', musicTitle='${musicTitle}', musicStyle='${musicStyle}', musicLyrics='${musicLyrics}', updateTime=$updateTime)"
    }
}
