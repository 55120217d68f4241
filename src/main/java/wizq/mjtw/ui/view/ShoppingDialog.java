package wizq.mjtw.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.PurchasableProduct;
import wizq.mjtw.system.BillingManager;

/**
 * Full-screen translucent dialog that lists one purchase button for each product BillingManager
 * reports as available.
 */
public class ShoppingDialog extends Dialog {
    private View.OnClickListener buyGoldButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only CatalogButton carries a product ID, so any other view reaching this listener is
            // ignored.
            if (v instanceof CatalogButton) {
                CatalogButton button = (CatalogButton)v;
                String productID = button.getProductID();
                // The purchase uses the product ID stored on the pressed button, so every button
                // must get its ID before it can be clicked.
                BillingManager.getInstance().requestPurchase(productID, "payload");
            } // end of if (v instanceof CatalogButton) {
        } // end of public void onClick(View v) {
    };

    private class CatalogButton extends Button {
        /**
         * Holds an empty string until setProductID is called.
         */
        private String m_ProductID = "";

        public CatalogButton(Context context) {
            super(context);
        }
        public String getProductID() {
            return m_ProductID;
        }
        public void setProductID(String productID) {
            m_ProductID = productID;
        }
    }

    public ShoppingDialog(Activity ownerActivity) {
        super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The animation and dimming are set on the window before the dialog is first shown.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_dialog);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs after onCreate has set the layout, so catalogButtonLayout can be found here.
        LinearLayout layout = (LinearLayout)findViewById(R.id.catalogButtonLayout);
        layout.removeAllViews();
        BillingManager manager = BillingManager.getInstance();
        ArrayList<PurchasableProduct> purchasableProductList = manager.getAvailableProductList();
        // All buttons share this one LayoutParams: full width, with height fitted to the text.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // An empty product list leaves the layout with no buttons.
        for (PurchasableProduct product : purchasableProductList) {
            // The label is built as description, coin word, two tabs, price unit, then price, all
            // taken from string resources.
            String descriptionText = new StringBuilder(getContext().getResources().getString(product.getDescriptionStringID())).append(getContext().getResources().getString(R.string.coin)).append("\t\t")
                                                .append(getContext().getResources().getString(R.string.product_price_unit)).append(getContext().getResources().getString(product.getPriceStringID())).toString();
            CatalogButton button = new CatalogButton(getContext());
            button.setProductID(product.getProductID());
            button.setText(descriptionText);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            button.setTextColor(getContext().getResources().getColor(R.color.button_text_color));
            button.setBackgroundResource(R.drawable.red_button);
            button.setLayoutParams(buttonParams);
            layout.addView(button);
            button.setOnClickListener(buyGoldButtonClickListener);
        } // end of for (PurchasableProduct product : purchasableProductList) {
    }
}
