// Stand-in backend (test code, not part of the app): answers each SOAP / ASMX call and each AEPS handler
// method from the request and the in-memory state (see tools/protocol.md for the contract).
package stub.server;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Backend {

    /** Ops that need a signed-in member (MOBILENO + SMSPWD). */
    private static final Set<String> MEMBER_OPS = new HashSet<>(Arrays.asList(
            "Login", "GetServiceList", "GetMemberList", "GetBalance", "TopupTransfer", "GetTopupList",
            "GetTopupRequestList", "RechargeStatus", "FancyNumberList", "FancyNumberBook", "FancyReport",
            "GetComplaintList", "NWLA_GetAccessKey", "GetMember", "UPIPG_Transaction", "GetDTHInfo_Dynamic"));
    /** Ops of the AEPS app service, which need the SSNID / ASKEY of an AEPS session. */
    private static final Set<String> SESSION_OPS = new HashSet<>(Arrays.asList(
            "NPWA_SessionClose", "NPWA_AEPSTrnRecData", "NPWA_UBTrnRecData", "NPWA_UBRegComplaintBA",
            "NPWA_UBComplaintStatusBA", "NPWA_UBGetComplaintDespBA", "NPWA_AgentFAStatus", "NPWA_UBTrnReport",
            "NPWA_UtilityCategory", "NPWA_SettlementReport", "NPWA_WalletReport"));
    /** Ops that anyone may call. */
    private static final Set<String> OPEN_OPS = new HashSet<>(Arrays.asList(
            "MembershipEnquiry", "CheckVersion", "GetNewsList"));

    final State st;

    Backend(State st) {
        this.st = st;
    }

    // ---------------------------------------------------------------------------------------------
    // SOAP / ASMX calls: op name + MRREQ fields -> the MRRESP object

    synchronized Map<String, Object> call(String op, Map<String, String> q) {
        op = canonical(op);
        st.requests.add(op);
        boolean recharge = "RCH".equals(q.get("REQTYPE"));
        if (!recharge && !MEMBER_OPS.contains(op) && !SESSION_OPS.contains(op) && !OPEN_OPS.contains(op)) {
            return err("Unknown method " + op);
        }
        Map<String, String> m = null;
        if (q.containsKey("MOBILENO")) {
            m = st.member(q.get("MOBILENO").trim());
            if (m == null || !m.get("PASSWORD").equals(get(q, "SMSPWD"))) {
                return err("Invalid login");
            }
        }
        State.Session s = null;
        if (q.containsKey("SSNID") || q.containsKey("ASKEY")) {
            s = session(get(q, "SSNID"), get(q, "ASKEY"));
            if (s == null) {
                return err("Invalid session");
            }
            if (m == null) {
                m = st.member(s.mobile);
            }
        }
        if (SESSION_OPS.contains(op) && s == null) {
            return err("Invalid session");
        }
        if ((recharge || MEMBER_OPS.contains(op)) && m == null) {
            return err("Invalid login");
        }
        if (recharge) {
            return recharge(op, m, q);
        }
        switch (op) {
            case "Login": return login(m);
            case "GetServiceList": return serviceList();
            case "GetMemberList": return memberList(m);
            case "GetNewsList": return ok(st.setting("NEWS"));
            case "CheckVersion": return checkVersion(q);
            case "GetBalance": return ok(pick(m, "BALANCE", "DMRBAL"));
            case "TopupTransfer": return topupTransfer(m, q);
            case "GetTopupList": return topupList(m, q);
            case "GetTopupRequestList": return topupRequestList(m);
            case "RechargeStatus": return rechargeStatus(m);
            case "FancyNumberList": return fancyList(q);
            case "FancyNumberBook": return fancyBook(m, q);
            case "FancyReport": return fancyReport(m, q);
            case "MembershipEnquiry": return enquiry(q);
            case "GetComplaintList": return complaintList(m);
            case "NWLA_GetAccessKey": return accessKey(m);
            case "GetMember": return getMember(m, q);
            case "UPIPG_Transaction": return upiOrder(m, q);
            case "GetDTHInfo_Dynamic": return dthInfo(q);
            case "NPWA_SessionClose": return sessionClose(s);
            case "NPWA_AEPSTrnRecData": return aepsReceipt(m, q);
            case "NPWA_UBTrnRecData": return billReceipt(m, q);
            case "NPWA_UBRegComplaintBA": return registerBillComplaint(m, q);
            case "NPWA_UBComplaintStatusBA": return billComplaintStatus(m, q);
            case "NPWA_UBGetComplaintDespBA": return complaintReasons();
            case "NPWA_AgentFAStatus": return agentStatus(m);
            case "NPWA_UBTrnReport": return billReport(m, q);
            case "NPWA_UtilityCategory": return utilityCategories();
            case "NPWA_SettlementReport": return aepsRows("settlements", m,
                    "AMT", "TRNID", "TRNDATE", "ACNO", "STATUS", "BRNO", "TRMD", "IFSC", "CHARGE", "MSG");
            case "NPWA_WalletReport": return aepsRows("wallet", m,
                    "AMT", "TRNID", "TRNDATE", "ACNO", "STATUS", "BRNO");
            default: return err("Unknown method " + op);
        }
    }

    private Map<String, Object> login(Map<String, String> m) {
        Map<String, Object> o = obj("NAME", m.get("NAME"), "FIRM", m.get("FIRM"), "MEMBERCODE", m.get("MEMBERCODE"),
                "MEMBERID", m.get("MEMBERID"), "BALANCE", m.get("BALANCE"), "DMRBAL", m.get("DMRBAL"),
                "ULEVEL", m.get("ULEVEL"), "LLIMIT", m.get("LLIMIT"), "PINREQ", m.get("PINREQ"), "WT", m.get("WT"),
                "UTYPE", m.get("UTYPE"), "MODE", m.get("MODE"), "WHATSAPP", st.setting("WHATSAPP"),
                "NEWS", st.setting("NEWS"));
        return ok(o);
    }

    private Map<String, Object> serviceList() {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> r : st.table("operators")) {
            rows.add(pick(r, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID"));
        }
        return ok(rows);
    }

    private Map<String, Object> memberList(Map<String, String> m) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> c : st.rowsOf("members", "PARENT", m.get("MEMBERID"))) {
            rows.add(obj("FIRMNAME", c.get("FIRM"), "MEMBERNAME", c.get("NAME"), "MOBILENO", c.get("MOBILE"),
                    "COMMISSION", c.get("COMMISSION"), "BALANCE", c.get("BALANCE"), "MEMBERID", c.get("MEMBERID"),
                    "MEMBERCODE", c.get("MEMBERCODE"), "DMRBAL", c.get("DMRBAL")));
        }
        return ok(rows);
    }

    private Map<String, Object> checkVersion(Map<String, String> q) {
        String latest = st.setting("LATEST");
        String ver = get(q, "VER");
        String msg = Double.parseDouble(latest) > Double.parseDouble(ver)
                ? "A new version " + latest + " is available. Please update the app."
                : "You are using the latest version.";
        Map<String, Object> r = ok(msg);
        r.put("LATEST", latest);
        return r;
    }

    private Map<String, Object> topupTransfer(Map<String, String> m, Map<String, String> q) {
        Map<String, String> to = st.find("members", "MEMBERCODE", get(q, "MCODE"));
        if (to == null || !m.get("MEMBERID").equals(to.get("PARENT"))) {
            return err("Invalid member code");
        }
        BigDecimal amt = State.amount(get(q, "AMT"));
        if (amt == null || amt.signum() <= 0) {
            return err("Invalid amount");
        }
        String wt = "2".equals(get(q, "WT")) ? "2" : "1";
        if ("2".equals(wt) && !"2".equals(m.get("WT"))) {
            return err("Invalid wallet");
        }
        String col = "2".equals(wt) ? "DMRBAL" : "BALANCE";
        BigDecimal bal = State.amount(m.get(col));
        if (bal.compareTo(amt) < 0) {
            return err("Insufficient balance. Your balance is Rs. " + m.get(col));
        }
        m.put(col, State.money(bal.subtract(amt)));
        to.put(col, State.money(State.amount(to.get(col)).add(amt)));
        String now = State.now();
        String id = st.nextId("T");
        st.table("topups").add(row("TOPUPID", id, "FROMID", m.get("MEMBERID"), "TOID", to.get("MEMBERID"),
                "ORDERDATE", now, "ORDERAMT", State.money(amt),
                "PAYMENTMODE", "1".equals(get(q, "VOUCHER")) ? "Voucher" : "Transfer", "TOPUPDATE", now,
                "TOPUPAMT", State.money(amt), "WT", wt, "REM", get(q, "REM")));
        Map<String, Object> r = ok("Rs. " + State.money(amt) + " transferred to " + to.get("FIRM") + " ("
                + to.get("MEMBERCODE") + "). Ref " + id + ". Your balance is Rs. " + m.get(col));
        r.put("BALANCE", m.get("BALANCE"));
        r.put("DISCOUNT", m.get("DMRBAL"));
        return r;
    }

    private Map<String, Object> topupList(Map<String, String> m, Map<String, String> q) {
        LocalDate from = State.requestDate(get(q, "FDATE"));
        LocalDate to = State.requestDate(get(q, "TDATE"));
        if (from == null || to == null) {
            return err("Invalid date");
        }
        String me = m.get("MEMBERID");
        String other = get(q, "MEMBERID");
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> t : latestFirst(st.table("topups"), "TOPUPDATE")) {
            boolean mine = me.equals(t.get("FROMID")) || me.equals(t.get("TOID"));
            boolean member = other.isEmpty() || other.equals(t.get("FROMID")) || other.equals(t.get("TOID"));
            if (mine && member && within(t.get("TOPUPDATE"), from, to)) {
                Map<String, String> rcv = st.find("members", "MEMBERID", t.get("TOID"));
                rows.add(obj("FIRMNAME", rcv == null ? "" : rcv.get("FIRM"),
                        "MEMBERCODE", rcv == null ? "" : rcv.get("MEMBERCODE"), "ORDERDATE", t.get("ORDERDATE"),
                        "ORDERAMT", t.get("ORDERAMT"), "PAYMENTMODE", t.get("PAYMENTMODE"),
                        "TOPUPDATE", t.get("TOPUPDATE"), "TOPUPAMT", t.get("TOPUPAMT")));
            }
        }
        return list(rows);
    }

    private Map<String, Object> topupRequestList(Map<String, String> m) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> t : latestFirst(st.table("topuprequests"), "ORDERDATE")) {
            Map<String, String> who = st.find("members", "MEMBERID", t.get("MEMBERID"));
            if (who != null && (who == m || m.get("MEMBERID").equals(who.get("PARENT")))) {
                rows.add(obj("FIRMNAME", who.get("FIRM"), "ORDERID", t.get("ORDERID"), "ORDERAMT", t.get("ORDERAMT"),
                        "MEMBERCODE", who.get("MEMBERCODE"), "TOPUPAMT", t.get("TOPUPAMT"),
                        "BANKNAME", t.get("BANKNAME"), "PAYMENTMODE", t.get("PAYMENTMODE"),
                        "DISCPER", t.get("DISCPER"), "DISCRS", t.get("DISCRS"), "ORDERDATE", t.get("ORDERDATE"),
                        "WT", t.get("WT"), "WTN", t.get("WTN")));
            }
        }
        return list(rows);
    }

    private Map<String, Object> recharge(String op, Map<String, String> m, Map<String, String> q) {
        Map<String, String> opr = operator(get(q, "SERCODE"));
        if (opr == null) {
            return err("Invalid operator");
        }
        String custNo = get(q, "CUSTNO");
        if (custNo.isEmpty()) {
            return err("Invalid customer number");
        }
        BigDecimal amt = State.amount(get(q, "AMT"));
        if (amt == null || amt.signum() <= 0) {
            return err("Invalid amount");
        }
        if ("1".equals(m.get("PINREQ")) && !m.get("PIN").equals(get(q, "PIN"))) {
            return err("Invalid PIN");
        }
        BigDecimal bal = State.amount(m.get("BALANCE"));
        if (bal.compareTo(amt) < 0) {
            return err("Insufficient balance. Your balance is Rs. " + m.get("BALANCE"));
        }
        m.put("BALANCE", State.money(bal.subtract(amt)));
        String id = st.nextId("R");
        st.table("transactions").add(row("TRNID", id, "MEMBER", m.get("MOBILE"), "SERVICEID", opr.get("SERVICEID"),
                "SERNAME", opr.get("SERVICENAME"), "CUSTNO", custNo, "AMT", State.money(amt), "STATUS", "Success",
                "TRNDATE", State.now(), "OP", op, "RTYPE", get(q, "RTYPE"),
                "ROUTE", "1".equals(get(q, "ROUTE")) ? "1" : "0"));
        Map<String, Object> r = ok(opr.get("SERVICENAME") + " recharge of Rs. " + State.money(amt) + " for " + custNo
                + " is successful. Txn ID " + id + ". Balance Rs. " + m.get("BALANCE"));
        r.put("TRNID", id);
        r.put("BALANCE", m.get("BALANCE"));
        return r;
    }

    private Map<String, Object> rechargeStatus(Map<String, String> m) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> t : latestFirst(st.rowsOf("transactions", "MEMBER", m.get("MOBILE")), "TRNDATE")) {
            rows.add(pick(t, "TRNID", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE"));
        }
        return list(rows);
    }

    private Map<String, Object> fancyList(Map<String, String> q) {
        String code = get(q, "SERCODE");
        Map<String, String> opr = null;
        if (!code.isEmpty() && !"null".equals(code)) {
            opr = operator(code);
            if (opr == null) {
                return err("Invalid operator");
            }
        }
        // the searched digits (MOBILE, may be empty) anywhere in the number
        String digits = get(q, "MOBILE");
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> f : st.table("fancy")) {
            if (f.get("BOOKEDBY").isEmpty() && (opr == null || opr.get("SERVICEID").equals(f.get("SERVICEID")))
                    && f.get("MOBILE").contains(digits)) {
                rows.add(obj("ANO", f.get("ANO"), "AMT", f.get("AMT"), "MOBILE", f.get("MOBILE"), "MNP", f.get("MNP"),
                        "OPRNAME", operatorName(f.get("SERVICEID"))));
            }
        }
        return rows.isEmpty() ? err("No fancy number available") : ok(oneOrMany(rows));
    }

    private Map<String, Object> fancyBook(Map<String, String> m, Map<String, String> q) {
        Map<String, String> f = st.find("fancy", "ANO", get(q, "ANO"));
        if (f == null) {
            return err("Fancy number not found");
        }
        if (!f.get("BOOKEDBY").isEmpty()) {
            return err("Fancy number " + f.get("MOBILE") + " is already booked");
        }
        BigDecimal amt = State.amount(f.get("AMT"));
        BigDecimal bal = State.amount(m.get("BALANCE"));
        if (bal.compareTo(amt) < 0) {
            return err("Insufficient balance. Your balance is Rs. " + m.get("BALANCE"));
        }
        m.put("BALANCE", State.money(bal.subtract(amt)));
        f.put("BOOKEDBY", m.get("MOBILE"));
        String id = st.nextId("F");
        st.table("fancybookings").add(row("TNO", id, "MEMBER", m.get("MOBILE"), "ANO", f.get("ANO"),
                "MOBILE", f.get("MOBILE"), "AMT", f.get("AMT"), "MNP", f.get("MNP"), "SERVICEID", f.get("SERVICEID"),
                "ST", "Success", "TDATE", State.now()));
        Map<String, Object> r = ok("Fancy number " + f.get("MOBILE") + " booked. Txn ID " + id + ". Balance Rs. "
                + m.get("BALANCE"));
        r.put("BALANCE", m.get("BALANCE"));
        return r;
    }

    private Map<String, Object> fancyReport(Map<String, String> m, Map<String, String> q) {
        LocalDate from = State.requestDate(get(q, "FDATE"));
        LocalDate to = State.requestDate(get(q, "TDATE"));
        if (from == null || to == null) {
            return err("Invalid date");
        }
        String code = get(q, "SERCODE");
        Map<String, String> opr = null;
        if (!code.isEmpty() && !"null".equals(code)) {
            opr = operator(code);
            if (opr == null) {
                return err("Invalid operator");
            }
        }
        String status = null;
        List<String> statuses = Arrays.asList(st.setting("FANCYSTATUS").split(","));
        try {
            int index = Integer.parseInt(get(q, "STATUS"));
            if (index >= statuses.size()) {
                return err("Invalid status");
            }
            status = index < 0 ? null : statuses.get(index);
        } catch (NumberFormatException e) {
            status = null;
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> b : latestFirst(st.rowsOf("fancybookings", "MEMBER", m.get("MOBILE")), "TDATE")) {
            if ((opr == null || opr.get("SERVICEID").equals(b.get("SERVICEID")))
                    && (status == null || status.equalsIgnoreCase(b.get("ST")))
                    && within(b.get("TDATE"), from, to)) {
                rows.add(obj("TNO", b.get("TNO"), "AMT", b.get("AMT"), "MOBILE", b.get("MOBILE"), "MNP", b.get("MNP"),
                        "OPRNAME", operatorName(b.get("SERVICEID")), "ST", b.get("ST"), "TDATE", b.get("TDATE")));
            }
        }
        // no booking found is no error here: STCODE 0 with a message, and the app opens the empty report
        return ok(rows.isEmpty() ? "No record found" : oneOrMany(rows));
    }

    private Map<String, Object> enquiry(Map<String, String> q) {
        String mobile = get(q, "MOBILE");
        if (get(q, "FNAME").isEmpty()) {
            return err("Please enter first name");
        }
        if (!mobile.matches("\\d{10}")) {
            return err("Invalid mobile number");
        }
        if (st.member(mobile) != null) {
            return err("Mobile number " + mobile + " is already registered");
        }
        if (st.find("enquiries", "MOBILE", mobile) != null) {
            return err("An enquiry for mobile number " + mobile + " is already registered");
        }
        String id = st.nextId("E");
        st.table("enquiries").add(row("ENQID", id, "FNAME", get(q, "FNAME"), "LNAME", get(q, "LNAME"),
                "FIRM", get(q, "FIRM"), "MOBILE", mobile, "EMAIL", get(q, "EMAIL"), "REFMOBILE", get(q, "REFMOBILE"),
                "CITY", get(q, "CITY"), "MTYPE", get(q, "MTYPE"), "REMARKS", get(q, "REMARKS"),
                "SCHEME", get(q, "SCHEME"), "DATE", State.now()));
        return ok("Thank you " + get(q, "FNAME") + ". Your enquiry " + id
                + " is registered; we will contact you soon.");
    }

    private Map<String, Object> complaintList(Map<String, String> m) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> c : latestFirst(st.rowsOf("complaints", "MEMBER", m.get("MOBILE")), "CDATE")) {
            rows.add(pick(c, "CID", "CTYPE", "CDATE", "DESC", "REPLY", "STATUS"));
        }
        return list(rows);
    }

    private Map<String, Object> accessKey(Map<String, String> m) {
        if (st.find("agents", "MEMBER", m.get("MOBILE")) == null) {
            return err("AEPS service is not activated for this member");
        }
        State.Session s = new State.Session(st.nextId("SS"),
                UUID.randomUUID().toString().replace("-", "").toUpperCase(), m.get("MOBILE"));
        st.sessions.put(s.id, s);
        Map<String, Object> r = ok("Access key issued");
        r.put("SESSIONID", s.id);
        r.put("ACCESSKEY", s.key);
        r.put("ACCESSTO", LocalDateTime.now().plusHours(1).format(State.STAMP));
        return r;
    }

    private Map<String, Object> getMember(Map<String, String> m, Map<String, String> q) {
        Map<String, String> c = st.member(get(q, "DATA"));
        if (c == null || !m.get("MEMBERID").equals(c.get("PARENT"))) {
            return err("Member not found");
        }
        return ok(obj("FIRMNAME", c.get("FIRM"), "MOBILENO", c.get("MOBILE"), "MEMBERCODE", c.get("MEMBERCODE"),
                "MEMBERID", c.get("MEMBERID")));
    }

    private Map<String, Object> upiOrder(Map<String, String> m, Map<String, String> q) {
        BigDecimal amt = State.amount(get(q, "AMT"));
        if (amt == null || amt.signum() <= 0) {
            return err("Invalid amount");
        }
        String id = st.nextId("UP");
        st.table("upiorders").add(row("ORDID", id, "MEMBER", m.get("MOBILE"), "AMT", State.money(amt),
                "WT", get(q, "WT"), "REM", get(q, "REM"), "CUMOBILE", get(q, "CUMOBILE"), "DATE", State.now(),
                "STATUS", "Pending"));
        return ok(obj("ORDID", id, "URL", "https://www.topup-portal.example/pay/" + id));
    }

    private Map<String, Object> dthInfo(Map<String, String> q) {
        for (Map<String, String> d : st.rowsOf("dthinfo", "CUSTNO", get(q, "MOBILE"))) {
            if (d.get("SERVICEID").equals(get(q, "SERID"))) {
                return ok(pick(d, "AMT", "F1", "F2", "F3", "F4", "F5", "F6"));
            }
        }
        return err("No customer found with ID " + get(q, "MOBILE"));
    }

    // ---- AEPS app service (AppService.asmx)

    private Map<String, Object> sessionClose(State.Session s) {
        st.sessions.remove(s.id);
        return ok("Session closed");
    }

    private Map<String, Object> aepsReceipt(Map<String, String> m, Map<String, String> q) {
        Map<String, String> t = own("aepstxns", "TRNID", get(q, "TID"), m);
        if (t == null) {
            return err("Transaction not found");
        }
        return ok(obj("AMT", t.get("AMT"), "CCF", t.get("CCF"), "FRNM", m.get("FIRM"), "TRNID", t.get("TRNID"),
                "ARNO", t.get("ARNO"), "TRNTYP", t.get("TRNTYP"), "TRNDATE", t.get("TRNDATE"), "BKNM", t.get("BKNM"),
                "CMOBNO", t.get("CNO"), "UIDVID", "XXXXXXXX" + last4(t.get("UID")), "BRNO", t.get("BRNO"),
                "STATUS", t.get("STATUS"), "ABL", t.get("ABL")));
    }

    private Map<String, Object> billReceipt(Map<String, String> m, Map<String, String> q) {
        Map<String, String> t = own("utilitytxns", "TRNID", get(q, "TNO"), m);
        if (t == null) {
            return err("Transaction not found");
        }
        return ok(obj("FRNM", m.get("FIRM"), "TRDT", t.get("TRNDATE"), "BLNM", t.get("BILLERNAME"),
                "BLID", t.get("BILLERID"), "TRID", t.get("TRNID"), "TRMD", t.get("TRMD"), "CSNM", t.get("CUSTNAME"),
                "BLPR", t.get("BILLPERIOD"), "BLNO", t.get("BILLNO"), "BLDT", t.get("BILLDATE"),
                "DUDT", t.get("DUEDATE"), "INCH", t.get("INCH"), "APNO", t.get("APNO"), "TRST", t.get("STATUS"),
                "RFMN", m.get("MOBILE")));
    }

    private Map<String, Object> registerBillComplaint(Map<String, String> m, Map<String, String> q) {
        // TNO: the row's transaction; REFNO: the reference the member typed (its id or approval no)
        Map<String, String> t = own("utilitytxns", "TRNID", get(q, "TNO"), m);
        if (t == null) {
            return err("Transaction not found");
        }
        String ref = get(q, "REFNO");
        if (!ref.equals(t.get("TRNID")) && !ref.equals(t.get("APNO"))) {
            return err("No transaction found with reference " + ref);
        }
        if (st.find("complaintreasons", "ID", get(q, "SREAS")) == null) {
            return err("Please select a complaint reason");
        }
        if (get(q, "DESC").isEmpty()) {
            return err("Please enter the complaint details");
        }
        String id = st.nextId("CC");
        st.table("billcomplaints").add(row("CMPID", id, "MEMBER", m.get("MOBILE"), "REFNO", t.get("TRNID"),
                "DESC", get(q, "DESC"), "SREAS", get(q, "SREAS"), "CASS", t.get("BILLERNAME"),
                "STATUS", "Complaint registered, under review", "CDATE", State.now()));
        return ok(obj("MSG", "Complaint registered successfully", "CMPID", id, "CASS", t.get("BILLERNAME")));
    }

    private Map<String, Object> billComplaintStatus(Map<String, String> m, Map<String, String> q) {
        Map<String, String> c = own("billcomplaints", "CMPID", get(q, "CMPID"), m);
        if (c == null) {
            return err("Complaint not found");
        }
        return ok(obj("MSG", c.get("STATUS"), "CMPID", c.get("CMPID"), "CASS", c.get("CASS")));
    }

    private Map<String, Object> complaintReasons() {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> r : st.table("complaintreasons")) {
            rows.add(pick(r, "NM", "ID"));
        }
        return ok(rows);
    }

    private Map<String, Object> agentStatus(Map<String, String> m) {
        Map<String, String> a = st.find("agents", "MEMBER", m.get("MOBILE"));
        if (a == null) {
            return err("AEPS service is not activated for this member");
        }
        String method = !"1".equals(a.get("REGISTERED")) ? "10" : !"1".equals(a.get("AUTHENTICATED")) ? "11" : "";
        return ok(obj("AANO", a.get("AANO"), "MOB", m.get("MOBILE"), "METHOD", method));
    }

    private Map<String, Object> billReport(Map<String, String> m, Map<String, String> q) {
        String other = "OTHER".equalsIgnoreCase(get(q, "PAGENM")) ? "1" : "0";
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> t : st.rowsOf("utilitytxns", "MEMBER", m.get("MOBILE"))) {
            if (other.equals(t.get("OTHER"))) {
                mine.add(t);
            }
        }
        return dated(mine, "AMT", "SERNM", "TRNID", "CUSTNO", "TRNDATE", "STMSG", "STATUS", "SERID", "PROID",
                "OPRID", "SERTYPE");
    }

    private Map<String, Object> utilityCategories() {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> r : st.table("utilitycategories")) {
            rows.add(pick(r, "SERNM", "SERTYPE"));
        }
        return list(rows);
    }

    private Map<String, Object> aepsRows(String table, Map<String, String> m, String... columns) {
        return dated(st.rowsOf(table, "MEMBER", m.get("MOBILE")), columns);
    }

    /** The rows, latest first. */
    private Map<String, Object> dated(List<Map<String, String>> rows, String... columns) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> r : latestFirst(rows, "TRNDATE")) {
            out.add(pick(r, columns));
        }
        return list(out);
    }

    // ---------------------------------------------------------------------------------------------
    // AEPS1Service.ashx?Method=N: the JSON posted as CData -> the reply text

    synchronized String aeps(String method, Map<String, Object> in) {
        st.requests.add("AEPS" + method);
        if ("1".equals(method)) {
            List<Object> banks = new ArrayList<>();
            for (Map<String, String> b : st.table("banks")) {
                banks.add(obj("IIN", Long.valueOf(b.get("IIN")), "BankName", b.get("BANKNAME")));
            }
            return Json.write(banks);
        }
        State.Session s = session(text(in.get("SSNID")), text(in.get("ASKEY")));
        if (s == null) {
            return error("Invalid session");
        }
        Map<String, String> m = st.member(s.mobile);
        Map<String, String> agent = st.find("agents", "MEMBER", s.mobile);
        if (!("2".equals(method) || "3".equals(method) || "4".equals(method) || "5".equals(method)
                || "10".equals(method) || "11".equals(method) || "12".equals(method))) {
            return error("Unknown method " + method);
        }
        if (!Xml.unescape(text(in.get("RDCI"))).contains("<PidData")) {
            return error("Invalid fingerprint data. Please capture again");
        }
        String uid = text(in.get("UID")).trim();
        if ("10".equals(method) || "11".equals(method)) {
            if (!uid.equals(agent.get("AANO"))) {
                return error("Aadhaar number does not match the agent's Aadhaar number");
            }
            if ("10".equals(method)) {
                agent.put("REGISTERED", "1");
                return success("Agent 2FA registration successful", null);
            }
            if (!"1".equals(agent.get("REGISTERED"))) {
                return error("Agent 2FA registration is pending");
            }
            agent.put("AUTHENTICATED", "1");
            return success("Agent 2FA authentication successful", null);
        }
        if ("12".equals(method)) {
            s.pendingAgentTrn = st.nextId("AV");
            return success("Agent authenticated. Do you want to continue the cash withdrawal?", s.pendingAgentTrn);
        }
        String cno = text(in.get("CNO")).trim();
        if (!uid.matches("\\d{12}")) {
            return error("Invalid Aadhaar number");
        }
        if (!cno.matches("\\d{10}")) {
            return error("Invalid mobile number");
        }
        Map<String, String> bank = st.find("banks", "IIN", text(in.get("BIN")).trim());
        if (bank == null) {
            return error("Please select a bank");
        }
        Map<String, String> account = null;
        for (Map<String, String> a : st.rowsOf("accounts", "AADHAAR", uid)) {
            if (a.get("IIN").equals(bank.get("IIN"))) {
                account = a;
            }
        }
        if (account == null) {
            return error("Aadhaar number is not linked with an account in " + bank.get("BANKNAME"));
        }
        BigDecimal balance = State.amount(account.get("BALANCE"));
        BigDecimal amt = BigDecimal.ZERO;
        String type;
        if ("2".equals(method) || "5".equals(method)) {
            if ("2".equals(method) && (s.pendingAgentTrn == null || !s.pendingAgentTrn.equals(text(in.get("TXID"))))) {
                return error("Agent authentication is required before a cash withdrawal");
            }
            amt = State.amount(text(in.get("AMT")));
            if (amt == null || amt.signum() <= 0) {
                return error("Invalid amount");
            }
            if (balance.compareTo(amt) < 0) {
                return error("Insufficient balance in the customer's account");
            }
            balance = balance.subtract(amt);
            account.put("BALANCE", State.money(balance));
            agent.put("AEPSBAL", State.money(State.amount(agent.get("AEPSBAL")).add(amt)));
            s.pendingAgentTrn = "2".equals(method) ? null : s.pendingAgentTrn;
            type = "2".equals(method) ? "Cash Withdrawal" : "Aadhaar Pay";
        } else {
            type = "3".equals(method) ? "Balance Enquiry" : "Mini Statement";
        }
        int n = st.nextNumber();
        String id = "A" + n;
        String now = State.now();
        if (amt.signum() > 0) {
            st.table("statement").add(row("AADHAAR", uid, "IIN", bank.get("IIN"), "DATE", now, "TYPE", "Dr",
                    "AMT", State.money(amt), "NARRATION", ("2".equals(method) ? "AEPS CW " : "AADHAAR PAY ") + id));
        }
        st.table("aepstxns").add(row("TRNID", id, "MEMBER", m.get("MOBILE"), "TRNTYP", type, "AMT", State.money(amt),
                "CCF", State.money(State.amount(st.setting("AEPS_CCF"))), "UID", uid, "CNO", cno,
                "IIN", bank.get("IIN"), "BKNM", bank.get("BANKNAME"), "ARNO", String.format("5%011d", n),
                "BRNO", String.format("%06d", n), "STATUS", "SUCCESS", "ABL", State.money(balance), "TRNDATE", now));
        switch (method) {
            case "2":
                return success("Cash withdrawal of Rs. " + State.money(amt) + " successful. Account balance Rs. "
                        + State.money(balance), id);
            case "3":
                return success("Balance enquiry successful. Account balance Rs. " + State.money(balance), id);
            case "4":
                return success(miniStatement(uid, bank.get("IIN"), balance), id);
            default:
                return success("Aadhaar Pay of Rs. " + State.money(amt) + " successful. Account balance Rs. "
                        + State.money(balance), id);
        }
    }

    private String miniStatement(String uid, String iin, BigDecimal balance) {
        StringBuilder sb = new StringBuilder(
                "<table border=\"1\"><tr><th>Date</th><th>Type</th><th>Amount</th><th>Narration</th></tr>");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : latestFirst(st.rowsOf("statement", "AADHAAR", uid), "DATE")) {
            if (r.get("IIN").equals(iin) && rows.size() < 10) {
                rows.add(r);
            }
        }
        for (Map<String, String> r : rows) {
            sb.append("<tr><td>").append(r.get("DATE")).append("</td><td>").append(r.get("TYPE"))
                    .append("</td><td>").append(r.get("AMT")).append("</td><td>").append(Xml.escape(r.get("NARRATION")))
                    .append("</td></tr>");
        }
        return sb.append("<tr><td colspan=\"4\">Available balance Rs. ").append(State.money(balance))
                .append("</td></tr></table>").toString();
    }

    private static String success(String text, String trnId) {
        Map<String, Object> r = obj("Success", text);
        if (trnId != null) {
            r.put("TrnID", trnId);
        }
        return Json.write(r);
    }

    private static String error(String text) {
        return Json.write(obj("Error", text));
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    /** The known op name that the name matches apart from letter case (paths are matched case-insensitively). */
    private static String canonical(String op) {
        for (Set<String> ops : Arrays.asList(MEMBER_OPS, SESSION_OPS, OPEN_OPS)) {
            for (String known : ops) {
                if (known.equalsIgnoreCase(op)) {
                    return known;
                }
            }
        }
        return op;
    }

    private State.Session session(String id, String key) {
        State.Session s = st.sessions.get(id);
        return s != null && s.key.equals(key) ? s : null;
    }

    /** The operator whose SMSCODE, OPERATORID or SERVICEID is the code (in that order). */
    private Map<String, String> operator(String code) {
        for (String column : new String[] {"SMSCODE", "OPERATORID", "SERVICEID"}) {
            Map<String, String> r = st.find("operators", column, code);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private String operatorName(String serviceId) {
        Map<String, String> r = st.find("operators", "SERVICEID", serviceId);
        return r == null ? "" : r.get("SERVICENAME");
    }

    /** The row of the table with column == value that belongs to the member. */
    private Map<String, String> own(String table, String column, String value, Map<String, String> m) {
        for (Map<String, String> r : st.rowsOf(table, column, value)) {
            if (m.get("MOBILE").equals(r.get("MEMBER"))) {
                return r;
            }
        }
        return null;
    }

    private static List<Map<String, String>> latestFirst(List<Map<String, String>> rows, String dateColumn) {
        List<Map<String, String>> out = new ArrayList<>(rows);
        Collections.reverse(out);
        out.sort(Comparator.comparing((Map<String, String> r) ->
                LocalDateTime.parse(r.get(dateColumn), State.STAMP)).reversed());
        return out;
    }

    private static boolean within(String stamp, LocalDate from, LocalDate to) {
        LocalDate d = State.day(stamp);
        return !d.isBefore(from) && !d.isAfter(to);
    }

    private static String last4(String s) {
        return s.length() <= 4 ? s : s.substring(s.length() - 4);
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }

    private static String get(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    static Map<String, Object> ok(Object stmsg) {
        return obj("STCODE", "0", "STMSG", stmsg);
    }

    static Map<String, Object> err(String msg) {
        return obj("STCODE", "1", "STMSG", msg);
    }

    /** The fancy-number calls answer one row as that one object, more rows as an array. */
    private static Object oneOrMany(List<Object> rows) {
        return rows.size() == 1 ? rows.get(0) : rows;
    }

    /** A report: the rows, or STCODE 1 "No record found" when there are none. */
    private static Map<String, Object> list(List<Object> rows) {
        return rows.isEmpty() ? err("No record found") : ok(rows);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> pick(Map<String, String> r, String... columns) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String c : columns) {
            m.put(c, r.get(c) == null ? "" : r.get(c));
        }
        return m;
    }
}
