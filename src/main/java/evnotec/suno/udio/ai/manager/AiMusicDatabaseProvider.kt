/*
 * Supplies the SQLite database that the Media3 cache uses through DatabaseProvider. The helper
 * defines no schema and ignores version upgrades.
 */
package evnotec.suno.udio.ai.manager

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.DatabaseProvider

/**
 * Description 用来为ExoPlayer缓存分配数据库。
 */
@UnstableApi
class AiMusicDatabaseProvider(
  context: Context,
  databaseName: String = "music_ai_exoplayer_internal.db",
  version: Int = 1
) : SQLiteOpenHelper(context, databaseName, null, version), DatabaseProvider {

  /**
   * Left empty on purpose: any tables come from the code that receives this provider, not from
   * here.
   */
  override fun onCreate(db: SQLiteDatabase?) {
  }

  override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
  }
}
