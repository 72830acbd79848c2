/*
 * Wires ReferFragment's views from its inflated layout. Four views are looked up, cast and stored
 * in the fragment's fields, and six views get click listeners that call the fragment's handlers.
 * bind runs for each inflation through ButterKnife.bind. unbind clears the four stored fields, and
 * the listeners stay on the views.
 */
package digit.android.app.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import digit.android.app.R;

public class ReferFragment$$ViewBinder<T extends ReferFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so every id looked
    // up here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.main_content, "field 'mainContent'");
    target.mainContent = finder.castView(view, R.id.main_content, "field 'mainContent'");
    view = finder.findRequiredView(source, R.id.revelLinearLayoutChild, "field 'revelLinearLayoutChild'");
    target.revelLinearLayoutChild = finder.castView(view, R.id.revelLinearLayoutChild, "field 'revelLinearLayoutChild'");
    // This view is both stored and made clickable, so its description names the field and the
    // handler together.
    view = finder.findRequiredView(source, R.id.closeButtonContainer, "field 'closeButtonContainer' and method 'clickedCloseImageView'");
    target.closeButtonContainer = finder.castView(view, R.id.closeButtonContainer, "field 'closeButtonContainer'");
    // DebouncingOnClickListener drops clicks that arrive right after another, so a quick double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickedCloseImageView();
      }
    });
    view = finder.findRequiredView(source, R.id.bottomSheet, "field 'bottomSheet'");
    target.bottomSheet = finder.castView(view, R.id.bottomSheet, "field 'bottomSheet'");
    // The share targets are only given listeners and never stored, so unbind has nothing to clear
    // for them.
    view = finder.findRequiredView(source, R.id.shareTwitter, "method 'clickedShareTwitter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickedShareTwitter();
      }
    });
    view = finder.findRequiredView(source, R.id.shareMail, "method 'clickedShareMail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickedShareMail();
      }
    });
    view = finder.findRequiredView(source, R.id.shareTextMessage, "method 'clickedShareMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickedShareMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.copyLink, "method 'clickedCopyLink'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickedCopyLink();
      }
    });
    view = finder.findRequiredView(source, R.id.otherApps, "method 'clickedOtherApps'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickedOtherApps();
      }
    });
  }

  /**
   * Nulling these drops the fragment's references to the old view tree; the next bind fills them
   * again from the new one.
   */
  @Override public void unbind(T target) {
    target.mainContent = null;
    target.revelLinearLayoutChild = null;
    target.closeButtonContainer = null;
    target.bottomSheet = null;
  }
}
