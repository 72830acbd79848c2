/*
 * Binds the four views of the transfer layout into TransferView's fields: amount, description,
 * weekday and date. Each lookup throws if the layout lacks that id, and castView casts to the
 * field's declared type, TextView or RobotoTextView. unbind nulls all four fields again.
 */
package digit.android.app.ui.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoTextView;

import digit.android.app.R;

public class TransferView$$ViewBinder<T extends digit.android.app.ui.chat.TransferView> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, digit.android.app.R.id.tranferAmount, "field 'amount'");
    target.amount = finder.castView(view, digit.android.app.R.id.tranferAmount, "field 'amount'");
    view = finder.findRequiredView(source, digit.android.app.R.id.tranferDescription, "field 'description'");
    target.description = finder.castView(view, digit.android.app.R.id.tranferDescription, "field 'description'");
    view = finder.findRequiredView(source, digit.android.app.R.id.transferDayOfWeek, "field 'transferDayOfWeek'");
    target.transferDayOfWeek = finder.castView(view, digit.android.app.R.id.transferDayOfWeek, "field 'transferDayOfWeek'");
    view = finder.findRequiredView(source, digit.android.app.R.id.transferDate, "field 'transferDate'");
    target.transferDate = finder.castView(view, digit.android.app.R.id.transferDate, "field 'transferDate'");
  }

  @Override public void unbind(T target) {
    target.amount = null;
    target.description = null;
    target.transferDayOfWeek = null;
    target.transferDate = null;
  }
}
