/*
 * Runs a single-shot ZXing scan: once a non-empty code is decoded, the preview pauses and the
 * presenter checks the text. vailSuc and vailFail are the UI's callbacks for that check; each
 * opens the next screen and finishes this one. The camera preview is resumed only while the camera
 * permission is held, either in onResume or in the permission callback after a grant, and it is
 * paused in onPause.
 */
package com.android.custom.dianchang.ui.agent.scan.android

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.bean.BeanAgent
import com.android.custom.dianchang.ui.agent.AgentRegistActivity
import com.android.custom.dianchang.ui.agent.AgentRegistFailActivity
import com.android.custom.dianchang.util.PermissionManager
import com.android.custom.dianchang.widget.TopView
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * 扫码：解出二维码里的地址后交给服务器校验，通过则去注册，否则显示原因
 */
class CaptureActivity : BaseMVPActivity<IScanPresenter>(), IScanUI {

    private var mBarcodeView: DecoratedBarcodeView? = null

    /**
     * The scanner hands each decoded code here; the code's text is the url that gets checked.
     */
    val barcodeCallback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult) {
            val text = result.text
            if (text.isNullOrEmpty()) {
                return
            }
            // Stops the camera while the server answers, so the preview does not keep running
            // behind the check.
            mBarcodeView?.pause()
            mPresenter.checkAgentUrl(text)
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
        }
    }

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_capture)
        findViewById<TopView>(R.id.top_view)?.setLeftImageClickListener { finishActivity() }
        mBarcodeView = findViewById(R.id.dbv_scanner)
        mBarcodeView?.setStatusText("将二维码放入框内，即可自动扫描")
        // One code per scan: the scanner stops decoding after the first result.
        mBarcodeView?.decodeSingle(barcodeCallback)
        // With the permission already given, onResume opens the camera.
        if (!hasCameraPermission()) {
            // The answer can arrive after the activity is gone, so isUIExists guards the resume.
            // On refusal the preview simply stays closed.
            PermissionManager.checkAndRequestPermissionList(this, arrayListOf(Manifest.permission.CAMERA)) { granted ->
                if (granted && isUIExists()) {
                    mBarcodeView?.resume()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Without the camera permission the preview stays closed until the request is answered.
        if (hasCameraPermission()) {
            mBarcodeView?.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera whenever the screen leaves the foreground; onResume reopens it if
        // the permission is still held.
        mBarcodeView?.pause()
    }

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /**
     * 校验通过：去注册
     */
    override fun vailSuc(data: BeanAgent, url: String) {
        // The registration screen gets the check result's akmid and validity plus the url that was
        // checked.
        val intent = Intent(this, AgentRegistActivity::class.java)
        intent.putExtra("akmid", data.akmid)
        intent.putExtra("url", url)
        intent.putExtra("validity", data.validity)
        startActivity(intent)
        // Finishing here means that backing out of registration does not return to the scanner.
        finishActivity()
    }

    /**
     * 校验失败：显示原因
     */
    override fun vailFail(reason: String?) {
        val intent = Intent(this, AgentRegistFailActivity::class.java)
        // reason may be null; it is passed on unchanged under fail_reason.
        intent.putExtra("fail_reason", reason)
        startActivity(intent)
        finishActivity()
    }
}
