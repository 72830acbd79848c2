/*
 * Shows a row's text in upper case inside a spacer layout. The constructor inflates the layout
 * into the view itself, binds spacerTextView, stores the row and then fills the view; the row has
 * to be stored first, because updateFromData reads the field.
 */
package digit.android.app.ui.chat;

import android.content.Context;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import digit.android.app.R;
import digit.android.app.api.messages.RichCardRow;

/**
 * View that prints a big spacer with uppercase text.
 */
public class TextSpacerView extends RichCardRowView {

    @Bind(R.id.text_spacer_text_view) TextView spacerTextView;

    RichCardRow richCardRow;

    public TextSpacerView(Context context, RichCardRow richCardRow) {
        super(richCardRow);
        inflate(context, R.layout.rich_card_text_spacer_view, this);
        ButterKnife.bind(this, this);
        this.richCardRow = richCardRow;
        updateFromData();
    }

    @Override
    public void updateFromData() {
        // toUpperCase uses the device's default locale, and a null text throws here.
        spacerTextView.setText( richCardRow.text.toUpperCase() );
    }
}
