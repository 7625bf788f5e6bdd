/*
 * Open AppCompatActivity subclass with no members; other activities here extend it.
 */
package evnotec.suno.udio.ai.ui.activity

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
