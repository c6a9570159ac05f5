/*
 * Lists transactions in a RecyclerView and, for each row, opens either a receipt dialog or a
 * complaint dialog that talk to a remote service through the activity's callWebService. Row
 * binding in onBindViewHolder wires the show button to showPaymentDialog. Its download button
 * fetches receipt data, and showReceiptData passes that data to loadReceiptHtml, which renders a
 * page and prints it through printWebView once loading finishes. The complaint image opens
 * showComplaintDialog, which first requests reason descriptions for its spinner and then lets the
 * user register a complaint or check one's status. The complaint dialog and its inputs live in
 * shared fields that later network callbacks clear and dismiss, so each new complaint dialog
 * replaces the previous dialog's references. Every service reply here is read the same way: STCODE
 * 0 means success with data in STMSG, any other code shows STMSG as an error, and a JSONException
 * shows a generic error message.
 */
package com.nornenix

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.model.TransactionItem
import com.nornenix.callback.ResponseCallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Rows are read from data by position only and nothing here changes the list, so code that changes
 * it must notify the adapter itself.
 */
class TransactionAdapter(private val data: ArrayList<TransactionItem>,var context: Context) : RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>() {

   /**
    * Holds the dialog from the latest showComplaintDialog call; the registerComplaint and
    * checkComplaintStatus callbacks dismiss whichever dialog this field holds when their reply
    * arrives.
    */
   var dialog:Dialog?=null
    /**
     * These inputs are set from the complaint dialog's layout and are read or cleared by the
     * button handlers and reply callbacks; they stay null until showComplaintDialog first runs.
     */
    var detailsEdit:EditText?=null
    var trnRefIdEdit:EditText?=null
    var complaintIdEdit:EditText?=null
    var  descSpinner:Spinner?=null
    /**
     * Reasons from the last successful description request, null before any request succeeds. Its
     * order matches the spinner's items, so the spinner's selected position indexes straight into
     * it when a complaint is registered.
     */
    var complaintDescList:ArrayList<ComplaintDesc>?=null
    /**
     * Recreated from complaintDescList each time an entry is added while reasons load.
     */
    var descAdapter:ComplaintDescAdapter?=null
 /**
  * Every message, dialog-close notice and web service call in this adapter goes through this
  * instance.
  */
 var activity= MainActivity()

