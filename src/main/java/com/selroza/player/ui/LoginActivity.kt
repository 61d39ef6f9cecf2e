/*
 * Runs the sign-in screen, with the server, username and password fields prefilled from Prefs. It
 * opens MainActivity in one of two ways: by checking a stored session again through ApiClient, or
 * by sending the typed credentials through ApiClient. Both paths run in lifecycleScope. They lock
 * the inputs with setLoading while the request is in flight and unlock them in finally. An
 * ApiException message is shown as a toast.
 */
package com.selroza.player.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.selroza.player.data.ApiClient
import com.selroza.player.data.ApiException
import com.selroza.player.data.Prefs
import com.selroza.player.databinding.ActivityLoginBinding
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.serverInput.setText(Prefs.serverUrl)
        binding.usernameInput.setText(Prefs.username)

        binding.loginBtn.setOnClickListener { submit() }

        // Called after the binding is set and the fields are filled, so setLoading can disable
        // them while the stored session is checked.
        restoreSession()

        UpdateFlow.autoCheck(this)
    }

    // 已有登录态直接验证并进入
    private fun restoreSession() {
        if (!Prefs.loggedIn) return
        setLoading(true)
        lifecycleScope.launch {
            try {
                val me = ApiClient.me()
                // A null user clears loggedIn, so the next launch skips this check and the user
                // signs in by hand. An ApiException leaves the flag set, so the check runs again
                // next time.
                if (me != null) {
                    Prefs.username = me.username
                    openMain()
                    // Returning here skips clearing the flag; finally still calls
                    // setLoading(false).
                    return@launch
                }
                Prefs.loggedIn = false
            } catch (e: ApiException) {
                toast(e.message)
            } finally {
                setLoading(false)
            }
        }
    }

    private fun submit() {
        hideKeyboard()
        // The server URL is stored before the credentials are checked, so it is kept even when
        // login is rejected. The field is then refilled with the value as Prefs holds it.
        Prefs.serverUrl = binding.serverInput.text?.toString().orEmpty()
        binding.serverInput.setText(Prefs.serverUrl)
        // Only the username is trimmed. A password such as "abc12" (5 characters) passes the blank
        // check but stops at the length check.
        val username = binding.usernameInput.text?.toString()?.trim().orEmpty()
        val password = binding.passwordInput.text?.toString().orEmpty()
        if (username.isBlank() || password.isBlank()) { toast("请输入账号和密码"); return }
        if (password.length < 6) { toast("密码至少 6 位"); return }
        setLoading(true)
        lifecycleScope.launch {
            try {
                val user = ApiClient.login(username, password)
                Prefs.username = user.username
                Prefs.loggedIn = true
                openMain()
            } catch (e: ApiException) {
                toast(e.message)
            } finally {
                setLoading(false)
            }
        }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the login screen from the back stack.
        finish()
    }

    private fun setLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
        binding.loginBtn.isEnabled = !loading
        binding.usernameInput.isEnabled = !loading
        binding.passwordInput.isEnabled = !loading
        binding.serverInput.isEnabled = !loading
    }

    private fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(binding.root.windowToken, 0)
    }

    private fun toast(message: String?) {
        // Blank messages are dropped, and so are messages arriving after finish() has run.
        if (!isFinishing && !message.isNullOrBlank()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }
}
