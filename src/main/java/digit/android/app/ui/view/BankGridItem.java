/*
 * Builds one selectable tile for a bank. It inflates a grid-item layout into itself, loads the
 * bank's medium logo with Glide, shows the bank name, and tints two shape backgrounds with the
 * bank's primary and secondary colors. All of this happens once, from the constructor through
 * init, so mBank is assigned before init runs.
 */
package digit.android.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import digit.android.app.R;
import digit.android.app.api.banks.ApiBanksResponse;

public class BankGridItem extends RelativeLayout {

    private static final String TAG = BankGridItem.class.getName();

    private ApiBanksResponse.Bank mBank;

    public BankGridItem(Context context, ApiBanksResponse.Bank bank) {
        super(context);
        mBank = bank;
        init();
    }

    public ApiBanksResponse.Bank getBank() {
        return mBank;
    }

    private void init() {
        inflate(getContext(), R.layout.bank_selection_grid_item, this);
        TextView bankName = ButterKnife.findById(this, R.id.bankName);
        ImageView bankImage = ButterKnife.findById(this, R.id.bankImage);
        View logoBackground = ButterKnife.findById(this, R.id.logoBackground);

        Glide.with(getContext())
                .load(mBank.logo.medium)
                .fitCenter()
                .into(bankImage);

        bankName.setText(mBank.name);

        int primaryColor, secondaryColor;
        // Color.parseColor throws IllegalArgumentException for unrecognised text and
        // StringIndexOutOfBoundsException for an empty string. Either one switches both colors to
        // the app defaults together, even when only the secondary color is bad.
        try {
            primaryColor = Color.parseColor(mBank.primaryColor);
            secondaryColor = Color.parseColor(mBank.secondaryColor);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            Log.w(TAG, "Unable to parse colors: " + mBank.primaryColor + ", " + mBank.secondaryColor, e);
            primaryColor = ContextCompat.getColor(getContext(), R.color.bankSelectionDefaultPrimaryColor);
            secondaryColor = ContextCompat.getColor(getContext(), R.color.bankSelectionDefaultSecondaryColor);

        }

        // mutate gives this tile its own drawable state, so setting a color does not tint other
        // tiles that share the same background resource. The casts require both layout backgrounds
        // to be GradientDrawable shapes.
        final GradientDrawable logoBackgroundDrawable = (GradientDrawable) logoBackground.getBackground().mutate();
        final GradientDrawable bankNameBackground = (GradientDrawable) bankName.getBackground().mutate();

        logoBackgroundDrawable.setColor(primaryColor);
        bankNameBackground.setColor(secondaryColor);
    }
}