    /**
     * The count is read from the constructor's list on each call, so it reflects the list's
     * current size.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Builds a non-cancelable complaint dialog with two modes chosen by radio buttons: registering
     * a complaint against trnid, and tracking an existing complaint by its id. The reason spinner
     * is filled asynchronously, so the register button can be pressed before any reasons arrive;
     * the reason check in that handler covers this case.
     */
    private fun showComplaintDialog(context:Context,trnid:String) {
        dialog = Dialog(context)
        // The title feature must be requested before setContentView, because window features
        // cannot be requested after content is added.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps do not close it; only the close image or a successful
        // register or status reply dismisses it.
        dialog!!.setCancelable(false)
        dialog!!.setContentView(R.layout.np_utlity_reciept_dialog)
        // Each view is looked up once per dialog; a cast throws if the layout lacks the id or uses
        // another view type.
        val layout_register = dialog!!.findViewById<View>(R.id.layout_register) as LinearLayout
        val register_rb = dialog!!.findViewById<View>(R.id.register_rb) as RadioButton
        val complaint_rb = dialog!!.findViewById<View>(R.id.complaint_rb) as RadioButton
        trnRefIdEdit = dialog!!.findViewById<View>(R.id.et_tranrefid) as EditText
        descSpinner = dialog!!.findViewById<View>(R.id.spiiner_desc) as Spinner
        detailsEdit = dialog!!.findViewById<View>(R.id.et_details) as EditText
        val btn_register = dialog!!.findViewById<View>(R.id.btn_register) as Button
        val img_close = dialog!!.findViewById<View>(R.id.img_close) as ImageView
        var layout_complaintrack = dialog!!.findViewById<View>(R.id.layout_complaintrack) as LinearLayout
        complaintIdEdit = dialog!!.findViewById<View>(R.id.et_complaintid) as EditText
        val btn_checkstatus = dialog!!.findViewById<View>(R.id.btn_checkstatus) as Button
        // The reason request starts before show(), and the spinner stays empty until the reply
        // fills complaintDescList.
        loadComplaintDescriptions(descSpinner!!)

        // The activity is notified before the dialog is dismissed.
        img_close!!.setOnClickListener { (activity as MainActivity).onCloseDialog()
            dialog!!.dismiss()
        }
        // Switching to register mode clears the complaint id typed in track mode, so stale input
        // is not carried over.
        register_rb!!.setOnClickListener {
            layout_register!!.visibility = View.VISIBLE
            layout_complaintrack.visibility = View.GONE
            register_rb.isChecked = true
            complaint_rb!!.isChecked = false
            complaintIdEdit!!.setText("")
        }
        // Switching to track mode clears both register text fields and resets the reason spinner
        // to its first item.
        complaint_rb!!.setOnClickListener {
            layout_register!!.visibility = View.GONE
            layout_complaintrack.visibility = View.VISIBLE
            register_rb.isChecked = false
            complaint_rb.isChecked = true
            trnRefIdEdit!!.setText("")
            detailsEdit!!.setText("")
            descSpinner!!.setSelection(0)
        }
        // Checks run in this order: reference id, then details, then reason. The first failure
        // shows a message, focuses that field and sends nothing. For example, an empty reference
        // id with filled details reports only the reference id.
        btn_register!!.setOnClickListener {
            val trnlen = trnRefIdEdit?.text.toString().length
            if (trnlen == 0) {
                (activity as MainActivity).showMessage(context, context.getString(R.string.plsentertrnrefid), R.drawable.nperror)
                trnRefIdEdit!!.requestFocus()
            } else {
                val dlen = detailsEdit?.text.toString().length
                if (dlen == 0) {
                    (activity as MainActivity).showMessage(context, context.getString(R.string.plsenterdesc), R.drawable.nperror)
                    detailsEdit!!.requestFocus()
                } else if (complaintDescList?.getOrNull(descSpinner!!.selectedItemPosition) == null) {
                    (activity as MainActivity).showMessage(context, context.getString(R.string.plsselectreason), R.drawable.nperror)
                    descSpinner!!.requestFocus()
                } else {
                    // The position was just checked with getOrNull, so this lookup finds an entry;
                    // the value sent is the entry's id, not its displayed name.
                    val complaintDesc = complaintDescList!![descSpinner!!.selectedItemPosition]
                    val reason = complaintDesc.id
                    val transrefid = trnRefIdEdit!!.text.toString()
                    // trnid comes from the row that opened the dialog, while transrefid is what
                    // the user typed.
                    registerComplaint(trnid, transrefid, detailsEdit!!.text.toString(), reason)
                }
            }
        }
        // Only emptiness is checked, so any non-empty text is sent as the complaint id.
        btn_checkstatus!!.setOnClickListener {
            val clen = complaintIdEdit?.text.toString().length
            if (clen == 0) {
                (activity as MainActivity).showMessage(context, context.getString(R.string.plsentercomplid), R.drawable.nperror)
                complaintIdEdit!!.requestFocus()
            } else {
                checkComplaintStatus(complaintIdEdit!!.text.toString())
            }
        }
        dialog!!.show()
    }

