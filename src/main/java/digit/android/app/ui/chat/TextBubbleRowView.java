/*
 * Renders a chat card row's text with every run enclosed in single quotes turned into a clickable
 * link. updateFromData first puts the raw text on textView, then updateUi reads it back, escapes
 * it, turns newlines into <br/> and wraps each quoted run in an anchor tag. setTextViewHTML parses
 * the result and swaps each resulting URLSpan for a ClickableSpan that reports the quoted text to
 * the inherited mInteractionHandler instead of opening it. The one-argument constructor only binds
 * the views, so that row shows nothing until updateFromData is called.
 */
package digit.android.app.ui.chat;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import digit.android.app.R;
import digit.android.app.api.messages.RichCardRow;
import digit.android.app.base.util.Views;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prints a text "bubble" with text inside. Can have
 * embedded URLs.
 */
public class TextBubbleRowView extends RichCardRowView {

    @Bind(R.id.text) AppCompatTextView textView;

    public TextBubbleRowView(Context context, RichCardRow richCardRow) {
        super(context);
        ButterKnife.bind(
                this,
                inflate(context, R.layout.rich_card_text_bubble_row, this)
        );
        // Must follow the bind call, because updateFromData writes to textView.
        updateFromData(richCardRow);
        Views.setAppDefaultTypeface(this);
    }

    public TextBubbleRowView(Context context) {
        super(context);
        ButterKnife.bind(
                this,
                inflate(context, R.layout.rich_card_text_bubble_row, this)
        );
        Views.setAppDefaultTypeface(this);
    }

    private void updateUi() {
        // The text view doubles as the input here: it holds exactly what updateFromData just set.
        String htmlWithURLs = textView.getText().toString();
        // Escape HTML code
        htmlWithURLs = htmlWithURLs.replaceAll("&", "&amp;");
        // The ampersand is escaped first; in the other order the & of each new &lt; would become
        // &amp;lt;.
        htmlWithURLs = htmlWithURLs.replaceAll("<", "&lt;");
        // Replace every newline with html newline
        htmlWithURLs = htmlWithURLs.replaceAll("\n", "<br/>");
        // Regular expression to find every text enclosed between 2 single quotes (')
        Pattern urlRegex = Pattern.compile("\\W'([a-zA-Z]*[\\s]{0}[^']*|[a-zA-Z]*)'");
        // A non-word character must precede the opening quote, so "See 'abc' now" gives group(1)
        // abc, while the apostrophe in "don't" is skipped and a quote at the very start of the
        // text never matches.
        Matcher matcher = urlRegex.matcher(htmlWithURLs);
        // The matcher keeps scanning the unmodified text, since the reassigned string is a new
        // object.
        while (matcher.find()) {
            String matchedUrl = matcher.group(1);
            // Convert every 'link' to html format '<a href="link">link</a>'
            htmlWithURLs = htmlWithURLs.replace("'" + matchedUrl + "'", "'" + "<a href=\"" + matchedUrl + "\">" + matchedUrl + "</a>" + "'");
        }
        setTextViewHTML(textView, htmlWithURLs);
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // The original range and flags are reused so the clickable span covers exactly the link's
        // characters.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // Without a handler a click does nothing.
                if( TextBubbleRowView.this.mInteractionHandler != null ) {
                    TextBubbleRowView.this.mInteractionHandler.clickedActionableText(span.getURL());
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // The URLSpan is removed because it is itself clickable and would otherwise also receive
        // the click and open the address.
        strBuilder.removeSpan(span);
    }

    protected void setTextViewHTML(TextView text, String html) {
        // The parser turns each anchor into a URLSpan, each <br/> back into a newline and the
        // escaped entities back into characters.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod, taps on the spans would not reach their onClick.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void updateFromData(RichCardRow richCardRow) {
        textView.setText(richCardRow.text);
        updateUi();
    }

    @Override
    public boolean shouldRemoveParentBorder() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports every touch that reaches this row as consumed, so it is not passed on to the
        // parent.
        return true;
    }
}
