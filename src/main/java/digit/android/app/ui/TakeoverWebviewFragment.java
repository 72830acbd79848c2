package digit.android.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import digit.android.app.R;
import digit.android.app.api.common.WebviewTakeover;
import digit.android.app.base.util.Views;

/**
 * A web page shown over the app that the user has to get through, such as updated terms: it loads
 * the takeover's urlToVisit and closes once the page POSTs to the takeover's success URL.
 */
public class TakeoverWebviewFragment extends BaseFragment implements AppActivity.OnBackPressed {

    private static final String WEBVIEW_TAKEOVER_ARG = "webviewTakeover";

    private WebviewTakeover webviewTakeover;

    public static TakeoverWebviewFragment newInstance(WebviewTakeover webviewTakeover) {
        TakeoverWebviewFragment fragment = new TakeoverWebviewFragment();
        Bundle args = new Bundle();
        args.putSerializable(WEBVIEW_TAKEOVER_ARG, webviewTakeover);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = Views.setAppDefaultTypeface(inflater.inflate(R.layout.fragment_takeover_webview, container, false));
        webviewTakeover = (WebviewTakeover) getArguments().getSerializable(WEBVIEW_TAKEOVER_ARG);

        TextView title = view.findViewById(R.id.takeover_title);
        title.setText(webviewTakeover.title);

        WebView webView = view.findViewById(R.id.takeover_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Runs on a WebView thread for every request the page makes. The success POST still
            // goes to the server (null = load as usual); the takeover closes on the main thread.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (webviewTakeover.shouldCloseForRequest(request.getMethod(), request.getUrl().toString())) {
                    new Handler(Looper.getMainLooper()).post(() -> close());
                }
                return null;
            }
        });
        webView.loadUrl(webviewTakeover.urlToVisit);
        return view;
    }

    private void close() {
        if (isAdded()) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * A forced takeover can't be skipped with Back.
     */
    @Override
    public boolean onBackPressed() {
        return webviewTakeover.force;
    }
}
