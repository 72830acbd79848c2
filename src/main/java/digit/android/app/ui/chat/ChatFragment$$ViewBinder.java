/*
 * Connects the chat fragment's view fields to the views of an inflated layout. bind looks up each
 * id in the source, casts the view to the field's type and assigns it. unbind sets the same
 * nineteen fields back to null, so the fragment keeps no view references once its view is gone.
 * ButterKnife.bind calls into this class from the fragment's onCreateView, and every later use of
 * those fields in the fragment relies on it having run.
 */
package digit.android.app.ui.chat;

import butterknife.ButterKnife;

import digit.android.app.R;

/**
 * Typed on T rather than on ChatFragment itself, so the same binder also serves any subclass of
 * the fragment.
 */
public class ChatFragment$$ViewBinder<T extends ChatFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing from the layout, and castView throws when the
   * view found has a different type. The quoted field name is what appears in that error, so a
   * broken layout is reported by field rather than by raw id.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.swipeRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'"), R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'"), R.id.recyclerview, "field 'recyclerView'");
    target.keyboardSelector = finder.castView(finder.findRequiredView(source, R.id.keyboardSelector, "field 'keyboardSelector'"), R.id.keyboardSelector, "field 'keyboardSelector'");
    // Fields declared as plain View need no cast, which is why this field and execute skip
    // castView.
    target.keyboardSelectorSeparator = finder.findRequiredView(source, R.id.keyboardSelectorSeparator, "field 'keyboardSelectorSeparator'");
    target.keyboardLabel = finder.castView(finder.findRequiredView(source, R.id.keyboardLabel, "field 'keyboardLabel'"), R.id.keyboardLabel, "field 'keyboardLabel'");
    target.dollarEditText = finder.castView(finder.findRequiredView(source, R.id.dollarEditText, "field 'dollarEditText'"), R.id.dollarEditText, "field 'dollarEditText'");
    target.digitEditText = finder.castView(finder.findRequiredView(source, R.id.digitEditText, "field 'digitEditText'"), R.id.digitEditText, "field 'digitEditText'");
    target.textEditText = finder.castView(finder.findRequiredView(source, R.id.textEditText, "field 'textEditText'"), R.id.textEditText, "field 'textEditText'");
    target.execute = finder.findRequiredView(source, R.id.execute, "field 'execute'");
    target.sendImage = finder.castView(finder.findRequiredView(source, R.id.sendImage, "field 'sendImage'"), R.id.sendImage, "field 'sendImage'");
    target.executeText = finder.castView(finder.findRequiredView(source, R.id.executeText, "field 'executeText'"), R.id.executeText, "field 'executeText'");
    target.commandKeyboardContainer = finder.castView(finder.findRequiredView(source, R.id.commandKeyboardContainer, "field 'commandKeyboardContainer'"), R.id.commandKeyboardContainer, "field 'commandKeyboardContainer'");
    target.commandKeyboardLayout = finder.castView(finder.findRequiredView(source, R.id.commandKeyboardLayout, "field 'commandKeyboardLayout'"), R.id.commandKeyboardLayout, "field 'commandKeyboardLayout'");
    target.digitKeyboardView = finder.castView(finder.findRequiredView(source, R.id.digitKeyboardView, "field 'digitKeyboardView'"), R.id.digitKeyboardView, "field 'digitKeyboardView'");
    target.dollarKeyboardView = finder.castView(finder.findRequiredView(source, R.id.dollarKeyboardView, "field 'dollarKeyboardView'"), R.id.dollarKeyboardView, "field 'dollarKeyboardView'");
    target.inputToolbar = finder.castView(finder.findRequiredView(source, R.id.inputToolbar, "field 'inputToolbar'"), R.id.inputToolbar, "field 'inputToolbar'");
    // The chatContainer id fills the field named rootView; every height change the fragment makes
    // is applied to this view's layout params.
    target.rootView = finder.castView(finder.findRequiredView(source, R.id.chatContainer, "field 'rootView'"), R.id.chatContainer, "field 'rootView'");
    target.allKeyboardContainer = finder.castView(finder.findRequiredView(source, R.id.allKeyboardContainer, "field 'allKeyboardContainer'"), R.id.allKeyboardContainer, "field 'allKeyboardContainer'");
    target.closeButton = finder.castView(finder.findRequiredView(source, R.id.closeButton, "field 'closeButton'"), R.id.closeButton, "field 'closeButton'");
  }

  /**
   * Clears every field that bind set. The fragment must not touch these views again until a new
   * bind has run.
   */
  @Override
  public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.keyboardSelector = null;
    target.keyboardSelectorSeparator = null;
    target.keyboardLabel = null;
    target.dollarEditText = null;
    target.digitEditText = null;
    target.textEditText = null;
    target.execute = null;
    target.sendImage = null;
    target.executeText = null;
    target.commandKeyboardContainer = null;
    target.commandKeyboardLayout = null;
    target.digitKeyboardView = null;
    target.dollarKeyboardView = null;
    target.inputToolbar = null;
    target.rootView = null;
    target.allKeyboardContainer = null;
    target.closeButton = null;
  }
}
