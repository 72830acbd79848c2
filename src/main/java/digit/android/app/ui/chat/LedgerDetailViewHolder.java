/*
 * Holds one recycler item view. When that view is a RichCardRowView, new row data is forwarded to
 * its updateFromData(RichCardRow); any other view is held but never updated.
 */
package digit.android.app.ui.chat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import digit.android.app.api.messages.RichCardRow;

public class LedgerDetailViewHolder extends RecyclerView.ViewHolder {
  private RichCardRowView mRichCardRowView;

  public LedgerDetailViewHolder(View view) {
    super(view);
    if (view instanceof RichCardRowView) {
      mRichCardRowView = (RichCardRowView)view;
    } else {
      mRichCardRowView = null;
    }
  }

  public void updateViewFromData(RichCardRow data) {
    if (mRichCardRowView != null) {
      mRichCardRowView.updateFromData(data);
    }
  }
}
