/*
 * Collects a six-digit OTP in a full-width dialog and posts it with a session id to the verify
 * endpoint, closing only when the reply says the OTP is valid. The session id comes from the
 * "otp_session_id" argument and is replaced whenever a resend succeeds, so a later verify uses the
 * newest id. Resend posts the mobile number read from the host, which must be a
 * WithdrawalActivity. Both requests share one progress dialog field, which every reply or error
 * dismisses.
 */
package com.melvano.matki;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class OTPVerificationDialog extends DialogFragment {

    public EditText edtOTP;
    public Button btnVerify, btnResend;
    public String otpSessionId;
    public ProgressDialog progressDialog;

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Widens the window to the screen width once the dialog exists; the height still
            // follows the layout.
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_otp_verification, container, false);

        edtOTP = view.findViewById(R.id.edtOTP);
        btnVerify = view.findViewById(R.id.btnVerify);
        btnResend = view.findViewById(R.id.btnResend);

        // Without arguments the id is an empty string; with arguments that lack the key,
        // Bundle.getString returns null.
        otpSessionId = getArguments() != null ? getArguments().getString("otp_session_id") : "";
        // The filter caps input at 6 characters and the number input type asks for a digit
        // keyboard; verifyOTP still checks the length itself.
        edtOTP.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        edtOTP.setInputType(InputType.TYPE_CLASS_NUMBER);

        btnVerify.setOnClickListener(v -> verifyOTP());
        btnResend.setOnClickListener(v -> resendOTP());

        return view;
    }

    public final void verifyOTP() {
        String otp = edtOTP.getText().toString().trim();
        // The trimmed length must be exactly 6, so "12345" or a field of spaces is rejected
        // without sending a request.
        if (otp.length() != 6) {
            edtOTP.setError("Enter 6 digit OTP");
            return;
        }

        showProgressDialog("Verifying OTP...");

        String url = constant.prefix + "verify_otp_with.php";

        StringRequest request = new StringRequest(StringRequest.Method.POST, url,
                response -> {
                    dismissProgressDialog();
                    // Only "OTP_VALID" (any case) closes the dialog. Any other reply, or a network
                    // error, is shown and leaves the dialog open.
                    if (response.equalsIgnoreCase("OTP_VALID")) {
                        dismiss();
                    } else {
                        Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), "Network error", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("session_id", otpSessionId);
                // otp is the trimmed text captured when Verify was pressed; it is not re-read when
                // Volley builds the request body.
                params.put("otp", otp);
                return params;
            }
        };

        AppRequestQueue.get(requireContext()).add(request);
    }

    public final void resendOTP() {
        showProgressDialog("Resending OTP...");

        String url = constant.prefix + "resend_otp.php";

        StringRequest request = new StringRequest(StringRequest.Method.POST, url,
                response -> {
                    dismissProgressDialog();
                    // split takes a regex, so the pipe is escaped: a reply like "OTP_SENT|abc123"
                    // splits into "OTP_SENT" and "abc123", and the second part becomes the new
                    // session id.
                    if (response.startsWith("OTP_SENT|")) {
                        otpSessionId = response.split("\\|")[1];
                        Toast.makeText(getContext(), "OTP resent", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "Failed to resend OTP", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), "Network error", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The cast throws ClassCastException if the dialog is shown from any other
                // activity.
                params.put("mobile", ((WithdrawalActivity) getActivity()).mobile); // Mobile number comes from the host activity
                return params;
            }
        };

        AppRequestQueue.get(requireContext()).add(request);
    }

    public final void showProgressDialog(String msg) {
        // Each call creates a new dialog and overwrites the field, so dismissProgressDialog only
        // reaches the most recent one.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public final void dismissProgressDialog() {
        // Checking for null and isShowing lets either callback call this without failing when
        // nothing is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
