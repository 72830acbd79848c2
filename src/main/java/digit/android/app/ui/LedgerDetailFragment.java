/*
 * Displays a ledger's rows in a RecyclerView, fetches further pages as the user scrolls near the
 * end, and sends a view event to analytics. onCreateView inflates and binds the layout, reads the
 * ledger id from the arguments, and attaches the scroll and back-navigation listeners. The first
 * page is then handed in through setLedgerDetailResponse, which builds the adapter, takes the
 * toolbar title from the first row and fades out the loading panel. The scroll listener and
 * fetchSavingsOnScroll share the loading, previousTotal and reachedEnd fields, and a new page
 * request starts only while loading is false and reachedEnd is false.
 */
package digit.android.app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoTextView;
import com.segment.analytics.Properties;

import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.api.Server;
import digit.android.app.api.ledger.LedgerDetailResponse;
import digit.android.app.api.messages.RichCardRow;
import digit.android.app.base.util.Views;
import digit.android.app.ui.adapter.LedgerDetailAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the rows of a ledger and loads further pages while scrolling.
 * Arguments are passed through the newInstance method.
 */

public class LedgerDetailFragment extends BaseFragment{

    /**
     * Key under which the Bundle passed to newInstance carries the ledger id.
     */
    public static String LEDGER_FRAGMENT_LEDGER_ID_BUNDLE_ARGS_KEY = "ledgerIdBundleArgsKey";
    /**
     * Snapshot of the list's scroll position, recomputed on every onScrolled call.
     */
    private int totalItemCount;
    private int visibleItemCount;
    private int firstVisibleItem;

    private String mLedgerId;
    private String mLedgerTitle;
    private ArrayList<RichCardRow> mRichCardRows;
    private RecyclerView.LayoutManager mRecyclerViewLayoutManager;
    private LedgerDetailAdapter mRecyclerViewAdapter;

    /**
     * loading starts true, so no fetch can begin until the item count first rises above
     * previousTotal, which starts at zero; visibleThreshold is how many rows before the end a
     * fetch is triggered.
     */
    private boolean reachedEnd = false;
    private boolean loading = true;
    private int visibleThreshold = 10;
    private int previousTotal = 0;

    /**
     * Set in onCreateView, then replaced by mRecyclerViewLayoutManager in setLedgerDetailResponse;
     * the scroll listener reads whichever one the RecyclerView currently holds.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * These view fields are filled and cleared by the generated ViewBinder, so they must stay
     * non-private.
     */
    Toolbar toolbar;

    RecyclerView mRecyclerView;

    DigitToolbar mDigitToolbar;

    RelativeLayout mLoadingPanel;

    LinearLayout mEmptyLedgerTitlesContainer;

    RobotoTextView emptyLedgerTitle;

    RobotoTextView emptyLedgerSubtitle;


    /**
     * ButterKnife.bind runs inside applyStylesAndInflateView, before the setup calls that use
     * mRecyclerView and toolbar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = applyStylesAndInflateView(inflater, container);

        setupLedgerId(savedInstanceState);

        setupLinearLayoutManager();

        setupScrollListener();

        setupBackButtonListener();

        return root;
    }

    private View applyStylesAndInflateView(LayoutInflater inflater, ViewGroup container) {
        // The style is applied to the theme before inflation so that the inflated views pick up
        // the gray highlight; true forces it to override existing values.
        getContext().getTheme().applyStyle(R.style.AppTheme_colorControlHighlight_gray, true);
        View root = Views.setAppDefaultTypeface(inflater.inflate(R.layout.fragment_ledger_detail, container, false));
        ButterKnife.bind(this, root);
        return root;
    }

    /**
     * A missing id leaves mLedgerId null, which stops fetchSavingsOnScroll from paging and leaves
     * ledgerId out of the tracked event.
     */
    private void setupLedgerId(Bundle savedInstanceState) {
        String ledgerId = getArguments().getString(LEDGER_FRAGMENT_LEDGER_ID_BUNDLE_ARGS_KEY);

        if (ledgerId != null) {
            mLedgerId = ledgerId;
        }
    }

