/*
 * Connects the fragment's three views to its fields and connects its continue button to a click
 * handler. bind finds each required view by id, casts it into the matching field and attaches the
 * click listener. unbind sets the same three fields back to null.
 */
package digit.android.app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import digit.android.app.R;

public class BankFormFlowFragment$$ViewBinder<T extends BankFormFlowFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, using the description text given, when the id is missing, so the
    // inflated layout must contain all three ids.
    view = finder.findRequiredView(source, R.id.continueButton, "field 'continueButton' and method 'continueButtonClicked'");
    target.continueButton = finder.castView(view, R.id.continueButton, "field 'continueButton'");
    // The debouncing listener ignores repeated taps that arrive in quick succession, so a double
    // tap does not submit a form twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.bankInfoFields, "field 'bankInfoFields'");
    target.bankInfoFields = finder.castView(view, R.id.bankInfoFields, "field 'bankInfoFields'");
    view = finder.findRequiredView(source, R.id.securityMessage, "field 'securityMessage'");
    // securityMessage is declared as a plain View, so it needs no cast.
    target.securityMessage = view;
  }

  @Override
  public void unbind(T target) {
    target.continueButton = null;
    target.bankInfoFields = null;
    target.securityMessage = null;
  }
}
