/*
 * Drives a fingerprint-authenticated Aadhaar bank transaction screen: the form collects Aadhaar
 * number, customer mobile, device type, bank and amount, then hands off to an external RD service
 * app picked through an intent chooser. Each device check returns through onActivityResult, and
 * the firstStep flag decides whether it only reveals the bank section or goes on to launch
 * fingerprint capture. The captured PID XML is confirmed in a dialog, then sent by
 * submitTransaction as Base64 JSON through submitAepsRequest. Server replies open dialogs that
 * reset the form and shared fields (bank, amount, pidData, firstStep) to their start values.
 * Accepting the receipt offer fetches transaction data with requestReceipt, renders it as HTML in
 * a WebView and sends it to the print service, while the bank list is fetched in onCreate and must
 * be non-empty before the first device check.
 */
package com.nornenix

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.nornenix.common.AppUtils
import com.nornenix.common.BankEntry
import com.nornenix.adapter.BankAdapter
import com.nornenix.adapter.ServiceTypeAdapter
import com.nornenix.callback.ResponseCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * Inherits showMessage and sendRequest from MainActivity and overrides its progress hooks; every
 * field below lives for one activity instance and is put back to its start value by the dialog
 * handlers in submitAepsRequest rather than by recreating the activity.
 */
class NPAdharpay : MainActivity() {
    /**
     * Bound to npet_walletamount in onCreate; the quick-amount buttons write into it,
     * buttonConfirm parses it into amountValue, and the reset handlers clear it, so nothing may
     * touch it before onCreate runs.
     */
    lateinit var amountInput: EditText
    /**
     * Package name of the chosen RD service app, set by the device-type spinner from the aHash map
     * and passed to setPackage on both the INFO and CAPTURE intents; it stays empty until a row
     * above position 0 is picked.
     */
    var servicePackage = ""
    /**
     * Tags the device-info (INFO) intent launched by both form buttons; onActivityResult routes
     * results with this code to handleDeviceInfo, so it must stay different from
     * captureRequestCode.
     */
    private val fingerprintRequestCode = 7006
    /**
     * Tags the fingerprint CAPTURE intent launched from handleDeviceInfo; onActivityResult routes
     * results with this code to handleFingerprintData.
     */
    private val captureRequestCode = 7000
    /**
     * Sent twice by submitTransaction, as the Method JSON field and as the Method URL query; the
     * dialog handlers that touch it only ever set it back to "5".
     */
    var method = "5"
    /**
     * Null until loadBankList gets a non-empty list; the bank click listener reads it with !!,
     * which holds because the dropdown has no adapter, and so no items to click, before that
     * point.
     */
    var bankAdapter: BankAdapter? = null
    /**
     * Starts non-zero, but bankName starts empty, so the confirm check still fails until a bank is
     * picked; the reset handlers set it to 0, which that check also treats as no bank.
     */
    var bankIin = 608112L
    var bankName: String = ""
    /**
     * Holds the PID XML from the capture app; handleFingerprintData replaces it with its
     * HTML-encoded form before submitTransaction sends it as RDCI, and each reset empties it.
     */
    var pidData: String = ""
    /**
     * Replaced by a new dialog on every showProgress call, so hideProgress only ever dismisses the
     * latest one; calling hideProgress before any showProgress throws because the lateinit is
     * unset.
     */
    lateinit var waitDialog: ProgressDialog
    /**
     * Parsed from amountInput only when buttonConfirm is pressed; it must be above 0 to pass
     * validation and is sent as AMT.
     */
    var amountValue: Int = 0
    /**
     * Strong reference that keeps the receipt WebView alive from loadDataWithBaseURL until
     * onPageFinished has printed it.
     */
    private var receiptWebView: WebView? = null
    /**
     * True means the next successful device check only reveals the bank section and swaps the
     * buttons; false means the next check launches fingerprint capture. Each reset sets it back to
     * true.
     */
    var firstStep = true
    /**
     * Holds the NPRDserviceType names that feed the device-type spinner, in the same order as the
     * NPRDservicePackage values they map to.
     */
    private var bankNames: ArrayList<String> = arrayListOf()
    /**
     * Appended to by loadBankList and shared with BankAdapter; both form steps check its size
     * before letting the flow continue.
     */
    val bankList: ArrayList<BankEntry> = arrayListOf()

    /**
     * Builds the result Intent with getResultMessage and the current service type, returns it as
     * RESULT_OK and closes the screen; onBackPressed calls this once the session-close request has
     * answered.
     */
    private fun finishWithResult() {
        val i = Intent()
        i.putExtra("msg", getResultMessage())
        i.putExtra("Sertype", AppUtils.getServiceType())
        setResult(RESULT_OK, i)
        finish()
        super.onBackPressed()
    }

    /**
     * Hands the loaded receipt page to the system print service under the job name "Document" with
     * default print attributes.
     */
    private fun printWebView(webView: WebView) {
        // PrintManager exists from API 19; on older devices this stays null.
        val printManager: PrintManager? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.getSystemService(Context.PRINT_SERVICE) as PrintManager
            } else null

