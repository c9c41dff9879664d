/*
 * Looks up the item view that a LinearLayoutManager has laid out for an adapter position, so
 * scroll helpers can reach child views of the list.
 */
package com.jalvebex.chudian.widgets.timeline;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TimelineItemFinder
{
	private static final String TAG = TimelineItemFinder.class.getSimpleName();
	
	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	
	public TimelineItemFinder(LinearLayoutManager layoutManager, RecyclerView recyclerView) 
	{
		this.layoutManager = layoutManager;
		this.recyclerView = recyclerView;
	}
	
	/**
	 * Returns null when the position is not laid out right now, for example when it has scrolled
	 * off screen or lies past the adapter's end.
	 */
	public View getItemView(int position) 
	{
		View child = layoutManager.findViewByPosition(position);
		return child;
	}
}
