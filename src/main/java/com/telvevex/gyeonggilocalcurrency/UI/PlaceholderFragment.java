/*
 * Shows one web page in a WebView. newInstance stores a page index in the fragment's arguments,
 * onCreate passes that index to a PageViewModel scoped to this fragment, and onCreateView loads
 * each non-null URL the model's getText emits.
 */
package com.telvevex.gyeonggilocalcurrency.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.telvevex.gyeonggilocalcurrency.R;

/**
 * One page of DetailsActivity: a WebView showing the page PageViewModel gives for its index.
 */
public class PlaceholderFragment extends Fragment {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private PageViewModel pageViewModel;

    /**
     * The index travels in the arguments bundle rather than a constructor, because Android
     * rebuilds fragments with the no-argument constructor and restores their arguments.
     */
    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) ties the model to this fragment, so each page keeps its own
        // index and the model survives configuration changes.
        pageViewModel = new ViewModelProvider(this).get(PageViewModel.class);
        // Falls back to 1 when the fragment was created without arguments.
        int index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        pageViewModel.setIndex(index);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_details, container, false);
        final WebView webView = root.findViewById(R.id.wv_details);
        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Observing with the view's lifecycle owner detaches the observer when the view is
        // destroyed and delivers the current value once the view starts.
        pageViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String url) {
                // Nothing is loaded until the model holds a URL.
                if (url != null) {
                    webView.loadUrl(url);
                }
            }
        });
        return root;
    }
}
