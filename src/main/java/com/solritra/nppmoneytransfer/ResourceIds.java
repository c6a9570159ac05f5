package com.solritra.nppmoneytransfer;

import com.zenranex.R;

/**
 * View ids of the beneficiary row (R.layout.beneficiary_row) that BeneficiaryAdapter looks up.
 */
public class ResourceIds {
    public static final int txtBankName = R.id.txtBankName;
    public static final int txtAccNo = R.id.txtAccNo;
    public static final int txtBeneficiaryName = R.id.txtBeneficiaryName;
    public static final int txtBeneficiaryNo = R.id.txtBeneficiaryNo;
    public static final int txtIFSCCode = R.id.txtIFSCCode;
    public static final int txtVerified = R.id.txtVerified;
    public static final int txtlasttrndate = R.id.txtlasttrndate;
    public static final int btnadd = R.id.btnadd;
}
