/*
 * Drives a fingerprint-authenticated banking screen. It loads a bank list, asks an external RD
 * service app (chosen in the device spinner) for device info and fingerprint captures, checks the
 * form, posts base64-encoded JSON to the AEPS1Service endpoint and prints receipts through an
 * off-screen WebView. Control moves through activity results: the add-money and capture buttons
 * start an INFO intent. handleDeviceInfo then either reveals the form or starts a CAPTURE intent,
 * and the capture handlers store the escaped PID XML in customerRdci or agentRdci. Confirm leads
 * to submitConfirmed. A cash withdrawal first sends an agent request through submitRequest, and
 * only that dialog's positive button sends the customer transaction through submitAepsTransaction;
 * balance enquiry and mini statement go there directly. The fields for bank, amount, method,
 * captures and isFreshSession are shared by all these steps, and several reset blocks return them
 * and the views to the start state.
 */
package com.nornenix

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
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
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog

import com.nornenix.adapter.BankAdapter
import com.nornenix.adapter.ServiceTypeAdapter
import com.nornenix.common.BankEntry
import com.nornenix.common.AppUtils
import com.nornenix.callback.ResponseCallback

import org.json.JSONArray
import org.json.JSONObject

/**
 * Overrides showProgressDialog and dismissProgressDialog so that every network call in this class
 * shows and hides the single progressDialog field.
 */
class NPAeps : MainActivity() {

    /**
     * Device display names from R.array.NPRDserviceType, bound to the npserviceOption spinner in
     * onCreate. Position 0 is treated as no device by the spinner listener and by both button
     * checks.
     */
    private var serviceTypesChoice : ArrayList<String> = arrayListOf()

    /**
     * True until a device discovery reveals the transaction form. While true, handleDeviceInfo
     * opens the form instead of starting a capture. Every full reset sets it back to true, so the
     * first discovery after a reset opens the form again rather than capturing.
     */
    var isFreshSession: Boolean = true

    /**
     * Bound in onCreate. Its visibility follows the chosen transaction type, and the preset amount
     * buttons write into it.
     */
    lateinit var amountEditText: EditText

    /**
     * Whole-number amount, parsed from amountEditText only when Confirm is pressed and sent as
     * AMT. Every full reset sets it to 0.
     */
    private var amount: Int = 0

    /**
     * Created only once the bank list reply holds at least one entry. The bank click listener
     * dereferences it with !!, so it stays null until then.
     */
    var bankAdapter: BankAdapter? = null

    /**
     * Package of the RD service app chosen in the device spinner, looked up in the devices map. It
     * is passed to setPackage on every INFO and CAPTURE intent. Inside this class the name refers
     * to this field rather than Context.packageName.
     */
    private var packageName = ""
    /**
     * Name of the picked bank. An empty value means no bank, which the cash-withdraw check
     * rejects.
     */
    private var bankName = ""

    /**
     * Method code sent to the server: CashWithdraw, BalanceEnquiry or MiniStatement. It is set by
     * the transaction type spinner, by handleDeviceInfo when it opens the form, and by the resets.
     */
    private var transactionMethod = ""

    /**
     * Filled by fetchBankList. The add-money check and handleDeviceInfo both need it non-empty
     * before the form can open.
     */
    private val banks = ArrayList<BankEntry>()
    /**
     * Starts non-zero, but bankName starts empty, so the cash-withdraw bank check still fails
     * until a bank is picked. The resets set it to 0.
     */
    private var bankIin = 608112L

    /**
     * Strong reference to the WebView currently loading a receipt, cleared once that page has been
     * printed. A second receipt started before the first finishes replaces the reference.
     */
    private var printWebView: WebView? = null

    /**
     * Replaced on every showProgressDialog call. Because it is lateinit, dismissProgressDialog
     * throws if it runs before the first show.
     */
    lateinit var progressDialog: ProgressDialog

    /**
     * Sent as RDCI in the customer transaction. It is cleared by every type change, every full
     * reset and every server reply except the agent step's success.
     */
    private var customerRdci = ""
    /**
     * Agent counterpart of customerRdci. It is sent as RDCI only in the Method 12 request built by
     * submitConfirmed, and the confirm checks require it only for cash withdrawals.
     */
    private var agentRdci = ""

    /**
     * When the screen was opened by another caller (AppUtils.isExternalCall) with a service type
     * set, back first closes the session through NPWA_SessionClose and returns a result only when
     * that call responds. Otherwise it leaves normally and opens NPHomePage with a slide
     * animation.
     */
    override fun onBackPressed() {
        if (AppUtils.isExternalCall() && AppUtils.getServiceType() != "") {
            val param = "<REQTYPE>NPWASC</REQTYPE>"
            callWebService(param, "NPWA_SessionClose", "AppService.asmx", this, object : ResponseCallback {
                override fun onResponse(jsonObject: JSONObject) {
                    super.onResponse(jsonObject)
                    returnResult()
                }
            })
        } else {
            // super.onBackPressed finishes this activity; the home page is still started from it
            // afterwards.
            super.onBackPressed()
            startActivity(Intent(this@NPAeps, NPHomePage::class.java))
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        }
    }

