/*
 * Row view that shows one subheader line. It is built with only a context and receives its text
 * later through updateFromData(RichCardRow), as a view holder passes it.
 */
package digit.android.app.ui.chat;

import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoTextView;

import digit.android.app.R;
import digit.android.app.api.messages.RichCardRow;

public class SubheaderTextSpacerView extends RichCardRowView {
  RobotoTextView mSubheaderTextView;

  public SubheaderTextSpacerView(Context context) {
    super(context);
    View rootView = inflate(context, R.layout.fragment_subheader_text_spacer_view, this);
    ButterKnife.bind(this, rootView);
  }

  /**
   * Relies on the constructor's bind having set mSubheaderTextView before any data arrives.
   */
  @Override public void updateFromData(RichCardRow richCardRow) {
    mSubheaderTextView.setText(richCardRow.text);
  }
}
