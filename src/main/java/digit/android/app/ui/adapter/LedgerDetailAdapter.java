/*
 * Feeds a RecyclerView with ledger rows, each drawn by a view class chosen from the row's type
 * string. getItemViewType maps that string to an integer code, onCreateViewHolder builds the
 * matching view inside a LedgerDetailViewHolder, and onBindViewHolder hands the row data to that
 * holder. addRows appends more rows, and getMaxId reports the last row's id.
 */
package digit.android.app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import digit.android.app.api.messages.RichCardRow;
import digit.android.app.ui.chat.FundSummaryView;
import digit.android.app.ui.chat.GoalSummaryView;
import digit.android.app.ui.chat.HeaderTextSpacerView;
import digit.android.app.ui.chat.LedgerDetailViewHolder;
import digit.android.app.ui.chat.RichCardRowView;
import digit.android.app.ui.chat.SubheaderTextSpacerView;
import digit.android.app.ui.chat.TransferView;

import java.util.ArrayList;
import java.util.List;

public class LedgerDetailAdapter extends RecyclerView.Adapter {

    private List<RichCardRow> mRichCardRows = new ArrayList<>();

    /**
     * These are the view type codes that getItemViewType returns; any row it does not recognise
     * gets -1 instead.
     */
    final int GOAL_SUMMARY_VIEW = 0;
    final int FUND_SUMMARY_VIEW = 1;
    final int HEADER_TEXT_SPACER_VIEW = 2;
    final int SUBHEADER_TEXT_SPACER_VIEW = 3;
    final int TRANSFER_VIEW = 4;

    public LedgerDetailAdapter(ArrayList<RichCardRow> richCardRows) {
        // Clearing the initial empty list has no effect on the caller; the adapter then keeps the
        // caller's list itself, so later changes, including addRows, are shared with the caller.
        mRichCardRows.clear();
        mRichCardRows = richCardRows;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder wraps every view, known type or not, in a
        // LedgerDetailViewHolder.
        LedgerDetailViewHolder viewHolder = (LedgerDetailViewHolder) holder;
        RichCardRow richCardRow = mRichCardRows.get(position);
        viewHolder.updateViewFromData(richCardRow);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View richCardRowView;
        switch (viewType) {
            case GOAL_SUMMARY_VIEW:
                richCardRowView = new GoalSummaryView(parent.getContext());
                break;
            case FUND_SUMMARY_VIEW:
                richCardRowView = new FundSummaryView(parent.getContext());
                break;
            case HEADER_TEXT_SPACER_VIEW:
                richCardRowView = new HeaderTextSpacerView(parent.getContext());
                break;
            case SUBHEADER_TEXT_SPACER_VIEW:
                richCardRowView = new SubheaderTextSpacerView(parent.getContext());
                break;
            case TRANSFER_VIEW:
                richCardRowView = new TransferView(parent.getContext());
                break;
            default:
                // Codes outside 0 to 4, such as -1, get an empty plain View so that a holder can
                // still be created.
                richCardRowView = new View(parent.getContext());
                richCardRowView.setLayoutParams(
                        new ViewGroup.LayoutParams(0,0)
                );
                break;
        }
        // Every row spans the list's width and takes the height of its content.
        richCardRowView.setLayoutParams(
                new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT)
        );
        // Only views that implement RichCardRowView get the ledger-specific setup.
        if (richCardRowView instanceof RichCardRowView) {
            ((RichCardRowView)richCardRowView).configureForLedger();
        }
        return new LedgerDetailViewHolder(richCardRowView);
    }

    @Override
    public int getItemViewType(int position) {
        RichCardRow richCardRow = mRichCardRows.get(position);
        // A null type returns -1 before reaching the switch, which would throw on a null string;
        // for example, a row typed "Transfer" yields 4 and gets a TransferView.
        if (richCardRow.type != null ) {
            switch (richCardRow.type) {
                case "GoalSummary":
                    return GOAL_SUMMARY_VIEW;
                case "FundSummary":
                    return FUND_SUMMARY_VIEW;
                case "SubheaderTextSpacer":
                    return SUBHEADER_TEXT_SPACER_VIEW;
                case "HeaderTextSpacer":
                    return HEADER_TEXT_SPACER_VIEW;
                case "Transfer":
                    return TRANSFER_VIEW;
                default:
                    return -1;
            }
        } else {
            return -1;
        }
    }


    @Override
    public int getItemCount() {
        if (mRichCardRows != null) {
            // The array length equals the list size, and a null list counts as zero rows.
            return mRichCardRows.toArray().length;
        }
        return 0;
    }

    /**
     * Returns the id of the list's last row, so with three rows it is the row at index 2; it
     * returns null when the list is empty or null.
     */
    public String getMaxId() {
        if (mRichCardRows == null) return null;
        String maxId = null;
        int rowCount = mRichCardRows.size();
        if (rowCount > 0) {
            maxId = mRichCardRows.get(rowCount - 1).id;
        }
        return maxId;
    }

    public void addRows(List<RichCardRow> newCardRows){
        // New rows go after the existing ones, and the whole list is redrawn.
        mRichCardRows.addAll(newCardRows);
        notifyDataSetChanged();
    }
}
