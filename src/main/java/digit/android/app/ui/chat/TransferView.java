/*
 * Displays a money transfer row: its amount with a raised, smaller dollar sign, its description,
 * the weekday and short date, and dimmed text while the transfer is pending. The constructor only
 * inflates and binds the layout, so updateFromData must be called with a row before anything
 * appears. Each private setter reads one part of the row; the amount setter applies the nested
 * SuperscriptSpanAdjuster and a fixed size to the first "$". The two date setters format
 * richCardRow.date without a null check.
 */
package digit.android.app.ui.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoTextView;

import digit.android.app.R;
import digit.android.app.api.messages.RichCardRow;

import org.apache.commons.lang3.time.FastDateFormat;

public class TransferView extends RichCardRowView {

    @Bind(R.id.tranferAmount) TextView amount;
    @Bind(R.id.tranferDescription) RobotoTextView description;
    @Bind(R.id.transferDayOfWeek) RobotoTextView transferDayOfWeek;
    @Bind(R.id.transferDate) RobotoTextView transferDate;

    public TransferView(Context context) {
        super(context);
        ButterKnife.bind(this, inflate(context, R.layout.rich_card_transfer_view, this));
    }

    /**
     * Updates the content of the visuals components of the TransferView with {{richCardRow}}
     */
    @Override
    public void updateFromData(RichCardRow richCardRow) {
        // A null row leaves whatever the views showed before.
        if( richCardRow == null )
            return;
        setAmountTextIfNeeded(richCardRow);
        setDescriptionTextIfNeeded(richCardRow);
        setTransferDayOfTheWeekTextIfNeeded(richCardRow);
        setTransferDateTextIfNeeded(richCardRow);
        setStyleForTransferStatus(richCardRow);
    }

    private void setAmountTextIfNeeded(RichCardRow richCardRow) {
        // With no money or display text, the amount view keeps its previous content.
        if( richCardRow.money != null && richCardRow.money.display != null) {
            String amountText = richCardRow.money.display;
            Spannable span = new SpannableString(amountText);
            // The second argument makes the size 16 density-independent pixels rather than raw
            // pixels.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
            // Ascent is negative, so the ratio raises the glyph: an ascent of -40 px shifts the
            // baseline by (int) -11.2 = -11 px.
            SuperscriptSpanAdjuster superscriptSpanAdjuster = new SuperscriptSpanAdjuster(0.27999999999999997d);
            // Only the first dollar sign is styled; for "$12.50" both spans cover index 0 to 1.
            int dollarSignIndex = amountText.indexOf("$");
            if (dollarSignIndex >= 0) {
                span.setSpan(superscriptSpanAdjuster, dollarSignIndex, (dollarSignIndex + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(sizeSpan, dollarSignIndex, (dollarSignIndex + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            amount.setText(span);
        }
    }

    private void setDescriptionTextIfNeeded(RichCardRow richCardRow) {
        description.setText(richCardRow.text);
    }

    private void setTransferDateTextIfNeeded(RichCardRow richCardRow) {
        // Short month name and two-digit day, in the default locale and time zone.
        FastDateFormat shortFormatDate = FastDateFormat.getInstance("MMM dd");
        transferDate.setText(shortFormatDate.format(richCardRow.date));
    }

    private void setTransferDayOfTheWeekTextIfNeeded(RichCardRow richCardRow) {
        // Full weekday name in the default locale.
        FastDateFormat dayOfWeekFormatDate = FastDateFormat.getInstance("EEEE");
        transferDayOfWeek.setText(dayOfWeekFormatDate.format(richCardRow.date));
    }

    private void setStyleForTransferStatus(RichCardRow richCardRow) {
        // The match is exact and case-sensitive; a null status counts as not pending.
        boolean isTransferPending = richCardRow.status != null && richCardRow.status.equals("pending");
        float alpha = (isTransferPending) ? 0.5f : 1f;

        // Alpha is always written, so a row that stops being pending gets full opacity back; the
        // weekday and date views are never dimmed.
        for (View view : new View[]{amount, description}) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Shifts the baseline of the spanned text by a fraction of the font's ascent.
     */
    public class SuperscriptSpanAdjuster extends MetricAffectingSpan {
        /**
         * With the default of 1 the text rises by its full ascent.
         */
        double ratio = 1d;

        public SuperscriptSpanAdjuster() {
            super();
        }

        public SuperscriptSpanAdjuster(double ratio) {
            this.ratio = ratio;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // Draw and measure apply the same shift, so the laid-out position matches what is
            // drawn.
            tp.baselineShift += (int) (tp.ascent() * ratio);
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            tp.baselineShift += (int) (tp.ascent() * ratio);
        }
    }
}
