/*
 * Shows one chapter of a book in a WebView inside the reader's pager. The host supplies the
 * chapter HTML, which is rewritten so image and style paths resolve in the book's folder and
 * outside links lose their href, then loaded with the zoom for the saved text step. When the page
 * finishes, a script passes the body height back through WebAppInterface, and that height sets
 * contentHeight. The scroll target, the book progress bar and the bookmark percent are all
 * computed from contentHeight. Which callback runs, and so where the page opens, depends on this
 * chapter's place relative to the last-read one, the host's menu-click flag and a scroll_to
 * argument.
 */
package com.ixdetro.transurfingfree.readerfolder;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.DisableMenuClick;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceChangeBookMarkIcon;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceCheckCurrentFragmentIsPrimary;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceGetMainViewPager;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceGetTocReference;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.IsMenuClick;

import java.io.File;

public class FragmentChapter extends Fragment {

    WebViewWithScrollCallback webView;
    int currentPos, count;
    /**
     * Cleared just before a programmatic scroll so the scroll event it causes leaves the progress
     * bar alone; that event sets the flag back to true.
     */
    boolean isScrollByUser = true;
    /**
     * The chapter height in device pixels. It stays 0 until a bridge callback has run
     * calculateHeight.
     */
    int contentHeight;
    InterfaceGetMainViewPager interfaceGetMainViewPager;
    InterfaceGetTocReference interfaceGetTocReference;
    InterfaceChangeBookMarkIcon interfaceChangeBookMarkIcon;
    InterfaceCheckCurrentFragmentIsPrimary interfaceCheckCurrentFragmentIsPrimary;
    DisableMenuClick disableMenuClick;
    IsMenuClick isMenuClick;
    /**
     * Screen and bar heights in pixels, read once in onAttach; onScroll uses them to estimate how
     * far the page can scroll.
     */
    int fullScreenHeight, statusBarHeight, navbarHeight, actionBarHeight;
    PreferencesManager preferencesManager;
    ProgressBar progressBar;
    Context context;
    String text;
    FrameLayout frameLayout;

    /**
     * lastPosition is the saved scroll fraction of the last-read chapter, stored under the key
     * "preferencesManager" and read back in restore_position. lastPos is that chapter's index and
     * is compared with currentPos to choose where the page opens.
     */
    static FragmentChapter newInstance(int currentPos, int lastPos, int count, float lastPosition, int bookId) {
        FragmentChapter f = new FragmentChapter();
        Bundle args = new Bundle();
        args.putFloat("preferencesManager", lastPosition);
        args.putInt("currentPos", currentPos);
        args.putInt("lastPos", lastPos);
        args.putInt("count", count);
        args.putInt("bookId", bookId);
        f.setArguments(args);
        return f;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement all six interfaces, or one of these casts throws
        // ClassCastException.
        interfaceGetMainViewPager = (InterfaceGetMainViewPager) context;
        interfaceGetTocReference = (InterfaceGetTocReference) context;
        interfaceChangeBookMarkIcon = (InterfaceChangeBookMarkIcon) context;
        interfaceCheckCurrentFragmentIsPrimary = (InterfaceCheckCurrentFragmentIsPrimary) context;
        isMenuClick = (IsMenuClick) context;
        disableMenuClick = (DisableMenuClick) context;

        fullScreenHeight = ReaderAppUtil.getDisplayHeight(context);
        statusBarHeight = ReaderAppUtil.getStatusBarHeight(context);
        actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // actionBarHeight stays 0 when the theme defines no actionBarSize.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        navbarHeight = ReaderAppUtil.getNavigationBarHeight(context);
        this.context = context;
        preferencesManager = new PreferencesManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reader_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webView);

        count = getArguments().getInt("count");
        currentPos = getArguments().getInt("currentPos");
        // The host must be an ActivityReader; its progress bar shows progress through the whole
        // book.
        progressBar = ((ActivityReader) context).getProgressbar();

        webView.setOnTouchListener(new WebViewTouchListener(interfaceGetMainViewPager.getMainViewPager()));

        text = interfaceGetTocReference.getHtmlTextForChapter(currentPos);
        String mime = "text/html";
        String encoding = "utf-8";
        // The base URL is the book's folder under external storage, named by bookId, so the
        // relative file names left after stripping resolve there.
        String mediaPath = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/.IxdeTro/transurfing/" + getArguments().getInt("bookId") + File.separator;

