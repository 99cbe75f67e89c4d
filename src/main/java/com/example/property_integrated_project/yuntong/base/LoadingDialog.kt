package com.example.property_integrated_project.yuntong.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.example.property_integrated_project.R

/**
 * 自定义加载对话框
 */
class LoadingDialog(context: Context, tipText: String?) :
    Dialog(context, R.style.LoadingDialog) {
    private var progressText: TextView? = null
    private var tipText: String? = null
    private var msg: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before init calls setContentView, as window features require.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        init()
    }

    /**
     * 初始化.
     */
    protected fun init() {
        // Inflated without a parent, so the root's XML layout parameters are not applied.
        val root = LayoutInflater.from(context).inflate(R.layout.isc_loading_view, null)
        val mFlContainer = root.findViewById<View>(R.id.fl_root) as FrameLayout
        mFlContainer.setBackgroundColor(ColorUtils.getColor(R.color.transparent))
        progressText = root.findViewById(R.id.progress_text)
        // A message stored by updateMsg wins over tipText. Null or empty text keeps the text
        // defined in the layout.
        val text = if (TextUtils.isEmpty(msg)) tipText else msg
        if (!TextUtils.isEmpty(text) && progressText != null) {
            progressText!!.text = text
        }
        setContentView(root)
    }

    /**
     * This runs at construction, after the field initializer above, so tipText is set before
     * onCreate reads it.
     */
    init {
        this.tipText = tipText
    }

    /**
     * 更新提示文字.
     *
     * @param msg 提示文字
     */
    fun updateMsg(msg: String?) {
        this.msg = msg
        // Until onCreate has run, the view is null and the message is only stored for init.
        if (progressText != null) {
            progressText!!.text = this.msg
        }
    }
}
