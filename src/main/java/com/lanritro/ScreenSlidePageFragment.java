/*
 * Creates one help page fragment. Its index is kept in the arguments bundle, so it survives when
 * the FragmentManager re-creates the fragment.
 */
package com.lanritro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One page of HelpScreensActivity's pager; pageNumber is the global help-page index.
 */
public class ScreenSlidePageFragment extends Fragment {
    private static final String ARG_PAGE = "page";

    /**
     * Use this instead of the constructor: onCreateView reads ARG_PAGE from the arguments, and a
     * bare constructor leaves them null.
     */
    public static ScreenSlidePageFragment create(int pageNumber) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, as fragments require. The 0-based index is then
        // shown 1-based, so create(0) puts 1 into scr_help_page_number.
        View view = inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        ((TextView) view.findViewById(R.id.txt_help_page)).setText(getString(R.string.scr_help_page_number, getArguments().getInt(ARG_PAGE) + 1));
        return view;
    }
}