    /**
     * Turns the record reply into a printed receipt. STCODE 0 with an object STMSG fills the
     * receipt. STCODE 0 with a text STMSG, or any other STCODE, shows STMSG as an error. A missing
     * key or a non-numeric AMT or CCF throws, is caught and printed, and nothing is shown.
     */
    private fun handleStatusResponse(item: JSONObject) {
        try {
            var msg = ""
            if (item.getInt("STCODE") == 0) {
                if (item.get("STMSG") is JSONObject) {
                    val j = item.getJSONObject("STMSG")
                    val amt = j.getString("AMT").toDouble()
                    val ccf = j.getString("CCF").toDouble()
                    // The total is computed in doubles. For example, AMT "1000" and CCF "10" give
                    // 1010.0, which reaches the receipt as the text "1010.0".
                    val total = amt + ccf
                    val txnMember = j.getString("FRNM").trim()
                    // The receipt's Transaction ID joins two ids. For example, TRNID "T1" and ARNO
                    // "A9" become "T1 | A9".
                    val txnId = j.getString("TRNID").trim() + " | " + j.getString("ARNO").trim()
                    val txnType = j.getString("TRNTYP").trim()
                    val txtDate = j.getString("TRNDATE").trim()
                    val txnBankName = j.getString("BKNM").trim()
                    val txnMobNo = j.getString("CMOBNO").trim()
                    val txnAarNo = j.getString("UIDVID").trim()
                    val txnARefNo = j.getString("BRNO").trim()
                    val txnStatus = j.getString("STATUS").trim()
                    // AMT is passed on as customerConvFeeAmount and printed in the Amount row. CCF
                    // goes to the convenience-fee row, and the sum computed above goes to Total
                    // amount.
                    val customerConvFeeAmount = j.getString("AMT").trim()
                    val customercustomerCharges = j.getString("CCF").trim()
                    val customerTotalAmount = total.toString()
                    val customerAvailableBalance = j.getString("ABL").trim()
                    showTransactionReceipt(txnMember, txnId, txnType, txtDate, txnBankName, txnMobNo, txnAarNo, txnARefNo,
                            txnStatus, customerConvFeeAmount, customercustomerCharges, customerTotalAmount,customerAvailableBalance)
                } else {
                    msg = item.getString("STMSG")
                    showMessage(this@NPAeps, msg, R.drawable.nperror)
                }
            } else {
                msg = item.getString("STMSG")
                showMessage(this@NPAeps, msg, R.drawable.nperror)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Prints an HTML fragment from the server (the mini statement path). It wraps the fragment in
     * a styled page, loads it into an off-screen WebView and prints it when loading ends.
     */
    private fun showHtmlReceipt(html: String) {
        val mWebView = WebView(this)
        // Held until onPageFinished has handed the page to the print manager (Android's printing
        // guide: an unreferenced WebView may be collected before the page loads).
        printWebView = mWebView
        // Returning false lets the WebView follow navigations itself. onPageFinished is the only
        // place printing starts, so nothing prints before the page has loaded.
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                printView(view)
                printWebView = null
            }
        }
        val textToPrintData: String ="<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title>" +
                "<style type=\"text/css\">\n" +
                " body {font-family: 'Gill Sans'," +
                " 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif " +
                "\n }\n" +
                ".auto-style2 { text-align: justify; }\n" +
                ".auto-style4 {text-align: right;height: 2px;margin-top: 0px; }\n" +
                "tr { border-bottom: 1px solid black;border-collapse: collapse; }\n" +
                "\u200b.newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif \n" +
                "}\n" +
                ".newStyle2 {\n" +
                "border-collapse: collapse;\n" +
                " }\n" +
                "</style><script type=\"text/javascript\"></script>\n" +
                "</head>\n" +
                "<body onload=\"gotoHtml()\">\n" + html +
                "</body>\n" +
                "</html>"
        // Loads the inline page with a null base URL. Loading is asynchronous, and printing
        // continues in onPageFinished.
        mWebView.loadDataWithBaseURL(null, textToPrintData, "text/HTML", "UTF-8",null)
    }

    /**
     * Hands the loaded WebView to the system print dialog as a job named "Document". Below API 21
     * nothing is printed. The !! on pm and printAdapter hold because API 21 or higher also passes
     * the KITKAT check that set pm.
     */
    private fun printView(webView: WebView) {
        var pm: PrintManager? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            pm = getSystemService(Context.PRINT_SERVICE) as PrintManager
        }
        var printAdapter: PrintDocumentAdapter? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The createPrintDocumentAdapter overload that takes a job name exists only from API
            // 21, which is why this is guarded by LOLLIPOP.
            printAdapter = webView.createPrintDocumentAdapter("Document")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pm!!.print("Document", printAdapter!!, PrintAttributes.Builder().build())
        }
    }

    /**
     * Builds the transaction receipt as an HTML table from the fields handleStatusResponse
     * extracted. It then prints it the same way as showHtmlReceipt: an off-screen WebView,
     * printing in onPageFinished, and printWebView holding the view until then.
     */
    private fun showTransactionReceipt(txnMember: String, txnId: String, txnType: String, txtDate: String, txnBankName: String, txnMobNo: String, txnAarNo: String, txnARefNo: String, txnStatus: String, customerConvFeeAmount: String, customercustomerCharges: String, customerTotalAmount: String,customerAvailableBalance:String) {
        val mWebView = WebView(this)
        printWebView = mWebView
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                printView(view)
                printWebView = null
            }
        }
        // Row order: Member, Transaction ID, Transaction Type, Transaction Date, Bank Name,
        // Customer No, Aadhaar No, Bank Ref No, Available Balance, Status, Amount, Customer
        // Convenience Fees, Total amount, then a thank-you footer. Each value is inserted into the
        // markup as received, and the logo comes from the app's assets.
        var textToPrintData = "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>AEPS</title>" +
                "<style type=\"text/css\">body {font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif;}" +
                ".auto-style2 {text-align: justify;}.auto-style4 {text-align: right;height: 2px;margin-top: 0px;}" +
                "tr {border-bottom: 1px solid black;border-collapse: collapse;}\u200b" +
                ".newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif;}" +
                ".newStyle2 {border-collapse: collapse;}</style></head><body ><table style=\"width: 500px; margin: 0px auto auto auto; border: none; height: 100px;\">" +
                "<tr><td style=\"border-bottom: none\"><table ><tr><td class=\"auto-style2\">" +
                "&nbsp;</td><td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:center;\">" +
                "<img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/aeps_logo.png\" style=\"height:70px;width:auto;\" /></td>" +
                "</tr></table></td></tr><tr><td><table style=\"width: 100%; padding: 3px 3px 3px 3px; border-top: none;" +
                "margin-bottom: auto; border-radius: 10px 10px; height: 100px; align:center;\"><tr><td colspan=\"4\"><hr style=\"height:-12px\"/></td></tr><tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Member</td><td class=\"auto-style2\">:</td><td id=\"txtMember\" colspan=\"1\">$txnMember</td></tr><tr><td colspan=\"4\">" +
                "<hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction ID</td><td class=\"auto-style2\">:</td><td id=\"txtTrnID\" colspan=\"1\">$txnId</td></tr><tr><td colspan=\"4\">" +
                "<hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Type</td><td class=\"auto-style2\">:</td><td id=\"txtTrnType\">$txnType</td></tr><tr><td colspan=\"4\">" +
                "<hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Date</td><td class=\"auto-style2\">:</td><td id=\"txtTrnDate\">$txtDate</td></tr><tr><td colspan=\"4\">" +
                "<hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Name</td><td class=\"auto-style2\">:</td><td id=\"txtBankName\" colspan=\"1\">$txnBankName</td></tr><tr><td colspan=\"4\">" +
                "<hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer No</td><td class=\"auto-style2\">:</td >" +
                "<td id=\"txtMobileNo\" colspan=\"1\">$txnMobNo</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" " +
                "colspan=\"1\" style=\"font-family:5px;\">Aadhaar No</td><td class=\"auto-style2\">:</td><td id=\"txtAadhaarNo\" colspan=\"1\">$txnAarNo</td></tr><tr><td colspan=\"4\">" +
                "<hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Ref No</td><td class=\"auto-style2\">:</td><td id=\"txtBankRefNo\" colspan=\"1\">$txnARefNo</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Available Balance</td><td class=\"auto-style2\">:</td>" +
                "<td id=\"txtBankRefNo\" colspan=\"1\">$customerAvailableBalance</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Status</td><td class=\"auto-style2\">:</td><td id=\"txtStatus\">$txnStatus</td></tr><tr><td colspan=\"4\">" +
                "<hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Amount</td><td class=\"auto-style2\">:</td><td id=\"txtAmount\">$customerConvFeeAmount</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer Convenience Fees</td><td class=\"auto-style2\">:</td><td id=\"txtSCharge\">$customercustomerCharges</td></tr><tr><td colspan=\"4\">" +
                "<hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Total amount</td><td class=\"auto-style2\">:</td><td id=\"txtTotalAmount\">$customerTotalAmount</td></tr>" +
                "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr></table></td></tr><tr><td style=\"text-align: center\"" +
                " id=\"txtFooter\"><font name=\"Times new Roman\"> <span class=\"newStyle1\">Thanks for your Business !</span> </font></td></tr></table></body></html>"

        // Starting the load begins the print chain; printWebView keeps the view alive until
        // onPageFinished clears it.
        mWebView.loadDataWithBaseURL(null,textToPrintData,"text/HTML","UTF-8",null)

    }

    /**
     * Requests the record of one transaction id from NPWA_AEPSTrnRecData; it is called when the
     * user accepts a receipt in submitAepsTransaction. The JSON reply goes to
     * handleStatusResponse, which prints the receipt.
     */
    private fun fetchRecordData(TranID: String) {
        // The id is inserted as given. For example, "T1" gives
        // <REQTYPE>NPWAAEPSTRD</REQTYPE><TID>T1</TID>.
        val param = "<REQTYPE>NPWAAEPSTRD</REQTYPE><TID>$TranID</TID>"
        callWebService(param, "NPWA_AEPSTrnRecData", "AppService.asmx", this, object : ResponseCallback {
            override fun onResponse(jsonObject: JSONObject) {
                super.onResponse(jsonObject)
                handleStatusResponse(jsonObject)
            }
        })
    }


    /**
     * Hands the outcome back to the caller: msg from getResultMessage and Sertype from AppUtils,
     * with RESULT_OK. setResult has to come before finish, or the caller does not receive the
     * extras.
     */
    private fun returnResult() {
        val resultIntent = Intent()
        resultIntent.putExtra("msg", getResultMessage())
        resultIntent.putExtra("Sertype", AppUtils.getServiceType())
        setResult(RESULT_OK, resultIntent)
        finish()
        super.onBackPressed()
    }

    /**
     * Handles a device-info (discovery) result from the RD service. A NOTREADY status or an empty
     * info string shows an error. A usable device either opens the form (the first time in a
     * session) or starts a capture whose result returns under requestCode. Callers pick
     * requestCode so that each capture reaches the handler for the same person.
     */
    private fun handleDeviceInfo(data: Intent, requestCode: Int) {
        val bundle = data.extras
        if (bundle != null) {
            val rdServiceInfo = bundle.getString("RD_SERVICE_INFO", "")
            var msg = 0
            if (rdServiceInfo != null) {
                // NOTREADY anywhere in RD_SERVICE_INFO counts as a device that cannot capture yet.
                // msg then selects the error shown after the branches.
                if (rdServiceInfo.contains("NOTREADY")) {
                    msg = R.string.nprdservicestatus
                } else {
                    val rdServiceStatus = bundle.getString("RD_SERVICE_INFO", "")
                    if (rdServiceStatus == null || rdServiceStatus == "" || rdServiceStatus.length == 0) {
                        msg = R.string.nprdservicestatusother
                    } else {
                        // The first successful discovery only reveals the transaction form; later ones start the capture.
                        if (isFreshSession) {
                            val listBank = findViewById<LinearLayout>(R.id.llbank)
                            // The form opens only when the bank panel is still hidden and banks
                            // has loaded. Otherwise nothing changes and isFreshSession stays true.
                            if (listBank!!.visibility == View.GONE && (banks.size > 0)) {
                                findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.GONE
                                findViewById<Button>(R.id.buttonConfirm).visibility = View.VISIBLE
                                findViewById<Spinner>(R.id.sp_trntype).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.llbank).visibility = View.VISIBLE
                                // The form always opens on cash withdrawal. The view changes below
                                // mirror what onTransactionTypeSelected does for that position.
                                findViewById<Spinner>(R.id.sp_trntype).setSelection(CashWithdrawLabelPosition)
                                if (findViewById<Spinner>(R.id.sp_trntype).selectedItemPosition == CashWithdrawLabelPosition) {
                                    findViewById<TextView>(R.id.txnaction)!!.text = "Cash Withdraw"
                                    amountEditText.visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.lltvamtref1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.lltvamtref2).visibility = View.VISIBLE
                                    transactionMethod = CashWithdraw
                                }
                                isFreshSession = false
                            }
                        } else {
                            try {
                                val intentFinger = Intent()
                                // The CAPTURE intent goes to the same RD package as the INFO call,
                                // and PID_OPTIONS describes the capture.
                                intentFinger.action = "in.gov.uidai.rdservice.fp.CAPTURE"
                                intentFinger.setPackage(packageName)
                                var customOpts = ""
                                try {
                                    val rdDeviceInfo = bundle.getString("DEVICE_INFO", "")
                                    if (rdDeviceInfo.contains("<additional_info>")) {
                                        // 17 is the length of "<additional_info>", so the
                                        // substring starts right after the tag. For example,
                                        // "<additional_info><Param name="a"/></additional_info>"
                                        // yields "<Param name="a"/>", which becomes the CustOpts
                                        // content.
                                        customOpts = rdDeviceInfo.substring(rdDeviceInfo.indexOf("<additional_info>") + 17)
                                        customOpts = customOpts.substring(0, customOpts.indexOf("</additional_info>"))
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // The options ask for one finger (fCount="1") with a timeout of
                                // 20000 and empty otp and wadh. Only CustOpts varies, carrying the
                                // device's additional_info.
                                intentFinger.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\"" +
                                        " iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" " +
                                        "timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/><CustOpts>$customOpts</CustOpts></PidOptions>")
                                // The capture result comes back in onActivityResult under
                                // requestCode, which callers set to customerPidRequestCode or
                                // agentDataRequestCode.
                                startActivityForResult(Intent.createChooser(intentFinger, "Select app for fingerprint capture"),
                                        requestCode)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        return
                    }
                }
                // Reached only for the NOTREADY and empty-info cases. msg is the string resource
                // id set above.
                showMessage(this@NPAeps, getString(msg), R.drawable.nperror)
            }
        } else {
            // A result without extras shows only this toast and changes no state.
            Toast.makeText(this, "b null ", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * PID_DATA is HTML-escaped before it is stored, so customerRdci holds the escaped XML that is
     * later sent as RDCI. An empty or failed capture leaves customerRdci "", which the confirm check
     * rejects.
     */
    private fun handleCustomerFingerprint(data: Intent) {
        val bundle = data.extras
        if(bundle != null){
            customerRdci = bundle.getString("PID_DATA", "")
            // The RD service reports success as errCode="0" on its Resp element (as NPAdharpay
            // checks); any other capture is dropped.
            if (!customerRdci.lowercase().contains("resp errcode=\"0\"")) customerRdci = ""
            // After the errCode filter above, a non-empty value here is always a successful
            // capture.
            if (customerRdci != "" && customerRdci.length != 0) {
                // htmlEncode escapes <, >, &, and both quote characters. For example, <Resp
                // becomes &lt;Resp, so the XML travels as plain text inside the JSON field.
                customerRdci = TextUtils.htmlEncode(customerRdci)
                // Green marks a stored capture and replaces the yellow set when capture began. The
                // error branch leaves the button yellow.
                findViewById<TextView>(R.id.buttoncustcap)!!.background = ContextCompat.getDrawable(this, R.drawable.np_edittext_greenbackground)
                showMessage(this, "Customer Finger Print Data Access Successfully.", R.drawable.npsuccess)
            } else {
                showMessage(this, "Empty data capture , please try again", R.drawable.nperror)
            }
        }
    }

    /**
     * Applies the customer handler's rules to agentRdci and the agent button. Only a PID_DATA
     * whose Resp reports errCode "0" is kept and escaped. Anything else leaves agentRdci empty, so
     * the cash-withdraw check asks for a new capture.
     */
    private fun handleAgentFingerprint(data: Intent) {
        val bundle = data.extras
        if (bundle != null) {
            agentRdci = bundle.getString("PID_DATA", "")
            if (!agentRdci.lowercase().contains("resp errcode=\"0\"")) agentRdci = ""
            if (agentRdci != "" && agentRdci.length != 0) {
                agentRdci = TextUtils.htmlEncode(agentRdci)
                findViewById<TextView>(R.id.buttonagtcap)!!.background = ContextCompat.getDrawable(this, R.drawable.np_edittext_greenbackground)
                showMessage(this, "Agent Finger Print Data Access Successfully.", R.drawable.npsuccess)
            } else {
                showMessage(this, "Empty data capture , please try again", R.drawable.nperror)
            }
        }
    }

    /**
     * Routes RD service results by request code. Info results (7001, 7002) go to handleDeviceInfo
     * with the matching capture code (7000, 7003), so each capture returns to the handler for the
     * same person. A non-OK result only shows an error and leaves the stored captures untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // A RESULT_OK with null data is ignored without any message, for every code.
                customerPidRequestCode -> if (data != null) {
                    handleCustomerFingerprint(data)
                }
                customerInfoRequestCode -> if (data != null) {
                    handleDeviceInfo(data, customerPidRequestCode)
                }
                agentDataRequestCode ->{
                    if (data != null) {
                        handleAgentFingerprint(data)
                    }
                }
                agentInfoRequestCode ->{
                    if (data != null) {
                        handleDeviceInfo(data, agentDataRequestCode)
                    }
                }
            }
        } else {
            // Any request code not listed, including codes this class never starts, falls to the
            // generic message when its result is not OK.
            when (requestCode) {
                customerPidRequestCode, agentDataRequestCode -> showMessage(this, "Fingerprint capture failed! , please try again", R.drawable.nperror)
                customerInfoRequestCode ->showMessage(this, "Service Discovery Failed! , please try again", R.drawable.nperror)
                agentInfoRequestCode ->showMessage(this, "Service Discovery Failed! , please try again", R.drawable.nperror)
                else -> showMessage(this, "Something went wrong! , please try again", R.drawable.nperror)
            }
        }
    }

    /**
     * Dismisses only when showing, so a repeated call after the dialog closed does nothing.
     * progressDialog must already have been created because it is lateinit.
     */
    override fun dismissProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Creates and shows a new non-cancellable spinner dialog on each call, replacing the field. A
     * dialog still showing from an earlier call can no longer be reached through progressDialog.
     */
    override fun showProgressDialog(context: Context) {
        try {
            progressDialog = ProgressDialog(context)
            progressDialog.show()
            // The transparent window background leaves only the custom layout visible.
            if (progressDialog.window != null) {
                val window = progressDialog.window
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // The layout is set after show(), because ProgressDialog builds its own content when
            // first shown, which would replace a view set earlier.
            progressDialog.setContentView(R.layout.npprogress_dialog)
            progressDialog.isIndeterminate = true
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            showMessage(context, context.resources.getString(R.string.nperror_occured), R.drawable.nperror)
        }
    }

    /**
     * Applies a type chosen in sp_trntype. It sets transactionMethod, shows or hides the amount,
     * preset rows and agent capture button, and clears both captures and button colours. Every
     * type change therefore needs fresh fingerprints.
     */
    private fun onTransactionTypeSelected(selectedPosition: Int) {


        // Only cash withdrawal needs an amount and an agent capture, so only this branch shows
        // amountEditText, the lltvamtref rows and buttonagtcap.
        if (selectedPosition == CashWithdrawLabelPosition) {
            findViewById<TextView>(R.id.txnaction).text = "Cash Withdraw"
            amountEditText.visibility = View.VISIBLE
            findViewById<TableRow>(R.id.trbankdetails).visibility = View.VISIBLE
            findViewById<AutoCompleteTextView>(R.id.bankList).visibility = View.VISIBLE
            transactionMethod = CashWithdraw
            customerRdci = ""
            agentRdci=""
            findViewById<TextView>(R.id.buttonagtcap).background = ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
            findViewById<TextView>(R.id.buttoncustcap).background = ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
            findViewById<LinearLayout>(R.id.lltvamtref1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lltvamtref2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.buttonagtcap).visibility = View.VISIBLE
        } else {
            if (selectedPosition == BalanceEnquiryLabel) {
                findViewById<TextView>(R.id.txnaction).text = "Balance Enquiry"
                amountEditText.visibility = View.GONE
                findViewById<TableRow>(R.id.trbankdetails).visibility = View.VISIBLE
                findViewById<AutoCompleteTextView>(R.id.bankList).visibility = View.VISIBLE
                transactionMethod = BalanceEnquiry
                findViewById<LinearLayout>(R.id.lltvamtref1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lltvamtref2).visibility = View.GONE
                findViewById<TextView>(R.id.buttonagtcap).visibility = View.GONE
                customerRdci = ""
                agentRdci=""
                findViewById<TextView>(R.id.buttonagtcap)!!.background = ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
                findViewById<TextView>(R.id.buttoncustcap)!!.background = ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
            } else if (selectedPosition == MiniStatementLabel) {
                findViewById<TextView>(R.id.txnaction).text = "Mini Statement"
                amountEditText.setVisibility(View.GONE)
                findViewById<TableRow>(R.id.trbankdetails).visibility = View.VISIBLE
                findViewById<AutoCompleteTextView>(R.id.bankList).visibility = View.VISIBLE
                transactionMethod = MiniStatement
                customerRdci = ""
                agentRdci=""
                findViewById<TextView>(R.id.buttonagtcap).background = ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
                findViewById<TextView>(R.id.buttoncustcap).background = ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
                findViewById<LinearLayout>(R.id.lltvamtref1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lltvamtref2).visibility = View.GONE
                findViewById<TextView>(R.id.buttonagtcap).visibility = View.GONE
            } else {
                if (selectedPosition == 0) {
                    transactionMethod = CashWithdraw
                    amountEditText.setText("")
                    findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                    findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                    findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
                    findViewById<EditText>(R.id.npet_uid).text = null
                    findViewById<EditText>(R.id.npet_mobile).text = null
                    findViewById<AutoCompleteTextView>(R.id.bankList).text = null
                    bankName = ""
                    bankIin = 0
                    amount = 0
                    customerRdci = ""
                    agentRdci=""
                    findViewById<TextView>(R.id.buttonagtcap).background = ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
                    findViewById<TextView>(R.id.buttoncustcap).background = ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
                    findViewById<EditText>(R.id.npet_mobile).text = null
                    findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                    findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                    findViewById<EditText>(R.id.npet_uid).requestFocus()
                    isFreshSession = true
                }
                // A position that is none of the three labels returns here without touching the
                // amount field or focus.
                return
            }
            // Balance enquiry and mini statement take no amount, so the field is emptied; cash
            // withdrawal keeps its text.
            amountEditText.setText("")
        }

        // Focus moves to the bank field for all three transaction types.
        findViewById<AutoCompleteTextView>(R.id.bankList).requestFocus()
    }

    /**
     * Posts to the bank-list endpoint with param1 as the query string and param2 as a raw body;
     * onCreate calls it once with "Method=1". A JSON array reply fills banks and attaches a
     * BankAdapter, and any other reply is shown as an error.
     */
    private fun fetchBankList(param1: String, param2: String,) {
        showProgressDialog(this)
        val request = AndroidNetworking.post("https://api.aepsportal.example/NPWAPI/AEPS1Service.ashx?$param1")
        request.setPriority(Priority.MEDIUM)
        request.addStringBody(param2)
        request
                .build().getAsString(object : StringRequestListener {
                    override fun onError(anError: ANError) {
                        dismissProgressDialog()
                        showMessage(this@NPAeps, anError.toString(), R.drawable.nperror)
                    }

                    override fun onResponse(response: String) {
                        // Each element must carry IIN as a long and BankName. Entries are
                        // appended, so banks grows if this runs more than once.
                        if (response.startsWith("[")) {
                            val BanksListArray = JSONArray(response)
                            for (i in 0 until BanksListArray.length()) {
                                val item = BanksListArray.getJSONObject(i)
                                val bankEntry = BankEntry()
                                bankEntry.iin = item.getLong("IIN")
                                bankEntry.bankName = item.getString("BankName")
                                banks.add(bankEntry)
                            }
                            // The adapter is attached only for a non-empty list. With no banks,
                            // bankAdapter stays null and the add-money check blocks the flow.
                            if (banks.size > 0) {
                                bankAdapter = BankAdapter(this@NPAeps, R.layout.np_listview_raw, banks)
                                this@NPAeps.findViewById<AutoCompleteTextView>(R.id.bankList).setAdapter(bankAdapter)
                            }
                        } else {
                            showMessage(this@NPAeps, response, R.drawable.nperror)
                        }
                        // The dialog is dismissed after both reply branches; onError dismisses it
                        // itself.
                        dismissProgressDialog()
                    }
                })
    }

    /**
     * Sends a customer transaction, with CData holding the base64 JSON and param1 the method
     * query. A Success reply may print a mini statement or offer a receipt, an Error reply is
     * shown, and anything else is shown as text. Every reply branch (not onError) clears both
     * captures and resets the capture buttons.
     */
    private fun submitAepsTransaction(param1: String, data: String) {
        showProgressDialog(this)
        val request = AndroidNetworking.post("https://api.aepsportal.example/NPWAPIWH/AEPS1Service.ashx?$param1")
        request.setPriority(Priority.MEDIUM)
        request.addBodyParameter("CData", data)
        request.setContentType("application/text")
        request.build().getAsString(object : StringRequestListener {
            override fun onError(anError: ANError) {
                dismissProgressDialog()
                showMessage(this@NPAeps, "Anerror" + anError.getErrorDetail(), R.drawable.nperror)
            }

            override fun onResponse(response: String) {
                // Only replies starting with "{" are parsed. Plain text, or a reply with leading
                // whitespace, goes to the last branch and is shown as it is.
                if (response.startsWith("{")) {
                    dismissProgressDialog()
                    val item = JSONObject(response)
                    if (item.has("Success")) {
                        // A mini statement comes back as HTML and is printed straight away.
                        if (transactionMethod == MiniStatement && item.getString("Success").startsWith("<")) {
                            showHtmlReceipt(item.getString("Success"))
                            // The literal "2" is the CashWithdraw code, so the form returns to
                            // cash withdrawal along with the reset steps below.
                            transactionMethod = "2"
                            amountEditText.setText("")
                            this@NPAeps.findViewById<Spinner>(R.id.sp_trntype)!!.setSelection(0)
                            this@NPAeps.findViewById<Button>(R.id.npaepsaddmoney_btn)!!.visibility = View.VISIBLE
                            this@NPAeps.findViewById<Button>(R.id.buttonConfirm)!!.visibility = View.GONE
                            this@NPAeps.findViewById<EditText>(R.id.npet_uid).text = null
                            this@NPAeps.findViewById<EditText>(R.id.npet_mobile).text =null
                            this@NPAeps.findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                            bankName = ""
                            bankIin = 0
                            amount = 0
                            customerRdci = ""
                            agentRdci=""
                            this@NPAeps.findViewById<TextView>(R.id.buttonagtcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                            this@NPAeps.findViewById<TextView>(R.id.buttoncustcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                            this@NPAeps.findViewById<EditText>(R.id.npet_mobile).text = null
                            this@NPAeps.findViewById<Spinner>(R.id.npserviceOption)!!.setSelection(0)
                            this@NPAeps.findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                            this@NPAeps.findViewById<EditText>(R.id.npet_uid).requestFocus()
                            isFreshSession = true
                        } else if (item.getString("Success") != "null") {
                            val builder = AwesomeInfoDialog(this@NPAeps)
                            builder.setTitle(AppUtils.getDialogTitle())
                            // The positive button means yes to a receipt.
                            builder.setMessage(item.getString("Success") + "\n DO you want reciept ?")
                            builder.setColoredCircle(R.color.dialogSuccessBackgroundColor)
                            builder.setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                            builder.setCancelable(true)
                            val text = getString(R.string.dialog_yes_button)
                            builder.setPositiveButtonText(text)
                            builder.setNegativeButtonText(getString(R.string.dialog_no_button))
                            builder.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            builder.setPositiveButtonTextColor(R.color.white)
                            builder.setNegativeButtonTextColor(R.color.white)
                            builder.setPositiveButtonClick {
                                // A receipt needs TrnID; without it, the yes button only resets
                                // the form, and only for a cash withdrawal.
                                if (item.has("TrnID")) {
                                    val txnId = item.getString("TrnID")
                                    fetchRecordData(txnId)
                                }
                                // Only a cash withdrawal resets the whole form here. After a
                                // balance enquiry, the entered UID, mobile number and bank stay
                                // for another request.
                                if (transactionMethod == CashWithdraw) {
                                    transactionMethod = CashWithdraw
                                    amountEditText.setText("")
                                    this@NPAeps.findViewById<Spinner>(R.id.sp_trntype)!!.setSelection(0)
                                    this@NPAeps.findViewById<Button>(R.id.npaepsaddmoney_btn)!!.visibility = View.VISIBLE
                                    this@NPAeps.findViewById<Button>(R.id.buttonConfirm)!!.visibility = View.GONE
                                    this@NPAeps.findViewById<EditText>(R.id.npet_uid).text = null
                                    this@NPAeps.findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                    bankName = ""
                                    bankIin = 0
                                    amount = 0
                                    customerRdci = ""
                                    agentRdci=""
                                    this@NPAeps.findViewById<TextView>(R.id.buttonagtcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                                    this@NPAeps.findViewById<TextView>(R.id.buttoncustcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                                    // Both consent boxes go back to checked, as in buttonReset.
                                    this@NPAeps.findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
                                    this@NPAeps.findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
                                    this@NPAeps.findViewById<EditText>(R.id.npet_mobile).text=null
                                    this@NPAeps.findViewById<Spinner>(R.id.npserviceOption)!!.setSelection(0)
                                    this@NPAeps.findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                                    this@NPAeps.findViewById<EditText>(R.id.npet_uid).requestFocus()
                                    isFreshSession = true
                                }
                            }

                            // No closes the dialog and leaves the form as it is.
                            builder.setNegativeButtonClick { }
                            builder.show()
                        } else if (item.has("Error") && item.getString("Error") != "null") {
                            val builder = AwesomeInfoDialog(this@NPAeps)
                            builder.setTitle(AppUtils.getDialogTitle())
                            builder.setMessage(item.getString("Error"))
                            builder.setColoredCircle(R.color.dialogErrorBackgroundColor)
                            builder.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                            builder.setCancelable(true)
                            val text = getString(R.string.dialog_ok_button)
                            builder.setPositiveButtonText(text)
                            builder.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                            builder.setPositiveButtonTextColor(R.color.white)
                            builder.setPositiveButtonClick { }
                            builder.show()
                        }
                        // Runs for every Success reply, right after any dialog is shown. The
                        // receipt and reset steps inside the dialog do not read the captures.
                        customerRdci = ""
                        agentRdci=""
                        this@NPAeps.findViewById<TextView>(R.id.buttonagtcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                        this@NPAeps.findViewById<TextView>(R.id.buttoncustcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                    } else if (item.has("Error")) {
                        customerRdci = ""
                        agentRdci=""
                        this@NPAeps.findViewById<TextView>(R.id.buttonagtcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                        this@NPAeps.findViewById<TextView>(R.id.buttoncustcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                        if (item.getString("Error") != "null") {
                            val builder = AwesomeInfoDialog(this@NPAeps)
                            builder.setTitle(AppUtils.getDialogTitle())
                            builder.setMessage(item.getString("Error"))
                            builder.setColoredCircle(R.color.dialogErrorBackgroundColor)
                            builder.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                            builder.setCancelable(true)
                            val text = getString(R.string.dialog_ok_button)
                            builder.setPositiveButtonText(text)
                            builder.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                            builder.setPositiveButtonTextColor(R.color.white)
                            builder.setPositiveButtonClick { }
                            builder.show()
                        }
                    } else {
                        customerRdci = ""
                        agentRdci=""
                        this@NPAeps.findViewById<TextView>(R.id.buttonagtcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                        this@NPAeps.findViewById<TextView>(R.id.buttoncustcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                        // With neither key present, the raw object is shown with its braces
                        // removed. For example, {"Msg":"x"} displays as "Msg":"x".
                        val toker = response.replace("{", "").replace("}", "")
                        val builder = AwesomeInfoDialog(this@NPAeps)
                        builder.setTitle(AppUtils.getDialogTitle())
                        builder.setMessage(toker)
                        builder.setColoredCircle(R.color.dialogInfoBackgroundColor)
                        builder.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        builder.setCancelable(true)
                        val text = getString(R.string.dialog_ok_button)
                        builder.setPositiveButtonText(text)
                        builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        builder.setPositiveButtonTextColor(R.color.white)
                        builder.setPositiveButtonClick { }
                        builder.show()
                    }
                } else {
                    // Text that is not a JSON object is shown as it is, after the captures are
                    // cleared.
                    dismissProgressDialog()
                    customerRdci = ""
                    agentRdci=""
                    this@NPAeps.findViewById<TextView>(R.id.buttonagtcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                    this@NPAeps.findViewById<TextView>(R.id.buttoncustcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                    val builder = AwesomeInfoDialog(this@NPAeps)
                    builder.setTitle(AppUtils.getDialogTitle())
                    builder.setMessage(response)
                    builder.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    builder.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    builder.setCancelable(true)
                    val text = getString(R.string.dialog_ok_button)
                    builder.setPositiveButtonText(text)
                    builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    builder.setPositiveButtonTextColor(R.color.white)
                    builder.setPositiveButtonClick { }
                    builder.show()
                }
            }
        })
    }

    /**
     * First step of a cash withdrawal: sends the agent request (Method 12) built by
     * submitConfirmed. A Success reply with TrnID lets the user send the customer transaction
     * through submitAepsTransaction, with TXID set to that id. Unlike submitAepsTransaction, the
     * success path keeps customerRdci, because the positive click reads it to build the second
     * request.
     */
    private fun submitRequest(param1: String, data: String) {
        showProgressDialog(this)
        val request = AndroidNetworking.post("https://api.aepsportal.example/NPWAPIWH/AEPS1Service.ashx?$param1")
        request.setPriority(Priority.MEDIUM)
        request.addBodyParameter("CData", data)
        request.setContentType("application/text")
        request.build().getAsString(object : StringRequestListener {
            override fun onError(anError: ANError) {
                dismissProgressDialog()
                showMessage(this@NPAeps, "Anerror" + anError.getErrorDetail(), R.drawable.nperror)
            }

            override fun onResponse(response: String) {
                if (response.startsWith("{")) {
                    dismissProgressDialog()
                    val item = JSONObject(response)
                    if (item.has("Success")) {

                        // A Success other than the text "null" asks the user to continue; the
                        // positive button starts the customer step.
                        if (item.getString("Success") != "null") {
                            val builder = AwesomeInfoDialog(this@NPAeps)
                            builder.setTitle(AppUtils.getDialogTitle())
                            builder.setMessage(item.getString("Success"))
                            builder.setColoredCircle(R.color.dialogSuccessBackgroundColor)
                            builder.setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                            builder.setCancelable(true)
                            val text = getString(R.string.dialog_yes_button)
                            builder.setPositiveButtonText(text)
                            builder.setNegativeButtonText(getString(R.string.dialog_no_button))
                            builder.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            builder.setPositiveButtonTextColor(R.color.white)
                            builder.setNegativeButtonTextColor(R.color.white)
                            builder.setPositiveButtonClick {

                                // The agent check passed; now submit the customer transaction under the returned id.
                                if (item.has("TrnID")) {
                                    val j = JSONObject()
                                    try {
                                        j.put("SSNID", AppUtils.getSessionId())
                                        j.put("ASKEY", AppUtils.getAsKey())
                                        j.put("Method", transactionMethod)
                                        j.put("UID", this@NPAeps.findViewById<EditText>(R.id.npet_uid).text)
                                        j.put("CNO", this@NPAeps.findViewById<EditText>(R.id.npet_mobile).text)
                                        j.put("BIN", bankIin)
                                        j.put("BNM", bankName)
                                        j.put("AMT", amount)
                                        j.put("TMD", "31")
                                        j.put("LAT", AppUtils.getLatitude())
                                        j.put("LNG", AppUtils.getLongitude())
                                        j.put("RDCI", customerRdci.trim { it <= ' ' })
                                        // TXID is the one key this request adds to the fields
                                        // submitConfirmed sends for other types; it ties the
                                        // transaction to the agent step's id.
                                        j.put("TXID", item.getString("TrnID"))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    val Txn_data = j.toString()
                                    val Data = base64Encode(Txn_data)
                                    // For example, transactionMethod "2" gives the query
                                    // "&Method=2".
                                    val ParamVal = "&Method=" + transactionMethod
                                    submitAepsTransaction(ParamVal, Data)
                                }
                            }

                            builder.setNegativeButtonClick { }
                            builder.show()
                        } else {
                            if (item.has("Error")) {
                                if (item.getString("Error") != "null") {
                                    val builder = AwesomeInfoDialog(this@NPAeps)
                                    builder.setTitle(AppUtils.getDialogTitle())
                                    builder.setMessage(item.getString("Error"))
                                    builder.setColoredCircle(R.color.dialogErrorBackgroundColor)
                                    builder.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                                    builder.setCancelable(true)
                                    val text = getString(R.string.dialog_ok_button)
                                    builder.setPositiveButtonText(text)
                                    builder.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                                    builder.setPositiveButtonTextColor(R.color.white)
                                    builder.setPositiveButtonClick { }
                                    builder.show()
                                }
                            }
                        }
                    } else if (item.has("Error")) {
                        customerRdci = ""
                        agentRdci=""
                        this@NPAeps.findViewById<TextView>(R.id.buttonagtcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                        this@NPAeps.findViewById<TextView>(R.id.buttoncustcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                        if (item.getString("Error") != "null") {
                            val builder = AwesomeInfoDialog(this@NPAeps)
                            builder.setTitle(AppUtils.getDialogTitle())
                            builder.setMessage(item.getString("Error"))
                            builder.setColoredCircle(R.color.dialogErrorBackgroundColor)
                            builder.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                            builder.setCancelable(true)
                            val text = getString(R.string.dialog_ok_button)
                            builder.setPositiveButtonText(text)
                            builder.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                            builder.setPositiveButtonTextColor(R.color.white)
                            builder.setPositiveButtonClick { }
                            builder.show()
                        }
                    } else {
                        customerRdci = ""
                        agentRdci=""
                        this@NPAeps.findViewById<TextView>(R.id.buttonagtcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                        this@NPAeps.findViewById<TextView>(R.id.buttoncustcap)!!.background = ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                        // With neither key present, the reply is shown with its braces removed, as
                        // in submitAepsTransaction.
                        val toker = response.replace("{", "").replace("}", "")
                        val builder = AwesomeInfoDialog(this@NPAeps)
                        builder.setTitle(AppUtils.getDialogTitle())
                        builder.setMessage(toker)
                        builder.setColoredCircle(R.color.dialogInfoBackgroundColor)
                        builder.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        builder.setCancelable(true)
                        val text = getString(R.string.dialog_ok_button)
                        builder.setPositiveButtonText(text)
                        builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        builder.setPositiveButtonTextColor(R.color.white)
                        builder.setPositiveButtonClick { }
                        builder.show()
                    }
                } else {
                    // A non-object reply is shown as text; unlike submitAepsTransaction, this path
                    // keeps the captures.
                    dismissProgressDialog()
                    val builder = AwesomeInfoDialog(this@NPAeps)
                    builder.setTitle(AppUtils.getDialogTitle())
                    builder.setMessage(response)
                    builder.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    builder.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    builder.setCancelable(true)
                    val text = getString(R.string.dialog_ok_button)
                    builder.setPositiveButtonText(text)
                    builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    builder.setPositiveButtonTextColor(R.color.white)
                    builder.setPositiveButtonClick { }
                    builder.show()
                }
            }
        })
    }

    /**
     * Encodes the string's UTF-8 bytes with Base64.DEFAULT, which wraps long output and ends with
     * a newline. For example, "abc" becomes "YWJj\n". Every CData payload in this class goes
     * through it.
     */
    fun base64Encode(encodeMe: String): String {
        val data = encodeMe.toByteArray()
        return Base64.encodeToString(data, Base64.DEFAULT)
    }

    /**
     * Sets up the screen: theme colour, spinners backed by resource arrays, the device map,
     * listeners for bank, device and type choice, the capture, confirm, reset and preset buttons,
     * and the bank list download. No transaction is sent until Confirm passes its checks and its
     * dialog is accepted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.np_aeps)
        // AppUtils.getThemeColor must return a string that Color.parseColor accepts, such as
        // "#3F51B5"; otherwise parseColor throws before the screen is set up.
        val myColor = Color.parseColor(AppUtils.getThemeColor())
        val myNewcolor = ColorDrawable(myColor)
        val actionBar = supportActionBar
        actionBar!!.setBackgroundDrawable(myNewcolor)


        val textMobile = findViewById<EditText>(R.id.npet_walletmobile)
        amountEditText = findViewById(R.id.npet_walletamount)
        // Maps each device display name to its RD package by index. NPRDserviceType and
        // NPRDservicePackage must therefore list the same devices in the same order: the name at
        // index 2 maps to the package at index 2.
        val devices: MutableMap<String, String> = HashMap()

        var service = resources.getStringArray(R.array.NPRDserviceType)
        val servicecode = resources.getStringArray(R.array.NPRDservicePackage)
        serviceTypesChoice = ArrayList(service.toMutableList())
        val servicett = resources.getStringArray(R.array.np_statusttOption)
        var status = ArrayList(servicett.toMutableList())
        // After "All Type" is removed, CashWithdrawLabelPosition, BalanceEnquiryLabel and
        // MiniStatementLabel (0, 1, 2) index into the remaining list.
        status.remove("All Type")
        for (i in 0 until service.size) {
            devices[service[i]] = servicecode[i]
        }

        val serviceAdapter = ServiceTypeAdapter(this, R.layout.np_listview_raw, R.id.desc, serviceTypesChoice)
        findViewById<Spinner>(R.id.npserviceOption).adapter = serviceAdapter
        val serviceAdapter1 = ServiceTypeAdapter(this, R.layout.np_listview_raw, R.id.desc, status)
        findViewById<Spinner>(R.id.sp_trntype).adapter = serviceAdapter1
        // Restores the last chosen device by matching the stored package against
        // NPRDservicePackage and moving the spinner to that index. With no stored value or no
        // match, the spinner stays at 0.
        val defaultSelection = getPreferences(Context.MODE_PRIVATE).getString(getString(R.string.np_selectedservies), "")
        for (i in 0 until servicecode.size) {
            if (defaultSelection.equals(servicecode.get(i).toString())){
                findViewById<Spinner>(R.id.npserviceOption).setSelection(i)
            }
        }

        // Takes the picked entry from bankAdapter by the clicked position and stores its IIN and
        // name for the request. An entry with a null name clears the field and the txnbank label,
        // but bankIin and bankName keep their earlier values.
        findViewById<AutoCompleteTextView>(R.id.bankList).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (bankAdapter!!.count > 0) {
                val selectedBank = bankAdapter!!.getItem(position)

                if (selectedBank!!.bankName != null) {
                    bankIin = selectedBank.iin
                    bankName = selectedBank.bankName!!
                    findViewById<AutoCompleteTextView>(R.id.bankList).setText(bankName);
                    findViewById<TextView>(R.id.txnbank).text = bankName

                    return@OnItemClickListener
                } else {
                    findViewById<AutoCompleteTextView>(R.id.bankList).setText("");
                    findViewById<TextView>(R.id.txnbank).text = ""
                }
            } else {
                findViewById<AutoCompleteTextView>(R.id.bankList).setText("");
                findViewById<TextView>(R.id.txnbank).text = ""
            }
        }

        // Any choice except position 0 stores its package in packageName and saves it to the
        // activity's preferences, so the next launch restores it.
        findViewById<Spinner>(R.id.npserviceOption).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, arg1: View?, position: Int, id: Long) {
                if (position > 0) {
                    val selectedService = this@NPAeps.findViewById<Spinner>(R.id.npserviceOption).selectedItem.toString()
                    packageName = devices[selectedService]!!
                    val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
                    with(sharedPref.edit()) {
                        putString(getString(R.string.np_selectedservies), packageName)
                        apply()
                    }


                } else {
                    // Choosing the no-device entry clears the bank label but keeps the previous
                    // packageName.
                    this@NPAeps.findViewById<TextView>(R.id.txnbank).text = ""
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }

        findViewById<Spinner>(R.id.sp_trntype).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, arg1: View?, position: Int, id: Long) {
                onTransactionTypeSelected(position)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }


        // Turns the customer button yellow, then starts device discovery. Once the form is open
        // (isFreshSession false), the discovery result leads to a CAPTURE under
        // customerPidRequestCode.
        findViewById<TextView>(R.id.buttoncustcap)!!.setOnClickListener {
            try {
                findViewById<TextView>(R.id.buttoncustcap)!!.background = ContextCompat.getDrawable(this, R.drawable.np_edittext_yellbackground)
                val intent = Intent()
                intent.action = "in.gov.uidai.rdservice.fp.INFO"
                intent.setPackage(packageName)
                startActivityForResult(Intent.createChooser(intent, "Select app for fingerprint capture"), customerInfoRequestCode)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Agent version of the customer button. Discovery runs under agentInfoRequestCode, and the
        // capture that follows returns under agentDataRequestCode to handleAgentFingerprint.
        findViewById<TextView>(R.id.buttonagtcap)!!.setOnClickListener {
            try {
                findViewById<TextView>(R.id.buttonagtcap)!!.background = ContextCompat.getDrawable(this, R.drawable.np_edittext_yellbackground)
                val intent = Intent()
                intent.action = "in.gov.uidai.rdservice.fp.INFO"
                intent.setPackage(packageName)
                startActivityForResult(Intent.createChooser(intent, "Select app for fingerprint capture"), agentInfoRequestCode)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        // Checks the form in a fixed order and stops at the first failure with a message. The
        // order is: UID, device, a 10-character mobile number, a transaction type, both consents,
        // then the amount, bank and agent capture for cash withdrawal, and the customer capture
        // for every type. Passing all checks shows a summary dialog whose OK calls
        // submitConfirmed.
        findViewById<Button>(R.id.buttonConfirm)!!.setOnClickListener {
            // The amount is read only when the field has text, so an empty field keeps the
            // previous amount. The cash-withdraw check below rejects an empty field separately.
            // Text that is not an integer within Int range counts as 0.
            var amountLength = 0
            amountLength = amountEditText.text.toString().length
            if (amountLength > 0) {
                amount = amountEditText.text.toString().toIntOrNull() ?: 0
            }

            if (findViewById<EditText>(R.id.npet_uid).text.isEmpty()) {
                showMessage(this, resources.getString(R.string.plsenteraaharno), R.drawable.nperror);
                findViewById<EditText>(R.id.npet_uid).requestFocus();
                return@setOnClickListener
            }

            if(findViewById<Spinner>(R.id.npserviceOption).selectedItemPosition == 0) {
                showMessage(this, "Please Select Device Type", R.drawable.nperror);
                findViewById<Spinner>(R.id.npserviceOption).requestFocus();
                return@setOnClickListener
            }

            // Only the character count is checked, and it must be exactly 10.
            if (findViewById<EditText>(R.id.npet_mobile).text!!.isEmpty() || findViewById<EditText>(R.id.npet_mobile).text!!.length != 10) {
                showMessage(this, resources.getString(R.string.plsentermobileno), R.drawable.nperror);
                findViewById<EditText>(R.id.npet_mobile).requestFocus();
                return@setOnClickListener
            }



            // A spinner with no selection reports -1 (AdapterView.INVALID_POSITION).
            if (findViewById<Spinner>(R.id.sp_trntype).selectedItemPosition < 0) {
                showMessage(this, "Please Select Action", R.drawable.nperror)
                return@setOnClickListener
            }

            if (!findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked){
                showMessage(this, "Please Accept Agent Consent.", R.drawable.nperror)
                return@setOnClickListener
            }
            if (!findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked){
                showMessage(this, "Please Accept Customer Consent.", R.drawable.nperror)
                return@setOnClickListener
            }

            // Balance enquiry and mini statement skip this block, so they need no amount, bank or
            // agent capture.
            if (findViewById<Spinner>(R.id.sp_trntype).selectedItemPosition == CashWithdrawLabelPosition) {
                if (amountEditText.text.isEmpty()) {
                    showMessage(this, resources.getString(R.string.npplsenteramnt), R.drawable.nperror);
                    amountEditText.requestFocus();
                    return@setOnClickListener
                }
                // Rejects "0" and any text that parsed to 0, such as "12abc", which toIntOrNull
                // turns into null and then 0.
                if (amount <= 0) {
                    showMessage(this, resources.getString(R.string.npplsentercrectamnt), R.drawable.nperror);
                    amountEditText.requestFocus();
                    return@setOnClickListener
                }
                if (bankName == "" || bankIin == 0L) {
                    showMessage(this, "Please Select Bank", R.drawable.nperror);
                    findViewById<AutoCompleteTextView>(R.id.bankList).requestFocus();
                    return@setOnClickListener
                }
                if (agentRdci == "") {
                    showMessage(this, "Please capture agent fingerprint data", R.drawable.nperror);
                    findViewById<AutoCompleteTextView>(R.id.bankList).requestFocus();
                    return@setOnClickListener
                }

            }
            if(customerRdci ==""){
                showMessage(this, "Please capture Customer fingerprint data", R.drawable.nperror);
                findViewById<AutoCompleteTextView>(R.id.bankList).requestFocus();
                return@setOnClickListener
            }
            var confirmMsg = ""
            try {
                // For example, Cash Withdraw with bank "X" and amount 500 gives the lines Type :
                // Cash Withdraw, Bank : X and Amount : 500. Other types end after the bank line.
                confirmMsg = ("Please Confirm Transaction "
                        + "\n                Type : " + findViewById<TextView>(R.id.txnaction).text
                        + "\n                Bank : " + bankName
                        + "\n                 "
                        )
                if (findViewById<Spinner>(R.id.sp_trntype).selectedItemPosition == CashWithdrawLabelPosition) {
                    confirmMsg += "Amount : " + amount
                }
            } catch (npn: NullPointerException) {
                npn.printStackTrace()
                showMessage(this, resources.getString(R.string.nperror_occured), R.drawable.nperror)

            }

            val builder = AwesomeInfoDialog(this@NPAeps)
            builder.setTitle(AppUtils.getDialogTitle())
            builder.setMessage(confirmMsg)
            builder.setColoredCircle(R.color.dialogInfoBackgroundColor)
            builder.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
            builder.setCancelable(true)
            val text = getString(R.string.dialog_ok_button)
            builder.setPositiveButtonText(text)
            builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
            builder.setPositiveButtonTextColor(R.color.white)
            // OK starts the send. Cancelling the dialog sends nothing and keeps the captures.
            builder.setPositiveButtonClick {
                submitConfirmed()
            };
            builder.show()

        }
        // Returns everything to the start state: cash withdrawal, empty fields and captures,
        // bankIin 0, consents checked, device spinner at 0, bank panel hidden, and the add-money
        // button in place of Confirm. Setting isFreshSession to true makes the next discovery open
        // the form again.
        findViewById<Button>(R.id.buttonReset)!!.setOnClickListener {
            transactionMethod = CashWithdraw
            amountEditText.setText("")
            findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
            findViewById<Button>(R.id.npaepsaddmoney_btn)!!.visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonConfirm)!!.visibility = View.GONE
            findViewById<EditText>(R.id.npet_uid)!!.setText("")
            findViewById<AutoCompleteTextView>(R.id.bankList)!!.setText("")
            bankName = ""
            bankIin = 0
            amount = 0
            customerRdci = ""
            agentRdci=""
            findViewById<TextView>(R.id.buttonagtcap)!!.background = ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
            findViewById<TextView>(R.id.buttoncustcap)!!.background = ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
            findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
            findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
            findViewById<EditText>(R.id.npet_mobile).text = null
            findViewById<Spinner>(R.id.npserviceOption)!!.setSelection(0)
            findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
            findViewById<EditText>(R.id.npet_uid).requestFocus()
            isFreshSession = true
        }

        // The presets only set text; amount is parsed from that text when Confirm is pressed.
        findViewById<TextView>(R.id.fivehundred)!!.setOnClickListener {
            amountEditText.setText(resources.getString(R.string._500))

        }
        findViewById<TextView>(R.id.thousand)!!.setOnClickListener {
            amountEditText.setText(resources.getString(R.string._1000))
        }
        // The view named hundred fills in R.string._1500.
        findViewById<TextView>(R.id.hundred)!!.setOnClickListener {
            amountEditText.setText(resources.getString(R.string._1500))
        }
        findViewById<TextView>(R.id.txt_twothousand)!!.setOnClickListener {
            amountEditText.setText(resources.getString(R.string._2000))
        }
        findViewById<TextView>(R.id.txt_threethousand)!!.setOnClickListener {
            amountEditText.setText(resources.getString(R.string._3000))
        }
        findViewById<TextView>(R.id.txt_fivethousand)!!.setOnClickListener {
            amountEditText.setText(resources.getString(R.string._5000))
        }

        // Starts the bank list download once the screen is built. The add-money button will not
        // continue until this has produced at least one bank.
        fetchBankList("Method=1", "");

        // Checks UID, a 10-character mobile number, a device choice and a loaded bank list, then
        // starts device discovery under customerInfoRequestCode. With isFreshSession true, the
        // result opens the transaction form instead of capturing.
        findViewById<Button>(R.id.npaepsaddmoney_btn).setOnClickListener {

            if (findViewById<EditText>(R.id.npet_uid).text.isEmpty()) {
                showMessage(this, resources.getString(R.string.plsenteraaharno), R.drawable.nperror);
                findViewById<EditText>(R.id.npet_uid).requestFocus();
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.npet_mobile).text.isEmpty() || findViewById<EditText>(R.id.npet_mobile).text.length != 10) {
                showMessage(this, resources.getString(R.string.plsentermobileno), R.drawable.nperror);
                findViewById<EditText>(R.id.npet_mobile).requestFocus();
                return@setOnClickListener
            }

            if(findViewById<Spinner>(R.id.npserviceOption).selectedItemPosition == 0) {
                showMessage(this, "Please Select Device Type", R.drawable.nperror);
                findViewById<Spinner>(R.id.npserviceOption).requestFocus();
                return@setOnClickListener
            }

            if(banks.size == 0) {
                showMessage(this, "Bank List is Not Found Please Try After Some time", R.drawable.nperror);
                findViewById<Spinner>(R.id.npserviceOption).requestFocus();
                return@setOnClickListener
            }

            try {
                val intent = Intent()
                intent.action = "in.gov.uidai.rdservice.fp.INFO"
                intent.setPackage(packageName)
                startActivityForResult(Intent.createChooser(intent, "Select app for fingerprint capture"), customerInfoRequestCode)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * The accessors below expose the transaction state. setAgentRdci and setCustomerRdci store
     * text as given, without the errCode check or HTML escaping that the capture handlers apply.
     */
    fun setAgentRdci(agentRdci: String) {
        this@NPAeps.agentRdci = agentRdci
    }

    fun getAmount(): Int =amount

    fun setAmount(amount: Int) {
        this@NPAeps.amount = amount
    }

    fun setCustomerRdci(customerRdci: String) {
        this@NPAeps.customerRdci = customerRdci
    }

    fun getCustomerRdci() : String= customerRdci

    /**
     * Starts as "" and otherwise holds one of the method codes defined at the end of the class.
     */
    fun getTransactionMethod(): String = transactionMethod

    fun setTransactionMethod(transactionMethod: String) {
        this@NPAeps.transactionMethod = transactionMethod
    }

    fun getBankIin(): Long {
        return bankIin
    }

    fun setBankIin(bankIin: Long) {
        this@NPAeps.bankIin = bankIin
    }

    /**
     * Returns the list itself, not a copy. Entries added through it count for the add-money check
     * and for handleDeviceInfo.
     */
    fun getBanks(): ArrayList<BankEntry> {
        return banks
    }

    fun getBankName(): String {
        return bankName
    }

    fun setBankName(bankName: String) {
        this@NPAeps.bankName = bankName
    }

    /**
     * Returns the RD service package chosen in the device spinner, not this app's own package.
     */
    fun getRdPackageName(): String {
        return packageName
    }

    fun setRdPackageName(packageName: String) {
        this@NPAeps.packageName = packageName
    }

    /**
     * Builds and sends the request after the summary dialog's OK. Cash withdrawal sends only the
     * agent request (Method "12", agentRdci, location) through submitRequest, whose success dialog
     * then sends the customer part. Every other type sends the customer request at once through
     * submitAepsTransaction.
     */
    private fun submitConfirmed() {
        if (this@NPAeps.findViewById<Spinner>(R.id.sp_trntype).selectedItemPosition == CashWithdrawLabelPosition) {
            var j = JSONObject()
            try {
                j.put("SSNID", AppUtils.getSessionId())
                j.put("ASKEY", AppUtils.getAsKey())
                // This code is fixed at "12" whatever transactionMethod holds; the cash-withdraw
                // code is sent later, in the customer step.
                j.put("Method", "12")
                j.put("LAT", AppUtils.getLatitude())
                j.put("LNG", AppUtils.getLongitude())
                j.put("RDCI", agentRdci.trim { it <= ' ' })
                j.put("TMD", "31")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val data = j.toString()
            val Data = base64Encode(data)
            val ParamVal = "&Method=12"
            submitRequest(ParamVal, Data)
        } else {
            var j = JSONObject()
            try {
                j.put("SSNID", AppUtils.getSessionId())
                j.put("ASKEY", AppUtils.getAsKey())
                j.put("Method", transactionMethod)
                j.put("UID", findViewById<EditText>(R.id.npet_uid)!!.text)
                j.put("CNO", this@NPAeps.findViewById<EditText>(R.id.npet_mobile).text)
                j.put("BIN", bankIin)
                j.put("BNM", bankName)
                j.put("AMT", amount)
                j.put("TMD", "31")
                j.put("LAT", AppUtils.getLatitude())
                j.put("LNG", AppUtils.getLongitude())
                j.put("RDCI", customerRdci.trim { it <= ' ' })

            } catch (e: Exception) {
                e.printStackTrace()
            }
            val data = j.toString()
            val Data = base64Encode(data)
            // For example, a balance enquiry has transactionMethod "3", so the query is
            // "&Method=3" and the body is the base64 of the JSON above.
            val ParamVal = "&Method=" + transactionMethod
            submitAepsTransaction(ParamVal, Data)
        }
    }

    /**
     * Request codes for the RD service round trips. onActivityResult tells the four apart, so they
     * must stay distinct. Info codes lead to capture codes: 7001 to 7000 for the customer, 7002 to
     * 7003 for the agent.
     */
    private val customerInfoRequestCode = 7001
    private val customerPidRequestCode = 7000
    private val agentInfoRequestCode = 7002
    private val agentDataRequestCode = 7003
    /**
     * Positions in the sp_trntype list, read by onTransactionTypeSelected, handleDeviceInfo, the
     * confirm checks and submitConfirmed.
     */
    private var CashWithdrawLabelPosition = 0
    private var BalanceEnquiryLabel = 1
    private var MiniStatementLabel = 2
    /**
     * Method codes sent as Method in both the JSON and the query string; transactionMethod holds
     * one of them.
     */
    private val CashWithdraw = "2"
    private val BalanceEnquiry = "3"
    private val MiniStatement = "4"
}