        // strip relative folder prefixes so resources resolve against the book folder
        text = text.replaceAll("../Images/", "");
        text = text.replaceAll("../images/", "");
        // The bare prefixes are stripped after the "../" forms; stripping them first would leave a
        // stray "../" in front of the file name.
        text = text.replaceAll("images/", "");
        text = text.replaceAll("Images/", "");
        text = text.replaceAll("../Styles/", "");
        frameLayout = view.findViewById(R.id.frame);
        // replace href external network with 'empty'
        // Actually when user clicks link, it doesn't redirect to the url
        if (text.contains("href=\"http")) {
            do {
                int start = text.lastIndexOf("href=\"http");
                int end = text.indexOf("\"", start + 6);
                String tmp = text.substring(start, end + 1);
                text = text.replace(tmp, "");
            } while (text.contains("href=\"http"));
        }
        // Same step-to-zoom formula as the font-size slider: step 4 gives 130 and each step down
        // takes off 15.
        int textSize = 130 - (5 - preferencesManager.getTextSize() - 1) * 15;
        webView.getSettings().setTextZoom(textSize);
        webView.loadDataWithBaseURL(mediaPath, text, mime, encoding, null);


        webView.getSettings().setJavaScriptEnabled(true);
        WebAppInterface mWebAppInterface = new WebAppInterface();
        // The onPageFinished handlers below report the body height through this bridge, registered
        // under the name Android.
        webView.addJavascriptInterface(mWebAppInterface, "Android");
        // A chapter before the last-read one, reached without a menu click or a bookmark target
        // (scroll_to is -1 when absent), opens at its end through resize.
        if (getArguments().getInt("currentPos") < getArguments().getInt("lastPos") && isMenuClick.isMenuClick() != 1 && getArguments().getFloat("scroll_to", -1) == -1) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    webView.loadUrl("javascript:Android.resize(document.body.scrollHeight)");
                    setPadding();
                    disableMenuClick.disableMenuClick();
                    frameLayout.setAlpha(1);
                }
            });
        } else if (getArguments().getInt("currentPos") == getArguments().getInt("lastPos") && isMenuClick.isMenuClick() != 1 && getArguments().getFloat("scroll_to", -1) == -1) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    webView.loadUrl("javascript:Android.restore_position(document.body.scrollHeight)");
                    setPadding();
                    disableMenuClick.disableMenuClick();
                    frameLayout.setAlpha(1);
                }
            });
        } else {
            // In every other case, including menu clicks, the page jumps to the scroll_to fraction
            // if one is given and otherwise opens at the top. On this path the frame is shown by
            // the bridge callback, not by onPageFinished.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (getArguments().getFloat("scroll_to", -1) != -1) {
                        webView.loadUrl("javascript:Android.scrollToBookmark(document.body.scrollHeight)");
                    } else
                        webView.loadUrl("javascript:Android.getHeightOnly(document.body.scrollHeight)");

                    setPadding();
                }
            });
        }

        // Menu-click loads take the last branch, which never calls disableMenuClick, so the
        // current page clears the flag here.
        if (interfaceCheckCurrentFragmentIsPrimary.fragmentIsCurrent(currentPos)) {
            if (isMenuClick.isMenuClick() == 1) {
                disableMenuClick.disableMenuClick();
            }
        }

        webView.setOnScrollChangedCallback(new WebViewWithScrollCallback.OnScrollChangedCallback() {

            @Override
            public void onScroll(int l, int t) {
                if (isScrollByUser) {
                    // Each chapter counts as contentHeight units of the book. Within the chapter,
                    // t is divided by the scroll range, taken as content height minus screen
                    // height plus the bar heights. Example: contentHeight 5000, screen 2000 and
                    // bars totalling 300 give a range of 3300, so t = 1650 in chapter 2 sets
                    // progress to 10000 + 2500 = 12500.
                    progressBar.setMax(contentHeight * count);
                    progressBar.setProgress((int) ((contentHeight * currentPos) + ((float) t / ((float) contentHeight - (float) fullScreenHeight + (float) statusBarHeight + (float) actionBarHeight + (float) navbarHeight) * (float) contentHeight)));
                } else
                    isScrollByUser = true;
                // Only the page the pager is showing updates the bookmark icon.
                if (interfaceCheckCurrentFragmentIsPrimary.fragmentIsCurrent(currentPos))
                    interfaceChangeBookMarkIcon.changeBookMarkIcon(getBookPercent(webView.getScrollY()));
            }
        });
    }

    /**
     * Adds the scrolled fraction of this chapter to its index, divides by the chapter count and
     * gives a percent passed through ReaderAppUtil.roundToHalf. Example: chapter 2, scrollY 2500
     * of 5000 and 10 chapters give (2 + 0.5) / 10 * 100 = 25.
     */
    public double getBookPercent(float scrollY) {
        return ReaderAppUtil.roundToHalf(((Double.valueOf(String.valueOf(currentPos)) + (double) (scrollY / contentHeight)) / Double.valueOf(String.valueOf(count))) * 100);
    }

    public void setPadding() {
        // add padding to bottom to fix overlap of navbar
        int padding = ReaderAppUtil.getNavigationBarHeight(context);
        if (padding > 0) {
            // The navigation bar height is in device pixels. After pxToDp it is used as page CSS
            // pixels, which the WebView scales by density. Nothing is added when there is no
            // navigation bar.
            int pixelsPadding = ReaderAppUtil.pxToDp(padding);
            webView.loadUrl("javascript:(function(){ document.body.style.paddingBottom = '" + pixelsPadding + "px'})();");
        }
    }

    /**
     * Called from the page script under the name "Android" with the body scroll height in CSS
     * pixels. The calls arrive on the WebView's bridge thread, so their work is posted to the UI
     * thread.
     */
    public class WebAppInterface {

        @JavascriptInterface
        public void resize(final float height) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    calculateHeight(height);
                    isScrollByUser = false;
                    scrollWebView(contentHeight);
                    if (interfaceCheckCurrentFragmentIsPrimary.fragmentIsCurrent(currentPos)) {
                        interfaceChangeBookMarkIcon.changeBookMarkIcon(getBookPercent(contentHeight));
                    }
                }
            });
        }

        @JavascriptInterface
        public void restore_position(final float height) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    calculateHeight(height);
                    // get the postion to restore
                    int pos = (int) (contentHeight * getArguments().getFloat("preferencesManager"));
                    isScrollByUser = false;
                    scrollWebView(pos);

                    if (interfaceCheckCurrentFragmentIsPrimary.fragmentIsCurrent(currentPos)) {
                        interfaceChangeBookMarkIcon.changeBookMarkIcon(getBookPercent(pos));
                    }
                }
            });
        }


        // used only for getteing height
        @JavascriptInterface
        public void getHeightOnly(final float height) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    calculateHeight(height);
                    if (interfaceCheckCurrentFragmentIsPrimary.fragmentIsCurrent(currentPos)) {
                        interfaceChangeBookMarkIcon.changeBookMarkIcon(getBookPercent(0));
                    }
                    // onPageFinished on this path leaves the frame as it is, so the frame is shown
                    // here once the height is known.
                    frameLayout.setAlpha(1);
                }
            });
        }

        @JavascriptInterface
        public void scrollToBookmark(final float height) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    calculateHeight(height);
                    if (interfaceCheckCurrentFragmentIsPrimary.fragmentIsCurrent(currentPos)) {
                        interfaceChangeBookMarkIcon.changeBookMarkIcon(getBookPercent(0));
                    }
                    int pos = (int) (getArguments().getFloat("scroll_to", -1) * contentHeight);
                    scrollWebView(pos);
                    frameLayout.setAlpha(1);
                }
            });
        }
    }

    public void scrollWebView(int height) {
        webView.scrollTo(0, height);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            if (isVisibleToUser) {
                if (interfaceCheckCurrentFragmentIsPrimary.fragmentIsCurrent(currentPos)) {
                    if (webView.getScrollY() == contentHeight)
                        interfaceChangeBookMarkIcon.changeBookMarkIcon(getBookPercent(contentHeight - webView.getHeight()));
                    else
                        interfaceChangeBookMarkIcon.changeBookMarkIcon(getBookPercent(webView.getScrollY()));
                }
            }
        }
    }

    /**
     * Turns the script's CSS-pixel height into device pixels, so 2000 at density 2.5 gives 5000.
     * Every scroll and percent value is computed from this.
     */
    public void calculateHeight(float height) {
        contentHeight = (int) (height * getResources().getDisplayMetrics().density);
    }
}
