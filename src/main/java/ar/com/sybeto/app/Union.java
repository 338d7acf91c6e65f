/*
 * Shows a news category page in a WebView, appending the device's Firebase instance-ID token as
 * the TK query parameter. onViewCreated finds the views and builds the URL, then renderWebPage
 * attaches progress handlers, configures the cache and loads the page. When offline, the cache
 * mode changes to show a stored copy.
 */
package ar.com.sybeto.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.VideoView;

import ar.com.sybeto.app.Utilidades.AppUtils;

import com.google.firebase.iid.FirebaseInstanceId;

public class Union extends Fragment {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private ProgressBar iProgressBar;
    private VideoView videoView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance only calls it.
     */
    public Union() {
    }

    public static Union newInstance() {
        return new Union();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_main,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mWebView = (WebView) view.findViewById(R.id.ciframe);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb);
        iProgressBar = (ProgressBar) view.findViewById(R.id.backprogress);
        // The token is read synchronously when the view is created and concatenated as text into
        // the query string.
        final String url = "https://noticias.example/category/futbol/union/?TK="+FirebaseInstanceId.getInstance().getToken();
        renderWebPage(url);



    }


    /**
     * Both clients and all settings are applied before loadUrl so they already affect this first
     * load.
     */
    protected void renderWebPage(String urlToRender) {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {



            }
        });
        // Two bars track loading: the backprogress bar hides once progress passes 50, and the pb
        // bar, shown at page start, follows progress and is removed at 100.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                mProgressBar.setProgress(progress);
                if(progress>50)
                {
                    iProgressBar.setVisibility(View.INVISIBLE);
                }
                if(progress == 100) {
                    mProgressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(50 * 1024 * 1024); // 50MiB
        // The application cache lives in the app's own cache directory.
        mWebView.getSettings().setAppCachePath( getContext().getCacheDir().getAbsolutePath() );
        mWebView.getSettings().setAllowFileAccess( true );
        mWebView.getSettings().setAppCacheEnabled( true );
        mWebView.getSettings().setJavaScriptEnabled( true );
        mWebView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT ); // load online by default




        // Offline, the cache mode switches to serving any cached copy even if stale, using the
        // network only when nothing is cached.
        if ( !AppUtils.isNetworkAvailable( getContext() )) {
            AppUtils.showToast(getContext(),"Mientras se encuentre sin conexión, se cargará la versión del cache de su ultima visita.");
            // loading offline
            mWebView.getSettings().setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK );
        }

        mWebView.loadUrl(urlToRender);
    }
}
