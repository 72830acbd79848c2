/*
 * Shows one line of row text that contains a command in braces, as a gray text view beside a
 * tappable button labelled with the command. updateFromData creates a fresh button and text view,
 * then splits the row text at the first brace-wrapped word. It adds the two views to the container
 * in an order that depends on where that match sits. Tapping the button passes its label to the
 * interaction handler's clickedMubbleCommandText.
 */
package digit.android.app.ui.chat;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import digit.android.app.BaseApplication;
import digit.android.app.R;
import digit.android.app.api.messages.RichCardRow;
import digit.android.app.base.util.Views;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MubbleView extends RichCardRowView {
  LinearLayout mubbleContainer;
  View mubbleBottomDivider;

  RichCardRow richCardRow;
  TextView mubbleTextView;
  Button mubbleButton;


  public MubbleView(Context context, RichCardRow richCardRow) {
    super(context);
    View rootView = inflate(context, R.layout.rich_card_mubble_view, this);
    ButterKnife.bind(this,rootView);
    Views.setAppDefaultTypeface(this);

    this.richCardRow = richCardRow;
    updateFromData();
  }

  /**
   * Creates new views on every call and adds them without removing earlier ones, so each further
   * call appends another pair to the container.
   */
  @Override public void updateFromData() {
    setupMubbleButton();
    setupMubbleTextView();
    seperateButtonsAndStrings(richCardRow.text);
  }

  private void setupMubbleButton() {
    mubbleButton = new Button(BaseApplication.context);
    mubbleButton.setBackground(getResources().getDrawable(R.drawable.mubble_button));
    mubbleButton.setTextColor(getResources().getColor(R.color.cardview_light_background));
    mubbleButton.setTextSize(11);
  }

  private void setupMubbleTextView() {
    mubbleTextView = new TextView(BaseApplication.context);
    mubbleTextView.setTextColor(getResources().getColor(R.color.grayText));
    mubbleTextView.setTextSize(12);
  }

  /**
   * Only the first match is used, and text with no match adds nothing. A match at the very end
   * puts the text first, holding the part before it. Otherwise the button goes first and the text
   * holds the part after it with a leading space, dropping anything before. Example: "Reply {save}
   * now" gives button SAVE and text " now".
   */
  private void seperateButtonsAndStrings(String text) {
    Pattern pattern = Pattern.compile("\\{\\w+\\}");
    Matcher matcher = pattern.matcher(text);

    if (matcher.find()) {
      String mubbleTextViewPrefix;
      String matchedCommandText;

      if (matcher.end() == text.length()) {
        mubbleContainer.addView(mubbleTextView);
        mubbleContainer.addView(mubbleButton);
        mubbleTextViewPrefix = text.substring(0,matcher.start());
        matchedCommandText = matcher.group(0);
      } else {
        mubbleContainer.addView(mubbleButton);
        mubbleContainer.addView(mubbleTextView);
        mubbleTextViewPrefix = " " + text.substring(matcher.end(), text.length());
        matchedCommandText = matcher.group(0);
      }

      // Braces are stripped and the label is upper-cased with Locale.ROOT, so it does not change
      // with the device locale.
      matchedCommandText = matchedCommandText.replaceAll("[{}]","");
      matchedCommandText = matchedCommandText.toUpperCase(Locale.ROOT);

      mubbleButton.setText(matchedCommandText);
      mubbleTextView.setText(mubbleTextViewPrefix);

      updateMubbleButtonForCommand(matchedCommandText);

      mubbleButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          clickedMubble();
        }
      });
    }
  }

  /**
   * Labels of up to 9 characters get 2 extra character slots, and each slot is 7 dp truncated plus
   * 1 px; the height is fixed at 22 dp. For example, SAVE at density 2 gives (14 + 1) * 6 = 90 px.
   */
  private void updateMubbleButtonForCommand(String cleanedMatchedCommand) {
    int mubbleTextLength = (0);
    int mubbleWidth;
    int mubbleHeight;


    if (cleanedMatchedCommand.length() <= 9) {
      mubbleTextLength += cleanedMatchedCommand.length() + 2;
    } else {
      mubbleTextLength += cleanedMatchedCommand.length();
    }

    mubbleWidth = (((int)Views.dp2px(getContext(),7))+1) * mubbleTextLength;
    mubbleHeight = (int)Views.dp2px(getContext(),22);

    mubbleButton.setLayoutParams(new LinearLayout.LayoutParams(mubbleWidth, mubbleHeight));
  }

  /**
   * Sends the button's current label, which is the cleaned, upper-cased command.
   */
  public void clickedMubble() {
    if (mInteractionHandler != null) {
      String clickedThroughText = mubbleButton.getText().toString();
      if (mInteractionHandler != null) {
        mInteractionHandler.clickedMubbleCommandText(clickedThroughText);
      }
    }
  }

  /**
   * INVISIBLE hides the divider but keeps its space in the layout.
   */
  @Override public void setIsLastRow() {
    mubbleBottomDivider.setVisibility(View.INVISIBLE);
  }
}
