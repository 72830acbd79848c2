/*
 * Header view showing a label and subtext pair on the left and on the right, filled from a
 * ProfileHeaderDisplayInfo. It is built from XML attributes, and configureForHeaderInfo looks up
 * all four text views on every call.
 */
package digit.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.ButterKnife;

import digit.android.app.R;
import digit.android.app.api.profile.ProfileHeaderDisplayInfo;

public class ProfileHeader extends PercentRelativeLayout {
    public ProfileHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        ButterKnife.bind(this);
    }

    public void configureForHeaderInfo(ProfileHeaderDisplayInfo info) {
        // A null info leaves the texts already shown unchanged.
        if (info == null) return;

        TextView leftProfileHeaderLabel = ButterKnife.findById(this, R.id.leftProfileHeaderLabel);
        TextView leftProfileHeaderSubtext = ButterKnife.findById(this, R.id.leftProfileHeaderSubtext);
        TextView rightProfileHeaderLabel = ButterKnife.findById(this, R.id.rightProfileHeaderLabel);
        TextView rightProfileHeaderSubtext = ButterKnife.findById(this, R.id.rightProfileHeaderSubtext);

        // A missing side keeps the text it showed before, so reusing the header with an info that
        // has no left side does not clear the old left text.
        if (info.left != null) {
            leftProfileHeaderLabel.setText(info.left.label);
            leftProfileHeaderSubtext.setText(info.left.subText);
        }

        if (info.right != null) {
            rightProfileHeaderLabel.setText(info.right.label);
            rightProfileHeaderSubtext.setText(info.right.subText);
        }
    }
}
