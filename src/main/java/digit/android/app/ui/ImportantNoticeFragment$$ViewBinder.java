/*
 * Binds the notice fragment's root layout, text and button to views found by id, casting each one
 * to its field's type, and unbind clears all three references. The quoted descriptions name the
 * field in the error raised when a view is missing.
 */
package digit.android.app.ui;

import android.view.View;

import butterknife.ButterKnife;

import digit.android.app.R;

public class ImportantNoticeFragment$$ViewBinder<T extends ImportantNoticeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_important_notice, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.fragment_important_notice, "field 'rootLayout'");
    view = finder.findRequiredView(source, R.id.text_important_notice, "field 'noticeTextview'");
    target.noticeTextview = finder.castView(view, R.id.text_important_notice, "field 'noticeTextview'");
    view = finder.findRequiredView(source, R.id.important_notice_btn, "field 'noticeButton'");
    target.noticeButton = finder.castView(view, R.id.important_notice_btn, "field 'noticeButton'");
  }

  @Override
  public void unbind(T target) {
    // Once these are null, reload and the banner setup methods cannot run, since they dereference
    // these fields.
    target.rootLayout = null;
    target.noticeTextview = null;
    target.noticeButton = null;
  }
}
