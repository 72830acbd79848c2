/*
 * Row view that only inflates and binds its fixed header spacer layout; it has no data and keeps
 * the base class's no-op hooks.
 */
package digit.android.app.ui.chat;

import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;

import digit.android.app.R;

public class HeaderTextSpacerView extends RichCardRowView {
  public HeaderTextSpacerView(Context context) {
    super(context);
    View rootView = inflate(context, R.layout.fragment_header_text_spacer_view, this);
    ButterKnife.bind(this, rootView);
  }
}
