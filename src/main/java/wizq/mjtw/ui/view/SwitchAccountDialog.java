package wizq.mjtw.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import wizq.mjtw.R;

/**
 * Full-screen translucent dialog with an OK button, using the same animation and dimming as the
 * shopping dialog.
 */
public class SwitchAccountDialog extends Dialog {
    private View.OnClickListener okButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
        }
    };
    public SwitchAccountDialog(Activity ownerActivity) {
        super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_account_dialog);
        // This lookup needs the layout set on the line above.
        Button okButton = (Button)findViewById(R.id.switchAccountOKButton);
        okButton.setOnClickListener(okButtonClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
