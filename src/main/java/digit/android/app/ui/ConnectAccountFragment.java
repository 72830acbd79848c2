package digit.android.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.segment.analytics.ValueMap;

import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.base.util.Views;

/**
 * Adds a PlaidLinkFragment on top as soon as its view is created, and again each time the continue
 * button is pressed, unless one is already on top.
 */
public class ConnectAccountFragment extends BaseFragment{
    /**
     * Package-visible back stack name, so other classes can pop to these entries by name.
     */
    static String CONNECT_ACCT_TO_PLAID_LINK_BACK_STACK_ID = "CONNECT_ACCT_TO_PLAID_LINK";
    @Bind(R.id.continueConnectCheckingButton) Button continueConnectCheckingButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = Views.setAppDefaultTypeface(inflater.inflate(R.layout.fragment_connect_account, container, false));
        ButterKnife.bind(this, rootView);

        addContinueCheckingOnClickHandler();

        PlaidLinkFragment newFragment = new PlaidLinkFragment();
        ValueMap properties = new ValueMap();
        properties.put("type", "plaidLink");
        DigitAnalytics.getInstance().track(getLifecycleActivity(), "Viewed Plaid Link Connect Checking Form", properties);
        // Committed from onCreateView, so the Plaid screen is added whenever this view is created,
        // unless a recreated view finds the manager still holding it on top (rotation, back stack).
        FragmentManager manager = getLifecycleActivity().getSupportFragmentManager();
        if (!(manager.findFragmentById(R.id.container) instanceof PlaidLinkFragment)) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.container, newFragment);
            transaction.addToBackStack(CONNECT_ACCT_TO_PLAID_LINK_BACK_STACK_ID);
            transaction.commit();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
    }

    /**
     * One fragment instance is made when the handler is set, and every click adds that same
     * instance, unless a Plaid screen is already on top (counting a press's add still pending).
     */
    private void addContinueCheckingOnClickHandler() {
        PlaidLinkFragment newFragment = new PlaidLinkFragment();
        continueConnectCheckingButton.setOnClickListener(view -> {
            FragmentManager manager = getLifecycleActivity().getSupportFragmentManager();
            manager.executePendingTransactions();
            if (manager.findFragmentById(R.id.container) instanceof PlaidLinkFragment) return;
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.container, newFragment);
            transaction.addToBackStack(CONNECT_ACCT_TO_PLAID_LINK_BACK_STACK_ID);
            transaction.commit();
        });
    }

}
