/*
 * Shows one rich card row as a savings goal: description, emoji, target date, current and target
 * amounts, and a progress bar derived from the two amounts. It reports that its parent card should
 * drop its border. When configured for a ledger, it shows its own bottom divider and clears its
 * container background.
 */
package digit.android.app.ui.chat;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.devspark.robototextview.widget.RobotoTextView;

import digit.android.app.R;
import digit.android.app.api.messages.RichCardRow;
import digit.android.app.base.util.Dates;

public class GoalSummaryView extends RichCardRowView {
    RobotoTextView mDescription;
    RobotoTextView mDateToSaveBy;
    RobotoTextView mEmoji;
    RobotoTextView mTargetAmount;
    RobotoTextView mCurrentAmount;
    RoundCornerProgressBar mProgressBar;
    View bottomDivider;
    LinearLayout container;

    public GoalSummaryView(Context context) {
        super(context);
        ButterKnife.bind(this, inflate(context, R.layout.rich_card_goal_summary_view, this));
    }

    public GoalSummaryView(Context context, RichCardRow richCardRow) {
        super(context);
        ButterKnife.bind(this, inflate(context, R.layout.rich_card_goal_summary_view, this));
        // Unlike the one-argument constructor, this fills the views at once.
        updateFromData(richCardRow);
    }

    @Override
    public void updateFromData(RichCardRow richCardRow) {
        super.updateFromData();
        updateProgressBar(richCardRow);
        setupDescription(richCardRow);
        setupAmounts(richCardRow);
        setupEmoji(richCardRow);
        setupDateToSaveBy(richCardRow);
    }

    @Override
    public void configureForLedger() {
        bottomDivider.setVisibility(VISIBLE);
        container.setBackground(null);
    }

    private void setupDateToSaveBy(RichCardRow richCardRow) {
        // With no date, the previous text stays.
        if (richCardRow.date != null) {
            String dateString = Dates.fullWithOrdinal(richCardRow.date);
            mDateToSaveBy.setText(dateString);
        }
    }

    private void setupEmoji(RichCardRow richCardRow) {
        String emojiString = richCardRow.emoji;
        mEmoji.setText(emojiString);
    }

    private void setupDescription(RichCardRow richCardRow) {
        String description = richCardRow.text;
        mDescription.setText(description);
    }

    private void updateProgressBar(RichCardRow richCardRow) {
        float progress = getProgress(richCardRow);
        mProgressBar.setProgress(progress);
        // The secondary bar runs half a point ahead of the primary one, so a progress of 26.5
        // gives 27.0.
        mProgressBar.setSecondaryProgress(progress + 0.5f);
    }

    private float getProgress(RichCardRow richCardRow) {
        // If either amount is missing, the bar gets a raw 0, bypassing the 2-point floor of
        // getDisplayProgress.
        if (richCardRow.targetMoney != null && richCardRow.targetMoney.amount != null && richCardRow.currentMoney != null && richCardRow.currentMoney.amount != null) {
            // The ratio is cast to float, then scaled to a percent. Current 25 over target 100
            // gives 25, and getDisplayProgress turns that into 2 + 98 * 25 / 100 = 26.5.
            float progressAmount = (float) (richCardRow.currentMoney.amount / richCardRow.targetMoney.amount) * 100.0f;
            return getDisplayProgress(progressAmount);
        }
        return 0;
    }

    private void setupAmounts(RichCardRow richCardRow) {
        if (richCardRow.currentMoney != null) {
            String currentAmountString = richCardRow.currentMoney.display;
            mCurrentAmount.setText(currentAmountString);
        }

        if (richCardRow.targetMoney != null) {
            String targetAmountString = richCardRow.targetMoney.display;
            mTargetAmount.setText(targetAmountString);
        }
    }

    /**
     * Maps a 0..100 progress onto 2..100 so that a minimum of progress is always drawn.
     */
    private float getDisplayProgress(float progressAmount) {
        if (progressAmount == 0) {
            return 2;
        }
        // Values over 100 are not capped here, so 150 becomes 149.
        return 2 + (98 * progressAmount / 100);
    }

    @Override
    public boolean shouldRemoveParentBorder() {
        return true;
    }
}