        // WebView.createPrintDocumentAdapter(String) needs API 21, so older devices get null here.
        val printAdapter: PrintDocumentAdapter? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.createPrintDocumentAdapter("Document")
            } else null

        // Below API 21 (no print adapter) this block is skipped, so no receipt is printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both values are non-null whenever this branch runs, since any device at API 21 also
            // passes the API 19 check above.
            printManager!!.print(
                "Document", printAdapter!!,
                PrintAttributes.Builder().build()
            )
        }
    }

    /**
     * Takes thirteen display strings by position and places each in its own receipt row, so
     * swapping two arguments swaps their rows; tamt is the total computed by handleStatusResponse,
     * not a server field.
     */
    private fun showReceipt(
        mmbr: String,
        trxnid: String,
        trxntyp: String,
        trxndt: String,
        bnknm: String,
        mobile: String,
        adhaar: String,
        rrn: String,
        sts: String,
        amt: String,
        sfee: String,
        tamt: String,
        balamt: String
    ) {
        // The WebView is built off-screen and never added to a layout; it exists only to render
        // the receipt HTML and drive printing from its client callbacks.
        val webView = WebView(this).apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Returning false lets the WebView handle any navigation itself instead of
                    // passing it to another app.
                    return false
                }

                // Runs once the HTML has finished loading, which is the earliest point the page
                // can be printed; after handing it to the print job, the field reference is
                // dropped.
                override fun onPageFinished(view: WebView, url: String) {
                    printWebView(view)
                    receiptWebView = null
                }
            }
        }
        // Receipt layout: a logo from the app assets, then label, colon and value rows for member,
        // transaction ID, type, date, bank, customer number, Aadhaar number, bank reference,
        // balance, status, amount, fee and total, each row followed by a rule line; values are
        // concatenated directly into the cell markup.
        val html = "<!DOCTYPE html>" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                "<head>" +
                "<title>AEPS</title>" +
                "<style type=\"text/css\">" +
                "body {" +
                "font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif;" +
                "}" +
                ".auto-style2 {" +
                "text-align: justify;" +
                "}" +
                ".auto-style4 {" +
                "text-align: right;" +
                "height: 2px;" +
                "margin-top: 0px;" +
                "}" +
                "tr {" +
                "border-bottom: 1px solid black;" +
                "border-collapse: collapse;" +
                "}" +
                "\u200b.newStyle1 {" +
                "font-family: Georgia, \"Times New Roman\", Times, serif;" +
                "}" +
                ".newStyle2 {" +
                "border-collapse: collapse;" +
                "}" +
                "</style>" +
                "</head>" +
                "<body >" +
                "<table style=\"width: 500px; margin: 0px auto auto auto; border: none; height: 100px;\">" +
                "<tr>" +
                "<td style=\"border-bottom: none\">" +
                "<table >" +
                "<tr>" +
                "<td class=\"auto-style2\">" +
                "&nbsp;" +
                "</td>" +
                "<td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:center;\">" +
                "<img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/aeps_logo.png\" style=\"height:70px;width:auto;\" />" +
                "</td>" +
                "</tr>" +
                "</table>" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td>" +
                "<table style=\"width: 100%; padding: 3px 3px 3px 3px; border-top: none;margin-bottom: auto; border-radius: 10px 10px; height: 100px; align:center;\">" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height:-12px\"/>" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">" +
                "Member" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtMember\" colspan=\"1\">" +
                mmbr +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction ID</td>" +
                "<td class=\"auto-style2\">:" +
                "</td>" +
                "<td id=\"txtTrnID\" colspan=\"1\">" +
                trxnid +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Type" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtTrnType\">" +
                trxntyp +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Date" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtTrnDate\">" +
                trxndt +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Name" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtBankName\" colspan=\"1\">" +
                bnknm +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">" +
                "Customer No" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td >" +
                "<td id=\"txtMobileNo\" colspan=\"1\">" +
                mobile +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Aadhaar No" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtAadhaarNo\" colspan=\"1\">" +
                adhaar +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Ref No" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtBankRefNo\" colspan=\"1\">" +
                rrn +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">" +
                "Available Balance" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtBankRefNo\" colspan=\"1\">" +
                balamt +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Status" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtStatus\">" +
                sts +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Amount" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtAmount\">" +
                amt +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer Convenience Fees" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtSCharge\">" +
                sfee +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Total amount" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtTotalAmount\">" +
                tamt +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "</table>" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td style=\"text-align: center\" id=\"txtFooter\">" +
                "<font name=\"Times new Roman\"> " +
                "<span class=\"newStyle1\">Thanks for your Business !</span> " +
                "</font>" +
                "</td>" +
                "</tr>" +
                "</table>" +
                "</body>" +
                "</html>"
        // Loading is asynchronous, and printing happens later in onPageFinished. The WebView is held
        // until then (Android's printing guide: an unreferenced WebView may be collected first).
        receiptWebView = webView
        // Starts the asynchronous load that later ends in onPageFinished and printWebView.
        webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null)
    }

    /**
     * Dismisses only if the current dialog is still showing, so a second call after a dismiss does
     * nothing.
     */
    override fun hideProgress() {
        if (waitDialog.isShowing) {
            waitDialog.dismiss()
        }
    }

    /**
     * Creates and shows a fresh blocking spinner dialog; on failure it logs and shows the general
     * error message instead.
     */
    override fun showProgress(context: Context) {
        try {
            waitDialog = ProgressDialog(context)
            // show() comes before setContentView because an AlertDialog-based dialog installs its
            // own layout when first shown, which would replace content set earlier.
            waitDialog.show()
            if (waitDialog.window != null) {
                // A transparent window background leaves only the custom npprogress_dialog layout
                // visible.
                waitDialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            }
            waitDialog.setContentView(R.layout.npprogress_dialog)
            waitDialog.isIndeterminate = true
            // The dialog cannot be dismissed by back or outside touches, so every network path
            // that shows it must reach hideProgress.
            waitDialog.setCancelable(false)
            waitDialog.setCanceledOnTouchOutside(false)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            showMessage(
                context,
                context.resources.getString(R.string.nperror_occured),
                R.drawable.nperror
            )
        }
    }

    // Views already looked up by id
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Looks an id up once and keeps the view in viewCache. The return null inside the inline
     * getOrPut exits getCachedView itself, so a missing id is never cached and a later call looks
     * it up again.
     */
    fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById<View>(id) ?: return null }
    }

    /**
     * Routes RD service results by request code: capture goes to handleFingerprintData and device
     * info to handleDeviceInfo. A RESULT_OK with null data is ignored without a message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == captureRequestCode) {
                if (data != null) {
                    handleFingerprintData(data)
                }
            } else if (requestCode == fingerprintRequestCode) {
                if (data != null) {
                    handleDeviceInfo(data)
                }
            }
        } else {
            // Any non-OK result, including the user backing out of the chooser, shows a message
            // chosen by request code, with a generic text for unknown codes.
            showMessage(
                this,
                when (requestCode) {
                    captureRequestCode -> "Fingerprint capture failed! , please try again"
                    fingerprintRequestCode -> "Service Discovery Failed! , please try again"
                    else -> "Something went wrong! , please try again"
                }, R.drawable.nperror
            )
        }
    }

    /**
     * Checks the PID XML from the capture app and, when the device reports success, asks the user
     * to confirm amount and bank before submitTransaction sends it. Null extras are ignored
     * silently.
     */
    private fun handleFingerprintData(data: Intent) {
        val bundle = data.extras
        if (bundle != null) {
            // Missing PID_DATA becomes "", which falls through to the empty-capture message below.
            pidData = bundle.getString("PID_DATA", "")
            if (pidData != "" && pidData.isNotEmpty()) {
                // Lowercasing makes the match case-insensitive: a response holding <Resp
                // errCode="0" passes, while errCode="1" or errCode="01" fails because the closing
                // quote must follow the 0.
                if (pidData.lowercase().contains("resp errcode=\"0\"")) {
                    val message = try {
                        "Please Confirm Transaction \n                " +
                                "Amount : " + amountInput.text + "\n" +
                                "                Bank : " + bankName + "\n                 "
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                        showMessage(
                            this,
                            resources.getString(R.string.nperror_occured),
                            R.drawable.nperror
                        )
                        ""
                    }
                    // Encoding happens after the confirmation text is built and replaces pidData,
                    // so the escaped form (&lt;, &gt;, &quot;, &amp;) is what submitTransaction
                    // sends as RDCI.
                    pidData = TextUtils.htmlEncode(pidData)
                    // Only the positive button submits; cancelling the dialog leaves the captured
                    // pidData in place, and another confirm press starts a new device check.
                    AwesomeInfoDialog(this).apply {
                        setTitle(AppUtils.getDialogTitle())
                        setMessage(message)
                        setColoredCircle(R.color.dialogInfoBackgroundColor)
                        setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        setCancelable(true)
                        setPositiveButtonText(getString(R.string.dialog_ok_button))
                        setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        setPositiveButtonTextColor(R.color.white)
                        // submitTransaction receives this activity explicitly because inside the
                        // dialog's apply block this refers to the dialog builder.
                        setPositiveButtonClick { submitTransaction(this@NPAdharpay) }
                    }.show()
                } else {
                    showMessage(this, "Capture Failed", R.drawable.nperror)
                }
            } else {
                showMessage(
                    this,
                    "Empty data capture , please try again",
                    R.drawable.nperror
                )
            }
        }
    }

    /**
     * Reads the RD service info returned by the INFO intent. A NOTREADY status or empty info shows
     * an error; otherwise the firstStep flag picks between revealing the bank section and
     * launching fingerprint capture. Null extras show a short toast.
     */
    private fun handleDeviceInfo(data: Intent) {
        val bundle = data.extras
        if (bundle != null) {
            val rdserviceinfo = bundle.getString("RD_SERVICE_INFO", "")
            val errorMessage = when {
                // Order matters: NOTREADY is tested first, then missing or empty info, and only a
                // non-empty ready status reaches the else branch.
                rdserviceinfo != null && rdserviceinfo.contains("NOTREADY") -> R.string.nprdservicestatus
                bundle.getString(
                    "RD_SERVICE_INFO",
                    ""
                ) == null || bundle.getString(
                    "RD_SERVICE_INFO",
                    ""
                ) == "" || bundle.getString(
                    "RD_SERVICE_INFO",
                    ""
                ).isEmpty() -> R.string.nprdservicestatusother
                else -> {
                    if (rdserviceinfo != null) {
                        // Second step: firstStep was cleared by the first successful check, so
                        // this check leads to the capture intent for the same device package.
                        if (!firstStep) {
                            try {
                                // Capture intent for the same package as the info check, carrying
                                // PidOptions built below.
                                val intent = Intent("in.gov.uidai.rdservice.fp.CAPTURE")
                                intent.setPackage(servicePackage)
                                var additionalInfo = ""
                                try {
                                    val info = bundle.getString("DEVICE_INFO", "")
                                    // The opening tag is 17 characters long, so indexOf plus 17
                                    // starts right after it. For info
                                    // "x<additional_info>ab</additional_info>" the first substring
                                    // gives "ab</additional_info>" and the second cuts it at index
                                    // 2, leaving "ab".
                                    if (info.contains("<additional_info>")) {
                                        additionalInfo =
                                            info.substring(info.indexOf("<additional_info>") + 17)
                                        additionalInfo =
                                            additionalInfo.substring(
                                                0,
                                                additionalInfo.indexOf("</additional_info>")
                                            )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // The text cut from additional_info is passed through inside
                                // CustOpts; every other PidOptions attribute is fixed here.
                                val cap =
                                    "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/><CustOpts>$additionalInfo</CustOpts></PidOptions>"
                                intent.putExtra("PID_OPTIONS", cap)
                                // The result comes back under captureRequestCode and reaches
                                // handleFingerprintData.
                                startActivityForResult(
                                    Intent.createChooser(
                                        intent,
                                        "Select app for fingerprint capture"
                                    ), captureRequestCode
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // First successful device check only reveals the bank section
                            if ((getCachedView(R.id.llbank)!!).visibility == View.GONE) {
                                if (bankList.size > 0) {
                                    (getCachedView(R.id.npaepsaddmoney_btn)!! as Button).visibility =
                                        View.GONE
                                    (getCachedView(R.id.buttonConfirm) as Button).visibility =
                                        View.VISIBLE
                                    (getCachedView(R.id.llbank) as LinearLayout).visibility =
                                        View.VISIBLE
                                    firstStep = false
                                }
                            }
                        }
                    }
                    // 0 marks no error, since Android resource ids are never 0.
                    0
                }
            }
            // Only the two error branches produce a non-zero string id to show.
            if (errorMessage != 0) showMessage(
                this,
                getString(errorMessage),
                R.drawable.nperror
            )

        } else {
            Toast.makeText(this, "b null ", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Turns the receipt-data response into a printed receipt. A non-zero STCODE shows STMSG as an
     * error; STCODE 0 with an object STMSG builds the receipt; STCODE 0 with a plain STMSG is
     * shown as a message.
     */
    private fun handleStatusResponse(jsonObject: JSONObject) {
        try {
            if (jsonObject.getInt("STCODE") != 0) {
                showMessage(this, jsonObject.getString("STMSG"), R.drawable.nperror)
                return
            }
            // STMSG is an object on success and a string on failure, so its type decides the
            // branch.
            val stmsg = jsonObject.get("STMSG")
            val trnAmt: Double
            val trnAmtTot: Double
            if (stmsg is JSONObject) {
                // Total is AMT plus CCF as doubles: AMT "500" and CCF "10.5" give 510.5, shown as
                // "510.5", while CCF "0" gives "500.0", always with a decimal part.
                trnAmt = jsonObject.getJSONObject("STMSG").getString("AMT").toDouble()
                trnAmtTot = (trnAmt + jsonObject.getJSONObject("STMSG")
                    .getString("CCF")
                    .toDouble())
                // The transaction ID row joins TRNID and ARNO with " | ", so "T1" and "A9" display
                // as "T1 | A9"; other fields are trimmed and passed through.
                showReceipt(
                    jsonObject.getJSONObject("STMSG").getString("FRNM").trim(),
                    jsonObject.getJSONObject("STMSG").getString("TRNID").trim() +
                            " | " + jsonObject.getJSONObject("STMSG").getString("ARNO").trim(),
                    jsonObject.getJSONObject("STMSG").getString("TRNTYP").trim(),
                    jsonObject.getJSONObject("STMSG").getString("TRNDATE").trim(),
                    jsonObject.getJSONObject("STMSG").getString("BKNM").trim(),
                    jsonObject.getJSONObject("STMSG").getString("CMOBNO").trim(),
                    jsonObject.getJSONObject("STMSG").getString("UIDVID").trim(),
                    jsonObject.getJSONObject("STMSG").getString("BRNO").trim(),
                    jsonObject.getJSONObject("STMSG").getString("STATUS").trim(),
                    jsonObject.getJSONObject("STMSG").getString("AMT").trim(),
                    jsonObject.getJSONObject("STMSG").getString("CCF").trim(),
                    trnAmtTot.toString(),
                    jsonObject.getJSONObject("STMSG").getString("ABL").trim()
                )
            } else {
                showMessage(this, jsonObject.getString("STMSG"), R.drawable.nperror)
            }
        } catch (e: Exception) {
            // Missing keys or unparsable numbers end here, with the general error message.
            e.printStackTrace()
            showMessage(this, resources.getString(R.string.nperror_occured), R.drawable.nperror)
        }
    }

    /**
     * Asks for the stored transaction data for one transaction id through the inherited
     * sendRequest and hands the JSON reply to handleStatusResponse, which prints the receipt.
     */
    private fun requestReceipt(tid: String) {
        sendRequest(
            "<REQTYPE>NPWAAEPSTRD</REQTYPE><TID>" + tid + "</TID>",
            "NPWA_AEPSTrnRecData",
            "AppService.asmx",
            this, object : ResponseCallback {
                override fun onResponse(jsonObject: JSONObject) {
                    super.onResponse(jsonObject)
                    handleStatusResponse(jsonObject)
                }

            })
    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, which wraps lines at 76 characters and ends the
     * output with a newline; submitTransaction posts this string as the CData field.
     */
    fun encodeBase64(encodeMe: String): String {
        val data = encodeMe.toByteArray(charset("UTF-8"))
        return Base64.encodeToString(data, Base64.DEFAULT)
    }

    /**
     * Fetches the bank list with the given query and raw string body, showing the wait dialog
     * until the reply or error arrives. A JSON array reply fills bankList and the dropdown
     * adapter; any other text is shown as an error message.
     */
    private fun loadBankList(uri: String, aepsSettelmentRequest: String) {
        this.showProgress(this@NPAdharpay)
        val url = "https://api.backend.example/NPWAPI/AEPS1Service.ashx?$uri"

        val request = AndroidNetworking.post(url)
        request.setPriority(Priority.MEDIUM)
        request.addStringBody(aepsSettelmentRequest)
        val requestObject = request.build()

        requestObject.getAsString(object : StringRequestListener {
            override fun onResponse(sRresponse: String) {
                // Only text starting with "[" is parsed as a bank array; each element must carry
                // IIN and BankName or the parse throws.
                if (sRresponse.startsWith("[")) {
                    val jArray = JSONArray(sRresponse)
                    for (i in 0 until jArray.length()) {
                        val jbObject = jArray.getJSONObject(i)
                        val bankList = BankEntry().apply {
                            iin = jbObject.getLong(
                                "IIN"
                            )
                            bankName = jbObject.getString(
                                "BankName"
                            )
                        }

                        // Entries are appended, so calling this again would add the banks a second
                        // time; onCreate calls it once.
                        this@NPAdharpay.bankList.add(bankList)
                    }
                    // The loop's local BankEntry is out of scope here, so bankList means the
                    // activity field, which the adapter then wraps.
                    if (bankList.size > 0) {
                        bankAdapter = BankAdapter(
                            this@NPAdharpay,
                            R.layout.np_listview_raw,
                            bankList
                        )
                        (getCachedView(R.id.bankList) as AutoCompleteTextView).setAdapter(
                            bankAdapter
                        )
                    }
                } else {
                    this@NPAdharpay.showMessage(
                        this@NPAdharpay,
                        sRresponse,
                        R.drawable.nperror
                    )
                }
                // Reached on both the array and the message path, so the blocking dialog always
                // goes away after a reply.
                this@NPAdharpay.hideProgress()
            }

            override fun onError(error: ANError) {
                this@NPAdharpay.hideProgress()
                this@NPAdharpay.showMessage(
                    this@NPAdharpay,
                    error.toString(),
                    R.drawable.nperror
                )
            }
        })
    }

    /**
     * Posts the Base64 transaction payload as the form parameter CData and shows one of several
     * dialogs depending on the reply. Every dialog's positive button resets the form and
     * firstStep, so the next transaction starts again from the device check.
     */
    private fun submitAepsRequest(request: String, params: String) {
        this.showProgress(this@NPAdharpay)
        val url = "https://api.backend.example/NPWAPIWH/AEPS1Service.ashx?$request"
        val requestObject = AndroidNetworking.post(url)
        requestObject.setPriority(Priority.MEDIUM)
        requestObject.setContentType("application/text")
        requestObject.addBodyParameter("CData", params)
        val request = requestObject.build()

        request.getAsString(object : StringRequestListener {
            override fun onResponse(result: String) {
                // Replies that are not JSON objects are shown as plain text; OK resets the form
                // but leaves the consent checkboxes and method as they are.
                if (!result.startsWith("{")) {
                    this@NPAdharpay.hideProgress()
                    val builder = AwesomeInfoDialog(this@NPAdharpay)
                    builder.setTitle(AppUtils.getDialogTitle())
                    builder.setMessage(result)
                    builder.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    builder.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    builder.setCancelable(true)
                    builder.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    builder.setPositiveButtonTextColor(R.color.white)
                    builder.setPositiveButtonClick {
                        (this@NPAdharpay).amountInput.setText("")
                        (this@NPAdharpay.getCachedView(R.id.npaepsaddmoney_btn) as Button).visibility =
                            View.VISIBLE;
                        (this@NPAdharpay.getCachedView(R.id.buttonConfirm) as Button).visibility =
                            View.GONE;
                        (this@NPAdharpay.getCachedView(R.id.npet_uid) as EditText).setText("")
                        (this@NPAdharpay.getCachedView(R.id.npet_mobile) as EditText).setText("")
                        (this@NPAdharpay.getCachedView(R.id.bankList) as AutoCompleteTextView).setText(
                            ""
                        )
                        (this@NPAdharpay).bankName = ""
                        (this@NPAdharpay).bankIin = 0
                        (this@NPAdharpay).amountValue = 0
                        (this@NPAdharpay).pidData = ""
                        (this@NPAdharpay.getCachedView(R.id.npet_mobile) as EditText).setText("")
                        (this@NPAdharpay.getCachedView(R.id.npserviceOption) as Spinner).setSelection(
                            0
                        );
                        (this@NPAdharpay.getCachedView(R.id.llbank) as LinearLayout).visibility =
                            View.GONE
                        (this@NPAdharpay.getCachedView(R.id.npet_uid) as EditText).requestFocus()
                        (this@NPAdharpay).firstStep = true;
                    }
                    builder.show()
                    return
                }
                this@NPAdharpay.hideProgress()
                // From here the reply starts with "{" and is parsed; the keys Success and Error
                // decide which dialog appears.
                val jsonObject = JSONObject(result)
                if (jsonObject.has("Success")) {
                    // org.json returns JSON null as the string "null", so this compares against
                    // that text to tell a real success message from a null one.
                    if (jsonObject.getString("Success") != "null") {
                        val builder = AwesomeInfoDialog(this@NPAdharpay)
                        builder.setTitle(AppUtils.getDialogTitle())
                        // On success the user picks between a receipt (positive) and none
                        // (negative); both paths reset the form and recheck both consent boxes.
                        builder.setMessage(jsonObject.getString("Success") + "\n DO you want reciept ?")
                        builder.setColoredCircle(R.color.dialogSuccessBackgroundColor)
                        builder.setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                        builder.setCancelable(true)
                        builder.setPositiveButtonText(getString(R.string.dialog_yes_button))
                        builder.setNegativeButtonText(getString(R.string.dialog_no_button));

                        builder.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        builder.setPositiveButtonTextColor(R.color.white)
                        builder.setNegativeButtonTextColor(R.color.white)
                        builder.setPositiveButtonClick {
                            // The transaction id is read before the form is reset; requestReceipt
                            // runs asynchronously, so the reset below does not wait for the
                            // receipt.
                            if (jsonObject.has("TrnID")) {
                                val tid = jsonObject.getString("TrnID")
                                requestReceipt(tid)
                            }
                            (this@NPAdharpay).method = "5"
                            (this@NPAdharpay).amountInput.setText("");
                            (this@NPAdharpay.getCachedView(R.id.npaepsaddmoney_btn) as Button).visibility =
                                View.VISIBLE
                            (this@NPAdharpay.getCachedView(R.id.buttonConfirm) as Button).visibility =
                                View.GONE
                            (this@NPAdharpay.getCachedView(R.id.npet_uid) as EditText).setText("")
                            (this@NPAdharpay.getCachedView(R.id.bankList) as AutoCompleteTextView).setText(
                                ""
                            )
                            (this@NPAdharpay).bankName = ""
                            (this@NPAdharpay).bankIin = 0
                            (this@NPAdharpay).amountValue = 0
                            (this@NPAdharpay).pidData = ""
                            (this@NPAdharpay.getCachedView(R.id.chkAgentConsent) as AppCompatCheckBox).isChecked =
                                true
                            (this@NPAdharpay.getCachedView(R.id.chkCustomerConsent) as AppCompatCheckBox).isChecked =
                                true
                            (this@NPAdharpay.getCachedView(R.id.npet_mobile) as EditText).setText("")
                            (this@NPAdharpay.getCachedView(R.id.npserviceOption) as Spinner).setSelection(
                                0
                            );
                            (this@NPAdharpay.getCachedView(R.id.llbank) as LinearLayout).visibility =
                                View.GONE
                            (this@NPAdharpay.getCachedView(R.id.npet_uid) as EditText).requestFocus()
                            (this@NPAdharpay).firstStep = true
                        }
                        // Same reset as the positive button minus the receipt request and the
                        // method reset.
                        builder.setNegativeButtonClick {
                            (this@NPAdharpay).amountInput.setText("");
                            (this@NPAdharpay.getCachedView(R.id.npaepsaddmoney_btn) as Button).visibility =
                                View.VISIBLE
                            (this@NPAdharpay.getCachedView(R.id.buttonConfirm) as Button).visibility =
                                View.GONE
                            (this@NPAdharpay.getCachedView(R.id.npet_uid) as EditText).setText("")
                            (this@NPAdharpay.getCachedView(R.id.bankList) as AutoCompleteTextView).setText(
                                ""
                            )
                            (this@NPAdharpay).bankName = ""
                            (this@NPAdharpay).bankIin = 0
                            (this@NPAdharpay).amountValue = 0
                            (this@NPAdharpay).pidData = ""
                            (this@NPAdharpay.getCachedView(R.id.chkAgentConsent) as AppCompatCheckBox).isChecked =
                                true
                            (this@NPAdharpay.getCachedView(R.id.chkCustomerConsent) as AppCompatCheckBox).isChecked =
                                true
                            (this@NPAdharpay.getCachedView(R.id.npet_mobile) as EditText).setText("")
                            (this@NPAdharpay.getCachedView(R.id.npserviceOption) as Spinner).setSelection(
                                0
                            );
                            (this@NPAdharpay.getCachedView(R.id.llbank) as LinearLayout).visibility =
                                View.GONE
                            (this@NPAdharpay.getCachedView(R.id.npet_uid) as EditText).requestFocus()
                            (this@NPAdharpay).firstStep = true
                        }
                        builder.show()
                    } else {
                        // A Success key holding null falls back to Error; when Error is also
                        // missing or null no dialog appears and the form stays as it was.
                        if (jsonObject.has("Error") && jsonObject.getString("Error") != "null") {
                            val builder = AwesomeInfoDialog(this@NPAdharpay)
                            builder.setTitle(AppUtils.getDialogTitle())
                            builder.setMessage(jsonObject.getString("Error"))
                            builder.setColoredCircle(R.color.dialogErrorBackgroundColor)
                            builder.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                            builder.setCancelable(true)
                            builder.setPositiveButtonText(getString(R.string.dialog_ok_button))
                            builder.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                            builder.setPositiveButtonTextColor(R.color.white)
                            builder.setPositiveButtonClick {
                                (this@NPAdharpay).amountInput.setText("")
                                (this@NPAdharpay).method = "5"
                                (this@NPAdharpay.getCachedView(R.id.npaepsaddmoney_btn) as Button).visibility =
                                    View.VISIBLE;
                                (this@NPAdharpay.getCachedView(R.id.buttonConfirm) as Button).visibility =
                                    View.GONE;
                                (this@NPAdharpay.getCachedView(R.id.npet_uid) as EditText).setText("")
                                (this@NPAdharpay.getCachedView(R.id.npet_mobile) as EditText).setText("")
                                (this@NPAdharpay.getCachedView(R.id.bankList) as AutoCompleteTextView).setText(
                                    ""
                                )
                                (this@NPAdharpay).bankName = ""
                                (this@NPAdharpay).bankIin = 0
                                (this@NPAdharpay).amountValue = 0
                                (this@NPAdharpay).pidData = ""
                                (this@NPAdharpay.getCachedView(R.id.npet_mobile) as EditText).setText("")
                                (this@NPAdharpay.getCachedView(R.id.npserviceOption) as Spinner).setSelection(
                                    0
                                );
                                (this@NPAdharpay.getCachedView(R.id.llbank) as LinearLayout).visibility =
                                    View.GONE
                                (this@NPAdharpay.getCachedView(R.id.npet_uid) as EditText).requestFocus()
                                (this@NPAdharpay).firstStep = true
                            }
                            builder.show()
                        }

                    }

                } else if (jsonObject.has("Error")) {
                    // A reply with Error but no Success shows the error only when it is not null;
                    // otherwise nothing is shown.
                    if (jsonObject.getString("Error") != "null") {
                        val builder = AwesomeInfoDialog(this@NPAdharpay)
                        builder.setTitle(AppUtils.getDialogTitle())
                        builder.setMessage(jsonObject.getString("Error"))
                        builder.setColoredCircle(R.color.dialogErrorBackgroundColor)
                        builder.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                        builder.setCancelable(true)
                        builder.setPositiveButtonText(getString(R.string.dialog_ok_button))
                        builder.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                        builder.setPositiveButtonTextColor(R.color.white)
                        builder.setPositiveButtonClick {
                            (this@NPAdharpay).amountInput.setText("");
                            (this@NPAdharpay.getCachedView(R.id.npaepsaddmoney_btn) as Button).visibility =
                                View.VISIBLE
                            (this@NPAdharpay.getCachedView(R.id.buttonConfirm) as Button).visibility =
                                View.GONE
                            (this@NPAdharpay.getCachedView(R.id.npet_uid) as EditText).setText("")
                            (this@NPAdharpay.getCachedView(R.id.npet_mobile) as EditText).setText("")
                            (this@NPAdharpay.getCachedView(R.id.bankList) as AutoCompleteTextView).setText(
                                ""
                            )
                            (this@NPAdharpay).bankName = ""
                            (this@NPAdharpay).bankIin = 0
                            (this@NPAdharpay).amountValue = 0
                            (this@NPAdharpay).pidData = ""
                            (this@NPAdharpay.getCachedView(R.id.npet_mobile) as EditText).setText("")
                            (this@NPAdharpay.getCachedView(R.id.npserviceOption) as Spinner).setSelection(
                                0
                            );
                            (this@NPAdharpay.getCachedView(R.id.llbank) as LinearLayout).visibility =
                                View.GONE
                            (this@NPAdharpay.getCachedView(R.id.npet_uid) as EditText).requestFocus()
                            (this@NPAdharpay).firstStep = true
                        }
                        builder.show()
                    }

                } else {
                    // With neither key, the braces are stripped and the rest is shown as text, so
                    // {"Msg":"Done"} appears as "Msg":"Done".
                    val aStr = result.replace("{", "")
                    val bStr = aStr.replace("}", "")
                    val builder = AwesomeInfoDialog(this@NPAdharpay)
                    builder.setTitle(AppUtils.getDialogTitle())
                    builder.setMessage(bStr)
                    builder.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    builder.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    builder.setCancelable(true)
                    builder.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    builder.setPositiveButtonTextColor(R.color.white)
                    builder.setPositiveButtonClick {
                        (this@NPAdharpay).amountInput.setText("");
                        (this@NPAdharpay.getCachedView(R.id.npaepsaddmoney_btn) as Button).visibility =
                            View.VISIBLE
                        (this@NPAdharpay.getCachedView(R.id.buttonConfirm) as Button).visibility =
                            View.GONE
                        (this@NPAdharpay.getCachedView(R.id.npet_uid) as EditText).setText("")
                        (this@NPAdharpay.getCachedView(R.id.npet_mobile) as EditText).setText("")
                        (this@NPAdharpay.getCachedView(R.id.bankList) as AutoCompleteTextView).setText(
                            ""
                        )
                        (this@NPAdharpay).bankName = ""
                        (this@NPAdharpay).bankIin = 0
                        (this@NPAdharpay).amountValue = 0
                        (this@NPAdharpay).pidData = ""
                        (this@NPAdharpay.getCachedView(R.id.npet_mobile) as EditText).setText("")
                        (this@NPAdharpay.getCachedView(R.id.npserviceOption) as Spinner).setSelection(
                            0
                        );
                        (this@NPAdharpay.getCachedView(R.id.llbank) as LinearLayout).visibility =
                            View.GONE
                        (this@NPAdharpay.getCachedView(R.id.npet_uid) as EditText).requestFocus()
                        (this@NPAdharpay).firstStep = true
                    }
                    builder.show()
                }
            }

            // Network failures only show the error detail; form state and firstStep are left
            // unchanged, so the user can retry.
            override fun onError(error: ANError) {
                this@NPAdharpay.hideProgress()
                this@NPAdharpay.showMessage(
                    this@NPAdharpay,
                    "Anerror" + error.getErrorDetail(),
                    R.drawable.nperror
                )
            }
        })
    }

    /**
     * For an external call with a service type set, the session is closed first and the screen
     * finishes with a result once the reply arrives; otherwise it goes back and opens the home
     * page with a slide animation.
     */
    public override fun onBackPressed() {
        if (AppUtils.isExternalCall() && AppUtils.getServiceType() != "") {
            sendRequest(
                "<REQTYPE>NPWASC</REQTYPE>",
                "NPWA_SessionClose",
                "AppService.asmx",
                this, object : ResponseCallback {
                    override fun onResponse(jsonObject: JSONObject) {
                        super.onResponse(jsonObject)
                        finishWithResult()
                    }

                })
        } else {
            super.onBackPressed()
            startActivity(Intent(this@NPAdharpay, NPHomePage::class.java))
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        }
    }

    /**
     * Builds the form: themes the action bar, fills the device-type spinner, restores the last
     * chosen device, wires the bank dropdown, both step buttons and the quick-amount buttons, and
     * starts the bank list fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_aeps)


        // AppUtils.getThemeColor must be a string Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB"; anything else throws during onCreate.
        val primaryColor = Color.parseColor(AppUtils.getThemeColor())
        val colorDrawable = ColorDrawable(primaryColor)
        // supportActionBar is read with !!, so this screen needs a theme that provides an action
        // bar.
        this.supportActionBar!!.setBackgroundDrawable(colorDrawable)
        val mobile = findViewById<EditText>(R.id.npet_walletmobile)
        amountInput = findViewById<EditText>(R.id.npet_walletamount)
        intent.getStringExtra("pagenm")
        val aHash = HashMap<String, String?>()
        // The two arrays pair by index: aepsList[i] maps to aepsVal[i], so aepsVal must be at
        // least as long as aepsList or the loop below throws.
        val aepsList = resources.getStringArray(R.array.NPRDserviceType)
        val aepsVal = resources.getStringArray(R.array.NPRDservicePackage)
        bankNames = ArrayList(aepsList.toList())
        val trnType = resources.getStringArray(R.array.np_statusttOption)
        var trnTypes = arrayListOf(*trnType)
        trnTypes.remove("All Type")
        for (i in aepsList.indices) {
            aHash[aepsList[i]] = aepsVal[i]
        }
        // Adapter over the service type names; row 0 acts as a placeholder that both buttons
        // reject.
        val bankAdapter = ServiceTypeAdapter(
            this,
            R.layout.np_listview_raw,
            R.id.desc,
            bankNames,
        )
        val serviceOption = getCachedView(R.id.npserviceOption) as Spinner
        serviceOption.adapter = bankAdapter
        (getCachedView(R.id.sp_trntype) as Spinner).visibility = View.GONE
        (getCachedView(R.id.cardTable2) as TableLayout).visibility = View.GONE
        (getCachedView(R.id.buttoncustcap) as TextView).visibility = View.GONE
        (getCachedView(R.id.buttonagtcap) as TextView).visibility = View.GONE
        // Selects the row whose package matches the saved preference; when several rows share that
        // package the last one wins. The selection also fires onItemSelected, which saves the same
        // value again.
        for (i in aepsVal.indices) {
            if (this@NPAdharpay.getPreferences(MODE_PRIVATE)
                    .getString(getString(R.string.np_selectedservies), "") == aepsVal[i].toString()
            ) {
                (getCachedView(R.id.npserviceOption) as Spinner).setSelection(i)
            }
        }
        (getCachedView(R.id.bankList) as AutoCompleteTextView).setOnItemClickListener { parent, view, position, id ->
            if (this@NPAdharpay.bankAdapter!!.count > 0) {
                // Uses the adapter item at the clicked position; a bank with a name sets bankIin
                // and bankName, which the confirm check needs, and a missing name clears both text
                // fields instead.
                val bank = this@NPAdharpay.bankAdapter!!.getItem(position)
                if (bank!!.bankName != null) {
                    this@NPAdharpay.bankIin = bank.iin.toLong()
                    this@NPAdharpay.bankName = bank.bankName.toString()
                    (getCachedView(R.id.bankList) as AutoCompleteTextView).setText(bankName)
                    (getCachedView(R.id.txnbank) as TextView).text = bankName
                } else {
                    (getCachedView(R.id.bankList) as AutoCompleteTextView).setText("")
                    (getCachedView(R.id.txnbank) as TextView).text = ""
                }
            } else {
                (getCachedView(R.id.bankList) as AutoCompleteTextView).setText("")
                (getCachedView(R.id.txnbank) as TextView).text = ""
            }
        }

        (getCachedView(R.id.npserviceOption) as Spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
                // The row view may be null (no row laid out yet), so it is declared nullable.
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Row 0 is the placeholder: it clears the txnbank text and keeps the previous
                    // servicePackage.
                    if (position > 0) {
                        val servicetypes: String =
                            (getCachedView(R.id.npserviceOption) as Spinner).selectedItem.toString()
                        // The !! needs every spinner name above row 0 to have a package in aHash.
                        this@NPAdharpay.servicePackage = aHash[servicetypes]!!
                        // Saves the package so the next onCreate can restore the same device
                        // choice.
                        val sharedPreferences: SharedPreferences =
                            this@NPAdharpay.getPreferences(MODE_PRIVATE) ?: return
                        with(sharedPreferences.edit()) {
                            putString(
                                getString(R.string.np_selectedservies),
                                this@NPAdharpay.servicePackage
                            )
                            apply()
                        }
                    } else {
                        (getCachedView(R.id.txnbank) as TextView).text = ""
                    }
                }

            }
        (getCachedView(R.id.buttonConfirm) as Button).setOnClickListener { view ->
            if (amountInput.text.toString().isNotEmpty()) {
                // An empty field keeps the previous amountValue, and each reset sets it to 0. Text
                // that is not an integer within Int range counts as 0.
                amountValue = amountInput.text.toString().toIntOrNull() ?: 0
            }
            // Confirm checks in this order: Aadhaar, device type, a 10-character mobile, agent and
            // customer consent, amount present, amount above 0 and a chosen bank; the first
            // failure shows a message and stops.
            if ((getCachedView(R.id.npet_uid) as EditText).text.toString().isEmpty()) {
                showMessage(
                    this,
                    resources.getString(R.string.plsenteraaharno),
                    R.drawable.nperror
                )
                (getCachedView(R.id.npet_uid) as EditText).requestFocus()
                return@setOnClickListener
            }
            if ((getCachedView(R.id.npserviceOption) as Spinner).selectedItemPosition == 0) {
                showMessage(
                    this,
                    "Please Select Device Type",
                    R.drawable.nperror
                )
                (getCachedView(R.id.npserviceOption) as Spinner).requestFocus()
                return@setOnClickListener
            }
            // The mobile must be exactly 10 characters; "98765" or an 11-character entry goes to
            // the mobile error in the else branch.
            if ((getCachedView(R.id.npet_mobile) as EditText).text.toString().length == 10) {

                if (!(getCachedView(R.id.chkAgentConsent) as AppCompatCheckBox).isChecked) {
                    showMessage(
                        this,
                        "Please Accept Agent Consent.",
                        R.drawable.nperror
                    )
                    return@setOnClickListener
                }
                if (!(getCachedView(R.id.chkCustomerConsent) as AppCompatCheckBox).isChecked) {
                    showMessage(
                        this,
                        "Please Accept Customer Consent.",
                        R.drawable.nperror
                    )
                    return@setOnClickListener
                }
                if (amountInput.text.toString().isEmpty()) {
                    showMessage(this, resources.getString(R.string.npplsenteramnt), R.drawable.nperror)
                    amountInput.requestFocus()
                    return@setOnClickListener
                }
                // Catches the zero from the parse above; "0", "12.5" or "abc" all end here.
                if (amountValue <= 0) {
                    showMessage(this, resources.getString(R.string.npplsentercrectamnt), R.drawable.nperror)
                    amountInput.requestFocus()
                    return@setOnClickListener
                }
                // A reset sets bankIin to 0 and bankName to "", so either means no bank is chosen.
                if (bankName == "" || bankIin == 0L) {
                    showMessage(this, "Please Select Bank", R.drawable.nperror)
                    (getCachedView(R.id.bankList) as AutoCompleteTextView).requestFocus()
                    return@setOnClickListener
                }
                try {
                    // Same device-info intent as the first step, but firstStep is now false, so a
                    // ready result goes on to fingerprint capture.
                    val intent = Intent("in.gov.uidai.rdservice.fp.INFO")
                    intent.setPackage(servicePackage)
                    startActivityForResult(
                        Intent.createChooser(
                            intent, "Select app for fingerprint capture"
                        ), fingerprintRequestCode
                    )
                } catch (e: Exception) {
                    // A failure to launch the chooser is only logged, leaving the form unchanged.
                    e.printStackTrace()
                }
            } else {
                showMessage(
                    this,
                    resources.getString(R.string.plsentermobileno),
                    R.drawable.nperror
                )
                (getCachedView(R.id.npet_mobile) as EditText).requestFocus()
            }

        }
        (getCachedView(R.id.fivehundred) as TextView).setOnClickListener { view ->
            this@NPAdharpay.amountInput.setText(resources.getString(R.string._500))
        }
        (getCachedView(R.id.thousand) as TextView).setOnClickListener { view ->
            this@NPAdharpay.amountInput.setText(resources.getString(R.string._1000))
        }
        (getCachedView(R.id.hundred) as TextView).setOnClickListener { view ->
            this@NPAdharpay.amountInput.setText(resources.getString(R.string._1500))
        }
        (getCachedView(R.id.txt_twothousand) as TextView).setOnClickListener { view ->
            this@NPAdharpay.amountInput.setText(resources.getString(R.string._2000))
        }
        (getCachedView(R.id.txt_threethousand) as TextView).setOnClickListener { view ->
            this@NPAdharpay.amountInput.setText(resources.getString(R.string._3000))
        }
        (getCachedView(R.id.txt_fivethousand) as TextView).setOnClickListener { view ->
            this@NPAdharpay.amountInput.setText(resources.getString(R.string._5000))
        }
        // Method=1 with an empty body asks for the bank list; the first step refuses to continue
        // until it has returned a non-empty list.
        this.loadBankList("&Method=1", "")
        (getCachedView(R.id.npaepsaddmoney_btn) as Button).setOnClickListener { view ->
            if ((getCachedView(R.id.npet_uid) as EditText).text.toString().isEmpty()) {
                showMessage(
                    this,
                    resources.getString(R.string.plsenteraaharno),
                    R.drawable.nperror
                )
                (getCachedView(R.id.npet_uid) as EditText).requestFocus()
                return@setOnClickListener
            }
            // The first step checks Aadhaar, a 10-character mobile, device type and a loaded bank
            // list, but not consent, amount or bank, which wait for the confirm button.
            if ((getCachedView(R.id.npet_mobile) as EditText).text.toString().length == 10) {
                if ((getCachedView(R.id.npserviceOption) as Spinner).selectedItemPosition == 0) {
                    showMessage(
                        this,
                        "Please Select Device Type",
                        R.drawable.nperror
                    )
                    (getCachedView(R.id.npserviceOption) as Spinner).requestFocus()
                    return@setOnClickListener
                }
                // An empty list means loadBankList has not returned banks yet or failed; the user
                // has to reopen the screen to fetch again.
                if (bankList.size == 0) {
                    showMessage(
                        this,
                        "Bank List is Not Found Please Try After Some time",
                        R.drawable.nperror
                    )
                    (getCachedView(R.id.npserviceOption) as Spinner).requestFocus()
                    return@setOnClickListener
                }
                try {
                    // First device-info check; with firstStep true the result only reveals the
                    // bank section.
                    val intent = Intent("in.gov.uidai.rdservice.fp.INFO")
                    intent.setPackage(servicePackage)
                    startActivityForResult(
                        Intent.createChooser(
                            intent, "Select app for fingerprint capture"
                        ), fingerprintRequestCode
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                showMessage(
                    this,
                    resources.getString(R.string.plsentermobileno),
                    R.drawable.nperror
                )
                (getCachedView(R.id.npet_mobile) as EditText).requestFocus()
            }
        }
    }

    /**
     * Builds the transaction JSON from session values, form fields and the captured PID,
     * Base64-encodes it and posts it through submitAepsRequest with the method in the query.
     */
    private fun submitTransaction(activity: NPAdharpay) {
        val request = JSONObject()
        try {
            // Session id and key come from AppUtils; the server needs them with every transaction.
            request.put("SSNID", AppUtils.getSessionId())
            request.put("ASKEY", AppUtils.getAsKey())
            request.put("Method", activity.method)
            request.put("UID", (activity.getCachedView(R.id.npet_uid) as EditText).text)
            request.put("CNO", (activity.getCachedView(R.id.npet_mobile) as EditText).text)
            request.put("BIN", activity.bankIin)
            request.put("BNM", activity.bankName)
            request.put("AMT", activity.amountValue)
            // TMD is sent as a fixed value for every transaction from this screen.
            request.put("TMD", "31")
            request.put(
                "LAT",
                AppUtils.getLatitude()
            )
            request.put(
                "LNG",
                AppUtils.getLongitude()
            )

            // pidData is already HTML-encoded by handleFingerprintData; trim drops surrounding
            // whitespace only.
            request.put("RDCI", activity.pidData.trim())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        val data = request.toString()
        val enocdedata = activity.encodeBase64(data)
        // The same method value goes into the URL query, so "5" produces "&Method=5".
        val parameter = "&Method=".plus(activity.method)
        activity.submitAepsRequest(parameter, enocdedata)

    }

}