    private void setupLinearLayoutManager() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void setupScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mRecyclerView.getChildCount();
                totalItemCount = mRecyclerViewAdapter.getItemCount();
                firstVisibleItem = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // With 120 rows loaded and previousTotal 0, loading turns false and previousTotal
                // becomes 120.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // Example: with 120 rows, 8 rows on screen and the first visible row at 105, 120 -
                // 8 = 112 is at most 105 + 10 = 115, so a fetch is requested.
                if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
                    fetchSavingsOnScroll();
                }

            }
        });
    }

    /**
     * The Bundle should hold the ledger id under LEDGER_FRAGMENT_LEDGER_ID_BUNDLE_ARGS_KEY.
     */
    public static LedgerDetailFragment newInstance(Bundle args) {
        LedgerDetailFragment fragment = new LedgerDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the bound views, so it must run after onCreateView; each call replaces the row list,
     * layout manager and adapter, and null rows produce an empty list.
     */
    public void setLedgerDetailResponse(LedgerDetailResponse ledgerDetailResponse){
        mRichCardRows = new ArrayList<>();

        if (ledgerDetailResponse.rows != null) {
            Collections.addAll(mRichCardRows, ledgerDetailResponse.rows);
        }
        mRecyclerViewLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        mRecyclerViewAdapter = new LedgerDetailAdapter(mRichCardRows);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        // The empty-ledger texts show only when the response has no transfer rows.
        updateEmptyLedgerTitlesContainerVisibility(ledgerDetailResponse);

        // setupTitle has to run first because the empty texts and trackView both derive the ledger
        // type from mLedgerTitle.
        setupTitle();
        updateEmptyTitleAndSubtitleIfNeeded();
        // Fades out over 250 ms and then sets the panel to GONE, so it stops taking up layout
        // space.
        mLoadingPanel.animate()
                .alpha(0.0f)
                .setStartDelay(0)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mLoadingPanel.setVisibility(View.GONE);
                    }
                });
        trackView();
    }

    private void updateEmptyTitleAndSubtitleIfNeeded(){
        // Replaces every "goal" in the text currently shown; for a ledger whose first row is
        // titled "Bill" it becomes "bill".
        emptyLedgerTitle.setText(emptyLedgerTitle.getText().toString().replace("goal", getTitularHumanReadableName()));
        emptyLedgerSubtitle.setText(emptyLedgerSubtitle.getText().toString().replace("goal", getTitularHumanReadableName()));
    }

    /**
     * Turns the "default" type into a display name and passes "bill" and "goal" through unchanged.
     */
    private String getTitularHumanReadableName() {
        String ledgerType = getLedgerType();
        if(ledgerType.equals("default")) {
            ledgerType = "Rainy Day Fund";
        }
        return ledgerType;
    }

    private void updateEmptyLedgerTitlesContainerVisibility(LedgerDetailResponse ledgerDetailResponse) {
        mEmptyLedgerTitlesContainer.setVisibility(ledgerDetailResponse.hasTransferRows() ? View.GONE : View.VISIBLE);
    }

    private void setupTitle() {
        // With no rows the title stays unset, so getLedgerType falls back to "default".
        if (mRichCardRows.toArray().length > 0) {
            mLedgerTitle = mRichCardRows.get(0).title;
            mDigitToolbar.setToolbarTitle(mLedgerTitle);
        }
    }

    // Loads the next page only once at least 100 rows are shown; a page with fewer than 100 transfer rows marks the end
    private void fetchSavingsOnScroll() {
        // The adapter's max id is sent together with the ledger id to request the next page.
        final String maxId = mRecyclerViewAdapter.getMaxId();
        if (!loading && !reachedEnd && mLedgerId != null && mRichCardRows != null && mRichCardRows.toArray().length >= 100) {
            // Set before the request starts so that scroll events arriving during it cannot start
            // a second one.
            loading = true;
            Server.getApi().getLedgerDetail(mLedgerId, maxId, new Callback<LedgerDetailResponse>() {
                @Override
                public void success(LedgerDetailResponse ledgerDetailResponse, Response response) {
                    mRecyclerViewAdapter.addRows(Arrays.asList(ledgerDetailResponse.rows));
                    loading = false;
                    // The end is judged by the number of transfer rows in the page, not by the
                    // total row count.
                    if (ledgerDetailResponse.getTransferRowCount() < 100) {
                        reachedEnd = true;
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("Error", error.toString());
                    // The next scroll asks for the page again
                    loading = false;
                }
            });
        }
    }

    /**
     * ledgerType is always sent, while ledgerId is added only when an id was supplied.
     */
    private void trackView(){
        Properties properties = new Properties();
        properties.put("ledgerType", getLedgerType());
        if(mLedgerId != null){
            properties.put("ledgerId", mLedgerId);
        }
        DigitAnalytics.getInstance().track(getContext(), "Viewed Ledger", properties);
    }

    /**
     * Matches case-sensitively: "Bill" maps to "bill", "Goal" to "goal", and any other title, or a
     * null one, to "default".
     */
    private String getLedgerType(){
        if(mLedgerTitle != null){
            String typeString = "";
            switch (mLedgerTitle){
                case "Bill":
                    typeString = "bill";
                    break;
                case "Goal":
                    typeString = "goal";
                    break;
                default:
                    typeString = "default";
            }
            return typeString;
        } else {
            return "default";
        }
    }

    private void setupBackButtonListener() {
        // popBackStackImmediate pops the back stack synchronously instead of scheduling the pop.
        toolbar.setNavigationOnClickListener(v -> {
            getLifecycleActivity().getSupportFragmentManager().popBackStackImmediate();
        });
    }

    /**
     * Callback with a single dismissal method for a host to implement.
     */
    public interface LedgerDetailInterface{
        void didDismissFragment();
    }
}