    /**
     * Prints through the system print service with the job name "Document".
     * createPrintDocumentAdapter with a job name needs API 21, so nothing is printed on older
     * versions; on API 19 and 20 the manager is fetched but not used.
     */
    private fun printWebView(webView:WebView) {
        var printManager:PrintManager?=null
        var printAdapter:PrintDocumentAdapter?=null
        // Create a PrintManager instance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webView.createPrintDocumentAdapter("Document")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both values are set on this path, because its API 21 condition matches the adapter
            // creation and API 21 is above KitKat.
            printManager!!.print("Document", printAdapter!!, PrintAttributes.Builder().build())
        }
    }
    /**
     * Holds the receipt WebView from the start of loading until onPageFinished has handed it to
     * printing.
     */
    private var webView:WebView?=null
    /**
     * Renders a receipt as HTML in a WebView that is never attached to a layout, then prints it
     * once loading completes. Values are inserted into the markup unchanged, and the caller's
     * argument order decides which value appears in which row.
     */
    private fun loadReceiptHtml(tranItem:TransactionItem ,trnDate:String,firmName:String,billerId:String,trnId:String,trnMode:String,
                                custName:String,bill_perd:String ,bill_no:String,bill_date:String,due_date:String,chargeStr:String,
                                paidAmt:String,biller_name:String,initChannel:String,refNo:String,status:String,mobno:String ){
        val webView= WebView(context)
        webView.setWebViewClient(object :WebViewClient(){
            // Returning false lets the WebView itself load any URL it navigates to.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return false
            }

            // Printing starts here because the page must finish loading before the print adapter
            // can capture its content.
            override fun onPageFinished(view: WebView?, url: String?) {
                printWebView(view!!)
                this@TransactionAdapter.webView=null
            }

        })
        // Each field is a row of label, colon and value, with a horizontal-rule row between
        // fields, and the logo is referenced from the app's assets. The fee row shows the
        // chargeStr parameter and the total row shows paidAmt, while Bill Amount and Customer No
        // come from tranItem.
        var htmlstr="<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\">"+
                "<head><title></title><style type=\"text/css\">\n" +
                " body {font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif \n" +
                " }\n" +
                ".auto-style2 { text-align: justify; }\n" +
                ".auto-style4 {text-align: right;height: 2px;margin-top: 0px; }\n" +
                "tr { border-bottom: 1px solid black;border-collapse: collapse; }\n" +
                "\u200B.newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif \n" +
                "}\n" +
                ".newStyle2 {\n" +
                "border-collapse: collapse;\n" +
                " }\n" +
                "</style><script type=\"text/javascript\"></script>\n" +
                "</head>\n" +
                "<body onload=\"gotoHtml()\">\n" +
                "<table style=\"width: 400px; margin: 0px auto auto auto; border: none; height: 100px;\">\n" +
                "<tr>\n" +
                "<td style=\"border-bottom: none\">\n" +
                "<table style=\"border-bottom: none;width:100%;\">\n" +
                "<tr>\n" +
                "<td class=\"auto-style2\">&nbsp;</td>\n" +
                "<td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:right;\">\n" +
                "<img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/bbps.png\" style=\"width:100px; height:34px;\" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "</table>\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td>\n" +
                "<table style=\"width: 100%; padding: 2px 2px 2px 2px; border-top: none;margin-bottom: auto; border-radius: 10px 10px; height: 100px; align:center;\">\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Firm Name</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtfirmname \"  style=\"font-family:7px;\">"+firmName+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px\" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Biller Name</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtBillerName\" style=\"font-family:7px;\">"+biller_name+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px\" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Biller ID</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtBillerId \" style=\"font-family:7px;\">"+billerId+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Customer No</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtcusmob\" style=\"font-family:7px;\">"+tranItem.customerNo+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Transaction ID</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txttrnId \" style=\"font-family:7px;\">"+trnId+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Customer Name</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" trCustName \" style=\"font-family:7px;\">"+custName+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Mobile Number</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtMobileNo \" style=\"font-family:7px;\">"+mobno+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<tr id=\" trBillDate \">\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Bill Date</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtBillDate \" style=\"font-family:7px;\">"+bill_date+"</td>\n" +
                "</tr>\n" +
                "<tr id=\" lineBillperiod \">\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr id=\" trBillPeriod \">\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Bill Period</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtBillPeriod \" style=\"font-family:7px;\">"+bill_perd+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Bill Number</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtBillNo \" style=\"font-family:7px;\">"+bill_no+"</td>\n" +
                "</tr>\n" +
                "<tr id=\" tdDD \">\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr id=\" trDueDate \">\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Due Date</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtDueDate \"style=\"font-family:7px;\">"+due_date+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Bill Amount</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtBillAmount \"style=\"font-family:7px;\">"+tranItem.amount+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Customer Convenience Fees</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtSCharge \"style=\"font-family:7px;\">"+chargeStr+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Total amount</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtTotalAmount \" style=\"font-family:7px;\">"+paidAmt+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Transaction Date And Time</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtTrnDate \" style=\"font-family:7px;\">"+trnDate+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Initiating Channel</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtInitChannel \" style=\"font-family:7px;\">"+initChannel+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Payment Mode</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\"txtTrnMode\" style=\"font-family:7px;\">"+trnMode+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "</td>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\"height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Transaction Status</td>\n" +
                "<td class=\"auto -style2\">:</td>\n" +
                "<td id=\" txtStatus\" style=\"font-family:7px;\">"+status+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px\"/>\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Approval Number</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtApprovalNo \" style=\"font-family:7px;\">"+refNo+"</td>\n" +
                "</tr>\n" +
                "</table>\n" +
                "</td>\n" +
                "</tr>\n" +
                "        </tr>\n" +
                "<td style=\" text -align: center\" id=\"txtFooter\"><font name=\"Times new Roman\"> <span class=\"newStyle1\">Thanks for your Business !</span> </font></td>\n" +
                "        </tr>\n" +
                "    </table>\n" +
                "</body>\n" +
                "</html>"
        // The reference is stored before loading starts, so it exists when onPageFinished clears
        // it.
        this.webView=webView
        // Loads the page from a string with a null base URL and no history URL; when the page
        // finishes, printing starts.
        webView.loadDataWithBaseURL(null,htmlstr,"text/HTML","UTF-8",null)
    }

    /**
     * Shows a summary of one transaction with a field for an extra charge; the download button
     * requests full receipt data and hands it to showReceiptData. This dialog is local rather than
     * the shared field, so complaint callbacks never dismiss it, and it stays open after a
     * download until cancel is pressed.
     */
    private fun showPaymentDialog(context: Context, tranItem: TransactionItem){
        val dialog = Dialog(context, R.style.NPDialogAnimation)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.np_trncharge)
        val info_pay = dialog.findViewById<View>(R.id.txttrnid) as TextView
        val info_name = dialog.findViewById<View>(R.id.txtsername) as TextView
        val info_cus_no = dialog.findViewById<View>(R.id.txtcid) as TextView
        val info_pay_date = dialog.findViewById<View>(R.id.txttrndate) as TextView
        val info_pay_txn = dialog.findViewById<View>(R.id.txtstatus) as TextView
        val pay_amount_text = dialog.findViewById<View>(R.id.txtamt) as TextView
        val et_amt = dialog.findViewById<View>(R.id.et_amt) as EditText
        val downlaod_btn = dialog.findViewById<View>(R.id.downlaod_btn) as Button
        val cancelBtn = dialog.findViewById<View>(R.id.cancle_btn) as Button
        // The summary text comes straight from the row's item; no request is made until download
        // is pressed.
        pay_amount_text.text = tranItem.amount
        info_name.text = tranItem.serviceName
        info_pay.text = tranItem.transactionId
        info_cus_no.text = tranItem.customerNo
        info_pay_date.text = tranItem.transactionDate
        info_pay_txn.text = tranItem.statusMessage
        // Works out the total and the fee before sending the request, and the reply callback
        // captures both values.
        downlaod_btn.setOnClickListener {
            var amt:String?=""
            var chargeStr:String
            var chargeamt:String?=""
            // A charge that is no number, such as ".", counts as none.
            if(et_amt.text.toString().toDoubleOrNull()!=null){
                // Example: amount "100" with charge "5" gives grandTot 105.0, so chargeStr becomes
                // "105.0" and chargeamt becomes "5".
                amt= tranItem.amount
                var grandTot=0.0
                grandTot=amt!!.toDouble()+et_amt.text.toString().toDouble()
                chargeStr=grandTot.toString()
                chargeamt=et_amt.text.toString()
            }
            else{
                // With no usable charge, the total equals the amount as given, e.g. "100", and the
                // fee becomes "0".
                amt= tranItem.amount
                chargeStr=amt!!
                chargeamt="0"
            }
            val trnId=tranItem.transactionId
            // Only the transaction id is sent; every other receipt detail comes from the reply.
            var reqxml = "<REQTYPE>NPWAUBTRD</REQTYPE><TNO>"+trnId+"</TNO>"
            (activity as MainActivity).callWebService(reqxml,"NPWA_UBTrnRecData", "AppService.asmx",context,object :ResponseCallback{
                override fun onResponse(response: JSONObject) {
                    super.onResponse(response)
                    // chargeStr holds the total and chargeamt holds the fee; showReceiptData
                    // passes them on in swapped positions, so each one fills the matching receipt
                    // row.
                    showReceiptData(response,tranItem,chargeStr,chargeamt!!)
                }

            })
        }
        cancelBtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Reads the receipt fields from STMSG and renders them. A missing key throws JSONException, so
     * no receipt is printed and the generic error is shown.
     */
    private fun showReceiptData(response:JSONObject,tranItem:TransactionItem,chargeStr:String,chargeamt:String) {
        try {
            // Zero means success with an object in STMSG; any other code means STMSG holds a
            // message to show.
            val Status = response.getInt("STCODE")
            if (Status == 0) {
                val jsonObject = response.getJSONObject("STMSG")
                val firmName = jsonObject.getString("FRNM")
                val trnDate = jsonObject.getString("TRDT")
                val billerName = jsonObject.getString("BLNM")
                val billerId = jsonObject.getString("BLID")
                val trnId = jsonObject.getString("TRID")
                val trnMode = jsonObject.getString("TRMD")
                val custName = jsonObject.getString("CSNM")
                val billPeriod = jsonObject.getString("BLPR")
                val billNo = jsonObject.getString("BLNO")
                val billDate = jsonObject.getString("BLDT")
                val dueDate = jsonObject.getString("DUDT")
                val initChannel = jsonObject.getString("INCH")
                val approvalNo = jsonObject.getString("APNO")
                val trnStatus = jsonObject.getString("TRST")
                val mobileNo = jsonObject.getString("RFMN")
                // Argument order matters here: chargeamt fills the fee row and chargeStr fills the
                // total row, while approvalNo, trnStatus and mobileNo fill refNo, status and
                // mobno.
                loadReceiptHtml(tranItem,trnDate,firmName,billerId,trnId,trnMode,custName,billPeriod,billNo, billDate,dueDate,chargeamt,
                    chargeStr,billerName,initChannel,approvalNo,trnStatus,mobileNo)

                }
            else {
                (activity as MainActivity).showMessage(context, response.getString("STMSG"), R.drawable.nperror)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            (activity as MainActivity).showMessage(context, context.getString(R.string.nperror_occured), R.drawable.nperror)
        }

    }

    /**
     * Binds every displayed field from the item at position and sets both click listeners again,
     * because a recycled holder would otherwise keep the listeners for an earlier item.
     */
    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        // Get the data model based on position
        val t = data[position]
        // Set item views based on views and data model
        holder.trnAmountView.text = t.amount
        holder.tranIdView.text = t.transactionId
        holder.trnDateView.text = t.transactionDate
        holder.customerNoView.text = t.customerNo
        holder.statusView.text = t.status
        holder.statusMsgView.text = t.statusMessage
        holder.serviceIdView.text = t.serviceId
        holder.providerIdView.text = t.providerId
        // The name view is filled from serviceName.
        holder.customerNameView.text = t.serviceName
        holder.serviceTypeView.text = t.serviceType
        holder.operatorIdView.text = t.operatorId
        // The show button appears only when status contains "Success" in exactly that case;
        // "Failed" or "success" hides it.
        if (t.status.contains("Success")) {
            holder.showButton.visibility = View.VISIBLE
        } else {
            holder.showButton.visibility = View.GONE
        }
        holder.showButton.setOnClickListener {
            // t is captured on each bind, so the dialog shows the item this row currently
            // displays.
            showPaymentDialog(context,t)
        }
        holder.confirmImage.setOnClickListener {
            // The id is read from the row's text, which this bind set to t.transactionId.
            val tranid= holder.tranIdView.text.toString()
            showComplaintDialog(context,tranid)
        }
    }

    /**
     * Sends a complaint. On success it shows the returned message, complaint id and assignee, then
     * dismisses the complaint dialog and clears its register inputs. The typed reference, the
     * details and the reason id are HTML-escaped, so characters such as < and & cannot break the
     * XML request.
     */
    private fun registerComplaint(trnid:String,transrefid:String,desc:String,reason:String){
        var reqxml="<REQTYPE>NPWAUBRC</REQTYPE><TNO>"+trnid+"</TNO><REFNO>"+TextUtils.htmlEncode(transrefid)+"</REFNO><DESC>"+TextUtils.htmlEncode(desc)+"</DESC><SREAS>"+TextUtils.htmlEncode(reason)+"</SREAS>"
        (activity as MainActivity).callWebService(reqxml,"NPWA_UBRegComplaintBA", "AppService.asmx",context,object : ResponseCallback{
            override fun onResponse(response: JSONObject) {
                try {
                    val Status = response!!.getInt("STCODE")
                    if (Status == 0) {
                        var str="";
                        var compid="";
                        var compass=""
                        // STMSG may be an array or a single object. With an array, the last
                        // element's values are kept because each pass overwrites them; an empty
                        // array or any other type leaves all three strings empty.
                        val obj=response!!.get("STMSG")
                        if(obj is JSONArray){
                            val jsonarray=response!!.getJSONArray("STMSG")
                            for(i in 0.. (jsonarray.length()-1)){
                                val jsonobj=jsonarray.getJSONObject(i)
                                str=jsonobj.getString("MSG")
                                compid=jsonobj.getString("CMPID")
                                compass=jsonobj.getString("CASS");
                            }
                        }else if(obj is JSONObject) {
                            val jsonobj = response!!.getJSONObject("STMSG")
                            str = jsonobj.getString("MSG")
                            compid=jsonobj.getString("CMPID")
                            compass=jsonobj.getString("CASS");
                        }
                        (activity as MainActivity).showMessage(context,str+"\nComplaint Id : "+compid+"\nComplaint Assigned : "+compass,R.drawable.npsuccess)
                        // Dismisses whatever dialog the shared field holds when the reply arrives.
                        dialog!!.dismiss()
                        trnRefIdEdit!!.setText("")
                        detailsEdit!!.setText("")
                        descSpinner!!.setSelection(0)

                    }else{
                        (activity as MainActivity).showMessage(context,response.getString("STMSG"),R.drawable.nperror)
                    }
                }catch (e: JSONException) {
                    e.printStackTrace()
                    (activity as MainActivity).showMessage(context, context.getString(R.string.nperror_occured), R.drawable.nperror)
                }

            }
        })

    }


    /**
     * Requests a complaint's status by id. The reply is parsed the same way as a registration
     * reply, and on success the id field is cleared before the dialog closes.
     */
    private fun checkComplaintStatus(compid:String){
        val reqxml="<REQTYPE>NPWAUBCS</REQTYPE><CMPID>"+TextUtils.htmlEncode(compid)+"</CMPID>"
        (activity as MainActivity).callWebService(reqxml,"NPWA_UBComplaintStatusBA", "AppService.asmx",context,object : ResponseCallback{
            override fun onResponse(response: JSONObject) {
                try {
                    val Status = response!!.getInt("STCODE")
                    if (Status == 0) {
                        var str="";
                        var compid="";
                        var compass=""
                        // Uses the same array-or-object handling as registerComplaint, so with an
                        // array only the last element's values are shown.
                        val obj=response!!.get("STMSG")
                        if(obj is JSONArray){
                            val jsonarray=response!!.getJSONArray("STMSG")
                            for(i in 0.. (jsonarray.length()-1)){
                                val jsonobj=jsonarray.getJSONObject(i)
                                str=jsonobj.getString("MSG")
                                compid=jsonobj.getString("CMPID")
                                compass=jsonobj.getString("CASS");
                            }
                        }else if(obj is JSONObject) {
                            val jsonobj = response!!.getJSONObject("STMSG")
                            str = jsonobj.getString("MSG")
                            compid=jsonobj.getString("CMPID")
                            compass=jsonobj.getString("CASS");
                        }
                        (activity as MainActivity).showMessage(context,str+"\nComplaint Id : "+compid+"\nComplaint Assigned : "+compass,R.drawable.npsuccess)
                        complaintIdEdit!!.setText("")
                        dialog!!.dismiss()
                    }else{
                        (activity as MainActivity).showMessage(context,response.getString("STMSG"),R.drawable.nperror)
                    }
                }catch (e: JSONException) {
                    e.printStackTrace()
                    (activity as MainActivity).showMessage(context, context.getString(R.string.nperror_occured), R.drawable.nperror)
                }

            }

        })

    }


    /**
     * Fills the reason spinner from the service. complaintDescList is replaced only when STCODE is
     * zero; on any other code the spinner gets no items and the error message is shown.
     */
    private fun loadComplaintDescriptions(spinner:Spinner) {
        var reqxml = "<REQTYPE>NPWAUBGCD</REQTYPE>"
        (activity as MainActivity).callWebService(reqxml,"NPWA_UBGetComplaintDespBA", "AppService.asmx",context,object :ResponseCallback{
            override fun onResponse(response: JSONObject) {
                try {
                    val Status = response!!.getInt("STCODE")
                    if (Status == 0) {
                        // The list is replaced before parsing, so a JSONException partway through
                        // leaves the entries read so far in both the list and the spinner.
                        complaintDescList = ArrayList()

                        val jsonarray=response.getJSONArray("STMSG")
                        for(i in 0.. (jsonarray.length()-1)){
                            val jsonobj=jsonarray.getJSONObject(i)
                            val desc= ComplaintDesc()
                            val nm=jsonobj.getString("NM")
                            desc.name = nm
                            val id=jsonobj.getString("ID")
                            desc.id = id
                            complaintDescList!!.add(desc)
                            if (complaintDescList != null) {
                                // The adapter is recreated after every added entry, so the spinner
                                // holds all entries once the loop ends; an empty array sets no
                                // adapter at all.
                                descAdapter = ComplaintDescAdapter(context, R.layout.np_listview_raw, complaintDescList!!)
                                spinner.adapter = descAdapter
                            }
                        }
                    }else{

                        (activity as MainActivity).showMessage(context,response.getString("STMSG"),R.drawable.nperror)
                    }
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                    (activity as MainActivity).showMessage(context, context.getString(R.string.nperror_occured), R.drawable.nperror)
                }


            }

        })
    }




    /**
     * Rows are inflated with the parent so layout params apply, but they are not attached, because
     * RecyclerView attaches them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        // Inflate the custom layout
        val contactView = LayoutInflater.from(parent.context).inflate(R.layout.serlistrpt_npcustom_row, parent, false)
        // Return a new holder instance
        return TransactionViewHolder(contactView)
    }

    // Stores and recycles views as they are scrolled off screen
    class TransactionViewHolder(row:View) : RecyclerView.ViewHolder(row) {
        /**
         * Every view lookup happens once, when the holder is created, so binding only sets text
         * and listeners.
         */
        val tranIdView: TextView = row.findViewById(R.id.nps_tranid)
        val trnDateView: TextView = row.findViewById(R.id.nps_trndate)
        val trnAmountView: TextView= row.findViewById(R.id.nps_trn_amount)
        val customerNoView:TextView=row.findViewById(R.id.nps_tcusno)
        val statusView: TextView = row.findViewById(R.id.nps_trnstatus)
        val statusMsgView: TextView = row.findViewById(R.id.nps_trnstmsg)
        val customerNameView:TextView = row.findViewById(R.id.nps_trnsername)
        val serviceTypeView: TextView = row.findViewById(R.id.nps_tsertype)
        val providerIdView: TextView = row.findViewById(R.id.nps_tproid)
        val serviceIdView: TextView = row.findViewById(R.id.nps_tserid)
        val operatorIdView: TextView = row.findViewById(R.id.nps_toprid)
        val showButton: Button = row.findViewById(R.id.nps_btn_show)
        val confirmImage: ImageView = row.findViewById(R.id.npsimg_confirm)

    }
}
