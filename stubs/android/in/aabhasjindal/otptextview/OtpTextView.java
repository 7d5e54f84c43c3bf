// Stand-in for the OtpTextView library's OTP entry view (in.aabhasjindal.otptextview): a plain EditText
// whose text is the OTP.
package in.aabhasjindal.otptextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpTextView extends EditText {
    public OtpTextView(Context context) {
        super(context);
    }

    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getOtp() {
        return getText().toString();
    }

    public void setOTP(String otp) {
        setText(otp);
        setSelection(getText().length());
    }
}
