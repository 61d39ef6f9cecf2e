/*
 * Shows the app version and an editable update URL, and keeps that field in step with
 * Prefs.updateUrl. The check button hides the keyboard, saves the field into Prefs, refills the
 * field from Prefs, and then starts a manual update check through UpdateFlow. onPause saves the
 * field again, so edits are kept even if the button is never pressed.
 */
package com.selroza.player.ui

import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.selroza.player.BuildConfig
import com.selroza.player.data.Prefs
import com.selroza.player.databinding.ActivitySettingsBinding

class SettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.versionValue.text = "v${BuildConfig.VERSION_NAME}（versionCode ${BuildConfig.VERSION_CODE}）"

        binding.updateUrlInput.setText(Prefs.updateUrl)

        binding.backBtn.setOnClickListener { finish() }

        binding.checkBtn.setOnClickListener {
            hideKeyboard()
            // 立刻把输入框里的内容写回 Prefs，再用 Prefs 中保存的值回填输入框，然后手动检查更新
            Prefs.updateUrl = binding.updateUrlInput.text?.toString().orEmpty()
            // Refilling from Prefs makes the field show the value Prefs actually holds, not the
            // raw text that was typed.
            binding.updateUrlInput.setText(Prefs.updateUrl)
            UpdateFlow.manualCheck(this)
        }
    }

    override fun onPause() {
        // 兜底：用户点了返回键 / 切到别的 app，确保最后一份编辑被持久化
        Prefs.updateUrl = binding.updateUrlInput.text?.toString().orEmpty()
        super.onPause()
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.updateUrlInput.windowToken, 0)
        binding.updateUrlInput.clearFocus()
    }
}
