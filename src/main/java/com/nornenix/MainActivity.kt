package com.nornenix

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.StringRequest
import com.nornenix.callback.ResponseCallback
import com.nornenix.common.AppUtils
import org.json.JSONObject
import java.io.File

/**
 * Base screen of the AEPS module: the backend call, the message dialog and the progress dialog.
 * Adapters also use a detached MainActivity(), so callWebService, showMessage and onCloseDialog
 * work only with the Context they are given.
 */
open class MainActivity : AppCompatActivity() {

    // The last text shown by showMessage; it is handed back to the host app as "msg".
    private var lastMessage = ""

    private var baseProgress: ProgressDialog? = null

    /**
     * Posts param to the page of the module's web service as the SOAP 1.2 operation method,
     * inside <MRREQ> with the session id and access key. The MRRESP object of the reply goes to
     * cb; a failed call or a reply without it shows the error message instead.
     */
    fun callWebService(param: String, method: String, page: String, ctx: Context, cb: ResponseCallback) {
        val request = "<MRREQ>" + param + "<SSNID>" + AppUtils.getSessionId() + "</SSNID><ASKEY>" +
                AppUtils.getAsKey() + "</ASKEY></MRREQ>"
        val envelope = buildSoapRequest(request, method)
        val progress = openProgress(ctx)
        val soapRequest = object : StringRequest(Request.Method.POST, AppUtils.getUrl() + page,
            Response.Listener { response ->
                closeProgress(progress)
                val reply: JSONObject
                try {
                    // The JSON sits inside the SOAP result element.
                    reply = JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1))
                        .getJSONObject("MRRESP")
                } catch (e: Exception) {
                    e.printStackTrace()
                    showMessage(ctx, ctx.getString(R.string.nperror_occured), R.drawable.nperror)
                    return@Listener
                }
                cb.onResponse(reply)
            },
            Response.ErrorListener { error ->
                closeProgress(progress)
                error.printStackTrace()
                showMessage(ctx, ctx.getString(R.string.nperror_occured), R.drawable.nperror)
            }) {
            override fun getBodyContentType(): String {
                return "application/soap+xml; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return envelope.toByteArray(Charsets.UTF_8)
            }
        }
        soapRequest.setShouldCache(false)
        requestQueue(ctx).add(soapRequest)
    }

    /** The same call as callWebService. */
    fun sendRequest(param: String, method: String, page: String, ctx: Context, cb: ResponseCallback) {
        callWebService(param, method, page, ctx, cb)
    }

    /** The same call as callWebService. */
    fun callService(param: String, method: String, page: String, ctx: Context, cb: ResponseCallback) {
        callWebService(param, method, page, ctx, cb)
    }

    /**
     * Shows msg in a dialog with the icon and the module's title, and keeps it as the result
     * message.
     */
    fun showMessage(ctx: Context, msg: String, icon: Int) {
        lastMessage = msg
        AlertDialog.Builder(ctx)
            .setTitle(AppUtils.getDialogTitle())
            .setIcon(icon)
            .setMessage(msg)
            .setPositiveButton(ctx.getString(R.string.dialog_ok_button), null)
            .show()
    }

    /** The text returned to the host app as "msg": the last message shown. */
    fun getResultMessage(): String {
        return lastMessage
    }

    /**
     * Called when a dialog of an adapter is closed by its close icon; the adapter dismisses the
     * dialog itself and nothing else is held open for it.
     */
    fun onCloseDialog() {
    }

    open fun showProgressDialog(context: Context) {
        closeProgress(baseProgress)
        baseProgress = openProgress(context)
    }

    open fun dismissProgressDialog() {
        closeProgress(baseProgress)
        baseProgress = null
    }

    open fun showProgress(context: Context) {
        showProgressDialog(context)
    }

    open fun hideProgress() {
        dismissProgressDialog()
    }

    open fun dismissProgress() {
        dismissProgressDialog()
    }

    /** Sets the module's colour on the action bar. */
    protected fun applyThemeColor() {
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor(AppUtils.getThemeColor())))
    }

    private fun openProgress(ctx: Context): ProgressDialog {
        val dialog = ProgressDialog(ctx)
        dialog.isIndeterminate = true
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.npprogress_dialog)
        return dialog
    }

    private fun closeProgress(dialog: ProgressDialog?) {
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Wraps xml as the sRequest of a SOAP 1.2 call of the operation op, with & < > " escaped.
     */
    private fun buildSoapRequest(xml: String, op: String): String {
        val escaped = xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">" +
                "<soap12:Body><" + op + " xmlns=\"http://tempuri.org/\"><sRequest>" + escaped + "</sRequest></" + op + ">" +
                "</soap12:Body></soap12:Envelope>"
    }

    companion object {
        private var queue: RequestQueue? = null

        /** One queue for the process, started on first use. */
        private fun requestQueue(ctx: Context): RequestQueue {
            var started = queue
            if (started == null) {
                started = RequestQueue(DiskBasedCache(File(ctx.cacheDir, "volley")), BasicNetwork(HurlStack()))
                started.start()
                queue = started
            }
            return started
        }
    }
}
