package com.p244860950.myapp.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Checks that the installed package is signed with the certificate whose SHA1 fingerprint it is
 * given ("AB:CD:..." or plain hex, any case). A missing key, a missing signature or any other
 * fingerprint fails the check.
 */
public class SignCheck {

    private final Context context;
    private final String realCer;

    public SignCheck(Context context, String realCer) {
        this.context = context;
        this.realCer = realCer;
    }

    /** SHA1 of the package's first signing certificate as colon-separated upper-case hex, or null. */
    private String getCertificateSHA1Fingerprint() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean check() {
        if (realCer == null || realCer.trim().isEmpty()) {
            return false;
        }
        String actual = getCertificateSHA1Fingerprint();
        return actual != null && actual.replace(":", "").equalsIgnoreCase(realCer.trim().replace(":", ""));
    }
}
