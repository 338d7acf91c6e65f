/*
 * Shows one news page in a WebView inside a fragment. onViewCreated reads the "toCategoria"
 * argument and turns it into a URL. renderWebPage then ties the page's load progress to two
 * progress bars, sets the cache options and loads the page. The fragment must get an arguments
 * Bundle before its view is created, because getArguments() is read directly.
 */
package ar.com.sybeto.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.VideoView;

import ar.com.sybeto.app.Utilidades.AppUtils;

import com.google.firebase.iid.FirebaseInstanceId;

public class MasCategorias extends Fragment {

    /**
     * Top load bar: shown at each page start, fed the progress percentage, and hidden at 100.
     */
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private VideoView videoView;
    /**
     * Second bar, hidden once progress passes 50; nothing in this class shows it again.
     */
    ProgressBar iProgressBar;



    public static MasCategorias newInstance() {
        return new MasCategorias();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The views come from R.layout.fragment_main, which onCreateView inflates.
        mWebView     =   (WebView) view.findViewById(R.id.ciframe);
        mProgressBar =   (ProgressBar) view.findViewById(R.id.pb);
        iProgressBar =   (ProgressBar) view.findViewById(R.id.backprogress);

        Bundle bundle = getArguments();
        String CategoriaURL = bundle.getString("toCategoria");

        // A full URL is loaded as is; otherwise it is treated as a category slug on the site
        if(URLUtil.isValidUrl(CategoriaURL)){
            renderWebPage(CategoriaURL);
        }else{
            renderWebPage("https://portal-noticias.example/"+CategoriaURL+"/?TK="+ FirebaseInstanceId.getInstance().getToken());
        }

    }


    /**
     * Both clients are attached before loadUrl, so the first page's start and progress callbacks
     * reach the bars.
     */
    protected void renderWebPage(String urlToRender){
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Also fires on links followed inside the WebView, so the bar comes back on each
                // new page.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url){
            }
        });


        mWebView.setWebChromeClient(new WebChromeClient(){


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Example: progress 60 hides iProgressBar while mProgressBar stays visible until
                // it reports 100.
                if (newProgress > 50){
                    iProgressBar.setVisibility(View.INVISIBLE);
                }

                if(newProgress == 100){
                    mProgressBar.setVisibility(View.GONE);
                }

            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        mWebView.getSettings().setAppCacheMaxSize(50 * 1024 * 1024);
        mWebView.getSettings().setAppCachePath(this.getContext().getCacheDir().getAbsolutePath());
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        // Offline: fall back to the cached copy of the last visit
        if (!AppUtils.isNetworkAvailable(this.getContext()))
        {
            AppUtils.showToast(this.getContext(), "Mientras se encuentre sin conexión, se cargará la versión del cache de su ultima visita.");
            // Connectivity is checked on each call, so the cache mode is chosen per load.
            // LOAD_CACHE_ELSE_NETWORK uses any cached entry, even a stale one.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Called last, so every setting above applies to this load.
        mWebView.loadUrl(urlToRender);

    }
}
