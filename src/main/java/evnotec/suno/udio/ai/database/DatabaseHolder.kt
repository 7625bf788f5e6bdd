/*
 * Creates one Room database of type RoomDB on the first getDatabase() call and reuses it after
 * that. The default lazy mode synchronizes that first build, and queries may run on the main
 * thread.
 */
package evnotec.suno.udio.ai.database

import androidx.room.Room
import evnotec.suno.udio.ai.utils.AppContext

object DatabaseHolder {

    const val DATABASE_NAME = "EvnoTec"

    val databaseLazy = lazy { buildDatabase() }

    fun getDatabase(): RoomDB =
        databaseLazy.value

    fun buildDatabase(): RoomDB {
        val context = AppContext.getContext()

        return Room.databaseBuilder(
            context,
            RoomDB::class.java,
            DATABASE_NAME
        )
            .allowMainThreadQueries()
            .addMigrations()
            .build()
    }
}
