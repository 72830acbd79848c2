/*
 * Binds the WebView with id plaid_webview into a PlaidLinkFragment's plaidWebview field, and
 * clears that field on unbind.
 */
package digit.android.app.ui;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import digit.android.app.R;

public class PlaidLinkFragment$$ViewBinder<T extends PlaidLinkFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view is required, so a layout without plaid_webview makes binding fail.
    view = finder.findRequiredView(source, R.id.plaid_webview, "field 'plaidWebview'");
    target.plaidWebview = finder.castView(view, R.id.plaid_webview, "field 'plaidWebview'");
  }

  @Override public void unbind(T target) {
    target.plaidWebview = null;
  }
}
