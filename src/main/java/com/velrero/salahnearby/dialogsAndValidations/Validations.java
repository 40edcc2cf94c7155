/*
 * Checks form input held in text views and in strings, returning true when the value is
 * acceptable. Most checks that fail append a line to the shared L.errorMsg, so a caller can run
 * several checks and show all the failures together. The isValidName and isNull overloads without
 * a message, along with isValidPassword, isPasswordMatch and isValidLoginId, only return a result.
 * Nothing here clears L.errorMsg.
 */
package com.velrero.salahnearby.dialogsAndValidations;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import com.velrero.salahnearby.R;

public class Validations {

    /**
     * Removes whitespace, hyphens and parentheses, then keeps the last ten characters, so "+1
     * (555) 123-4567" becomes "+15551234567" and then "5551234567". If fewer than ten characters
     * are left, substring throws StringIndexOutOfBoundsException.
     */
    public static String getValidMobileNo(String num) {

        num= num.replaceAll("[\\s\\-()]", "");
        return num.substring(num.length() - 10);
    }

    /**
     * Accepts only ASCII letters, spaces and backticks, so digits, hyphens and apostrophes fail;
     * both failure branches append the same msg.
     */
    public static boolean isValidName(EditText edtName,String msg) throws NumberFormatException {
        if (edtName.getText().length() == 0) {
            L.errorMsg = L.errorMsg + msg + "\n";
            return false;
        } else if (!edtName.getText().toString().matches("[a-zA-Z `]+")) {
            L.errorMsg = L.errorMsg + msg + "\n";
            return false;
        }
        return true;
    }

    public static boolean isValidName(EditText edtName) throws NumberFormatException {
        if (edtName.getText().length() == 0) {
            return false;
        } else return edtName.getText().toString().matches("[a-zA-Z `]+");
    }

    /**
     * Length counts every character with no trimming, so 8 to 16 inclusive passes: eight spaces
     * pass and 17 characters fail.
     */
    public static boolean isValidPassword(EditText edtPassword) throws NumberFormatException {
        if (edtPassword.getText().length() == 0) {
            return false;
        }

        else return edtPassword.getText().length() >= 8 && edtPassword.getText().length() <= 16;
    }

    public static boolean isPasswordMatch(EditText edtPassword, EditText edtConfirmPassword) throws NumberFormatException {

        // An exact, case-sensitive comparison; two empty fields count as matching.
        return edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString());
    }

    public static boolean isValidDateOrTime(TextView txt) throws NumberFormatException {
        // Only checks that some text is present, and the appended text is the same whichever field
        // is checked.
        if (txt.getText().length() == 0) {
            L.errorMsg = L.errorMsg + "select dob\n";
            return false;
        } else
            return true;
    }

    /**
     * Returns false when the text is empty and true otherwise; the appended line puts a space
     * before key.
     */
    public static boolean isNull(TextView view,String key) throws NumberFormatException {
        if(view.getText().length()==0){
            L.errorMsg = L.errorMsg + " " + key + "\n";
            return false;
        }
        else return true;
    }

    public static boolean isNull(TextView view) {
        if(view.getText().length()==0){
         return false;
        }
        else return true;
    }

    /**
     * The trimmed text must be 4 to 14 digits. An empty field reports err_enter_mobile_no.
     */
    public static boolean isValidMobile(Context context, EditText edtMobileNo) throws NumberFormatException {
        if (edtMobileNo.getText().toString().trim().isEmpty()) {
            L.errorMsg = L.errorMsg + context.getString(R.string.err_enter_mobile_no) + "\n";
            return false;
        } else if (edtMobileNo.getText().toString().trim().matches("[0-9]{4,14}")) {
            return true;
        } else {
            L.errorMsg = L.errorMsg + context.getString(R.string.error_enter_proper_number) + "\n";
            return false;
        }
    }

    public static boolean isValidMobileOptional(Context context, EditText edtMobileNo) throws NumberFormatException {
        // An empty field passes. The untrimmed length is tested, so a field of spaces goes on to
        // the space check and fails there.
        if (edtMobileNo.getText().length() == 0)
            return true;
        else if (edtMobileNo.getText().toString().contains(" ")) {
            L.errorMsg = L.errorMsg + context.getString(R.string.error_invalid_number) + "\n";
            return false;
        } else if (edtMobileNo.getText().toString().trim().matches("[0-9]{4,14}")) {
            return true;
        } else {
            L.errorMsg = L.errorMsg + context.getString(R.string.error_invalid_number) + "\n";
            return false;
        }
    }

    public static boolean isValidLoginId(EditText edtLoginId) throws NumberFormatException {
        if (edtLoginId.getText().length() == 0) {
            return false;

        } else {
            String loginId = edtLoginId.getText().toString().trim();
            // Accepts either 4 to 14 digits or a match for Android's EMAIL_ADDRESS pattern. A
            // field of only spaces passes the length test but fails both checks once trimmed.
            return loginId.matches("[0-9]{4,14}") || Patterns.EMAIL_ADDRESS.matcher(loginId).matches();
        }
    }

    public static boolean isValidEmail(Context context, EditText edtEmail) {
        // A field of only spaces is not empty here, so it reports error_invalid_email_id rather
        // than error_enter_email_id.
        if (edtEmail.getText().length() == 0) {
            L.errorMsg = L.errorMsg + context.getString(R.string.error_enter_email_id) + "\n";
            return false;

        } else if (Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString().trim()).matches()) {
            return true;
        } else {
            L.errorMsg = L.errorMsg + context.getString(R.string.error_invalid_email_id) + "\n";
            return false;
        }
    }

    public static boolean isValidEmailOptional(Context context, EditText edtEmail) {
        if (edtEmail.getText().length() == 0)
            return true;
        else if (edtEmail.getText().toString().contains(" ")) {
            // A space anywhere reports error_enter_email_id, not the invalid-address message.
            L.errorMsg = L.errorMsg + context.getString(R.string.error_enter_email_id) + "\n";
            return false;
        } else if (Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString().trim()).matches()) {
            return true;
        } else {
            L.errorMsg = L.errorMsg + context.getString(R.string.error_invalid_email_id) + "\n";
            return false;
        }
    }

    public static boolean isAddressValid(String address, String msg) throws NumberFormatException {
        // Only the empty string fails, so an address made only of spaces passes.
        if (address.isEmpty()) {
            L.errorMsg = L.errorMsg + msg + "\n";
            return false;
        } else
            return true;
    }

}
