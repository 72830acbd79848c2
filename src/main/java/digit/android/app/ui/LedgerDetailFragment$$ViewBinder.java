/*
 * Binds seven views of the ledger detail layout to the fragment's fields by resource id and clears
 * those same fields again. bind looks up each id with Butter Knife's findRequiredView, which fails
 * when the view is absent. It then converts the view with castView to the type of the field being
 * assigned. unbind nulls every field that bind set, so the fragment keeps no view references once
 * its views are torn down.
 */
package digit.android.app.ui;

import android.view.View;

import butterknife.ButterKnife;

import digit.android.app.R;

public class LedgerDetailFragment$$ViewBinder<T extends digit.android.app.ui.LedgerDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view that the fragment passed to ButterKnife.bind; the quoted field text in
   * each call only names the field in error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.ledger_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.ledger_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.container_toolbar, "field 'mDigitToolbar'");
    target.mDigitToolbar = finder.castView(view, R.id.container_toolbar, "field 'mDigitToolbar'");
    view = finder.findRequiredView(source, R.id.loadingPanel, "field 'mLoadingPanel'");
    target.mLoadingPanel = finder.castView(view, R.id.loadingPanel, "field 'mLoadingPanel'");
    view = finder.findRequiredView(source, R.id.empty_ledger_titles_container, "field 'mEmptyLedgerTitlesContainer'");
    target.mEmptyLedgerTitlesContainer = finder.castView(view, R.id.empty_ledger_titles_container, "field 'mEmptyLedgerTitlesContainer'");
    view = finder.findRequiredView(source, R.id.empty_ledger_title, "field 'emptyLedgerTitle'");
    target.emptyLedgerTitle = finder.castView(view, R.id.empty_ledger_title, "field 'emptyLedgerTitle'");
    view = finder.findRequiredView(source, R.id.empty_ledger_subtitle, "field 'emptyLedgerSubtitle'");
    target.emptyLedgerSubtitle = finder.castView(view, R.id.empty_ledger_subtitle, "field 'emptyLedgerSubtitle'");
  }

  /**
   * Must null exactly the fields bind assigns, so a view added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.mRecyclerView = null;
    target.mDigitToolbar = null;
    target.mLoadingPanel = null;
    target.mEmptyLedgerTitlesContainer = null;
    target.emptyLedgerTitle = null;
    target.emptyLedgerSubtitle = null;
  }
}
