/*
 * Shows the book's bookmarks as a vertical list in the reader drawer, using data the host
 * supplies. The host must implement InterfaceGetBookMarks, which provides the list, and
 * InterfaceFragmentBookmarksReady, which is told once when the page is first shown. After that the
 * host keeps the list current through addElement, removeElement and updateBookMarks, each of which
 * passes the change on to the adapter.
 */
package com.ixdetro.transurfingfree.readerfolder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceFragmentBookmarksReady;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceGetBookMarks;

import java.util.ArrayList;

public class FragmentNavBarBookmarks extends Fragment {

    FragmentNavBarBookmarksAdapter fragmentNavBarBookmarksAdapter;
    Context context;
    /**
     * Makes sure onReady fires only once, the first time the page becomes visible while resumed.
     */
    boolean swipeEnabled = false;
    InterfaceGetBookMarks interfaceGetBookMarks;
    InterfaceFragmentBookmarksReady interfaceFragmentBookmarksReady;
    RecyclerView recyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        interfaceGetBookMarks = (InterfaceGetBookMarks) context;
        interfaceFragmentBookmarksReady = (InterfaceFragmentBookmarksReady) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reader_drawer_favs_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setRetainInstance(false);
        // The adapter is created only here, so removeElement and updateBookMarks must not be
        // called before the view exists.
        fragmentNavBarBookmarksAdapter = new FragmentNavBarBookmarksAdapter(interfaceGetBookMarks.getAllBookMarkData(), context);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(fragmentNavBarBookmarksAdapter);
        // add padding to bottom to fix overlap of navbar
        if (ReaderAppUtil.getNavigationBarHeight(context) > 0) {
            // Bottom padding equal to the navigation bar height, in pixels, keeps the last rows
            // clear of the bar.
            recyclerView.setPadding(0, 0, 0, ReaderAppUtil.getNavigationBarHeight(context));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            if (isVisibleToUser && !swipeEnabled) {
                swipeEnabled = true;
                interfaceFragmentBookmarksReady.onReady();
            }
        }
    }

    public void addElement(DataBookMark dataBookMark) {
        // With no adapter yet, before the view is created, the new bookmark is not shown by this
        // fragment.
        if (fragmentNavBarBookmarksAdapter != null)
            fragmentNavBarBookmarksAdapter.addElement(dataBookMark);
    }

    public void removeElement(int pos) {
        fragmentNavBarBookmarksAdapter.removeElement(pos);
    }

    public void updateBookMarks(ArrayList<DataBookMark> listAll) {
        fragmentNavBarBookmarksAdapter.updateData(listAll);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
