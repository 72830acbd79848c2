/*
 * Wires each of the fourteen view fields of AppActivity to the view with the matching id in the
 * inflated layout, and sets them back to null on unbind. ButterKnife calls bind with a finder and
 * a source to search. The type parameter lets the same binder serve AppActivity or any subclass of
 * it.
 */
package digit.android.app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;

import digit.android.app.R;

public class AppActivity$$ViewBinder<T extends AppActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs the lookups in field order. When an id is absent from the source, findRequiredView throws
   * an error that names the quoted field, so binding fails at the first missing view. castView
   * then casts the found view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    // progressBar is declared as a plain View, so the found view is assigned without a cast.
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.toolbarLayout, "field 'toolbarLayout'");
    target.toolbarLayout = finder.castView(view, R.id.toolbarLayout, "field 'toolbarLayout'");
    view = finder.findRequiredView(source, R.id.toolBalanceView, "field 'toolBalanceView'");
    target.toolBalanceView = finder.castView(view, R.id.toolBalanceView, "field 'toolBalanceView'");
    view = finder.findRequiredView(source, R.id.balanceLayout, "field 'balanceLayout'");
    target.balanceLayout = finder.castView(view, R.id.balanceLayout, "field 'balanceLayout'");
    // The field name and the id differ here: leftImage is bound to the view with id
    // keyboardSelector, and the quoted text used in errors names the field.
    view = finder.findRequiredView(source, R.id.keyboardSelector, "field 'leftImage'");
    target.leftImage = finder.castView(view, R.id.keyboardSelector, "field 'leftImage'");
    view = finder.findRequiredView(source, R.id.toolEditText, "field 'editText'");
    target.editText = finder.castView(view, R.id.toolEditText, "field 'editText'");
    view = finder.findRequiredView(source, R.id.toolTextView, "field 'textView'");
    target.textView = finder.castView(view, R.id.toolTextView, "field 'textView'");
    view = finder.findRequiredView(source, R.id.centeredTextView, "field 'centeredTextView'");
    target.centeredTextView = finder.castView(view, R.id.centeredTextView, "field 'centeredTextView'");
    view = finder.findRequiredView(source, R.id.centerImage, "field 'centerImage'");
    target.centerImage = finder.castView(view, R.id.centerImage, "field 'centerImage'");
    view = finder.findRequiredView(source, R.id.fullscreenOverlay, "field 'fullscreenOverlay'");
    target.fullscreenOverlay = finder.castView(view, R.id.fullscreenOverlay, "field 'fullscreenOverlay'");
    // The three right-hand image fields map in order to ids r0, r1 and r2. The toolbar
    // configurator fills them in the order its withRight calls were made.
    view = finder.findRequiredView(source, R.id.r0, "field 'rightImage0'");
    target.rightImage0 = finder.castView(view, R.id.r0, "field 'rightImage0'");
    view = finder.findRequiredView(source, R.id.r1, "field 'rightImage1'");
    target.rightImage1 = finder.castView(view, R.id.r1, "field 'rightImage1'");
    view = finder.findRequiredView(source, R.id.r2, "field 'rightImage2'");
    target.rightImage2 = finder.castView(view, R.id.r2, "field 'rightImage2'");
  }

  /**
   * Drops every reference that bind set, so the target no longer holds the views. After this the
   * fields are null, and toolbar code that reads them would throw NullPointerException.
   */
  @Override public void unbind(T target) {
    target.container = null;
    target.progressBar = null;
    target.toolbarLayout = null;
    target.toolBalanceView = null;
    target.balanceLayout = null;
    target.leftImage = null;
    target.editText = null;
    target.textView = null;
    target.centeredTextView = null;
    target.centerImage = null;
    target.fullscreenOverlay = null;
    target.rightImage0 = null;
    target.rightImage1 = null;
    target.rightImage2 = null;
  }
}
