/*
 * Room generates these DraftTable operations; none suspends, so each runs on the calling thread.
 */
package evnotec.suno.udio.ai.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface DraftDao {
    /**
     * Returns the new row's id.
     */
    @Insert
    fun insert(draft: DraftEntity): Long

    @Delete
    fun delete(draft: DraftEntity): Int

    /**
     * Returns how many rows changed; 0 when no row has the entity's key.
     */
    @Update
    fun update(draft: DraftEntity): Int

    /** Newest first. */
    @Query("SELECT * FROM DraftTable ORDER BY updateTime DESC, id DESC")
    fun getAll(): MutableList<DraftEntity>

    /** The last inserted draft. */
    @Query("SELECT * FROM DraftTable ORDER BY id DESC LIMIT 1")
    fun getLatest(): DraftEntity
}
