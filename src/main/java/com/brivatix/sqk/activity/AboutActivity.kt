/*
 * Shows a static about screen: it inflates the layout, tints the navigation bar and fills fixed
 * texts into the version, website and telephone views. Tapping the website opens it through a VIEW
 * intent, tapping the number calls callHelper(), and the close button finishes the activity.
 */
package com.brivatix.sqk.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.brivatix.sqk.R

class AboutActivity : BaseActivity() {

    override fun onCheckLogin(): Boolean = true

    companion object {

        /**
         * JvmStatic lets Java callers use AboutActivity.startActivity(context) without going
         * through Companion.
         */
        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setNavigationBarColor(Color.parseColor("#191D26"))
        findViewById<ImageButton>(R.id.ib_close)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // initView runs after setContentView because every findViewById in it needs the inflated
        // layout.
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_version)?.text = "1.1.1"
        findViewById<TextView>(R.id.tv_website).text = "http://www.company-site.example/"
        findViewById<TextView>(R.id.tv_website).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                // This action string is the value of Intent.ACTION_VIEW, so the system looks for
                // an app that can open the http URI set below.
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse("http://www.company-site.example/")
                startActivity(intent)
            }
        })
        findViewById<TextView>(R.id.tv_telephone_number)?.text = "400-000-0000"
        findViewById<TextView>(R.id.tv_telephone_number)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // callHelper is inherited rather than defined here; this listener only forwards
                // the tap.
                callHelper()
            }
        })
    }
}
