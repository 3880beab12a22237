/*
 * Sets up a screen with the subconversationlist layout; onCreate sets only that layout. initView
 * holds the code for a two-column vertical staggered grid of placeholder strings that grows by 100
 * entries when scrolled near the end. The scroll listener reads the last visible position of each
 * column and calls addData. addData appends to items and tells mAdapter which range was inserted,
 * and removeData does the same for a single removal.
 */
package com.android.quxue.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import com.android.quxue.R;
import com.android.quxue.adapter.ItemAdapter;

import java.util.ArrayList;

/**
 * 私信列表页
 * 
 */
@SuppressLint("NewApi")
public class SubConversationListActivtiy extends FragmentActivity{
    private RecyclerView mRecyclerView;
    private ItemAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Backing data for the grid. addData and removeData change it and then notify mAdapter of the
     * exact positions.
     */
    private ArrayList<String> items=new ArrayList<String>();
    /**
     * Checked before loading more; while true, scrolling down adds nothing.
     */
    private boolean isLoadingMore = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subconversationlist);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        int orientation = StaggeredGridLayoutManager.VERTICAL;
        // Two columns, which is why the scroll listener reads exactly two last-visible positions.
        int spanCount = 2;
        mLayoutManager = new StaggeredGridLayoutManager(spanCount, orientation);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Seeds 100 entries, i:0 to i:99.
        for(int i=0;i<100;i++) {
            items.add("i:"+i);
        }
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickLitener(new ItemAdapter.OnItemClickLitener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                System.out.println(position);
            }

            @Override
            public void onItemLongClick(View view, int position)
            {
            }
        });
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int[] visibleItems = ((StaggeredGridLayoutManager)mLayoutManager).findLastVisibleItemPositions(null);
                // Takes the furthest last-visible position over the two columns.
                int lastitem=Math.max(visibleItems[0],visibleItems[1]);
                Log.d("recyclerview..","visibleItems ="+visibleItems);
                Log.d("recyclerview..","lastitem ="+lastitem);
                Log.d("recyclerview..","adapter.getItemCount() ="+mAdapter.getItemCount());
                // Loads only while scrolling down near the end. With 100 items it fires once
                // lastitem reaches 96, since 96 > 100 - 5.
                if (dy > 0 &&  lastitem > mAdapter.getItemCount() - 5 && !isLoadingMore) {
                    addData(items.size());
                    Log.d("recyclerview..","will loadNewFeeds");
                }
            }
        });
    }
    /**
     * Appends another 100 strings after position, which the caller passes as the old size. With
     * 100 items, the range 100 to 199 is reported as inserted, so only those rows are bound.
     */
    public void addData(int position) {
        for(int i=0;i<100;i++) {
            items.add("i:"+i);
        }
        mAdapter.notifyItemRangeInserted(position, 100);
    }

    /**
     * Removes one entry and reports that single removal. position must be within items, or
     * ArrayList.remove throws IndexOutOfBoundsException.
     */
    public  void removeData(int position) {
        items.remove(position);
        mAdapter.notifyItemRemoved(position);
    }


}
