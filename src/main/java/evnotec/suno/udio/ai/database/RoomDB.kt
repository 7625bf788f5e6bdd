/*
 * Declares the Room database at schema version 1, holding only the DraftEntity table and reached
 * through draftDao().
 */
package evnotec.suno.udio.ai.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [DraftEntity::class],
    version = 1,
    exportSchema = false
)
abstract class RoomDB : RoomDatabase() {
    abstract fun draftDao(): DraftDao
}
